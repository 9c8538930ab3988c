/*
 * Turns water into oxygen on each server tick, spends energy for each millibucket, and reports its
 * state to the menu, the status line and clients. serverTick first reapplies the configured tank
 * sizes and may refill water from a neighbouring source. It then sets the off status when control
 * or redstone forbids running, and otherwise calls work. work picks an amount, checks water, space
 * and energy in that order, and hands the outcome to finish, which records the status and the
 * active flag. Tank changes set clientDirty and are sent on ten-tick beats, while status changes
 * are sent at once.
 */
package brinotro.oxygen;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import brinotro.config.PoeConfig;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.CoreMachineMenu;
import brinotro.machine.MachineReport;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideMode;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModFluids;
import brinotro.registry.ModMenus;

/** Water in, oxygen out. Uses the shared machine framework ({@link CoreMachineBlockEntity}). */
public class OxygenGeneratorBlockEntity extends CoreMachineBlockEntity {

    /**
     * Status codes are kept in status, saved under the Status key, exposed through the menu data
     * and turned into translation keys by statusKey. Values outside 1 to 5 show as idle.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_WORKING = 1;
    public static final int STATUS_NO_WATER = 2;
    public static final int STATUS_NO_ENERGY = 3;
    public static final int STATUS_FULL = 4;
    public static final int STATUS_OFF = 5;

    /**
     * Accepts only fluids in the water tag. Each content change marks the block for saving and
     * flags clientDirty for the next periodic sync. The 8000 capacity holds only until serverTick
     * or a load reapplies the configured size.
     */
    private final FluidTank water = new FluidTank(8000, s -> s.is(FluidTags.WATER)) {
        @Override protected void onContentsChanged() { setChanged(); clientDirty = true; }
    };
    /**
     * Accepts only the mod's oxygen fluid. It is filled by work and drained by automation through
     * the handler below.
     */
    private final FluidTank oxygen = new FluidTank(8000, s -> s.is(ModFluids.OXYGEN.get())) {
        @Override protected void onContentsChanged() { setChanged(); clientDirty = true; }
    };

    private int status = STATUS_IDLE;
    private int madePerTick;
    /**
     * Starts far in the past so a new machine does not show as active: at game time 0 the gap is
     * 1000 ticks, well beyond the 40-tick window in finish.
     */
    private long lastWork = -1000;
    /**
     * Set by tank changes and cleared by sync.
     */
    private boolean clientDirty;

    /**
     * Built from suppliers, so the menu data reads the current status and tank amounts rather than
     * values captured here.
     */
    private final ContainerData data = CoreMachineMenu.data(this,
            () -> status, water::getFluidAmount, oxygen::getFluidAmount);

    public OxygenGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OXYGEN_GENERATOR.get(), pos, state, PoeConfig.OXYGEN_ENERGY::get);
    }

    @Override protected MachineUpgrades createUpgrades() {
        return MachineUpgrades.consumer(this::setChanged);
    }

    @Override
    protected SideConfig configureSides(SideConfig sides) {
        // Fluid sides may take in, put out, do both or be off, and both defaults are BOTH.
        // autoByDefault is applied to fluids with both flags true.
        var fluidModes = EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH, SideMode.OFF);
        return sides.add(ResourceType.FLUIDS, fluidModes, SideMode.BOTH, SideMode.BOTH)
                .autoByDefault(ResourceType.FLUIDS, true, true);
    }

    // Tank 0 = water (input), tank 1 = oxygen (output).
    private final IFluidHandler fluids = new IFluidHandler() {
        // Fixed view of two tanks. Any index other than 0 reads the oxygen tank.
        @Override public int getTanks() { return 2; }
        @Override public FluidStack getFluidInTank(int tank) {
            return tank == 0 ? water.getFluid() : oxygen.getFluid();
        }
        @Override public int getTankCapacity(int tank) {
            return tank == 0 ? water.getCapacity() : oxygen.getCapacity();
        }
        // Only tank 0 reports a valid fluid, which matches fill: it always targets the water tank,
        // whatever tank the caller meant.
        @Override public boolean isFluidValid(int tank, FluidStack stack) {
            return tank == 0 && water.isFluidValid(stack);
        }
        @Override public int fill(FluidStack resource, FluidAction action) {
            return water.fill(resource, action);
        }
        // Both drain forms take from the oxygen tank only, so automation cannot pull water back
        // out.
        @Override public FluidStack drain(FluidStack resource, FluidAction action) {
            return oxygen.drain(resource, action);
        }
        @Override public FluidStack drain(int maxDrain, FluidAction action) {
            return oxygen.drain(maxDrain, action);
        }
    };

    @Override
    protected IFluidHandler automationFluids() { return fluids; }

    public IFluidHandler getFluidHandler() { return fluids; }

    public FluidTank getWater() { return water; }

    public FluidTank getOxygen() { return oxygen; }

    public ContainerData getData() { return data; }

    public int getStatus() { return status; }

    /** mB of oxygen produced per tick at the current tier, scaled by upgrades. */
    public int ratePerTick() {
        // Takes the configured rate for this tier and lets the upgrades scale it. work uses the
        // result as the upper cap on mb.
        return upgrades.scale(PoeConfig.byTier(PoeConfig.OXYGEN_RATE, getTier()));
    }

    /** FE required to make {@code mb} of oxygen. */
    public int energyFor(int mb) {
        // Computed in double and rounded up, so any fraction costs a whole FE, then clamped to int
        // range. For example, 15 mB at 10 FE/mB with factor 1.5 costs 225 FE, and 3 mB at 1 FE/mB
        // with factor 0.5 costs ceil(1.5) = 2.
        return (int) Math.min(Integer.MAX_VALUE, Math.ceil(
                mb * (double) PoeConfig.OXYGEN_FE_PER_MB.get() * upgrades.energyFactor()));
    }

    public int getMadePerTick() { return madePerTick; }

    @Override
    public void serverTick(ServerLevel level) {
        // Capacities are reapplied on every tick, so a change to the tank size config takes effect
        // without reloading the block.
        int tanks = PoeConfig.OXYGEN_TANKS.get();
        water.setCapacity(tanks);
        oxygen.setCapacity(tanks);
        refreshCapacity();
        // Runs before the enabled check, so the water tank still fills while the machine is off.
        drawWaterSource(level);

        // A disabled control, or a redstone state the control rejects, sets the off status and
        // returns before work and before the periodic sync.
        if (!control.isEnabled() || !control.allows(level.hasNeighborSignal(worldPosition))) {
            finish(level, STATUS_OFF, 0);
            return;
        }
        work(level);
        // Tank-only changes are batched: the update is sent on game times divisible by 10 while
        // clientDirty is set.
        if (clientDirty && level.getGameTime() % 10 == 0) sync();
    }

    public void work(ServerLevel level) {
        int waterPerMb = PoeConfig.OXYGEN_WATER_PER_MB.get();
        // mb is the smallest of the rate, the whole water units available and the free oxygen
        // space. For example, rate 50, 30 mB of water at 2 per mB and 100 free space give min(50,
        // 15, 100) = 15, which drains 30 water.
        int mb = Math.min(ratePerTick(), Math.min(water.getFluidAmount() / waterPerMb, oxygen.getSpace()));

        // These checks run after mb is worked out but before anything changes. If water is below
        // one unit, mb would be 0, so this returns first. Energy is checked last, so nothing is
        // spent when water or space is lacking.
        if (water.getFluidAmount() < waterPerMb) { finish(level, STATUS_NO_WATER, 0); return; }
        if (oxygen.getSpace() <= 0) { finish(level, STATUS_FULL, 0); return; }
        if (!spend(energyFor(mb))) { finish(level, STATUS_NO_ENERGY, 0); return; }

        // Water is drained in whole units of waterPerMb, so a remainder smaller than one unit
        // stays in the tank.
        water.drain(mb * waterPerMb, IFluidHandler.FluidAction.EXECUTE);
        oxygen.fill(new FluidStack(ModFluids.OXYGEN.get(), mb), IFluidHandler.FluidAction.EXECUTE);
        finish(level, STATUS_WORKING, mb);
    }

    private void finish(ServerLevel level, int newStatus, int made) {
        // Reset on each call, so it reads 0 on any tick that did no work.
        madePerTick = made;
        // Saving and a client update happen only when the status actually changes.
        if (status != newStatus) { status = newStatus; setChanged(); sync(); }
        if (newStatus == STATUS_WORKING) lastWork = level.getGameTime();
        // Stays active for 40 ticks after the last working tick. For example, working at time 100
        // keeps the machine active through time 139 even if the later ticks fail.
        setActive(level, newStatus == STATUS_WORKING || level.getGameTime() - lastWork < 40);
    }

    /** Every 10 ticks, an adjacent water source block tops up the water tank by up to 1000 mB. */
    private void drawWaterSource(ServerLevel level) {
        if (!PoeConfig.OXYGEN_WATER_SOURCE.get()) return;
        // Skips when the tank is full or the tick is off the 10-tick beat. Directions are checked
        // in Direction.values() order, and only the first water source found fills the tank, by at
        // most 1000 mB or the remaining space.
        if (water.getSpace() <= 0 || level.getGameTime() % 10 != 0) return;
        for (Direction dir : Direction.values()) {
            FluidState fluid = level.getFluidState(worldPosition.relative(dir));
            if (fluid.isSource() && fluid.is(FluidTags.WATER)) {
                water.fill(new FluidStack(Fluids.WATER, Math.min(water.getSpace(), 1000)),
                        IFluidHandler.FluidAction.EXECUTE);
                return;
            }
        }
    }

    public static String statusKey(int status) {
        return switch (status) {
            case STATUS_WORKING -> "working";
            case STATUS_NO_WATER -> "no_water";
            case STATUS_NO_ENERGY -> "no_energy";
            case STATUS_FULL -> "full";
            case STATUS_OFF -> "off";
            default -> "idle";
        };
    }

    @Override
    public MachineReport report() {
        // Severity receives whether the machine is working and whether it lacks energy or water,
        // so a full or off machine passes false for both.
        return new MachineReport(
                energy.getEnergyStored(),
                energy.getMaxEnergyStored(),
                Component.translatable("gui.brinotro.oxygen_generator.status." + statusKey(status)),
                MachineReport.severity(status == STATUS_WORKING, status == STATUS_NO_ENERGY || status == STATUS_NO_WATER),
                Component.translatable("gui.brinotro.oxygen_generator.report",
                        oxygen.getFluidAmount(), oxygen.getCapacity()));
    }

    @Override
    public List<Component> upgradeEffects() {
        return List.of(Component.translatable("gui.brinotro.oxygen_generator.rate", ratePerTick()));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CoreMachineMenu(ModMenus.OXYGEN_GENERATOR.get(), containerId, inventory, this, data);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Stores the water tank under TANK_FLUID and the oxygen tank under SECOND_TANK_FLUID,
        // alongside the components from the superclass.
        components.set(ModDataComponents.TANK_FLUID.get(), SimpleFluidContent.copyOf(water.getFluid()));
        components.set(ModDataComponents.SECOND_TANK_FLUID.get(), SimpleFluidContent.copyOf(oxygen.getFluid()));
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        // Capacities are set from config before the contents are restored. A missing component
        // leaves that tank unchanged.
        int tanks = PoeConfig.OXYGEN_TANKS.get();
        water.setCapacity(tanks);
        oxygen.setCapacity(tanks);
        SimpleFluidContent w = input.get(ModDataComponents.TANK_FLUID.get());
        if (w != null) water.setFluid(w.copy());
        SimpleFluidContent o = input.get(ModDataComponents.SECOND_TANK_FLUID.get());
        if (o != null) oxygen.setFluid(o.copy());
    }

    private void sync() {
        // Only the server sends updates. On the client, or with no level, clientDirty stays as it
        // is.
        if (level != null && !level.isClientSide()) {
            clientDirty = false;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Water", water.writeToNBT(registries, new CompoundTag()));
        tag.put("Oxygen", oxygen.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Status", status);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Same order as component loading: configured sizes first, then the tank contents and the
        // saved status.
        int tanks = PoeConfig.OXYGEN_TANKS.get();
        water.setCapacity(tanks);
        oxygen.setCapacity(tanks);
        water.readFromNBT(registries, tag.getCompound("Water"));
        oxygen.readFromNBT(registries, tag.getCompound("Oxygen"));
        status = tag.getInt("Status");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Appends the full saved state, so clients receive the tank contents and status with each
        // block update.
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the same tank and status data.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
