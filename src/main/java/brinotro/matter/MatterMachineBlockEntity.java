/*
 * Base for the recycler, scanner and replicator block entities: it owns the plasma-matter tank, a
 * progress counter and a status code. On each server tick the subclass's work() returns the
 * status, which then drives the progress reset, the active flag, the report's severity and text,
 * and the values the menu reads through ContainerData. The tank and progress are saved to NBT. The
 * tank's fluid also travels on the dropped item as a data component.
 */
package brinotro.matter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

import brinotro.config.PoeConfig;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.MachineReport;
import brinotro.machine.ProductionMeter;
import brinotro.registry.ModDataComponents;

public abstract class MatterMachineBlockEntity extends CoreMachineBlockEntity {
    /**
     * The codes are sent to the menu and form the suffix of the translation key
     * gui.brinotro.matter.status.<code>, so renumbering changes both the client display and the
     * texts.
     */
    public static final int STATUS_WORKING = 0;
    public static final int STATUS_NO_ENERGY = 1;
    public static final int STATUS_IDLE = 2;
    public static final int STATUS_OFF = 3;
    public static final int STATUS_INVALID = 4;
    public static final int STATUS_TANK_FULL = 5;
    public static final int STATUS_NO_MATTER = 6;
    public static final int STATUS_OUTPUT_FULL = 7;
    public static final int STATUS_DONE = 8;

    /**
     * Capacity is read from config at construction; every content change runs setChanged so the
     * block entity is saved.
     */
    protected final MatterTank tank = new MatterTank(PoeConfig.MATTER_TANK.get(), this::setChanged);
    protected int progress;
    protected int status = STATUS_IDLE;
    protected final ProductionMeter meter = new ProductionMeter();
    /**
     * Each index reads its supplier live, so the menu always sees current status, progress and
     * tank values rather than a snapshot.
     */
    protected final ContainerData data = MatterMenuData.of(this, () -> status, () -> progress, this::maxProgress, tank::amount, tank::getCapacity, this::displayValue);

    protected MatterMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, PoeConfig.MATTER_ENERGY_CAPACITY::get);
    }

    protected abstract int baseTicks();
    protected abstract int work(ServerLevel level);
    protected abstract int displayValue();

    protected abstract Component production(long minute);

    /**
     * Base duration divided by 1 + tier, at least 1, then adjusted by the upgrades. Example:
     * baseTicks 200 at tier 3 gives 200/4 = 50 before upgrades. A base smaller than 1 + tier would
     * give 0 and is clamped to 1.
     */
    public int maxProgress() { return upgrades.ticks(Math.max(1, baseTicks() / (1 + getTier()))); }

    @Override
    public void serverTick(ServerLevel level) {
        refreshCapacity();
        // Follows config changes to the tank size on the next tick.
        if (tank.getCapacity() != PoeConfig.MATTER_TANK.get()) tank.setCapacity(PoeConfig.MATTER_TANK.get());
        status = work(level);
        // Progress survives only WORKING and NO_ENERGY, so a power shortage pauses a job while any
        // other state restarts it from zero.
        if (status != STATUS_WORKING && status != STATUS_NO_ENERGY) progress = 0;
        setActive(level, status == STATUS_WORKING);
    }

    @Override
    public void onHalted() {
        // Sets status OFF, which the menu and report show like any other status code.
        status = STATUS_OFF;
    }

    public int getStatus() { return status; }

    public int getProgress() { return progress; }

    public MatterTank getTank() { return tank; }

    /** Relatório do estado atual da máquina. */
    @Override
    public MachineReport report() {
        // Without a level, time 0 is passed to the production meter.
        long time = level != null ? level.getGameTime() : 0L;
        // Severity takes "working" and "warning" flags; IDLE, OFF and DONE set neither.
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
                Component.translatable("gui.brinotro.matter.status." + status),
                MachineReport.severity(status == STATUS_WORKING,
                        status == STATUS_NO_ENERGY || status == STATUS_TANK_FULL || status == STATUS_NO_MATTER || status == STATUS_OUTPUT_FULL || status == STATUS_INVALID),
                production(meter.perMinute(time)));
    }

    /**
     * Hook for subclasses to add fields the client needs; the base adds nothing, so the update tag
     * is empty unless overridden.
     */
    protected void writeClientData(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void syncToClient() {
        // Only on the server; flag 2 sends the block update to clients, which receive the packet
        // built from getUpdatePacket.
        if (level != null && !level.isClientSide()) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client update tag holds only writeClientData output, not the full saved state.
        CompoundTag tag = new CompoundTag();
        writeClientData(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // With no "Tank" key the tank keeps its current contents; a missing "Progress" reads as 0.
        if (tag.contains("Tank")) tank.readFromNBT(registries, tag.getCompound("Tank"));
        progress = tag.getInt("Progress");
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // An empty tank adds no component, so an empty machine's item carries no fluid data.
        if (!tank.isEmpty()) components.set(ModDataComponents.TANK_FLUID.get(), SimpleFluidContent.copyOf(tank.getFluid()));
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        SimpleFluidContent fluid = input.get(ModDataComponents.TANK_FLUID.get());
        // Restores the tank contents when an item carrying the component is placed.
        if (fluid != null) tank.setFluid(fluid.copy());
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // "Tank" is removed because its content is carried as TANK_FLUID; "Items" is removed as
        // well.
        tag.remove("Tank");
        tag.remove("Items");
    }
}
