/*
 * Block entity that runs the temporal accelerator on the server. Each serverTick refreshes
 * capacity, pushes any tier change to clients and checks that the stored FE covers one tick's
 * cost. It then scans the cube of neighbours, giving each block entity ticker extra ticks and each
 * randomly ticking block a chance of one extra random tick. The flat cost is charged only when at
 * least one neighbour was touched. Status and target count feed both the menu's ContainerData and
 * report(), and the tier reaches clients through a separate update tag.
 */
package brinotro.accelerator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.config.PoeConfig;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.CoreMachineMenu;
import brinotro.machine.MachineReport;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModMenus;

/**
 * Acelera os blocos vizinhos: tica os block entities várias vezes por tick e aumenta a chance
 * de random tick, gastando FE.
 */
public class AcceleratorBlockEntity extends CoreMachineBlockEntity {

    public static final int STATUS_WORKING = 0;
    public static final int STATUS_NO_ENERGY = 1;
    public static final int STATUS_IDLE = 2;   // ligado, mas nada a acelerar
    public static final int STATUS_OFF = 3;

    /** Velocidade padrão do random tick no vanilla; piso usado no cálculo da chance. */
    public static final int VANILLA_RANDOM_TICK_SPEED = 3;

    private int status = STATUS_IDLE;
    private int accelerated;
    /**
     * Suppliers are passed rather than current values, so status, accelerated and speed() are read
     * at the moment the data is queried.
     */
    private final ContainerData data = CoreMachineMenu.data(this, () -> status, () -> accelerated, this::speed);

    public AcceleratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TEMPORAL_ACCELERATOR.get(), pos, state,
                () -> PoeConfig.ACCELERATOR_ENERGY_CAPACITY.get());
    }

    /** Raio do cubo afetado, em blocos, conforme o tier. */
    public int radius() {
        return PoeConfig.byTier(PoeConfig.ACCELERATOR_RADIUS, getTier());
    }

    /** Multiplicador efetivo atual, limitado pelo máximo da config. */
    public int speed() {
        // Takes the tier's configured speed, lets the upgrades scale it, then clamps it. For
        // example, a scaled value of 8 with a max of 6 gives 6.
        return speedFor(upgrades.scale(PoeConfig.byTier(PoeConfig.ACCELERATOR_SPEED, getTier())),
                PoeConfig.ACCELERATOR_MAX_SPEED.get());
    }

    /** FE consumida por tick enquanto acelera. */
    public int costPerTick() {
        return upgrades.energy(PoeConfig.byTier(PoeConfig.ACCELERATOR_FE, getTier()));
    }

    /**
     * Velocidade efetiva: a configurada, limitada ao máximo. Mínimo 1.
     */
    public static int speedFor(int configured, int max) {
        // Because the value is capped at max first and then raised to 1, speedFor(0, 10) is 1 and
        // speedFor(5, 0) is also 1, so speed never drops below 1.
        return Math.max(1, Math.min(configured, max));
    }

    /** Último tier enviado aos clientes. */
    private int syncedTier = -1;
    /** Tier recebido pelo cliente via sync. */
    private int clientTier;

    /**
     * sendBlockUpdated with UPDATE_CLIENTS makes the server send getUpdatePacket, which carries
     * getUpdateTag, to players tracking the chunk. It runs only when the tier differs from the
     * last one sent, not on every tick.
     */
    private void syncTier(Level level) {
        int t = getTier();
        if (t != syncedTier) {
            syncedTier = t;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public int getClientTier() {
        return clientTier;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("ClientTier", getTier());
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("ClientTier")) {
            int t = tag.getInt("ClientTier");
            boolean changed = t != clientTier;
            clientTier = t;
            if (changed && level != null && level.isClientSide()) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_IMMEDIATE);
            }
        }
    }

    /**
     * Chance de um random tick extra: {@code (speed - 1) * randomTickSpeed / 4096}, limitada a 1.
     */
    public static double extraRandomTickChance(int speed, int gameRandomTickSpeed) {
        // 4096 is the number of blocks in a 16-block section, and vanilla picks randomTickSpeed
        // positions per section each tick, so each speed step above 1 adds one vanilla chance.
        // With speed 4 and tick speed 3, the chance is 3 * 3 / 4096, about 0.0022 per tick.
        // Negative inputs count as 0, and the result never exceeds 1.
        return Math.min(1.0, Math.max(0, speed - 1) * Math.max(0, gameRandomTickSpeed) / 4096.0);
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Capacity refresh and tier sync come before the energy check, so they still happen on
        // ticks without power.
        refreshCapacity();
        syncTier(level); // avisa o cliente se o tier mudou
        int speed = speed();
        int cost = costPerTick();

        // The whole tick's cost must already be stored before any work starts; a cost of zero
        // always passes.
        if (energy.getEnergyStored() < cost) {
            status = STATUS_NO_ENERGY;
            accelerated = 0;
            setActive(level, false);
            return;
        }

        accelerated = accelerate(level, radius(), speed);
        // FE is charged only when a neighbour was touched, so an accelerator that finds no
        // targets, or runs at speed 1, costs nothing.
        if (accelerated > 0) {
            energy.consumeInternal(cost);
            status = STATUS_WORKING;
        } else {
            status = STATUS_IDLE;
        }
        setActive(level, accelerated > 0);
    }

    /** Tica os blocos do cubo ao redor {@code speed - 1} vezes extras por tick. Devolve o nº de alvos. */
    private int accelerate(ServerLevel level, int radius, int speed) {
        if (speed <= 1) {
            return 0; // sem aceleração
        }
        // usa pelo menos a velocidade vanilla de random tick
        double randomChance = extraRandomTickChance(speed,
                Math.max(VANILLA_RANDOM_TICK_SPEED, level.getGameRules().getInt(GameRules.RULE_RANDOMTICKING)));

        int count = 0;
        BlockPos origin = this.worldPosition;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Scans (2r+1)^3 - 1 positions. Radius 2 gives 124; radius 0 gives none, because only the
        // accelerator's own position remains.
        for (int dx = -radius; dx <= radius; dx++)
            for (int dy = -radius; dy <= radius; dy++)
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue; // ignora o próprio acelerador
                    cursor.setWithOffset(origin, dx, dy, dz);
                    // Positions that are not loaded are skipped, so the scan does not pull in
                    // chunks.
                    if (!level.isLoaded(cursor)) continue;
                    BlockState vState = level.getBlockState(cursor);
                    if (vState.isAir() || AcceleratorRules.isBlocked(vState)) continue; // lista negra configurável
                    // An immutable copy is needed because cursor is reused for the next position
                    // while the tickers and randomTick receive pos.
                    BlockPos pos = cursor.immutable();
                    boolean touched = false;

                    BlockEntity be = vState.hasBlockEntity() ? level.getBlockEntity(pos) : null;
                    // Other accelerators are never given extra ticks, so two accelerators in range
                    // cannot multiply each other's ticks.
                    if (be != null && !(be instanceof AcceleratorBlockEntity)) {
                        @SuppressWarnings("unchecked")
                        BlockEntityTicker<BlockEntity> ticker = vState.getTicker(level, (BlockEntityType<BlockEntity>) be.getType());
                        if (ticker != null) {
                            // já foi ticado 1x; +speed-1 = speed vezes no total. Usa o estado atual
                            // do bloco a cada volta.
                            for (int i = 1; i < speed && !be.isRemoved(); i++) {
                                ticker.tick(level, pos, be.getBlockState(), be);
                            }
                            touched = true;
                        }
                    }

                    // A randomly ticking block counts as touched whether or not the roll succeeds,
                    // so that alone is enough to charge the tick's cost. vState is the state read
                    // before any extra ticker calls.
                    if (vState.isRandomlyTicking()) {
                        // random tick extra com a chance calculada
                        if (level.random.nextDouble() < randomChance) {
                            vState.randomTick(level, pos, level.random);
                        }
                        touched = true;
                    }

                    // A block that has both a ticker and random ticking is counted once.
                    if (touched) count++;
                }
        return count;
    }

    @Override
    public void onHalted() {
        status = STATUS_OFF;
        accelerated = 0;
        // Runs only on the server side and only once the block entity has a level.
        if (level != null && !level.isClientSide()) syncTier(level);
    }

    public int getStatus() { return status; }
    public int getAccelerated() { return accelerated; }

    @Override
    public MachineReport report() {
        String key = switch (status) {
            case STATUS_WORKING -> "gui.brinotro.accelerator.status.working";
            case STATUS_IDLE -> "gui.brinotro.accelerator.status.idle";
            case STATUS_OFF -> "gui.brinotro.machine.status.off";
            // STATUS_NO_ENERGY and any unexpected value both map to the no-energy key.
            default -> "gui.brinotro.machine.status.no_energy";
        };
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
                Component.translatable(key, speed()),
                MachineReport.severity(status == STATUS_WORKING, status == STATUS_NO_ENERGY),
                Component.translatable("tablet.brinotro.accelerator", accelerated, speed()));
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CoreMachineMenu(ModMenus.TEMPORAL_ACCELERATOR.get(), containerId, playerInventory, this, data);
    }
}
