// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BambooSaplingBlock extends Block {
    public static final MapCodec<BambooSaplingBlock> CODEC = simpleCodec(BambooSaplingBlock::new);

    public BambooSaplingBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<? extends BambooSaplingBlock> codec() { return CODEC; }
}
