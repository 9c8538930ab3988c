/*
 * Runs a block entity that repeatedly turns a captured mob, stored in a full containment sphere,
 * into that mob's loot and experience fluid, powered by FE. Each server tick serverTick pushes
 * stored XP outward, lets SideTransfer move items and energy, then calls run(). run() checks the
 * sphere, the tier core and the energy, and spends energy per tick until progress reaches
 * getCycleTicks(). At that point rollDrops() loads a fresh copy of the mob, rolls its loot table
 * through a fake player, and scales or smelts the results according to the installed cards.
 * Finished drops go into the `pending` queue, and flushPending() moves them into the 18 output
 * slots; while anything is left queued, the machine stops. The same `items` handler backs the
 * menu, the restricted automation view, NBT saving and the components carried by the broken block
 * item.
 */
package brinotro.replication;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.BrinoTro;
import brinotro.capture.CaptureRules;
import brinotro.capture.ContainmentSphereItem;
import brinotro.command.ShowcaseActive;
import brinotro.config.PoeConfig;
import brinotro.item.CardMath;
import brinotro.item.CardType;
import brinotro.item.TierCoreItem;
import brinotro.item.UpgradeCardItem;
import brinotro.linker.WirelessReceiver;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineControl;
import brinotro.machine.MachineEnergyStorage;
import brinotro.machine.MachineReport;
import brinotro.machine.ProductionMeter;
import brinotro.machine.ServerTickable;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideConfigurable;
import brinotro.machine.side.SideMode;
import brinotro.machine.side.SideTransfer;
import brinotro.processing.OperationProcessor;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModFluids;

public class ReplicationChamberBlockEntity extends BlockEntity implements MenuProvider, ServerTickable,
        WirelessReceiver, ControllableMachine, SideConfigurable {

    /**
     * Any change to the control settings marks the block entity dirty so that it gets saved.
     */
    private final MachineControl control = new MachineControl(this::setChanged);
    /**
     * Sets which side modes each resource may use, plus its defaults: energy may only enter, items
     * may enter, leave or both, and XP fluid may only leave. Changing a side calls back into
     * SideConfigurable.onSidesChanged.
     */
    private final SideConfig sideConfig = new SideConfig(() -> SideConfigurable.onSidesChanged(this))
            .add(ResourceType.ENERGY, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT)
            .add(ResourceType.ITEMS, EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH), SideMode.BOTH, SideMode.BOTH)
            .add(ResourceType.FLUIDS, EnumSet.of(SideMode.OUTPUT), SideMode.OUTPUT, SideMode.OUTPUT)
            .autoByDefault(ResourceType.FLUIDS, true, false);
    /**
     * Menu-facing data for the side and control settings. It is separate from `data`, which
     * carries machine progress and energy.
     */
    private final ContainerData uiData = MachineUiData.server(sideConfig, control);

    @Override
    public SideConfig getSideConfig() {
        return sideConfig;
    }

    @Override
    public int getTransferTier() {
        return getTier();
    }

    public net.minecraft.world.inventory.ContainerData getUiData() {
        return uiData;
    }

    @Nullable
    public net.neoforged.neoforge.items.IItemHandler getItemsForSide(@Nullable net.minecraft.core.Direction side) {
        // Sides expose the restricted `automation` view, never the raw `items` handler, so pipes
        // can only insert spheres and extract outputs.
        return sidedItems(automation, side);
    }

    @Nullable
    public net.neoforged.neoforge.fluids.capability.IFluidHandler getFluidsForSide(
            @Nullable net.minecraft.core.Direction side) {
        // The only fluid the block exposes is the drain-only XP tank.
        return sidedFluids(xpOut, side);
    }

    @Nullable
    public IEnergyStorage getEnergyForSide(
            @Nullable net.minecraft.core.Direction side) {
        return sidedEnergy(energy, side);
    }

    @Override
    public MachineControl getControl() {
        return control;
    }

    private final ProductionMeter meter = new ProductionMeter();

    @Override
    public MachineReport report() {
        // The current game time feeds the production meter's per-minute rate. Without a level the
        // time falls back to 0.
        boolean working = status == ReplicationStatus.WORKING;
        long now = level != null ? level.getGameTime() : 0L;
        // For the severity, the first flag is whether the machine is working. The second is
        // whether it is idle for a reason other than an empty sphere slot.
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(), status.text(requiredTier()),
                MachineReport.severity(working, !working && status != ReplicationStatus.NO_SPHERE),
                MachineReport.perMinute(meter.perMinute(now), "tablet.brinotro.unit.items"));
    }

    /**
     * Slot layout: 0 holds the sphere, 1 the tier core, 2 to 6 the five cards, and 7 to 24 the
     * eighteen outputs, for 25 slots in all.
     */
    public static final int SLOT_SPHERE = 0;
    public static final int SLOT_CORE = 1;
    public static final int FIRST_CARD = 2;
    public static final int CARDS = 5;
    public static final int FIRST_OUTPUT = FIRST_CARD + CARDS;
    public static final int OUTPUTS = 18;
    public static final int SLOTS = FIRST_OUTPUT + OUTPUTS;
    /**
     * Capacity of the internal XP tank in mB. rollDrops clamps new XP to this value and throws
     * away any overflow.
     */
    public static final int XP_TANK = 16_000;

    /**
     * Only these card types pass canAcceptCard. Any other card is refused in every card slot.
     */
    public static final List<CardType> ACCEPTED_CARDS = List.of(CardType.LOOTING, CardType.STACK, CardType.SPEED,
            CardType.EFFICIENCY, CardType.SMELTER);

    /**
     * Fixed profile for the fake player that acts as the killer, so every roll uses the same
     * player identity.
     */
    private static final GameProfile FAKE_PROFILE =
            new GameProfile(UUID.fromString("5b0b8c4e-3d2a-4c0e-9f61-70e1e0f0c0de"), "[BrinoTro]");

    /**
     * The capacity and the input rate come from the config when the block entity is created. The
     * extraction rate is 0, so outside handlers cannot pull energy out. serverTick re-applies the
     * capacity if the config changes.
     */
    private final MachineEnergyStorage energy = new MachineEnergyStorage(
            PoeConfig.REPLICATION_ENERGY_CAPACITY.get(), PoeConfig.REPLICATION_ENERGY_INPUT.get(), 0, this::setChanged);

    /**
     * Drops that did not fit in the output slots. As long as this list is not empty, run() does no
     * new work.
     */
    private final List<ItemStack> pending = new ArrayList<>();
    private int progress;
    private int xpMb;
    private ReplicationStatus status = ReplicationStatus.NO_SPHERE;
    /**
     * Counts down from 60 after the last working tick and drives the block's ACTIVE state.
     */
    private int activeTicks;

    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // On the server only, any change to the sphere slot sets progress back to zero, so a
            // half-done cycle never finishes for a different mob. Flag 2 sends the new sphere to
            // clients through getUpdateTag.
            if (slot == SLOT_SPHERE && level != null && !level.isClientSide) {
                progress = 0;
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (slot == SLOT_SPHERE) {
                // Somente a esfera cheia entra.
                return stack.getItem() instanceof ContainmentSphereItem && ContainmentSphereItem.isFull(stack);
            }
            if (slot == SLOT_CORE) {
                return stack.getItem() instanceof TierCoreItem;
            }
            // Card slots defer to canAcceptCard, which refuses a second card of a type already in
            // another slot. Output slots return false here, so only the machine fills them,
            // through setStackInSlot.
            if (slot < FIRST_OUTPUT) {
                return canAcceptCard(slot - FIRST_CARD, stack);
            }
            return false;
        }

        @Override
        public int getSlotLimit(int slot) {
            if (slot == SLOT_SPHERE || slot == SLOT_CORE) {
                return 1;
            }
            // The sphere and the core hold one item each. Card slots use the configured card stack
            // size and outputs use 64.
            return slot < FIRST_OUTPUT ? PoeConfig.CARD_MAX_STACK.get() : 64;
        }

        @Override
        protected int getStackLimit(int slot, ItemStack stack) {
            if (slot >= FIRST_CARD && slot < FIRST_OUTPUT) {
                // Card slots are capped further by CardMath.slotLimit for the specific card stack.
                return Math.min(super.getStackLimit(slot, stack), CardMath.slotLimit(stack));
            }
            return super.getStackLimit(slot, stack);
        }
    };

    private final IItemHandler automation = new IItemHandler() {
        @Override public int getSlots() { return SLOTS; }
        @Override public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(slot); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Automation may insert only into the sphere slot; any other slot returns the whole
            // stack unchanged. The sphere still goes through the handler's validity check and its
            // limit of 1.
            return slot == SLOT_SPHERE ? items.insertItem(slot, stack, simulate) : stack;
        }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Automation may extract only from output slots, so cores, cards and spheres cannot be
            // pulled out by pipes.
            return slot >= FIRST_OUTPUT ? items.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }
        @Override public int getSlotLimit(int slot) { return items.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return slot == SLOT_SPHERE && items.isItemValid(slot, stack); }
    };

    private final IFluidHandler xpOut = new IFluidHandler() {
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) {
            // A view of the `xpMb` counter as a single experience-fluid tank. A new FluidStack is
            // built on every call.
            return xpMb > 0 ? new FluidStack(ModFluids.EXPERIENCE.get(), xpMb) : FluidStack.EMPTY;
        }
        @Override public int getTankCapacity(int tank) { return XP_TANK; }
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return false; }
        // The tank is output-only: fill always accepts 0 mB, and isFluidValid rejects everything.
        @Override public int fill(FluidStack resource, FluidAction action) { return 0; }
        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Only experience fluid can be drained. A request for any other fluid gets EMPTY.
            if (!resource.is(ModFluids.EXPERIENCE.get())) {
                return FluidStack.EMPTY;
            }
            return drain(resource.getAmount(), action);
        }
        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // Clamped to both the request and the stored amount. For example, xpMb = 300 with
            // maxDrain = 2000 gives 300. A negative request gives 0 and therefore EMPTY.
            int extracted = Math.max(0, Math.min(maxDrain, xpMb));
            if (extracted <= 0) {
                return FluidStack.EMPTY;
            }
            // A simulated drain reports the amount without touching `xpMb`.
            if (action.execute()) {
                xpMb -= extracted;
                setChanged();
            }
            return new FluidStack(ModFluids.EXPERIENCE.get(), extracted);
        }
    };

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Energy values are split into 16-bit halves so the full int can be rebuilt from
                // two menu data slots. For example, 100000 FE gives low = 100000 & 0xFFFF = 34464
                // and high = 100000 >>> 16 = 1, and 1 × 65536 + 34464 = 100000.
                case ReplicationChamberMenu.DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case ReplicationChamberMenu.DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case ReplicationChamberMenu.DATA_CAP_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
                case ReplicationChamberMenu.DATA_CAP_HIGH -> energy.getMaxEnergyStored() >>> 16;
                case ReplicationChamberMenu.DATA_PROGRESS -> progress;
                case ReplicationChamberMenu.DATA_MAX_PROGRESS -> getCycleTicks();
                case ReplicationChamberMenu.DATA_STATUS -> status.ordinal();
                case ReplicationChamberMenu.DATA_XP -> xpMb;
                // The per-tick cost is a long, so it is first clamped to Integer.MAX_VALUE and
                // then split into halves in the same way as energy.
                case ReplicationChamberMenu.DATA_COST_LOW -> (int) (Math.min((long) Integer.MAX_VALUE, getEnergyPerTick()) & 0xFFFF);
                case ReplicationChamberMenu.DATA_COST_HIGH -> (int) (Math.min((long) Integer.MAX_VALUE, getEnergyPerTick()) >>> 16);
                case ReplicationChamberMenu.DATA_REQUIRED -> requiredTier();
                // Reports the total item count waiting in the queue, not the number of queued
                // stacks.
                case ReplicationChamberMenu.DATA_PENDING -> pending.stream().mapToInt(ItemStack::getCount).sum();
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return ReplicationChamberMenu.DATA_COUNT;
        }
    };

    public ReplicationChamberBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REPLICATION_CHAMBER.get(), pos, state);
    }

    public int getTier() {
        // With no core, or an item that is not a TierCoreItem, the tier is 0. That makes run()
        // report NO_CORE and unlocks no card slots.
        return items.getStackInSlot(SLOT_CORE).getItem() instanceof TierCoreItem core ? core.getTier() : 0;
    }

    /**
     * `index` is relative to FIRST_CARD. That slot is left out of the duplicate check, so a card
     * can be replaced or topped up in its own slot while the same type in any other card slot is
     * refused.
     */
    public boolean canAcceptCard(int index, ItemStack stack) {
        if (!(stack.getItem() instanceof UpgradeCardItem card) || !ACCEPTED_CARDS.contains(card.getType())) {
            return false;
        }
        for (int i = 0; i < CARDS; i++) {
            if (i != index
                    && items.getStackInSlot(FIRST_CARD + i).getItem() instanceof UpgradeCardItem other
                    && other.getType() == card.getType()) {
                return false;
            }
        }
        return true;
    }

    public int getCardCount(CardType type) {
        // Only the first min(5, tier) card slots count. With a tier-2 core, only slots 2 and 3
        // take effect, even if cards sit in the others. Returns the stack size of the first
        // matching card.
        int unlocked = Math.min(CARDS, getTier());
        for (int i = 0; i < unlocked; i++) {
            ItemStack stack = items.getStackInSlot(FIRST_CARD + i);
            if (stack.getItem() instanceof UpgradeCardItem card && card.getType() == type) {
                return stack.getCount();
            }
        }
        return 0;
    }

    public int getCardLevel(CardType type) {
        // Uses the same unlocked-slot rule as getCardCount and returns the level of the first card
        // of the given type, or 0 when none is found.
        int unlocked = Math.min(CARDS, getTier());
        for (int i = 0; i < unlocked; i++) {
            if (items.getStackInSlot(FIRST_CARD + i).getItem() instanceof UpgradeCardItem card
                    && card.getType() == type) {
                return card.getLevel();
            }
        }
        return 0;
    }

    @Nullable
    private CompoundTag sphereData() {
        ItemStack sphere = items.getStackInSlot(SLOT_SPHERE);
        // Returns null for an empty slot or a non-sphere item. Callers read null as "no sphere".
        return sphere.getItem() instanceof ContainmentSphereItem ? ContainmentSphereItem.data(sphere) : null;
    }

    @Nullable
    public EntityType<?> mobType() {
        CompoundTag data = sphereData();
        // The "Type" string is parsed leniently. An unparsable or unregistered id gives null,
        // which run() reports as INVALID_MOB while a sphere is present.
        ResourceLocation id = data == null ? null : ResourceLocation.tryParse(data.getString("Type"));
        return id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)
                ? BuiltInRegistries.ENTITY_TYPE.get(id) : null;
    }

    public boolean isBoss() {
        EntityType<?> type = mobType();
        return type != null && CaptureRules.classify(type).boss();
    }

    /** Tier mínimo do núcleo para operar esta esfera. */
    public int requiredTier() {
        EntityType<?> type = mobType();
        if (type == null) {
            return 0;
        }
        CaptureRules.Info info = CaptureRules.classify(type);
        // Bosses use the configured boss tier. All other mobs have their tier clamped to 1 to 5,
        // so a classified tier of 0 needs 1 and a tier of 7 needs 5.
        return info.boss()
                ? PoeConfig.REPLICATION_BOSS_TIER.get()
                : Math.max(1, Math.min(5, info.tier()));
    }

    /** Ticks por ciclo de replicação (base, modificada pela carta de velocidade). */
    public int getCycleTicks() {
        double ticks = PoeConfig.REPLICATION_TIME.get();
        int lv = getCardLevel(CardType.SPEED);
        if (lv > 0) {
            // For example, a base time of 200 ticks with a speed multiplier of 0.5 gives 100
            // ticks. The result is rounded and never goes below 1, so a cycle always takes at
            // least one tick.
            ticks *= CardMath.timeMultiplier(PoeConfig.speedTime(lv), getCardCount(CardType.SPEED));
        }
        return Math.max(1, (int) Math.round(ticks));
    }

    /** Custo de um ciclo antes de cartas: vida máxima da esfera × FE por vida. */
    public long baseCycleCost() {
        CompoundTag data = sphereData();
        if (data == null) {
            return 0L;
        }
        // A missing "MaxHealth" reads as 0, which cycleCost raises to 1.
        return cycleCost(data.getFloat("MaxHealth"), isBoss(),
                PoeConfig.REPLICATION_FE_PER_HEALTH.get(), PoeConfig.REPLICATION_BOSS_MULTIPLIER.get());
    }

    /**
     * Custo de um ciclo em FE: {@code vida máxima × fePerHealth}, com multiplicador em chefes.
     * Limitado a {@code Long.MAX_VALUE / 4}.
     */
    public static long cycleCost(float maxHealth, boolean boss, int fePerHealth, double bossMultiplier) {
        long max = Long.MAX_VALUE / 4;
        // Health is floored at 1, so even a 0-health mob costs fePerHealth. For example, 20 health
        // × 50 FE gives 1000 FE, and a boss multiplier of 3 makes it 3000.
        double raw = Math.max(1f, maxHealth) * fePerHealth * (boss ? bossMultiplier : 1.0);
        // Math.round saturates at Long.MAX_VALUE for huge values, and the cap then holds the
        // result to Long.MAX_VALUE / 4.
        return Math.min(max, Math.round(raw));
    }

    public long getEnergyPerTick() {
        // The cycle cost is spread over the base REPLICATION_TIME, not over the card-adjusted
        // getCycleTicks(). Speed cards therefore change the per-tick cost only through their own
        // energy multiplier. For example, 1000 FE over 200 ticks gives 5 FE per tick.
        double cycle = (double) baseCycleCost() / Math.max(1, PoeConfig.REPLICATION_TIME.get());
        int speed = getCardLevel(CardType.SPEED);
        if (speed > 0) {
            cycle *= CardMath.energyMultiplier(PoeConfig.speedEnergy(speed), getCardCount(CardType.SPEED));
        }
        int stack = getCardLevel(CardType.STACK);
        // Stack cards raise the energy cost only when STACK_ENERGY_PROPORTIONAL is enabled. Their
        // item multiplier in rollDrops applies either way.
        if (stack > 0 && PoeConfig.STACK_ENERGY_PROPORTIONAL.get()) {
            cycle *= CardMath.scaled(PoeConfig.stackMultiplier(stack), getCardCount(CardType.STACK));
        }
        if (getCardLevel(CardType.SMELTER) > 0) {
            cycle *= PoeConfig.SMELTER_ENERGY.get();
        }
        int efficiency = getCardLevel(CardType.EFFICIENCY);
        if (efficiency > 0) {
            cycle *= CardMath.efficiency(PoeConfig.efficiency(efficiency), getCardCount(CardType.EFFICIENCY),
                    PoeConfig.CARD_EFFICIENCY_FLOOR.get());
        }
        // Rounds up, so a fractional cost such as 1000 / 300 = 3.33 is charged as 4 FE per tick.
        return (long) Math.ceil(cycle);
    }

    @Override
    public void serverTick(ServerLevel level) {
        if (energy.getMaxEnergyStored() != PoeConfig.REPLICATION_ENERGY_CAPACITY.get()) {
            // Keeps the stored capacity in line with the config after a config reload.
            energy.setCapacity(PoeConfig.REPLICATION_ENERGY_CAPACITY.get());
        }
        pushXp(level);
        // The fluid argument is null because XP leaves only through pushXp.
        SideTransfer.tick(level, worldPosition, this, this::getItemsForSide, this::getEnergyForSide, null);
        boolean working = run(level);
        // A working tick resets the counter to 60, and an idle tick lowers it by one. ACTIVE
        // therefore stays on for 60 ticks after work stops.
        activeTicks = working ? 60 : Math.max(0, activeTicks - 1);
        BlockState state = getBlockState();
        boolean active = activeTicks > 0;
        // ShowcaseActive can force the ACTIVE state on even while the machine is idle.
        active |= ShowcaseActive.forced(level, worldPosition);
        // The block state is written only when ACTIVE actually changes, using flag 2 to notify
        // clients.
        if (state.getValue(AbstractMachineBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, state.setValue(AbstractMachineBlock.ACTIVE, active), 2);
        }
    }

    /** {@code true} quando consumiu energia e avançou o progresso neste tick. */
    private boolean run(ServerLevel level) {
        // Queued output is flushed first. If anything is still queued, the tick stops before any
        // energy is spent, so a full output blocks the machine without draining power.
        if (!pending.isEmpty()) {
            flushPending();
            if (!pending.isEmpty()) {
                status = ReplicationStatus.OUTPUT_FULL;
                return false;
            }
        }

        EntityType<?> type = mobType();
        if (type == null) {
            // Without a readable mob, progress is cleared. A missing sphere and an unreadable one
            // get different statuses.
            progress = 0;
            status = sphereData() == null ? ReplicationStatus.NO_SPHERE : ReplicationStatus.INVALID_MOB;
            return false;
        }
        if (ReplicationBlacklist.isBlocked(type)) {
            status = ReplicationStatus.BLACKLISTED;
            return false;
        }
        // From here on the checks keep the current progress. A paused cycle resumes once the core,
        // tier or energy problem is solved.
        if (getTier() <= 0) {
            status = ReplicationStatus.NO_CORE;
            return false;
        }
        if (getTier() < requiredTier()) {
            status = ReplicationStatus.TIER_TOO_LOW;
            return false;
        }

        long perTick = getEnergyPerTick();
        if (energy.getEnergyStored() < perTick) {
            status = ReplicationStatus.NO_ENERGY;
            return false;
        }
        // The per-tick cost is a long but the consume call takes an int, so the cost is clamped.
        // The earlier comparison still uses the full long value.
        energy.consumeInternal((int) Math.min((long) Integer.MAX_VALUE, perTick));
        status = ReplicationStatus.WORKING;
        progress++;
        // Returns true, meaning energy was spent this tick, even on ticks that only advance
        // progress.
        if (progress < getCycleTicks()) {
            setChanged();
            return true;
        }

        progress = 0;
        List<ItemStack> drops = rollDrops(level);
        // A failed roll still counts as a working tick, because the energy for it is already
        // spent.
        if (drops == null) {
            status = ReplicationStatus.INVALID_MOB;
        } else {
            // The production meter records the number of items produced, not the number of stacks.
            meter.add(level.getGameTime(),
                    drops.stream().mapToLong(st -> st.getCount()).sum());
            pending.addAll(drops);
            flushPending();
        }
        setChanged();
        return true;
    }

    @Nullable
    List<ItemStack> rollDrops(ServerLevel level) {
        CompoundTag data = sphereData();
        if (data == null) {
            return null;
        }
        // Works on a copy, so the sphere's stored data is never changed. Dropping the UUID gives
        // each loaded copy a fresh one rather than reusing the captured mob's. Dropping Passengers
        // keeps riders from being loaded along with it.
        CompoundTag entityTag = data.getCompound("Entity").copy();
        entityTag.remove("UUID");
        entityTag.remove("Passengers");
        // The identity callback returns the entity without adding it to the level. It exists only
        // long enough to roll loot and is discarded afterwards.
        Entity entity = EntityType.loadEntityRecursive(entityTag, level, loaded -> loaded);
        if (!(entity instanceof LivingEntity mob)) {
            return null;
        }

        Vec3 center = Vec3.atCenterOf(worldPosition);
        mob.moveTo(center.x, center.y, center.z);
        // The fake player comes from FakePlayerFactory for this level and fixed profile. For that
        // reason the weapon is cleared again after the roll.
        FakePlayer killer = FakePlayerFactory.get(level, FAKE_PROFILE);
        killer.moveTo(center.x, center.y, center.z);
        int lootingLevel = getCardLevel(CardType.LOOTING);
        ItemStack weapon = ItemStack.EMPTY;
        if (lootingLevel > 0) {
            weapon = new ItemStack(Items.DIAMOND_SWORD);
            // Looting is applied by enchanting a fresh diamond sword to the scaled level. Without
            // a looting card the killer's hand is empty.
            weapon.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LOOTING),
                    CardMath.scaled(PoeConfig.lootingLevel(lootingLevel), getCardCount(CardType.LOOTING)));
        }
        killer.setItemInHand(InteractionHand.MAIN_HAND, weapon);

        boolean asPlayer = PoeConfig.REPLICATION_PLAYER_KILL.get();
        // When REPLICATION_PLAYER_KILL is on, the kill counts as a player attack. That allows
        // player-only drops and the killer's luck. Otherwise a generic damage source is used.
        DamageSource source = asPlayer ? level.damageSources().playerAttack(killer) : level.damageSources().generic();
        LootParams.Builder params = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, mob)
                .withParameter(LootContextParams.ORIGIN, center)
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withParameter(LootContextParams.ATTACKING_ENTITY, killer)
                .withParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, killer);
        if (asPlayer) {
            params = params.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, killer).withLuck(killer.getLuck());
        }

        LootTable table = level.getServer().reloadableRegistries().getLootTable(mob.getLootTable());
        List<ItemStack> rolled = new ArrayList<>(table.getRandomItems(params.create(LootContextParamSets.ENTITY)));
        // Adds the mob's special death drops from dropCustomDeathLoot to the loot-table results.
        rolled.addAll(customDeathLoot(level, mob, source, asPlayer));
        if (PoeConfig.REPLICATION_XP.get()) {
            int xpReward = mob.getExperienceReward(level, asPlayer ? killer : null);
            // XP is converted to mB in long arithmetic, then capped at the tank size. Any XP
            // beyond a full tank is lost.
            xpMb = (int) Math.min(XP_TANK, (long) xpMb + (long) xpReward * ModFluids.MB_PER_XP);
        }
        killer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        mob.discard();

        int stackLevel = getCardLevel(CardType.STACK);
        int multiplier = stackLevel > 0
                ? CardMath.scaled(PoeConfig.stackMultiplier(stackLevel), getCardCount(CardType.STACK)) : 1;
        boolean smelt = getCardLevel(CardType.SMELTER) > 0;

        List<ItemStack> out = new ArrayList<>();
        for (ItemStack drop : rolled) {
            if (drop.isEmpty()) {
                continue;
            }
            ItemStack result = drop;
            // The stack card multiplies each drop's count. With smelting on, the cooked result's
            // count multiplies it again. Drops that cannot be smelted keep their raw item and
            // count.
            long total = (long) drop.getCount() * multiplier;
            if (smelt) {
                ItemStack cooked = OperationProcessor.smeltResult(drop.getItem(), level);
                if (!cooked.isEmpty()) {
                    result = cooked;
                    total *= cooked.getCount();
                }
            }
            // Parte em pilhas de tamanho máximo do item (o total pode passar do limite de int).
            int maxStack = Math.max(1, result.getMaxStackSize());
            // Splits the total into stacks of the item's maximum size. For example, 40 bones ×
            // multiplier 4 = 160, which becomes stacks of 64, 64 and 32.
            while (total > 0) {
                int chunk = (int) Math.min(maxStack, total);
                out.add(result.copyWithCount(chunk));
                total -= chunk;
            }
        }
        return out;
    }

    /**
     * Executa por reflexão o {@code dropCustomDeathLoot} do mob e recolhe os itens que ele soltar,
     * capturando-os em vez de deixá-los cair no mundo. O mob nunca entrou no mundo.
     */
    private static List<ItemStack> customDeathLoot(ServerLevel level, LivingEntity mob, DamageSource source,
                                                   boolean recentPlayerHit) {
        List<ItemStack> drops = new ArrayList<>();
        // When the method could not be found at class load, no special drops are added.
        if (DROP_CUSTOM == null) {
            return drops;
        }
        // Esvazia os equipamentos para que só os drops especiais sejam recolhidos.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            mob.setItemSlot(slot, ItemStack.EMPTY);
        }
        // Ativa a captura: os itens soltos vão para a lista em vez de virar entidades no mundo.
        mob.captureDrops(new ArrayList<>());
        // Any reflective or runtime failure is logged at debug level only. Whatever was captured
        // before the failure is still returned.
        try {
            DROP_CUSTOM.invoke(mob, level, source, recentPlayerHit);
        } catch (ReflectiveOperationException | RuntimeException e) {
            BrinoTro.LOGGER.debug("[Power of Energy] Câmara de Replicação: drops especiais de {} falharam",
                    mob.getType(), e);
        }
        // Passing null reads the captured drops and ends the capture. The copies keep the returned
        // stacks apart from the temporary item entities.
        Collection<ItemEntity> captured = mob.captureDrops(null);
        if (captured != null) {
            captured.forEach(item -> drops.add(item.getItem().copy()));
        }
        return drops;
    }

    @Nullable
    private static final Method DROP_CUSTOM = findDropCustom();

    @Nullable
    private static Method findDropCustom() {
        try {
            // Finds LivingEntity.dropCustomDeathLoot(ServerLevel, DamageSource, boolean) by name
            // and makes it callable.
            return ObfuscationReflectionHelper.findMethod(LivingEntity.class, "dropCustomDeathLoot",
                    ServerLevel.class, DamageSource.class, boolean.class);
        } catch (RuntimeException e) {
            BrinoTro.LOGGER.warn("[Power of Energy] Câmara de Replicação: sem drops especiais (dropCustomDeathLoot não encontrado)", e);
            return null;
        }
    }

    /** Despeja a fila de drops pendentes nos slots de saída; o que não couber fica (trava a máquina). */
    private void flushPending() {
        // Handles the queue strictly in order. The head stack is spread across output slots 7 to
        // 24 in turn. If part of it is left, that part stays at the head and the later stacks wait
        // behind it.
        while (!pending.isEmpty()) {
            ItemStack stack = pending.get(0);
            for (int i = FIRST_OUTPUT; i < SLOTS && !stack.isEmpty(); i++) {
                stack = insertOutput(i, stack);
            }
            if (!stack.isEmpty()) {
                pending.set(0, stack);
                break;
            }
            pending.remove(0);
        }
        // Marks the block entity dirty even when nothing moved.
        setChanged();
    }

    private ItemStack insertOutput(int slot, ItemStack stack) {
        ItemStack existing = items.getStackInSlot(slot);
        // Outputs hold at most 64 items or the item's own maximum stack size, whichever is
        // smaller. setStackInSlot skips isItemValid, which rejects every output slot.
        int limit = Math.min(64, stack.getMaxStackSize());
        if (existing.isEmpty()) {
            int moved = Math.min(limit, stack.getCount());
            items.setStackInSlot(slot, stack.copyWithCount(moved));
            return stack.copyWithCount(stack.getCount() - moved);
        }
        if (ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < limit) {
            // Tops up a matching stack. For example, an existing 50 with an incoming 30 at a limit
            // of 64 moves 14 and returns 16.
            int moved = Math.min(limit - existing.getCount(), stack.getCount());
            items.setStackInSlot(slot, existing.copyWithCount(existing.getCount() + moved));
            return stack.copyWithCount(stack.getCount() - moved);
        }
        // A different item, or a full matching stack, leaves the incoming stack unchanged for the
        // next slot.
        return stack;
    }

    /** O próprio bloco empurra o XP acumulado para as faces de saída quando a auto-ejeção está ligada. */
    private void pushXp(ServerLevel level) {
        // Does nothing while the tank is empty or auto-eject is off for fluids.
        if (xpMb <= 0 || !sideConfig.isAutoEject(ResourceType.FLUIDS)) {
            return;
        }
        for (Direction direction : Direction.values()) {
            // Each face's mode is looked up relative to the block's front facing, and only faces
            // set to output are pushed to.
            if (!sideConfig.get(ResourceType.FLUIDS, direction, getFrontFacing()).canOutput()) {
                continue;
            }
            IFluidHandler target = level.getCapability(Capabilities.FluidHandler.BLOCK,
                    worldPosition.relative(direction), direction.getOpposite());
            if (target == null) {
                continue;
            }
            // Moves up to 2000 mB per face per tick to the neighbour's handler on the opposite
            // face. It stops once the tank is empty.
            FluidUtil.tryFluidTransfer(target, xpOut, 2000, true);
            if (xpMb <= 0) {
                return;
            }
        }
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public IItemHandler getAutomationItems() {
        return automation;
    }

    public IFluidHandler getXpHandler() {
        return xpOut;
    }

    @Override
    public int receiveWireless(int energy) {
        // Wireless energy goes into the same storage as energy from cable input.
        return WirelessReceiver.fill(this.energy, energy);
    }

    public MachineEnergyStorage getEnergyStorage() {
        return energy;
    }

    public ReplicationStatus getStatus() {
        return status;
    }

    public List<ItemStack> getPending() {
        // A read-only view of the live queue, so callers see changes but cannot edit it.
        return Collections.unmodifiableList(pending);
    }

    public int getXpMb() {
        return xpMb;
    }

    public ItemStack getSphere() {
        return items.getStackInSlot(SLOT_SPHERE);
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets the block entity together with both data sources: `data` for machine
        // values and `uiData` for side and control settings.
        return new ReplicationChamberMenu(containerId, inventory, this, data, uiData);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive only the sphere stack in block update data. Cards, core, outputs, energy
        // and pending items are not part of it.
        CompoundTag tag = new CompoundTag();
        ItemStack sphere = items.getStackInSlot(SLOT_SPHERE);
        if (!sphere.isEmpty()) {
            tag.put("Sphere", sphere.save(registries));
        }
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // A tag without "Sphere" clears the slot on the client. That slot change does not loop
        // back, because the listener checks for the client side.
        items.setStackInSlot(SLOT_SPHERE, tag.contains("Sphere")
                ? ItemStack.parseOptional(registries, tag.getCompound("Sphere")) : ItemStack.EMPTY);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        handleUpdateTag(packet.getTag(), registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        control.save(tag);
        sideConfig.save(tag);
        tag.put("Items", items.serializeNBT(registries));
        tag.putInt("Energy", energy.getEnergyStored());
        tag.putInt("Progress", progress);
        tag.putInt("XpMb", xpMb);
        // Saves the pending queue in order, so the output order survives a reload.
        ListTag list = new ListTag();
        pending.forEach(stack -> list.add(stack.save(registries)));
        tag.put("Pending", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        control.load(tag);
        sideConfig.load(tag);
        // Item data is read only when present, so a tag without it leaves the current slots as
        // they are.
        if (tag.contains("Items")) {
            items.deserializeNBT(registries, tag.getCompound("Items"));
        }
        energy.setEnergy(tag.getInt("Energy"));
        progress = tag.getInt("Progress");
        xpMb = tag.getInt("XpMb");
        pending.clear();
        // Reads only compound entries (tag type 10) and skips empty stacks.
        for (Tag raw : tag.getList("Pending", 10)) {
            ItemStack stack = ItemStack.parseOptional(registries, (CompoundTag) raw);
            if (!stack.isEmpty()) {
                pending.add(stack);
            }
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        List<ItemStack> all = new ArrayList<>();
        // Copies every slot first, then the queued drops. applyImplicitComponents relies on this
        // order, so the first SLOTS entries must stay the slot contents.
        for (int i = 0; i < SLOTS; i++) {
            all.add(items.getStackInSlot(i).copy());
        }
        pending.forEach(st -> all.add(st.copy()));
        components.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(all));
        components.set(ModDataComponents.ENERGY.get(), energy.getEnergyStored());
        sideConfig.collect(components);
        control.collect(components);
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        List<ItemStack> all = input.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                .stream().toList();
        pending.clear();
        // The first SLOTS entries are restored to their slots, and any non-empty entries after
        // them go back into the pending queue.
        for (int i = 0; i < all.size(); i++) {
            if (i < SLOTS) {
                items.setStackInSlot(i, all.get(i));
            } else if (!all.get(i).isEmpty()) {
                pending.add(all.get(i));
            }
        }
        // Stored energy defaults to 0 when the item carries no energy component.
        energy.setEnergy(input.getOrDefault(ModDataComponents.ENERGY, 0));
        sideConfig.apply(input.get(ModDataComponents.SIDE_CONFIG));
        control.applyItem(input.get(ModDataComponents.MACHINE_MUTED));
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // Removes the keys that are already carried as item components, so the item's block-entity
        // data does not store them a second time.
        tag.remove("Items");
        tag.remove("Energy");
        tag.remove("Pending");
    }
}
