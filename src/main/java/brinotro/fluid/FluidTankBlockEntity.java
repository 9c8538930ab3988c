/*
 * Holds one fluid tank whose capacity follows the block's tier, as read from the config, and
 * exposes it to neighbours through Limited wrappers picked per face. Every executed fill or drain
 * through a wrapper counts toward a per-tick budget taken from transferLimit(). serverTick resizes
 * the tank, runs auto-eject and auto-pull, resets the counters, then sends a block update when the
 * contents have shifted enough. Contents, capacity, control, upgrades and side settings go to NBT
 * and to item components. The menu reads amount and capacity through the split ContainerData.
 */
package brinotro.fluid;

import java.util.EnumSet;

import javax.annotation.Nullable;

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
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import brinotro.config.PoeConfig;
import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineControl;
import brinotro.machine.MachineReport;
import brinotro.machine.ServerTickable;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.RelativeSide;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideConfigurable;
import brinotro.machine.side.SideMode;
import brinotro.machine.side.SideTransfer;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.machine.upgrade.Upgradeable;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;

// Tank stores one fluid; each side can accept, provide or both.
public class FluidTankBlockEntity extends BlockEntity implements Upgradeable, MenuProvider, ServerTickable, FluidDisplay, ControllableMachine, SideConfigurable {

    /**
     * Each of these is handed setChanged as its change callback, so mute or upgrade edits mark
     * this block entity dirty.
     */
    private final MachineControl control = new MachineControl(this::setChanged);
    private final MachineUpgrades upgrades = MachineUpgrades.speedOnly(this::setChanged);

    @Override
    public MachineUpgrades getUpgrades() {
        return upgrades;
    }

    /**
     * Fluid faces may be set to input, output or both, and every change is routed through
     * SideConfigurable.onSidesChanged.
     */
    private final SideConfig sideConfig = new SideConfig(() -> SideConfigurable.onSidesChanged(this)).add(ResourceType.FLUIDS, EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH), SideMode.OUTPUT, SideMode.INPUT).autoByDefault(ResourceType.FLUIDS, true, false);

    /**
     * Built over the same sideConfig and control, so the menu's editor shows and edits the live
     * settings.
     */
    private final ContainerData uiData = MachineUiData.server(sideConfig, control);

    @Override
    public SideConfig getSideConfig() {
        return sideConfig;
    }

    /**
     * Takes the tier's configured rate and scales it by the upgrades. It is read fresh on every
     * fill and drain, so an upgrade change applies to the very next call.
     */
    public int transferLimit() {
        return upgrades.scale(PoeConfig.tankTransfer(getTier()));
    }

    @Override
    public int getTransferTier() {
        return getTier();
    }

    public ContainerData getUiData() {
        return uiData;
    }

    @Override
    public MachineControl getControl() {
        return control;
    }

    @Override
    public MachineReport report() {
        // The numeric argument is 1 when the tank is empty and 0 otherwise; the status is either
        // the empty-tank text or the fluid's name.
        boolean empty = tank.isEmpty();
        Component status = empty ? Component.translatable("tablet.brinotro.status.tank_empty") : tank.getFluid().getHoverName();
        return new MachineReport(tank.getFluidAmount(), tank.getCapacity(), status, empty ? 1 : 0, Component.translatable("tablet.brinotro.tank_amount", MachineReport.formatNumber(tank.getFluidAmount()), MachineReport.formatNumber(tank.getCapacity())));
    }

    // Starts at the tier-1 capacity; corrected to the block's tier once it is known.
    private final FluidTank tank = new FluidTank(PoeConfig.tankCapacity(1)) {
        @Override
        protected void onContentsChanged() {
            // Runs on every executed fill or drain, so new contents are always marked for saving.
            FluidTankBlockEntity.this.setChanged();
        }
    };

    // Fluid moved through the sided handlers this tick; each is capped by transferLimit().

    private int filledThisTick;
    /**
     * Fills and drains are counted separately, so one tick can move the full limit in and the full
     * limit out. Both counters are shared by all three handlers, which makes the budget per tank,
     * not per face.
     */
    private int drainedThisTick;

    // Last state sent to the client.
    private int syncedAmount = -1;
    /**
     * syncedFluid starts null, which never equals the tank's fluid, so the first serverTick always
     * sends an update.
     */
    private Fluid syncedFluid;

    /**
     * Set from the "Capacity" tag on load, kept at least 1, and only reported on the client.
     */
    private int clientCapacity = 1;

    /**
     * Three shared instances: fill-only, drain-only, and both.
     */
    private final IFluidHandler input = new Limited(true, false);
    private final IFluidHandler output = new Limited(false, true);
    private final IFluidHandler both = new Limited(true, true);

    // Sided view of the tank: fills and drains are capped by the remaining per-tick transfer budget.

    private class Limited implements IFluidHandler {

        /**
         * A false flag makes the budget 0, so that direction always returns nothing.
         */
        private final boolean canFill;
        private final boolean canDrain;

        Limited(boolean canFill, boolean canDrain) {
            this.canFill = canFill;
            this.canDrain = canDrain;
        }

        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return FluidTankBlockEntity.this.tank.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return FluidTankBlockEntity.this.tank.getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return canFill && FluidRules.accepts("fluid_tank", stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Example: limit 1000 with 700 already filled this tick gives a budget of 300, so an
            // offer of 500 is cut to 300 before it reaches the tank.
            int budget = canFill ? Math.max(0, transferLimit() - filledThisTick) : 0;
            if (budget <= 0 || resource.isEmpty() || !FluidRules.accepts("fluid_tank", resource)) {
                return 0;
            }
            // The caller's stack is copied, not changed; only the copy's amount is reduced.
            FluidStack limited = resource.copyWithAmount(Math.min(budget, resource.getAmount()));
            int filled = tank.fill(limited, action);
            // Only EXECUTE uses up the budget, so simulated probes such as FluidUtil's test pass
            // cost nothing.
            if (action.execute()) {
                filledThisTick += filled;
            }
            return filled;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            int budget = canDrain ? Math.max(0, transferLimit() - drainedThisTick) : 0;
            if (budget <= 0 || resource.isEmpty()) {
                return FluidStack.EMPTY;
            }
            FluidStack limited = resource.copyWithAmount(Math.min(budget, resource.getAmount()));
            // The tank drains only if its fluid matches the request; otherwise it returns empty
            // and nothing is counted.
            FluidStack drained = tank.drain(limited, action);
            if (action.execute()) {
                drainedThisTick += drained.getAmount();
            }
            return drained;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            int budget = canDrain ? Math.max(0, transferLimit() - drainedThisTick) : 0;
            if (budget <= 0) {
                return FluidStack.EMPTY;
            }
            // The request is capped at the lower of the remaining budget and maxDrain, whatever
            // fluid is stored.
            FluidStack drained = tank.drain(Math.min(budget, maxDrain), action);
            if (action.execute()) {
                drainedThisTick += drained.getAmount();
            }
            return drained;
        }
    }

    /**
     * Amount and capacity are split into 16-bit halves because container data is synced as shorts.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Example: 100000 mB gives low 100000 & 0xFFFF = 34464 and high 100000 >>> 16 = 1.
                case FluidTankMenu.DATA_AMOUNT_LOW -> tank.getFluidAmount() & 0xFFFF;
                case FluidTankMenu.DATA_AMOUNT_HIGH -> tank.getFluidAmount() >>> 16;
                case FluidTankMenu.DATA_CAPACITY_LOW -> tank.getCapacity() & 0xFFFF;
                case FluidTankMenu.DATA_CAPACITY_HIGH -> tank.getCapacity() >>> 16;
                case FluidTankMenu.DATA_TIER -> getTier();
                default -> 0;
            };
        }

        // Writes from the client are ignored; every value is computed from the tank.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return FluidTankMenu.DATA_COUNT;
        }
    };

    public FluidTankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLUID_TANK.get(), pos, state);
        // The state is passed to super first, so getTier can already read the block here.
        tank.setCapacity(PoeConfig.tankCapacity(getTier()));
    }

    public int getTier() {
        // A state whose block is not a FluidTankBlock falls back to tier 1.
        return getBlockState().getBlock() instanceof FluidTankBlock block ? block.getTier() : 1;
    }

    // No side gets the fill-only handler; a side gets what its side config allows.
    @Nullable
    public IFluidHandler getFluidFor(@Nullable Direction side) {
        return side == null ? input : sidedFluids(both, side);
    }

    public IFluidHandler getTank() {
        return tank;
    }

    // Showcase only: puts the fluid in directly so a preview renders it.
    // Capacity is set first in case the tank still has its initial capacity.
    public void fillForShowcase(FluidStack stack) {
        tank.setCapacity(PoeConfig.tankCapacity(getTier()));
        tank.fill(stack, IFluidHandler.FluidAction.EXECUTE);
        setChanged();
        // A block update is sent only when the entity is in a world.
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Keep capacity matched to the block's tier at runtime.
        int capacity = PoeConfig.tankCapacity(getTier());
        // setCapacity is called only on a mismatch, for example after a config change.
        if (tank.getCapacity() != capacity) {
            tank.setCapacity(capacity);
        }

        // Auto-eject fluid out the output (and both) faces; input-only faces receive, never eject.
        if (!tank.isEmpty() && sideConfig.isAutoEject(ResourceType.FLUIDS)) {
            // Relative sides are mapped through the front facing, so a side's setting follows the
            // block's rotation.
            Direction facing = getFrontFacing();
            for (RelativeSide relative : RelativeSide.values()) {
                Direction absolute = relative.toDirection(facing);
                // May be null when the side config gives this face no handler; such faces are
                // skipped.
                IFluidHandler offers = getFluidFor(absolute);
                if (offers != null && sideConfig.get(ResourceType.FLUIDS, relative).canOutput()) {
                    // The neighbour is queried on its face that touches this tank.
                    IFluidHandler into = level.getCapability(Capabilities.FluidHandler.BLOCK, worldPosition.relative(absolute), absolute.getOpposite());
                    if (into != null) {
                        // This tank's handler is the source, so each drain goes through Limited
                        // and counts in drainedThisTick. All faces therefore share one limit per
                        // tick, even though each call may ask for the full transferLimit().
                        FluidUtil.tryFluidTransfer(into, offers, transferLimit(), true);
                    }
                }
            }
        }

        // Input-configured sides auto-pull.
        if (sideConfig.isAutoPull(ResourceType.FLUIDS)) {
            // getFluidFor is passed as the per-face handler lookup.
            SideTransfer.tick(level, worldPosition, this, null, null, this::getFluidFor);
        }

        // The reset comes after both auto steps. Those steps, plus any outside calls since the
        // previous reset, share one budget window.
        filledThisTick = 0;
        drainedThisTick = 0;

        // Sync on a fluid change, a change of at least ~1% of capacity, or an empty flip.
        int amount = tank.getFluidAmount();
        Fluid fluid = tank.getFluid().getFluid();
        // Example: capacity 16000 gives a step of 160, so a change of 100 mB sends nothing and a
        // change of 160 mB sends an update. Capacity 50 gives a step of max(1, 0) = 1.
        int step = Math.max(1, tank.getCapacity() / 100);
        if (fluid != syncedFluid || Math.abs(amount - syncedAmount) >= step || (amount == 0) != (syncedAmount == 0)) {
            syncedFluid = fluid;
            syncedAmount = amount;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public net.neoforged.neoforge.fluids.FluidStack getFluid() {
        return tank.getFluid();
    }

    // Fluid render box, inset from the block edges.
    @Override
    public float[] getFluidBounds() {
        return new float[]{1.4f, 14.6f, 1.4f, 14.6f, 1.7f, 13.5f};
    }

    @Override
    public int getClientCapacity() {
        // The client has no real capacity, so it reports the value synced through the update tag;
        // the server reports the tank itself.
        return level != null && level.isClientSide() ? clientCapacity : tank.getCapacity();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Only the tank and its capacity are sent; loading this tag on the client is what sets
        // clientCapacity.
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Capacity", tank.getCapacity());
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The server passes its live data objects; the client side builds blank ones and fills
        // them from the sync.
        return new FluidTankMenu(containerId, inventory, this, data, uiData);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        control.save(tag);
        upgrades.save(tag, registries);
        sideConfig.save(tag);
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Capacity", tank.getCapacity());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        control.load(tag);
        upgrades.load(tag, registries);
        sideConfig.load(tag);
        // Capacity is applied before the fluid is read. Here it can only be raised, never lowered;
        // serverTick then sets it back to the tier value.
        if (tag.contains("Capacity")) {
            clientCapacity = Math.max(1, tag.getInt("Capacity"));
            tank.setCapacity(Math.max(clientCapacity, tank.getCapacity()));
        }
        if (tag.contains("Tank")) {
            tank.readFromNBT(registries, tag.getCompound("Tank"));
        }
    }

    // Survive being picked up / moved: the fluid rides on the block item's TANK_FLUID component and is re-applied when it is placed.
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // The fluid is copied into the component so the item keeps its own stack.
        components.set(ModDataComponents.TANK_FLUID.get(), SimpleFluidContent.copyOf(tank.getFluid()));
        sideConfig.collect(components);
        control.collect(components);
        upgrades.collect(components);
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        // A missing component falls back to empty, so placing an empty item clears the tank.
        tank.setFluid(input.getOrDefault(ModDataComponents.TANK_FLUID.get(), SimpleFluidContent.EMPTY).copy());
        sideConfig.apply(input.get(ModDataComponents.SIDE_CONFIG.get()));
        control.applyItem(input.get(ModDataComponents.MACHINE_MUTED.get()));
        upgrades.apply(input.get(ModDataComponents.MACHINE_UPGRADES.get()));
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // The fluid already rides in TANK_FLUID, so the raw "Tank" entry is dropped from item data
        // to keep a single copy.
        tag.remove("Tank");
    }
}
