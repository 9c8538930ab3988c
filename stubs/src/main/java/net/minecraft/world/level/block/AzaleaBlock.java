// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class AzaleaBlock extends BushBlock {
    public static final MapCodec<AzaleaBlock> CODEC = simpleCodec(AzaleaBlock::new);

    public AzaleaBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<? extends AzaleaBlock> codec() { return CODEC; }
}
