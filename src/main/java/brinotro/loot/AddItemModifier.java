/*
 * Adds a global loot modifier that, when its loot conditions pass, appends one stack of a
 * configured item to the generated loot. The stack size is drawn uniformly from min to max. The
 * codec reads the conditions, the item by registry name, and the two bounds from the modifier's
 * data file.
 */
package brinotro.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/** Global loot modifier: adds {@code min} to {@code max} of an item. */
public class AddItemModifier extends LootModifier {

    /**
     * All four fields are required keys, and the item is read by its registry id. Each getter
     * reads the matching field, so encoding and decoding round-trip.
     */
    public static final MapCodec<AddItemModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            IGlobalLootModifier.LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(m -> m.conditions),
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(m -> m.item),
            Codec.INT.fieldOf("min").forGetter(m -> m.min),
            Codec.INT.fieldOf("max").forGetter(m -> m.max)
    ).apply(instance, AddItemModifier::new));

    private final Item item;
    private final int min;
    private final int max;

    public AddItemModifier(LootItemCondition[] conditions, Item item, int min, int max) {
        super(conditions);
        this.item = item;
        this.min = min;
        this.max = max;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The count is drawn inclusive at both ends: with min 1 and max 3, the stack holds 1, 2 or
        // 3 items. A drawn count of 0 yields an empty stack.
        generatedLoot.add(new ItemStack(item, context.getRandom().nextIntBetweenInclusive(min, max)));
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        // Returns the same CODEC that decodes this modifier, so serializing an instance uses the
        // same four keys.
        return CODEC;
    }
}
