// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RuleTest {
    public static final Codec<RuleTest> CODEC = Codec.STRING.dispatch("predicate_type", RuleTest::typeName, RuleTest::codecFor);

    public abstract boolean test(BlockState state, RandomSource random);
    protected abstract String typeName();

    private static MapCodec<? extends RuleTest> codecFor(String type) {
        return switch (type) {
            case "minecraft:tag_match", "tag_match" -> TagMatchTest.CODEC;
            // Any other name decodes as block_match; Minecraft rejects unknown predicate types.
            default -> BlockMatchTest.CODEC;
        };
    }
}
