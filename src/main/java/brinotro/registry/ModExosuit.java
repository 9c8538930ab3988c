/*
 * Builds, for every PoeMaterial constant, one armor material, four armor pieces and one item per
 * component kind. Each is kept in EnumMaps keyed by material and then by slot or kind. Static
 * fields run in declaration order, so ARMOR_MATERIALS and TYPES must stay above the maps built
 * from them. Each map is filled at class load, but the objects inside are made by suppliers that
 * run only when their register fires. At that time they read the tier-indexed tables, the
 * PoeConfig defaults and the material's ingot tag, and each piece links back to its material's
 * holder.
 */
package brinotro.registry;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import brinotro.config.PoeConfig;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.exosuit.ExosuitComponentItem;
import brinotro.material.PoeMaterial;

/**
 * Data-driven exosuit registration: armor materials, armor pieces and components, built from
 * {@link PoeMaterial}.
 */
public final class ModExosuit {
    private ModExosuit() {}

    /**
     * Armor materials are themselves registry entries, so each material gets a holder here rather
     * than a plain object.
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "brinotro");

    /**
     * These are the four worn slots in a fixed order. BODY is left out, so no body-armor item is
     * registered, though each material still gives BODY a defense value.
     */
    public static final List<ArmorItem.Type> TYPES = List.of(
            ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS);

    /** Enchantability per tier 1..5. */
    private static final int[] ENCHANTABILITY = {18, 20, 100, 125, 160};
    /** Base durability multiplier per tier 1..5. */
    private static final int[] DURABILITY = {30, 45, 80, 110, 110};

    public static final Map<PoeMaterial, DeferredHolder<ArmorMaterial, ArmorMaterial>> MATERIALS = registerMaterials();
    public static final Map<PoeMaterial, Map<ArmorItem.Type, DeferredItem<ExosuitArmorItem>>> PIECES = registerPieces();
    public static final Map<PoeMaterial, Map<ExosuitComponentItem.Kind, DeferredItem<ExosuitComponentItem>>> COMPONENTS =
            registerComponents();

    /** Piece id used in item names, e.g. "helmet". */
    public static String pieceId(ArmorItem.Type type) {
        return type.getName();
    }

    private static Map<PoeMaterial, DeferredHolder<ArmorMaterial, ArmorMaterial>> registerMaterials() {
        Map<PoeMaterial, DeferredHolder<ArmorMaterial, ArmorMaterial>> map = new EnumMap<>(PoeMaterial.class);
        for (PoeMaterial m : PoeMaterial.values()) {
            // Each material is registered as "<id>_exosuit". The supplier runs only when this
            // register fires, so the config and tag lookups inside happen then, not at class load.
            map.put(m, ARMOR_MATERIALS.register(m.id() + "_exosuit", () -> {
                // protection() is indexed 0 to 3 for helmet, chestplate, leggings and boots. Each
                // entry contributes its declared default value.
                PoeConfig.ExosuitSettings ex = PoeConfig.EXOSUIT.get(m);
                Map<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
                defense.put(ArmorItem.Type.HELMET, ex.protection()[0].getDefault());
                defense.put(ArmorItem.Type.CHESTPLATE, ex.protection()[1].getDefault());
                defense.put(ArmorItem.Type.LEGGINGS, ex.protection()[2].getDefault());
                defense.put(ArmorItem.Type.BOOTS, ex.protection()[3].getDefault());
                // BODY reuses the chestplate value so every ArmorItem.Type has a defense entry.
                defense.put(ArmorItem.Type.BODY, ex.protection()[1].getDefault());
                // Enchantability is picked by index tier - 1, so tiers must be 1 to 5; for
                // example, tier 3 gets 100. The repair ingredient is a supplier over the
                // material's ingot tag. The single layer points at the "brinotro:<id>_exosuit"
                // armor texture.
                return new ArmorMaterial(
                        defense,
                        ENCHANTABILITY[m.tier() - 1],
                        SoundEvents.ARMOR_EQUIP_NETHERITE,
                        () -> Ingredient.of(ModTags.ingot(m)),
                        List.of(new ArmorMaterial.Layer(
                                ResourceLocation.fromNamespaceAndPath("brinotro", m.id() + "_exosuit"))),
                        ex.toughness().getDefault().floatValue(),
                        ex.knockback().getDefault().floatValue());
            }));
        }
        return map;
    }

    private static Map<PoeMaterial, Map<ArmorItem.Type, DeferredItem<ExosuitArmorItem>>> registerPieces() {
        Map<PoeMaterial, Map<ArmorItem.Type, DeferredItem<ExosuitArmorItem>>> all = new EnumMap<>(PoeMaterial.class);
        for (PoeMaterial m : PoeMaterial.values()) {
            Map<ArmorItem.Type, DeferredItem<ExosuitArmorItem>> set = new EnumMap<>(ArmorItem.Type.class);
            for (ArmorItem.Type type : TYPES) {
                // Item ids take the form "<id>_exosuit_helmet", "<id>_exosuit_chestplate" and so
                // on, built from pieceId.
                set.put(type, ModItems.ITEMS.register(m.id() + "_exosuit_" + pieceId(type), () -> {
                    // Durability is the slot's base value times the tier multiplier. A tier-3
                    // helmet gets 11 * 80 = 880 and a tier-3 chestplate 16 * 80 = 1280. Rarity is
                    // COMMON for tiers 1 and 2, UNCOMMON at 3, RARE at 4 and EPIC at 5.
                    Item.Properties props = new Item.Properties()
                            .durability(type.getDurability(DURABILITY[m.tier() - 1]))
                            .rarity(m.tier() >= 5 ? Rarity.EPIC : m.tier() >= 4 ? Rarity.RARE
                                    : m.tier() >= 3 ? Rarity.UNCOMMON : Rarity.COMMON);
                    // Tier 3 and above survive fire and lava as dropped items.
                    if (m.tier() >= 3) {
                        props = props.fireResistant();
                    }
                    // Zenithium pieces also carry the unbreakable component, so they take no
                    // durability damage even though a durability value is set.
                    if (m == PoeMaterial.ZENITHIUM) {
                        props = props.component(DataComponents.UNBREAKABLE, new Unbreakable(true));
                    }
                    // MATERIALS is fully built at class load, so it already holds this material's
                    // holder by the time any item supplier runs.
                    return new ExosuitArmorItem(m, MATERIALS.get(m), type, props);
                }));
            }
            all.put(m, set);
        }
        return all;
    }

    private static Map<PoeMaterial, Map<ExosuitComponentItem.Kind, DeferredItem<ExosuitComponentItem>>> registerComponents() {
        Map<PoeMaterial, Map<ExosuitComponentItem.Kind, DeferredItem<ExosuitComponentItem>>> all =
                new EnumMap<>(PoeMaterial.class);
        for (PoeMaterial m : PoeMaterial.values()) {
            Map<ExosuitComponentItem.Kind, DeferredItem<ExosuitComponentItem>> set =
                    new EnumMap<>(ExosuitComponentItem.Kind.class);
            // Registers one item per Kind constant, named "<id>_<kind id>". Each gets the same
            // rarity ladder and fire resistance as the armor pieces, but no durability.
            for (ExosuitComponentItem.Kind kind : ExosuitComponentItem.Kind.values()) {
                set.put(kind, ModItems.ITEMS.register(m.id() + "_" + kind.id(), () -> {
                    Item.Properties props = new Item.Properties()
                            .rarity(m.tier() >= 5 ? Rarity.EPIC : m.tier() >= 4 ? Rarity.RARE
                                    : m.tier() >= 3 ? Rarity.UNCOMMON : Rarity.COMMON);
                    if (m.tier() >= 3) {
                        props = props.fireResistant();
                    }
                    return new ExosuitComponentItem(m, kind, props);
                }));
            }
            all.put(m, set);
        }
        return all;
    }

    /**
     * Has no body. Calling it loads this class, which runs the static initializers and so queues
     * every registration above.
     */
    public static void init() {
    }

    /**
     * PIECES has an entry for every material, but only the four TYPES slots inside it, so BODY
     * finds no entry. The final get() resolves the registered item and works only after item
     * registration has run.
     */
    public static ExosuitArmorItem get(PoeMaterial material, ArmorItem.Type type) {
        return PIECES.get(material).get(type).get();
    }

    /**
     * Every Kind constant has an entry for every material. As with get, the item is usable only
     * after registration.
     */
    public static ExosuitComponentItem component(PoeMaterial material, ExosuitComponentItem.Kind kind) {
        return COMPONENTS.get(material).get(kind).get();
    }
}
