// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class HalfTransparentBlock extends Block {
    public static final MapCodec<HalfTransparentBlock> CODEC = simpleCodec(HalfTransparentBlock::new);

    public HalfTransparentBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<? extends HalfTransparentBlock> codec() { return CODEC; }
    @Override protected boolean skipRendering(BlockState state, BlockState adjacent, Direction dir) { return adjacent.is(this) || super.skipRendering(state, adjacent, dir); }
}
