// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.IntProvider;

/**
 * The codec here always builds a block that drops no experience and has default properties, while
 * the game's codec reads the experience range and the properties.
 */
public class DropExperienceBlock extends Block {
    public static final MapCodec<DropExperienceBlock> CODEC = MapCodec.unit(() -> new DropExperienceBlock(ConstantInt.of(0), BlockBehaviour.Properties.of()));
    private final IntProvider xpRange;

    public DropExperienceBlock(IntProvider xpRange, BlockBehaviour.Properties properties) { super(properties); this.xpRange = xpRange; }

    @Override protected MapCodec<? extends DropExperienceBlock> codec() { return CODEC; }
    @Override public int getExpDrop(BlockState state, LevelReader level, BlockPos pos, net.minecraft.world.level.block.entity.BlockEntity be, net.minecraft.world.entity.Entity breaker, net.minecraft.world.item.ItemStack tool) {
        // com Toque de Seda o minério não solta experiência
        if (level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolder(Enchantments.SILK_TOUCH).map(tool::getEnchantmentLevel).orElse(0) > 0) return 0;
        return xpRange.sample(level instanceof Level l ? l.getRandom() : RandomSource.create());
    }
}
