package brinotro.forcefield;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.command.ShowcaseActive;
import brinotro.config.PoeConfig;
import brinotro.item.TierCoreItem;
import brinotro.linker.WirelessReceiver;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineControl;
import brinotro.machine.MachineEnergyStorage;
import brinotro.machine.MachineReport;
import brinotro.machine.MachineSounds;
import brinotro.machine.ProductionMeter;
import brinotro.machine.ServerTickable;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideConfigurable;
import brinotro.machine.side.SideMode;
import brinotro.machine.side.SideTransfer;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.machine.upgrade.Upgradeable;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModSounds;

/**
 * O Gerador de Campo de Força. O Núcleo de Tier define o raio; cada tick gasta {@code custoPorBloco × raio}.
 * Com energia suficiente, registra a área protegida no {@link ForceFieldManager} e empurra periodicamente os
 * mobs bloqueados para fora do raio; sem energia, o efeito pausa. Aceita recarga wireless.
 *
 * É um {@link ControllableMachine}: ao ser parado, o efeito é desligado.
 */
public class ForceFieldBlockEntity extends BlockEntity
		implements Upgradeable, MenuProvider, ServerTickable, WirelessReceiver, ControllableMachine, SideConfigurable {

	/** Status exibido na GUI e no tablet. */
	public static final int STATUS_WORKING = 0;
	public static final int STATUS_NO_ENERGY = 1;
	public static final int STATUS_OFF = 2;

	/** Energia própria (aceita recarga wireless). A capacidade segue o config e é reaplicada no tick se mudar. */
	private final MachineEnergyStorage energy = new MachineEnergyStorage(
			PoeConfig.FORCE_FIELD_ENERGY_CAPACITY.get(), PoeConfig.FORCE_FIELD_ENERGY_CAPACITY.get(), 0, this::setChanged);

	private final MachineControl control = new MachineControl(this::setChanged);
	private final MachineUpgrades upgrades = MachineUpgrades.consumer(this::setChanged);
	@Override public MachineUpgrades getUpgrades() { return upgrades; }

	// Energia: só entrada, em todos os lados por padrão.
	private final SideConfig sideConfig = new SideConfig(() -> SideConfigurable.onSidesChanged(this))
			.add(ResourceType.ENERGY, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT);
	private final ContainerData uiData = MachineUiData.server(sideConfig, control);

	@Override public SideConfig getSideConfig() { return sideConfig; }
	@Override public int getTransferTier() { return getTier(); }
	public ContainerData getUiData() { return uiData; }

	@Nullable
	public IEnergyStorage getEnergyForSide(@Nullable Direction side) { return sidedEnergy(energy, side); }

	/** Mobs empurrados ao longo da sessão — alimenta o contador do Tablet. NÃO persiste. */
	private final ProductionMeter repelled = new ProductionMeter();

	/**
	 * Until the first server tick the generator reports no energy.
	 */
	private int status = STATUS_NO_ENERGY;
	/**
	 * True while this generator is in ForceFieldManager, so unregister() only removes an entry
	 * this tick actually added.
	 */
	private boolean registered;

	/**
	 * Up to this radius, push() searches a box around the block and pushes every 2 base ticks.
	 * Above it, push() scans all entities in the level and pushes every 4.
	 */
	private static final int LARGE_RADIUS = 48;
	private int pushTimer;

	// Cooldown global do som de impacto (no máximo um a cada 10 ticks).
	private long lastImpactSound;

	// Estado recebido no cliente (pra renderizar).
	private boolean clientActive;
	private int clientRadius;
	private int clientTier;
	// Último estado enviado (servidor) — pra atualizar/tocar o som só na MUDANÇA, sem spam por tick.
	// O som de ligar/desligar só toca se {@link #soundReady} (não na primeira sincronização).
	private boolean syncedActive;
	/**
	 * -1 never matches a real tier, so the first sync always sends an update to the client.
	 */
	private int syncedRadius = -1;
	private int syncedTier = -1;
	/**
	 * Stays false until the first sync has run, so loading a world does not play the on/off sound.
	 */
	private boolean soundReady;

	// Slot do núcleo: só aceita Núcleo de Tier, um por vez.
	private final ItemStackHandler core = new ItemStackHandler(1) {
		@Override protected void onContentsChanged(int slot) { setChanged(); }
		@Override public boolean isItemValid(int slot, ItemStack stack) {
			return stack.getItem() instanceof TierCoreItem;
		}
		@Override public int getSlotLimit(int slot) { return 1; }
	};

	/**
	 * These indices must match ForceFieldMenu's DATA_* constants. Energy and capacity are split
	 * into 16-bit halves because container data travels as shorts. Example: 100000 FE sends low
	 * 34464 and high 1.
	 */
	private static final int DATA_ENERGY_LOW = 0;
	private static final int DATA_ENERGY_HIGH = 1;
	private static final int DATA_CAP_LOW = 2;
	private static final int DATA_CAP_HIGH = 3;
	private static final int DATA_STATUS = 4;
	private static final int DATA_REPELLED = 5;
	private static final int DATA_COUNT = 6;

	private final ContainerData data = new ContainerData() {
		@Override
		public int get(int index) {
			// With no level yet, the meter is read at time 0.
			long now = ForceFieldBlockEntity.this.level != null ? ForceFieldBlockEntity.this.level.getGameTime() : 0L;
			return switch (index) {
				case DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
				case DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
				case DATA_CAP_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
				case DATA_CAP_HIGH -> energy.getMaxEnergyStored() >>> 16;
				case DATA_STATUS -> status;
				// Capped at 0xFFFF so the value fits the 16 bits the menu reads back.
				case DATA_REPELLED -> (int) Math.min(0xFFFF, repelled.perMinute(now));
				default -> 0;
			};
		}

		// Nothing here is writable from the client.
		@Override
		public void set(int index, int value) {
		}

		@Override
		public int getCount() {
			return DATA_COUNT;
		}
	};

	public ForceFieldBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.FORCE_FIELD.get(), pos, state);
	}

	/** Tier do núcleo: 0 = sem núcleo. */
	public int getTier() {
		return core.getStackInSlot(0).getItem() instanceof TierCoreItem tc ? tc.getTier() : 0;
	}

	/** Raio do efeito, definido pelo tier do núcleo (config). */
	public int radius() {
		return PoeConfig.byTier(PoeConfig.FORCE_FIELD_RADIUS, getTier());
	}

	/** FE/tick do raio atual (com os upgrades de energia aplicados). */
	public int costPerTick() { return upgrades.energy(costFor(radius(), PoeConfig.FORCE_FIELD_FE_PER_RADIUS.get())); }

	/** O gasto por tick, capado em int para não estourar com raios grandes. */
	public static int costFor(int radius, int fePerRadius) {
		// The multiplication is done in long. Example: radius 100000 × 50000 FE = 5e9, which is
		// capped to 2147483647.
		return (int) Math.min(Integer.MAX_VALUE, (long) radius * fePerRadius);
	}

	@Override
	public void serverTick(ServerLevel level) {
		// Capacidade reativa ao config: mudou o TOML → aplica a nova capacidade.
		if (energy.getMaxEnergyStored() != PoeConfig.FORCE_FIELD_ENERGY_CAPACITY.get()) {
			energy.setCapacity(PoeConfig.FORCE_FIELD_ENERGY_CAPACITY.get());
		}
		int radius = radius();
		int cost = costPerTick();
		// The full cost must be stored before anything is spent. A cost of 0 counts as working
		// even with an empty buffer.
		boolean working = energy.getEnergyStored() >= cost;
		if (working) {
			energy.consumeInternal(cost);
			status = STATUS_WORKING;

			// Registra a área protegida.
			ForceFieldManager.set(level, worldPosition, radius);
			registered = true;

			// Empurrão periódico: campos grandes empurram com menos frequência (os upgrades ajustam o intervalo).
			if (++pushTimer >= upgrades.ticks(radius <= LARGE_RADIUS ? 2 : 4)) {
				pushTimer = 0;
				push(level, radius);
			}
		} else {
			status = STATUS_NO_ENERGY;
			unregister(); // sem energia o efeito PARA
		}

		sync(level, working, radius);
		SideTransfer.tick(level, worldPosition, this, null, this::getEnergyForSide, null);
	}

	/** Busca os mobs bloqueados: raio ≤ 48 pela caixa em volta do bloco; raio maior varre todas as entidades do
	 * nível. Cada mob dentro do raio é empurrado para fora do centro. */
	private void push(ServerLevel level, int radius) {
		Vec3 center = worldPosition.getCenter();
		List<Mob> candidates = new ArrayList<>();
		if (radius <= LARGE_RADIUS) {
			// The box is a cube; the distance check below trims it to a sphere.
			candidates.addAll(level.getEntitiesOfClass(Mob.class, new AABB(worldPosition).inflate(radius + 1), ForceFieldRules::isBlocked));
		} else {
			// Compared squared to avoid a square root per entity.
			double rr = (radius + 1.0) * (radius + 1.0);
			for (Entity e : level.getAllEntities()) {
				if (e instanceof Mob m && m.distanceToSqr(center) <= rr
						&& ForceFieldRules.isBlocked(m)) candidates.add(m);
			}
		}
		for (Mob mob : candidates) {
			Vec3 delta = mob.position().subtract(center);
			double dist = delta.length();
			// Candidates come from a search of radius + 1, but only those within radius + 0.5 are
			// pushed.
			if (dist > radius + 0.5) continue;
			// A mob standing on the centre would mean dividing by about zero, so it is pushed
			// along +X instead.
			Vec3 dir = dist < 0.01 ? new Vec3(1, 0, 0) : delta.scale(1.0 / dist);
			// A força horizontal cresce com o upgrade de velocidade, limitada a 3×.
			double kick = Math.min(3.0, upgrades.speed());
			// The vertical push is always at least 0.3, rising to 0.6 for mobs directly above the
			// centre.
			mob.setDeltaMovement(dir.x * 0.8 * kick, 0.3 + Math.max(0, dir.y) * 0.3, dir.z * 0.8 * kick);
			// Without this, the server-set velocity may not reach the client.
			mob.hurtMarked = true; // força o sync pro client

			repelled.add(level.getGameTime(), 1); // contador do tablet: um mob EMPURRADO

			// Som de impacto com cooldown global de 10 ticks, não importa quantos mobs sejam empurrados juntos.
			if (level.getGameTime() - lastImpactSound >= 10) {
				lastImpactSound = level.getGameTime();
				if (MachineSounds.allowed(this))
					level.playSound(null, mob.getX(), mob.getY() + mob.getBbHeight() * 0.5, mob.getZ(),
							ModSounds.FORCE_FIELD_IMPACT.get(), SoundSource.BLOCKS,
							0.7F, 0.9F + level.getRandom().nextFloat() * 0.2F);
			}
		}
	}

	/** Máquina parada: desliga o efeito e atualiza a renderização/som. */
	@Override
	public void onHalted() {
		status = STATUS_OFF;
		unregister();
		// Sends inactive to clients at once instead of waiting for the next tick.
		if (level instanceof ServerLevel sl) sync(sl, false, radius());
	}

	private void unregister() {
		if (registered && level != null) {
			ForceFieldManager.remove(level, worldPosition);
			registered = false;
		}
	}

	/** BE removido: a área protegida deste gerador deixa de existir. */
	@Override
	public void setRemoved() {
		super.setRemoved();
		// Only the server registers fields, so only the server removes them. This runs even when
		// registered is false.
		if (level != null && !level.isClientSide) ForceFieldManager.remove(level, worldPosition);
	}

	/** Sincroniza ATIVO/raio/tier com o blockstate e o cliente, e toca o som de ligar/desligar só quando MUDA. */
	private void sync(ServerLevel level, boolean active, int radius) {
		BlockState state = getBlockState();
		// The forced state only drives the light and client render. It does not register
		// protection.
		active |= ShowcaseActive.forced(level, worldPosition); // Showcase: a luz acende mesmo sem a máquina funcionar
		if (state.getValue(AbstractMachineBlock.ACTIVE) != active)
			level.setBlock(worldPosition, state.setValue(AbstractMachineBlock.ACTIVE, active), 2);
		int tier = getTier();
		if (active != syncedActive) {
			if (soundReady && MachineSounds.allowed(this)) { // na primeira sincronização não toca
				level.playSound(null, worldPosition,
						(active ? ModSounds.FORCE_FIELD_ON
								: ModSounds.FORCE_FIELD_OFF).get(),
						SoundSource.BLOCKS, 1.0F, 1.0F);
			}
		}
		// Set after the first comparison, so only later changes play a sound.
		soundReady = true;
		// Envia pro cliente: ligado/desligado, tier e raio.
		if (active != syncedActive || radius != syncedRadius || tier != syncedTier) {
			syncedActive = active;
			syncedRadius = radius;
			syncedTier = tier;
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
		}
	}

	public ItemStackHandler getCore() { return core; }
	public MachineEnergyStorage getEnergyStorage() { return energy; }
	public int getStatus() { return status; }
	public boolean isClientActive() { return clientActive; }
	public int getClientRadius() { return clientRadius; }
	public int getClientTier() { return clientTier; }

	// WirelessReceiver: injeção direta na energia interna.
	@Override public int receiveWireless(int offered) { return WirelessReceiver.fill(energy, offered); }

	@Override public MachineControl getControl() { return control; }

	@Override
	public MachineReport report() {
		long now = level != null ? level.getGameTime() : 0L;
		boolean working = status == STATUS_WORKING;
		String key = switch (status) { case STATUS_WORKING -> "gui.brinotro.force_field.status.working";
		case STATUS_OFF -> "gui.brinotro.force_field.status.off";
		default -> "gui.brinotro.force_field.status.no_energy"; };
		return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
				Component.translatable(key, radius()), MachineReport.severity(working, status == STATUS_NO_ENERGY),
				Component.translatable("tablet.brinotro.force_field", MachineReport.formatNumber(repelled.perMinute(now))));
	}

	// === Menu ===
	@Override public Component getDisplayName() { return getBlockState().getBlock().getName(); }

	@Nullable
	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player player) {
		return new ForceFieldMenu(containerId, inv, this, data, uiData);
	}

	// === Persistência ===
	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		control.save(tag);
		upgrades.save(tag, registries);
		sideConfig.save(tag);
		tag.put("Core", core.serializeNBT(registries));
		tag.putInt("Energy", energy.getEnergyStored());
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		control.load(tag);
		upgrades.load(tag, registries);
		sideConfig.load(tag);
		if (tag.contains("Core")) core.deserializeNBT(registries, tag.getCompound("Core"));
		if (tag.contains("Energy")) energy.setEnergy(tag.getInt("Energy"));
		// Only the update tag carries FieldActive, so saved NBT never touches the client render
		// fields.
		if (tag.contains("FieldActive")) {
			clientActive = tag.getBoolean("FieldActive");
			clientRadius = tag.getInt("FieldRadius");
			int t = tag.getInt("FieldTier");
			// Tier mudou no cliente: força re-renderizar o bloco.
			if (t != clientTier && level != null && level.isClientSide()) {
				clientTier = t;
				level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
			}
			// Also covers a level that is null or not on the client, where no redraw is requested.
			clientTier = t;
		}
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		// Servidor → cliente: só o estado necessário para renderizar (ativo, raio, tier).
		tag.putBoolean("FieldActive", syncedActive);
		// The synced values start at -1, so they are clamped to 0 before the first sync.
		tag.putInt("FieldRadius", Math.max(0, syncedRadius));
		tag.putInt("FieldTier", Math.max(0, syncedTier));
		return tag;
	}

	@Nullable
	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	// === Conteúdo levado no item ao quebrar o bloco (núcleo, energia, lados, controle, upgrades) ===

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		// Copied so the dropped item does not hold the live slot stack.
		components.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(core.getStackInSlot(0).copy())));
		components.set(ModDataComponents.ENERGY.get(), energy.getEnergyStored());
		sideConfig.collect(components);
		control.collect(components);
		upgrades.collect(components);
	}

	@Override
	protected void applyImplicitComponents(DataComponentInput input) {
		super.applyImplicitComponents(input);
		List<ItemStack> items = input.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).stream().toList();
		// An item with no stored contents leaves the slot as it is.
		if (!items.isEmpty()) core.setStackInSlot(0, items.get(0));
		// A missing energy component sets the buffer to 0.
		energy.setEnergy(input.getOrDefault(ModDataComponents.ENERGY, 0));
		sideConfig.apply(input.get(ModDataComponents.SIDE_CONFIG));
		control.applyItem(input.get(ModDataComponents.MACHINE_MUTED));
		upgrades.apply(input.get(ModDataComponents.MACHINE_UPGRADES));
	}

	@Override
	public void removeComponentsFromTag(CompoundTag tag) {
		super.removeComponentsFromTag(tag);
		// Core and energy travel as item components, so they are stripped from the item's block
		// entity tag to avoid storing them twice.
		tag.remove("Core");
		tag.remove("Energy");
	}
}
