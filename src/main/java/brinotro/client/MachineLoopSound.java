package brinotro.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.config.PoeClientConfig;
import brinotro.machine.AbstractMachineBlock;

/** Som em loop de cada máquina ativa, tocado no bloco enquanto ela está ligada. */
public class MachineLoopSound extends AbstractTickableSoundInstance {

    /** Raio, em blocos, dentro do qual uma loop pode começar. */
    public static final double RANGE = 16.0D;
    private static final int FADE_TICKS = 10;

    /** Uma loop por máquina, pela posição do bloco. */
    static final Map<BlockPos, AbstractTickableSoundInstance> PLAYING = new HashMap<>();
    /** A limpeza passa nos sons tocando e deveria rodar uma vez por tick, não por som. */
    private static long lastPrune = Long.MIN_VALUE;

    private final BlockEntity machine;
    private final float baseVolume;
    private int fade;
    private boolean fadingOut;

    private MachineLoopSound(BlockEntity machine, SoundEvent sound, float volume) {
        super(sound, SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.machine = machine;
        this.baseVolume = volume;
        this.looping = true;
        this.delay = 0;
        this.x = machine.getBlockPos().getX() + 0.5D;
        this.y = machine.getBlockPos().getY() + 0.5D;
        this.z = machine.getBlockPos().getZ() + 0.5D;
        this.volume = 0.0F; // entra baixo e sobe no próprio tick
    }

    /** Toca a loop quando a máquina está ativa e ainda não a tem. */
    public static void clientTick(BlockEntity machine) {
        BlockState state = machine.getBlockState();
        if (!(state.getBlock() instanceof AbstractMachineBlock block)
                || !state.getValue(AbstractMachineBlock.ACTIVE)
                || !PoeClientConfig.MACHINE_LOOPS.get()
                || ClientMachineSounds.isMuted(machine)) {
            return;
        }
        SoundEvent sound = block.loopSound(state);
        if (sound == null) {
            return;
        }
        BlockPos pos = machine.getBlockPos();
        // Prune before the lookup so a stopped sound at this position does not block a restart.
        prune(machine.getLevel().getGameTime());
        if (PLAYING.containsKey(pos)) {
            return;
        }
        // Limite de loops ao mesmo tempo
        if (!claimSlot(pos)) {
            return;
        }
        MachineLoopSound loop = new MachineLoopSound(machine, sound, block.loopVolume(state));
        // Stored as an immutable copy so the map key cannot change.
        PLAYING.put(pos.immutable(), loop);
        Minecraft.getInstance().getSoundManager().play(loop);
    }

    /** Decide se cabe mais uma loop, desalocando a mais distante se for preciso. */
    static boolean claimSlot(BlockPos pos) {
        double distance = distanceSq(pos);
        // 16 blocks squared is 256.
        if (distance > RANGE * RANGE) {
            return false; // longe demais para começar
        }
        if (PLAYING.size() < PoeClientConfig.MAX_MACHINE_LOOPS.get()) {
            return true;
        }
        BlockPos farthest = null;
        // The margin is in squared distance. A new loop at 25 (5 blocks) only evicts one beyond
        // 34, about 5.83 blocks.
        double farthestDistance = distance + 9.0D; // margem: não troca um perto por outro quase igual
        for (BlockPos other : PLAYING.keySet()) {
            double d = distanceSq(other);
            if (d > farthestDistance) {
                farthestDistance = d;
                farthest = other;
            }
        }
        if (farthest == null) {
            return false;
        }
        // The evicted loop is stopped and dropped from the map, freeing its slot.
        Minecraft.getInstance().getSoundManager().stop(PLAYING.remove(farthest));
        return true;
    }

    /** Tira do mapa quem o gerenciador já não toca, assim qualquer uma volta a ligar mais tarde. */
    static void prune(long gameTime) {
        // Runs once per game tick. Long.MIN_VALUE makes the first call always run.
        if (gameTime == lastPrune) {
            return;
        }
        lastPrune = gameTime;
        SoundManager manager = Minecraft.getInstance().getSoundManager();
        PLAYING.values().removeIf(sound -> sound.isStopped() || !manager.isActive(sound));
    }

    static double distanceSq(BlockPos pos) {
        Player player = Minecraft.getInstance().player;
        // With no player the distance is maximal, so claimSlot refuses.
        return player == null ? Double.MAX_VALUE
                : player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
    }

    @Override
    public void tick() {
        BlockState state = machine.getBlockState();
        // Continua até 20 blocos, um pouco além de onde pode começar
        boolean keep = !machine.isRemoved()
                && state.getBlock() instanceof AbstractMachineBlock
                && state.getValue(AbstractMachineBlock.ACTIVE)
                && PoeClientConfig.MACHINE_LOOPS.get()
                && distanceSq(machine.getBlockPos()) <= 400.0D
                && !ClientMachineSounds.isMuted(machine);
        if (!keep) {
            // Once fading out, the loop never fades back in; a new instance starts later.
            fadingOut = true;
        }
        fade += fadingOut ? -1 : 1;
        // Fade rises one step per tick up to 10, so volume reaches baseVolume after 10 ticks. Fade
        // 5 plays at half.
        fade = Math.min(fade, FADE_TICKS);
        if (fade <= 0 && fadingOut) {
            // Removes only if this instance still owns the position, so a newer loop there is
            // kept.
            PLAYING.remove(machine.getBlockPos(), this);
            stop();
            return;
        }
        this.volume = baseVolume * (fade / (float) FADE_TICKS);
    }

    @Override
    public boolean canStartSilent() {
        // The loop starts at volume 0, so it must be allowed to start silent.
        return true;
    }
}
