// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public class LevelLightEngine {
    private final BlockGetter level;

    public LevelLightEngine(BlockGetter level) { this.level = level; }

    public LayerLightEventListener getLayerListener(LightLayer layer) {
        return layer == LightLayer.SKY ? this::skyLight : this::blockLight;
    }
    public int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(blockLight(pos), skyLight(pos) - skyDarken);
    }

    // Luz do céu: 15 se nada opaco estiver acima na coluna; senão 0.
    private int skyLight(BlockPos pos) {
        if (!(level instanceof Level l) || !l.dimensionType().hasSkyLight()) return 0;
        int top = l.highestStoredY();
        for (int y = pos.getY() + 1; y <= top; y++) {
            BlockPos p = new BlockPos(pos.getX(), y, pos.getZ());
            if (l.getBlockState(p).getLightBlock(l, p) >= 15) return 0;
        }
        return 15;
    }
    // Luz de bloco: a maior emissão no próprio bloco ou nos vizinhos, menos 1 por passo.
    private int blockLight(BlockPos pos) {
        int best = level.getBlockState(pos).getLightEmission();
        for (Direction d : Direction.values()) best = Math.max(best, level.getBlockState(pos.relative(d)).getLightEmission() - 1);
        return Math.max(0, best);
    }

    @FunctionalInterface
    public interface LayerLightEventListener { int getLightValue(BlockPos pos); }
}
