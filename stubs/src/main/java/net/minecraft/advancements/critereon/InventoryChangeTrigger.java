// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class InventoryChangeTrigger extends SimpleCriterionTrigger<InventoryChangeTrigger.TriggerInstance> {
    @Override
    public Codec<TriggerInstance> codec() { return TriggerInstance.CODEC; }

    public void trigger(ServerPlayer player, Inventory inventory, ItemStack changed) {
        // The changed stack is ignored and slot counts are never checked, while Minecraft tests a
        // lone predicate against the changed stack only and also checks the full, empty and
        // occupied slot counts.
        trigger(player, instance -> instance.matches(inventory));
    }

    public record TriggerInstance(Optional<ContextAwarePredicate> player, List<ItemPredicate> items) implements SimpleCriterionTrigger.SimpleInstance {
        public static final Codec<TriggerInstance> CODEC = ItemPredicate.CODEC.listOf().optionalFieldOf("items", List.of())
                .xmap(items -> new TriggerInstance(Optional.empty(), items), TriggerInstance::items).codec();

        public static Criterion<TriggerInstance> hasItems(ItemPredicate.Builder... items) {
            return hasItems(Arrays.stream(items).map(ItemPredicate.Builder::build).toArray(ItemPredicate[]::new));
        }
        public static Criterion<TriggerInstance> hasItems(ItemPredicate... items) {
            return CriteriaTriggers.INVENTORY_CHANGED.createCriterion(new TriggerInstance(Optional.empty(), List.of(items)));
        }
        public static Criterion<TriggerInstance> hasItems(ItemLike... items) {
            return hasItems(Arrays.stream(items).map(i -> ItemPredicate.Builder.item().of(i).build()).toArray(ItemPredicate[]::new));
        }

        // cada predicado precisa achar um item diferente no inventário
        public boolean matches(Inventory inventory) {
            List<ItemPredicate> left = new ArrayList<>(items);
            for (int i = 0; i < inventory.getContainerSize() && !left.isEmpty(); i++) {
                ItemStack s = inventory.getItem(i);
                if (!s.isEmpty()) left.removeIf(p -> p.test(s));
            }
            return left.isEmpty();
        }
    }
}
