package brinotro.machine;

import net.minecraft.server.level.ServerLevel;

/**
 * BlockEntities de máquina que recebem tick no servidor.
 */
public interface ServerTickable {

    /**
     * Called with the server level only. This interface never runs on the client.
     */
    void serverTick(ServerLevel level);
}
