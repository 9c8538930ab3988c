/*
 * Builds every block and item for each material when the class loads, adds them to the shared
 * block and item deferred registers, and keeps the handles in an EnumMap keyed by material.
 * registerAll walks the material constants in declaration order. register works out rarity and
 * fire resistance from the tier once, then reuses them for each ore, storage block and item. Ore
 * and storage block properties start from a full copy of a vanilla block, then hardness, blast
 * resistance and light are overridden. All of this runs in the static initializer of SETS, so
 * init() only has to run before the deferred registers fire.
 */
package brinotro.registry;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

import brinotro.material.PoeMaterial;

/** 全材料分支的游戏内对象注册
 *
 * <p>每种 {@link PoeMaterial} 按其 {@link PoeMaterial#hosts()}
 * 注册: 矿石方块(各宿主)、原矿块、材料块、和原矿/锭/粒/粉四种物品。注册 ID 由
 * {@link PoeMaterial#id()}/{@link PoeMaterial#oreId} 得出。
 *
 * <p>材料按等级着色稀有度,三级及以上标 {@code fireResistant}。
 * 矿石方块的硬度/爆炸抗性/经验由材料、等级与宿主决定。 */
public final class ModMaterials {

    /** 单种材料的全部已注册条目 */
    public record MaterialSet(
            PoeMaterial material,
            Map<PoeMaterial.OreHost, DeferredBlock<DropExperienceBlock>> ores,
            DeferredBlock<Block> rawBlock,
            DeferredBlock<Block> storageBlock,
            DeferredItem<Item> raw,
            DeferredItem<Item> ingot,
            DeferredItem<Item> nugget,
            DeferredItem<Item> dust) {

        /** 全部矿石方块 */
        public List<DeferredBlock<DropExperienceBlock>> oreList() {
            // Copies the values into an unmodifiable list whose order follows the material's
            // hosts() order, because ores is a LinkedHashMap.
            return List.copyOf(ores.values());
        }
    }

    /**
     * Filled exactly once during class initialisation; running registerAll again would try to
     * register the same IDs twice.
     */
    public static final Map<PoeMaterial, MaterialSet> SETS = registerAll();

    private ModMaterials() {
    }

    /**
     * Not null for any non-null material, because registerAll puts an entry for every constant.
     */
    public static MaterialSet get(PoeMaterial material) {
        return SETS.get(material);
    }

    /** 触发类加载以完成一次性注册 */
    public static void init() {
    }

    private static Map<PoeMaterial, MaterialSet> registerAll() {
        Map<PoeMaterial, MaterialSet> sets = new EnumMap<>(PoeMaterial.class);
        for (PoeMaterial m : PoeMaterial.values()) {
            sets.put(m, register(m));
        }
        return sets;
    }

    private static MaterialSet register(PoeMaterial m) {
        int tier = m.tier();
        // Tier 5 and above gives EPIC, 4 gives RARE, 3 gives UNCOMMON and anything lower gives
        // COMMON; for example, tier 4 yields RARE with fireResistant true.
        Rarity rarity = tier >= 5 ? Rarity.EPIC : tier >= 4 ? Rarity.RARE : tier >= 3 ? Rarity.UNCOMMON : Rarity.COMMON;
        boolean fireResistant = tier >= 3; // 三级及以上耐火

        // 矿石方块(每种宿主一个)
        Map<PoeMaterial.OreHost, DeferredBlock<DropExperienceBlock>> ores = new LinkedHashMap<>();
        // Each host gets one ore block plus its block item. The block supplier runs only when the
        // register fires, so oreXp and oreProperties are evaluated at that point.
        for (PoeMaterial.OreHost host : m.hosts()) {
            String id = m.oreId(host);
            DeferredBlock<DropExperienceBlock> ore = ModBlocks.BLOCKS.register(id,
                    () -> new DropExperienceBlock(oreXp(m), oreProperties(m, host)));
            ores.put(host, ore);
            // The block item is registered under the same ID as its block.
            blockItem(id, ore, rarity, fireResistant);
        }

        // 原矿块 / 材料块
        String rawBlockId = "raw_" + m.id() + "_block";
        // The raw storage block copies the raw iron block's properties, and the finished storage
        // block below copies the iron block's.
        DeferredBlock<Block> rawBlock = ModBlocks.BLOCKS.register(rawBlockId,
                () -> new Block(storageProperties(m, Blocks.RAW_IRON_BLOCK)));
        blockItem(rawBlockId, rawBlock, rarity, fireResistant);

        String blockId = m.id() + "_block";
        DeferredBlock<Block> block = ModBlocks.BLOCKS.register(blockId,
                () -> new Block(storageProperties(m, Blocks.IRON_BLOCK)));
        blockItem(blockId, block, rarity, fireResistant);

        // 四种物品
        DeferredItem<Item> raw = ModItems.ITEMS.register("raw_" + m.id(),
                () -> new Item(itemProperties(rarity, fireResistant)));
        // All four items use the same rarity and fire resistance values as the blocks of this
        // material.
        DeferredItem<Item> ingot = ModItems.ITEMS.register(m.id() + "_ingot",
                () -> new Item(itemProperties(rarity, fireResistant)));
        DeferredItem<Item> nugget = ModItems.ITEMS.register(m.id() + "_nugget",
                () -> new Item(itemProperties(rarity, fireResistant)));
        DeferredItem<Item> dust = ModItems.ITEMS.register(m.id() + "_dust",
                () -> new Item(itemProperties(rarity, fireResistant)));

        // Only the ore map is kept per host; the storage blocks and items have one entry each per
        // material.
        return new MaterialSet(m, ores, rawBlock, block, raw, ingot, nugget, dust);
    }

    /**
     * block.get() is called inside the supplier, so the block is looked up only when the item is
     * built, not at registration time.
     */
    private static void blockItem(String id, DeferredBlock<? extends Block> block, Rarity rarity, boolean fireResistant) {
        ModItems.ITEMS.register(id, () -> new BlockItem(block.get(), itemProperties(rarity, fireResistant)));
    }

    private static Item.Properties itemProperties(Rarity rarity, boolean fireResistant) {
        Item.Properties p = new Item.Properties().rarity(rarity);
        // Item.Properties is a mutable builder, so fireResistant() marks p itself and p is
        // returned in both branches.
        return fireResistant ? p.fireResistant() : p;
    }

    /** 矿石经验掉落范围——高级矿石给更多经验 */
    private static IntProvider oreXp(PoeMaterial m) {
        // An exhaustive switch over the materials, so adding a material without a case here stops
        // compilation; the same holds for the two switches below.
        return switch (m) {
            case VOLTIUM -> ConstantInt.of(0);               // 不掉经验(同原版铁矿)
            case RESONITE -> UniformInt.of(1, 3);
            case PYRIUM -> UniformInt.of(2, 5);
            case NYXIUM -> UniformInt.of(3, 7);
            case ZENITHIUM -> UniformInt.of(6, 12);
        };
    }

    /** 把宿主方块的属性继承过来,再按材料改硬度、按等级改爆炸抗性,发光种类加光源 */
    private static BlockBehaviour.Properties oreProperties(PoeMaterial m, PoeMaterial.OreHost host) {
        // Picks the vanilla block whose full property set becomes the ore's starting point for
        // each host.
        Block base = switch (host) {
            case STONE -> Blocks.IRON_ORE;
            case DEEPSLATE -> Blocks.DEEPSLATE_IRON_ORE;
            case NETHERRACK -> Blocks.NETHER_GOLD_ORE;
            case BLACKSTONE -> Blocks.GILDED_BLACKSTONE;
            case END_STONE -> Blocks.END_STONE;
        };
        float hardness = switch (m) {
            // Only VOLTIUM varies by host, with 4.5 on deepslate and 3.0 elsewhere; every other
            // material has one hardness for all hosts.
            case VOLTIUM -> host == PoeMaterial.OreHost.DEEPSLATE ? 4.5f : 3.0f;
            case RESONITE -> 5.0f;
            case PYRIUM -> 6.0f;
            case NYXIUM -> 8.0f;
            case ZENITHIUM -> 12.0f;
        };
        // Blast resistance is 3 + 3 × tier, so tier 2 gives 9. Requiring the correct tool means
        // the block drops nothing when broken with the wrong tool.
        BlockBehaviour.Properties p = BlockBehaviour.Properties.ofFullCopy(base)
                .strength(hardness, 3.0f + m.tier() * 3.0f)
                .requiresCorrectToolForDrops();
        if (host == PoeMaterial.OreHost.NETHERRACK) {
            p = p.sound(SoundType.NETHER_ORE);
        }
        if (m.emissive()) {
            // light is captured once, so every block state gives the same level: 7 for ZENITHIUM
            // and 4 for any other emissive material.
            int light = m == PoeMaterial.ZENITHIUM ? 7 : 4;
            p = p.lightLevel(s -> light);
        }
        return p;
    }

    /** 材料块 / 原矿块:硬度随等级提高,发光材料加光源 */
    private static BlockBehaviour.Properties storageProperties(PoeMaterial m, Block base) {
        // Hardness is 5 + tier and resistance is 6 + 6 × tier, so tier 3 gives 8 and 24.
        BlockBehaviour.Properties p = BlockBehaviour.Properties.ofFullCopy(base)
                .strength(5.0f + m.tier(), 6.0f + m.tier() * 6.0f)
                .requiresCorrectToolForDrops();
        if (m.emissive()) {
            // Storage blocks glow brighter than the matching ores: 12 versus 7 for ZENITHIUM, and
            // 7 versus 4 for other emissive materials.
            int light = m == PoeMaterial.ZENITHIUM ? 12 : 7;
            p = p.lightLevel(s -> light);
        }
        return p;
    }
}
