// Substituto simples do Minecraft 1.21.1 (stand-in): "minecraft:table_bonus", passa com a chance da tabela pelo nível do
// encantamento na ferramenta (a Fortuna no cascalho e na blackstone dourada).
package net.minecraft.world.level.storage.loot.predicates;

import java.util.List;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public record BonusLevelTableCondition(ResourceKey<Enchantment> enchantment, List<Float> values) implements LootItemCondition {
    /**
     * Empty chances decode here; Minecraft's codec requires a non-empty list.
     */
    public static final MapCodec<BonusLevelTableCondition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ResourceKey.codec(Registries.ENCHANTMENT).fieldOf("enchantment").forGetter(BonusLevelTableCondition::enchantment),
            Codec.FLOAT.listOf().fieldOf("chances").forGetter(BonusLevelTableCondition::values)
    ).apply(i, BonusLevelTableCondition::new));

    @Override public boolean test(LootContext ctx) {
        ItemStack tool = ctx.getParamOrNull(LootContextParams.TOOL);
        // The key is resolved on each test, and a missing key gives level 0; Minecraft stores a
        // Holder instead.
        int level = tool == null ? 0 : ctx.getLevel().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(enchantment).map(tool::getEnchantmentLevel).orElse(0);
        return ctx.getRandom().nextFloat() < values.get(Math.min(level, values.size() - 1));
    }
    @Override public String typeName() { return "minecraft:table_bonus"; }
}
