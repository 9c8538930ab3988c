package brinotro.client;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import brinotro.network.MachineSoundPayload;
import brinotro.network.ToggleMachineSoundPayload;

/**
 * Client-side cache of which machines have their sound muted. The server's mute state arrives
 * as a sync packet; a packet for a block entity that is not loaded yet is kept as pending and
 * applied on the next query at the same position.
 */
public final class ClientMachineSounds {

    /**
     * Weak keys let unloaded block entities drop out without explicit removal.
     */
    private static final Map<BlockEntity, Boolean> MUTED = new WeakHashMap<>();
    private static final Map<BlockPos, Boolean> PENDING = new HashMap<>();

    /** The level whose packets are pending — drops them all when the level changes. */
    @Nullable
    private static Level pendingLevel;

    private ClientMachineSounds() {
    }

    /** Applies a mute-state sync from the server. */
    public static void accept(MachineSoundPayload payload) {
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // A loaded block entity takes the state at once. Otherwise it is parked by position.
        BlockEntity be = level.getBlockEntity(payload.pos());
        if (be != null) {
            set(be, payload.muted());
        } else {
            // Pending entries from an earlier level are discarded before a new one is stored.
            if (pendingLevel != level) {
                PENDING.clear();
                pendingLevel = level;
            }
            PENDING.put(payload.pos(), payload.muted());
        }
    }

    private static void set(BlockEntity be, boolean muted) {
        if (muted) {
            // Only muted machines are stored. Absence means not muted.
            MUTED.put(be, true);
        } else {
            MUTED.remove(be);
        }
    }

    public static boolean isMuted(@Nullable BlockEntity be) {
        if (be == null) {
            return false;
        }
        // A pending entry is applied once and then removed. The empty check skips the lookup in
        // the usual case.
        if (pendingLevel == be.getLevel() && !PENDING.isEmpty()) {
            Boolean pending = PENDING.remove(be.getBlockPos());
            if (pending != null) {
                set(be, pending);
            }
        }
        return MUTED.containsKey(be);
    }

    public static boolean isMuted(@Nullable Level level, BlockPos pos) {
        return level != null && isMuted(level.getBlockEntity(pos));
    }

    /** Asks the server to toggle the machine's sound. */
    public static void toggle(BlockPos pos) {
        PacketDistributor.sendToServer(new ToggleMachineSoundPayload(pos));
    }
}
