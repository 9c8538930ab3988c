/*
 * Sets up a deferred register for global loot modifier codecs under the "brinotro" namespace and
 * adds the AddItemModifier codec to it as "add_item", so loot modifier data can name that codec.
 */
package brinotro.loot;

import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registers the NeoForge global loot modifier serializers.
 */
public final class ModLootModifiers {

    /**
     * The private constructor keeps this holder of static registry fields from being instantiated.
     */
    private ModLootModifiers() {
    }

    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "brinotro");

    /**
     * The holder is bound only once the register has run.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<AddItemModifier>>
            ADD_ITEM = SERIALIZERS.register("add_item", () -> AddItemModifier.CODEC);
}
