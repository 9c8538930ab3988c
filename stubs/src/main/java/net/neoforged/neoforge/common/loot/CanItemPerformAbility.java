// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.ItemAbility;

// "neoforge:can_item_perform_ability": passa quando a ferramenta da quebra sabe fazer a ação (as tabelas de bloco
// do NeoForge usam "shears_dig" no lugar da tesoura vanilla).
public record CanItemPerformAbility(ItemAbility ability) implements LootItemCondition {
    public static final MapCodec<CanItemPerformAbility> CODEC = Codec.STRING.xmap(ItemAbility::get, ItemAbility::name)
            .fieldOf("ability").xmap(CanItemPerformAbility::new, CanItemPerformAbility::ability);

    @Override
    public boolean test(LootContext ctx) {
        ItemStack tool = ctx.getParamOrNull(LootContextParams.TOOL);
        return tool != null && tool.getItem().canPerformAction(tool, ability);
    }

    @Override public String typeName() { return "neoforge:can_item_perform_ability"; }
}
