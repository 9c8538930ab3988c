/*
 * Registers a tool item for every pair of PoeMaterial and ToolKind in ModItems.ITEMS, and keeps
 * the returned handles in nested enum maps. The registration runs while the class initialises. The
 * items themselves are built later by create(), which looks up the material's tier in ModToolTiers
 * and sets rarity, fire resistance and unbreakability from the material's tier number. It then
 * picks the item class and its attack or durability settings by tool kind.
 */
package brinotro.registry;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.component.Unbreakable;
import net.neoforged.neoforge.registries.DeferredItem;

import brinotro.material.PoeMaterial;
import brinotro.plasma.PlasmaGunItem;
import brinotro.tool.PaxelItem;
import brinotro.tool.TieredBowItem;
import brinotro.tool.TieredCrossbowItem;
import brinotro.tool.TieredShearsItem;
import brinotro.tool.TieredShieldItem;
import brinotro.tool.ToolKind;

public final class ModTools {
    public static final Map<PoeMaterial, Map<ToolKind, DeferredItem<? extends Item>>> TOOLS = registerAll();

    private ModTools() {
    }

    /**
     * Goes through both maps and then resolves the deferred item, so it only works after item
     * registration has run.
     */
    public static Item get(PoeMaterial material, ToolKind kind) {
        return TOOLS.get(material).get(kind).get();
    }

    /**
     * Has no body. Calling it forces this class to load, and that runs registerAll() and queues
     * every tool in ModItems.ITEMS.
     */
    public static void init() {
    }

    /**
     * Registry names join the two ids with an underscore: material id, "_", kind id. Adding a
     * value to either enum adds registrations for every combination it forms.
     */
    private static Map<PoeMaterial, Map<ToolKind, DeferredItem<? extends Item>>> registerAll() {
        Map<PoeMaterial, Map<ToolKind, DeferredItem<? extends Item>>> all = new EnumMap<>(PoeMaterial.class);
        for (PoeMaterial m : PoeMaterial.values()) {
            Map<ToolKind, DeferredItem<? extends Item>> tools = new EnumMap<>(ToolKind.class);
            for (ToolKind kind : ToolKind.values()) {
                tools.put(kind,
                        ModItems.ITEMS.register(m.id() + "_" + kind.id(),
                                () -> create(m, kind)));
            }
            all.put(m, tools);
        }
        return all;
    }

    private static Item create(PoeMaterial m, ToolKind kind) {
        Tier tier = ModToolTiers.get(m);
        // Tier 5 and above gives EPIC, 4 gives RARE, 3 gives UNCOMMON and anything lower gives
        // COMMON; a tier-4 material therefore yields RARE tools that are also fire resistant.
        Item.Properties properties = new Item.Properties().rarity(
                m.tier() >= 5 ? Rarity.EPIC : m.tier() >= 4 ? Rarity.RARE : m.tier() >= 3 ? Rarity.UNCOMMON : Rarity.COMMON);
        if (m.tier() >= 3) properties = properties.fireResistant();
        if (m == PoeMaterial.ZENITHIUM) {
            properties = properties.component(DataComponents.UNBREAKABLE, new Unbreakable(true));
        }
        return switch (kind) {
            // The sword's damage modifier adds 3 plus the tier bonus, so PYRIUM's 40.0 bonus gives
            // 43. A speed of -2.4 is applied as an attack speed modifier.
            case SWORD -> new SwordItem(tier, properties.attributes(SwordItem.createAttributes(tier, 3, -2.4F)));
            case PICKAXE -> new PickaxeItem(tier, properties.attributes(DiggerItem.createAttributes(tier, 1.0F, -2.8F)));
            case AXE -> new AxeItem(tier, properties.attributes(DiggerItem.createAttributes(tier, 5.0F, -3.0F)));
            case SHOVEL -> new ShovelItem(tier, properties.attributes(DiggerItem.createAttributes(tier, 1.5F, -3.0F)));
            // Passing the negated tier bonus cancels it out: for RESONITE, -5.0 + 5.0 = 0, so the
            // hoe gains no attack damage from its tier, and its speed modifier is zero.
            case HOE -> new HoeItem(tier, properties.attributes(DiggerItem.createAttributes(tier, -tier.getAttackDamageBonus(), 0.0F)));
            case PAXEL -> new PaxelItem(tier, properties.attributes(DiggerItem.createAttributes(tier, 4.0F, -3.0F)));
            // Shear efficiency grows by 0.6 per tier number, so a tier-3 material gives 1.0 + 1.8
            // = 2.8. Here and for the bow, crossbow and shield, durability is set on the
            // properties from the tier's uses.
            case SHEARS -> new TieredShearsItem(tier, 1.0F + m.tier() * 0.6F, properties.durability(tier.getUses()));
            case BOW -> new TieredBowItem(m, tier, properties.durability(tier.getUses()));
            case CROSSBOW -> new TieredCrossbowItem(m, tier, properties.durability(tier.getUses()));
            case SHIELD -> new TieredShieldItem(m, tier, properties.durability(tier.getUses()));
            // Unlike the four kinds above, the plasma gun gets no durability from the tier; it
            // receives the material, the tier and the properties unchanged.
            case PLASMA_GUN -> new PlasmaGunItem(m, tier, properties);
        };
    }
}
