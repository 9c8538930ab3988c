package brinotro.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The control + observation contract shared by machines: control (enable toggle,
 * redstone mode, sound mute) and observation ({@link MachineReport}).
 *
 * <p>Machines are gated by control by default ({@link #gatedByControl} = {@code true}).
 */
public interface ControllableMachine extends SoundMutable {

    /** The enable / redstone-mode / mute state of this machine. */
    MachineControl getControl();

    /**
     * The mute flag lives in MachineControl, so the SoundMutable accessors and control share one
     * value.
     */
    @Override
    default boolean isSoundMuted() {
        return getControl().isMuted();
    }

    @Override
    default void setSoundMuted(boolean muted) {
        getControl().setMuted(muted);
    }

    /** Snapshot of this machine's current I/O for Reporter cards and the Tablet. */
    MachineReport report();

    // ----- Control (enable toggle + redstone) ------------------------------------------

    /** {@code false} = enable toggle off. */
    default boolean isMachineEnabled() {
        return getControl().isEnabled();
    }

    default void setMachineEnabled(boolean enabled) {
        getControl().setEnabled(enabled);
    }

    default RedstoneMode getRedstoneMode() {
        return getControl().getMode();
    }

    default void setRedstoneMode(RedstoneMode mode) {
        getControl().setMode(mode);
    }

    /** Whether the machine block currently receives a redstone signal. */
    default boolean isPowered(Level level, BlockPos pos) {
        // True for a signal from any side of the block.
        return level.hasNeighborSignal(pos);
    }

    /**
     * Whether processing this tick is allowed: the enable toggle AND the redstone
     * mode, evaluated against the current signal.
     */
    default boolean canRun(Level level, BlockPos pos) {
        // Both checks must pass: a disabled machine never runs, whatever the redstone mode.
        return isMachineEnabled() && getRedstoneMode().allows(isPowered(level, pos));
    }

    /**
     * Whether running this machine must be gated by the {@link #canRun} control check
     * (enable toggle + redstone). Defaults to {@code true}.
     */
    default boolean gatedByControl() {
        return true;
    }

    /** Called when control halts work mid-flight, so the machine can reflect it. */
    default void onHalted() {
    }
}
