// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** Lado em que o jogo roda; o host muda para CLIENT ao iniciar com cliente. */
    public static Dist dist = Dist.DEDICATED_SERVER;
    public static boolean production = false;
}
