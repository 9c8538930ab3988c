package brinotro.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;

import brinotro.network.MachineSoundPayload;
import brinotro.network.PoeNetwork;

/**
 * Lógica do lado do servidor para silenciar máquinas e sincronizar o estado
 * do mute aos jogadores por perto.
 */
public final class MachineSounds {

    /** Distância máxima, em blocos, para o jogador alternar o som. */
    private static final double REACH = 8.0;

    private MachineSounds() {
    }

    /** Alterna o mute da máquina apontada e sincroniza a quem a vê. */
    public static void toggle(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        // Unloaded positions are skipped before getBlockEntity. Reach is compared squared: 8
        // blocks gives 64.
        if (!level.isLoaded(pos) || player.distanceToSqr(pos.getCenter()) > REACH * REACH) {
            return;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof SoundMutable machine) {
            machine.setSoundMuted(!machine.isSoundMuted());
            // Marks the block entity dirty so the new mute state is saved.
            be.setChanged();
            broadcast(level, pos, machine.isSoundMuted());
        }
    }

    /** Avisa os jogadores que acompanham o chunk da máquina sobre o estado do mute. */
    public static void broadcast(ServerLevel level, BlockPos pos, boolean muted) {
        // Uses an immutable copy because the caller's pos may be a mutable position reused later.
        MachineSoundPayload payload = new MachineSoundPayload(pos.immutable(), muted);
        // false selects every player tracking the chunk, not only those at its edge.
        for (ServerPlayer player : level.getChunkSource().chunkMap.getPlayers(new ChunkPos(pos), false)) {
            PoeNetwork.sendTo(player, payload);
        }
    }

    /** Ao alguém passar a acompanhar o chunk, envia o estado das máquinas mutadas. */
    public static void onChunkWatch(ChunkWatchEvent.Watch event) {
        for (BlockEntity be : event.getChunk().getBlockEntities().values()) {
            // Only muted machines are sent. Unmuted ones produce no message on watch.
            if (be instanceof SoundMutable machine && machine.isSoundMuted()) {
                PoeNetwork.sendTo(event.getPlayer(),
                        new MachineSoundPayload(be.getBlockPos(), true));
            }
        }
    }

    /** Só máquinas com o mute ligado têm os sons barrados. */
    public static boolean allowed(BlockEntity machine) {
        // Block entities that are not SoundMutable are always allowed.
        return !(machine instanceof SoundMutable mutable) || !mutable.isSoundMuted();
    }
}
