// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.functions;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditions;

// "minecraft:apply_bonus": mais itens pelo nível do encantamento na ferramenta (a Fortuna das colheitas e minérios).
// Fórmulas: binomial_with_bonus_count (extra, probability), uniform_bonus_count (bonusMultiplier), ore_drops.
public class ApplyBonusCount extends LootItemConditionalFunction {
    private record Parameters(int extra, float probability, int bonusMultiplier) {
        /**
         * All three fields are optional with defaults here; Minecraft's binomial formula requires
         * extra and probability, and its uniform formula requires bonusMultiplier.
         */
        static final Codec<Parameters> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("extra", 0).forGetter(Parameters::extra),
                Codec.FLOAT.optionalFieldOf("probability", 0.0F).forGetter(Parameters::probability),
                Codec.INT.optionalFieldOf("bonusMultiplier", 1).forGetter(Parameters::bonusMultiplier)
        ).apply(i, Parameters::new));
    }

    public static final MapCodec<ApplyBonusCount> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            LootItemConditions.CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(f -> f.predicates),
            ResourceLocation.CODEC.fieldOf("enchantment").forGetter(f -> f.enchantment.location()),
            Codec.STRING.fieldOf("formula").forGetter(f -> f.formula),
            Parameters.CODEC.optionalFieldOf("parameters", new Parameters(0, 0.0F, 1)).forGetter(f -> f.parameters)
    ).apply(i, ApplyBonusCount::new));

    private final ResourceKey<Enchantment> enchantment;
    private final String formula;
    private final Parameters parameters;

    ApplyBonusCount(List<LootItemCondition> conditions, ResourceLocation enchantment, String formula, Parameters parameters) {
        super(conditions);
        this.enchantment = ResourceKey.create(Registries.ENCHANTMENT, enchantment);
        this.formula = formula.contains(":") ? formula : "minecraft:" + formula;
        this.parameters = parameters;
    }

    // a Fortuna dos minérios ("ore_drops")
    public static LootItemFunction.Builder addOreBonusCount(ResourceKey<Enchantment> enchantment) {
        return () -> new ApplyBonusCount(List.of(), enchantment.location(), "minecraft:ore_drops", new Parameters(0, 0.0F, 1));
    }

    @Override protected ItemStack run(ItemStack stack, LootContext ctx) {
        ItemStack tool = ctx.getParamOrNull(LootContextParams.TOOL);
        // An enchantment absent from the registry counts as level 0 here; Minecraft's codec fails
        // to decode an unknown enchantment instead.
        int level = tool == null ? 0 : ctx.getLevel().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(enchantment).map(tool::getEnchantmentLevel).orElse(0);
        int count = stack.getCount();
        switch (formula) {
            case "minecraft:binomial_with_bonus_count" -> {
                for (int i = 0; i < level + parameters.extra(); i++) if (ctx.getRandom().nextFloat() < parameters.probability()) count++;
            }
            case "minecraft:uniform_bonus_count" -> count += ctx.getRandom().nextInt(level * parameters.bonusMultiplier() + 1);
            case "minecraft:ore_drops" -> {
                if (level > 0) count *= Math.max(0, ctx.getRandom().nextInt(level + 2) - 1) + 1;
            }
            default -> throw new IllegalStateException("Fórmula de bônus desconhecida: " + formula);
        }
        // The count is clamped to the max stack size here; Minecraft sets the computed count
        // unclamped and lets the table split large stacks.
        stack.setCount(Math.min(count, stack.getMaxStackSize()));
        return stack;
    }

    @Override public String typeName() { return "minecraft:apply_bonus"; }
}
