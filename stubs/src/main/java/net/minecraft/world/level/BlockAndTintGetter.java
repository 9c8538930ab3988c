// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface BlockAndTintGetter extends BlockGetter {
    /**
     * Shade is always 1.0 and tint always -1 here, while Minecraft's implementers compute both.
     */
    default float getShade(Direction direction, boolean shade) { return 1.0F; }
    LevelLightEngine getLightEngine();
    default int getBlockTint(BlockPos pos, ColorResolver resolver) { return -1; }
    default int getBrightness(LightLayer layer, BlockPos pos) { return getLightEngine().getLayerListener(layer).getLightValue(pos); }
    default int getRawBrightness(BlockPos pos, int darkening) { return getLightEngine().getRawBrightness(pos, darkening); }
    default boolean canSeeSky(BlockPos pos) { return getBrightness(LightLayer.SKY, pos) >= 15; }
}
