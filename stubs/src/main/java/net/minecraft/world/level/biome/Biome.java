// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public final class Biome {
    // os biomas do pacote embutido não guardam nada além do id (as features vêm dos modificadores de bioma)
    public static final Codec<Biome> DIRECT_CODEC = MapCodec.unit(Biome::new).codec();

    public int getWaterColor() { return 0x3F76E4; }
}
