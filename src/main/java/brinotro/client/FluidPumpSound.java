/*
 * Keeps at most one looping motor sound per fluid generator on the client. playIfNeeded starts one
 * only when the generator has no live sound, loops are enabled in client config, the machine is
 * not muted and MachineLoopSound grants a slot. The new sound is then stored both on the generator
 * and in MachineLoopSound.PLAYING under its position. Each tick either recomputes volume and pitch
 * from animSpeed, or clears both references and stops. It stops once the generator is removed or
 * idle, is muted, loops are switched off, or the listener is more than 20 blocks away.
 */
package brinotro.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

import brinotro.config.PoeClientConfig;
import brinotro.fluid.FluidGeneratorBlockEntity;
import brinotro.registry.ModSounds;

/**
 * Looping pump sound for a fluid generator, played while the generator animates. One per
 * machine, limited by the shared {@link MachineLoopSound} budget, and stopped once the
 * listener is more than 20 blocks away.
 */
public class FluidPumpSound extends AbstractTickableSoundInstance {

    private final FluidGeneratorBlockEntity generator;

    private FluidPumpSound(final FluidGeneratorBlockEntity generator) {
        super(ModSounds.FLUID_GENERATOR_MOTOR.get(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.generator = generator;
        this.looping = true;
        this.delay = 0;
        // The sound is anchored at the block's horizontal centre, slightly below half its height.
        this.x = generator.getBlockPos().getX() + 0.5;
        this.y = generator.getBlockPos().getY() + 0.4;
        this.z = generator.getBlockPos().getZ() + 0.5;
        // Levels are set here so the sound starts at the generator's current speed.
        updateLevels();
    }

    public static void playIfNeeded(final FluidGeneratorBlockEntity generator) {
        if (generator.motorSound instanceof FluidPumpSound sound && !sound.isStopped()) {
            return;
        }
        if (!PoeClientConfig.MACHINE_LOOPS.get() || ClientMachineSounds.isMuted(generator)) {
            return;
        }
        MachineLoopSound.prune(generator.getLevel().getGameTime());
        // An existing entry at this position blocks a second sound. Because of short-circuiting,
        // claimSlot is only tried when no entry exists.
        if (MachineLoopSound.PLAYING.containsKey(generator.getBlockPos())
                || !MachineLoopSound.claimSlot(generator.getBlockPos())) {
            return;
        }
        final FluidPumpSound sound = new FluidPumpSound(generator);
        generator.motorSound = sound;
        MachineLoopSound.PLAYING.put(generator.getBlockPos().immutable(), sound);
        Minecraft.getInstance().getSoundManager().play(sound);
    }

    @Override
    public void tick() {
        // 400 = 20 blocks squared
        if (generator.isRemoved() || generator.animSpeed <= 0.0F
                || !PoeClientConfig.MACHINE_LOOPS.get()
                || ClientMachineSounds.isMuted(generator)
                || MachineLoopSound.distanceSq(generator.getBlockPos()) > 400.0) {
            generator.motorSound = null;
            // The two-argument remove drops the entry only while it still maps to this sound, so a
            // newer sound at the same position is left in place.
            MachineLoopSound.PLAYING.remove(generator.getBlockPos(), this);
            stop();
            return;
        }
        updateLevels();
    }

    private void updateLevels() {
        final float speed = generator.animSpeed;
        // Volume and pitch scale with speed. For example, animSpeed 1 gives volume 0.25 and pitch
        // 1.1, and 0.5 gives 0.125 and 0.95.
        this.volume = 0.25F * speed;
        this.pitch = 0.8F + 0.3F * speed;
    }

    @Override
    public boolean canStartSilent() {
        // Lets the sound engine start this instance even when its volume is zero.
        return true;
    }
}
