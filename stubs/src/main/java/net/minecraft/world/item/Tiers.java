// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.SimpleTier;

// Os níveis das ferramentas vanilla que Items cria, guardados em SimpleTier (reparo lido depois: Items ainda carrega).
public final class Tiers {
    public static final Tier WOOD = tier("incorrect_for_wooden_tool", 59, 2.0F, 0.0F, 15, () -> Ingredient.of(Items.OAK_PLANKS));
    public static final Tier STONE = tier("incorrect_for_stone_tool", 131, 4.0F, 1.0F, 5, () -> Ingredient.of(Items.COBBLESTONE));
    public static final Tier IRON = tier("incorrect_for_iron_tool", 250, 6.0F, 2.0F, 14, () -> Ingredient.of(Items.IRON_INGOT));
    public static final Tier DIAMOND = tier("incorrect_for_diamond_tool", 1561, 8.0F, 3.0F, 10, () -> Ingredient.of(Items.DIAMOND));
    public static final Tier NETHERITE = tier("incorrect_for_netherite_tool", 2031, 9.0F, 4.0F, 15, () -> Ingredient.of(Items.NETHERITE_SCRAP));

    private static Tier tier(String incorrect, int uses, float speed, float damage, int enchantmentValue, Supplier<Ingredient> repair) {
        return new SimpleTier(TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(incorrect)),
                uses, speed, damage, enchantmentValue, repair);
    }
}
