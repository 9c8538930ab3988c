/*
 * Holds a machine's on/off switch, redstone mode and mute flag, and runs the supplied callback
 * whenever a setter actually changes a value. save and load carry all three through NBT, while
 * collect and applyItem carry only the mute flag to and from item data components.
 */
package brinotro.machine;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;

import brinotro.registry.ModDataComponents;

/**
 * Estado de ligar/desligar, modo de redstone e mute de uma máquina.
 */
public class MachineControl {

    private final Runnable onChanged;
    private boolean enabled = true;
    private RedstoneMode mode = RedstoneMode.IGNORE;
    private boolean muted;

    public MachineControl(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            onChanged.run();
        }
    }

    public RedstoneMode getMode() {
        return mode;
    }

    public void setMode(RedstoneMode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            onChanged.run();
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        if (this.muted != muted) {
            this.muted = muted;
            onChanged.run();
        }
    }

    /** {@code true} se a máquina deve operar agora (controle acionado + modo de redstone permite). */
    public boolean allows(boolean powered) {
        // The machine runs only when switched on and the redstone mode accepts the current signal.
        return enabled && mode.allows(powered);
    }

    public void save(CompoundTag tag) {
        if (!enabled) {
            tag.putBoolean("Disabled", true);
        }
        // Redstone is always written, as the enum ordinal, so reordering RedstoneMode changes what
        // saved machines load. The two flags are written only when they differ from the defaults.
        tag.putInt("Redstone", mode.ordinal());
        if (muted) {
            tag.putBoolean("Muted", true);
        }
    }

    public void collect(DataComponentMap.Builder components) {
        if (muted) {
            components.set(ModDataComponents.MACHINE_MUTED.get(), true);
        }
    }

    public void applyItem(@Nullable Boolean muted) {
        if (muted != null) {
            this.muted = muted;
        }
    }

    public void load(CompoundTag tag) {
        // Tags without Redstone leave all three fields untouched. Neither load nor applyItem runs
        // onChanged.
        if (tag.contains("Redstone")) {
            this.mode = RedstoneMode.byId(tag.getInt("Redstone"));
            this.enabled = !tag.getBoolean("Disabled");
            this.muted = tag.getBoolean("Muted");
        }
    }
}
