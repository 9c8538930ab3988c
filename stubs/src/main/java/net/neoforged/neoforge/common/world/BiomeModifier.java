// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.MapCodec;

public interface BiomeModifier {
    MapCodec<? extends BiomeModifier> codec();
}
