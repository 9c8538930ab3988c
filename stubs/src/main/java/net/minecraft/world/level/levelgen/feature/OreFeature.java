// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public class OreFeature extends Feature<OreConfiguration> {
    public OreFeature(Codec<OreConfiguration> codec) { super(codec); }

    // Veio simples: uma bolha de até size blocos em volta da origem, trocando só o que os alvos aceitam.
    @Override public boolean place(FeaturePlaceContext<OreConfiguration> ctx) {
        OreConfiguration cfg = ctx.config();
        RandomSource random = ctx.random();
        WorldGenLevel level = ctx.level();
        double r = Math.max(0.5, Math.cbrt(cfg.size * 3.0 / (4 * Math.PI)));
        int ir = (int) Math.ceil(r), placed = 0;
        for (int dx = -ir; dx <= ir; dx++) for (int dy = -ir; dy <= ir; dy++) for (int dz = -ir; dz <= ir; dz++) {
            // Discard chance on air exposure is ignored here; the real ore feature uses it.
            if (placed >= cfg.size || dx * dx + dy * dy + dz * dz > r * r) continue;
            BlockPos p = ctx.origin().offset(dx, dy, dz);
            BlockState cur = level.getBlockState(p);
            for (OreConfiguration.TargetBlockState t : cfg.targetStates) {
                if (t.target.test(cur, random)) { level.setBlock(p, t.state, 2); placed++; break; }
            }
        }
        return placed > 0;
    }
}
