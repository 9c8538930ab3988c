/*
 * Builds the mod's advancement tree at data generation time. generate first stores the saver in a
 * field, because every advancement() call saves through it. The root unlocks on any one of four
 * items. Branches grow from it: a tier-core chain starts at the mineral generator, where tier 1
 * parents the upgrade-card task and tier 3 parents the reactor line. An ore chain runs through
 * PoeMaterial in enum order, giving each material its own tool and exosuit tasks. Capture, ritual
 * and research tasks hang directly from the root.
 */
package brinotro.datagen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.data.AdvancementProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.registries.DeferredItem;

import brinotro.advancement.ModTriggers;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;
import brinotro.registry.ModTools;
import brinotro.tool.ToolKind;

/**
 * Árvore de progressão do mod: geradores e núcleos de tier, minérios,
 * ferramentas e exosuit, captura de mobs, infusor/alquimista e reator.
 *
 * Itens e minérios usam {@code has()} (mudança de inventário); o resto usa
 * {@code event()}, o gatilho de eventos do mod.
 */
public class ModAdvancementProvider implements AdvancementProvider.AdvancementGenerator {

    /**
     * Only the root passes this background; every child passes null.
     */
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            "brinotro", "textures/block/machine_casing.png");

    /**
     * Null until generate assigns it; advancement() saves through it and must not run before then.
     */
    private Consumer<AdvancementHolder> saver;

    /**
     * Wraps this single generator in the NeoForge provider so it can be registered with the data
     * generator.
     */
    public static AdvancementProvider create(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup,
                                             ExistingFileHelper files) {
        return new AdvancementProvider(output, lookup, files, List.of(new ModAdvancementProvider()));
    }

    @Override
    public void generate(HolderLookup.Provider registries, Consumer<AdvancementHolder> saver, ExistingFileHelper files) {
        // Must come before any advancement() call.
        this.saver = saver;

        // The three false flags mean no toast, no chat announcement and not hidden; the OR
        // strategy lets any one of the four criteria unlock the root.
        AdvancementHolder root = Advancement.Builder.advancement()
                .display(ModItems.MINERAL_GENERATOR.get(), title("root"), description("root"), BACKGROUND,
                        AdvancementType.TASK, false, false, false)
                .addCriterion("guide", has(ModItems.GUIDE_BOOK.get()))
                .addCriterion("raw_voltium", has(ModMaterials.get(PoeMaterial.VOLTIUM).raw().get()))
                .addCriterion("mineral_generator", has(ModItems.MINERAL_GENERATOR.get()))
                .addCriterion("combustion_generator", has(items(ModItems.COMBUSTION_GENERATORS)))
                .requirements(AdvancementRequirements.Strategy.OR)
                .save(saver, id("root"));

        AdvancementHolder mineral = task(root, "mineral_generator", ModItems.MINERAL_GENERATOR.get(),
                has(ModItems.MINERAL_GENERATOR.get()));
        // The first combustion generator is the icon, so that list must not be empty.
        task(root, "combustion_generator", ModItems.COMBUSTION_GENERATORS.get(0).get(),
                has(items(ModItems.COMBUSTION_GENERATORS)));

        List<Supplier<? extends Item>> cores = List.of(
                ModItems.TIER_CORE_1, ModItems.TIER_CORE_2, ModItems.TIER_CORE_3,
                ModItems.TIER_CORE_4, ModItems.TIER_CORE_5);
        AdvancementHolder coreChain = mineral;
        AdvancementHolder structure = null;
        AdvancementHolder meltdown = null;
        for (int tier = 1; tier <= 5; tier++) {
            // tier counts from 1, so tier - 1 picks cores 0 through 4.
            Item core = cores.get(tier - 1).get();
            // Each tier is parented on the previous one: tier 1 under the mineral generator, tier
            // 2 under tier 1, and so on; only tier 5 is a GOAL.
            coreChain = advancement(coreChain, "tier_core_" + tier, core,
                    tier == 5 ? AdvancementType.GOAL : AdvancementType.TASK,
                    false, has(core));
            // Tier 1 is kept as the parent of the upgrade-card task and tier 3 as the parent of
            // reactor_formed.
            if (tier == 1) structure = coreChain;
            else if (tier == 3) meltdown = coreChain;
        }

        List<Item> cards = new ArrayList<>();
        // Flattens the cards of every tier into one list; cards.get(0) below needs at least one
        // card.
        ModItems.CARDS.values().forEach(tierCards -> tierCards.forEach(card -> cards.add(card.get())));
        task(structure, "upgrade_card", cards.get(0), has(cards.toArray(ItemLike[]::new)));

        // Each material's ore advancement is parented on the previous material's, and the first
        // hangs from the root.
        AdvancementHolder chain = root;
        AdvancementHolder zenithiumPiece = null;
        for (PoeMaterial material : PoeMaterial.values()) {
            ModMaterials.MaterialSet set = ModMaterials.get(material);
            // Holding the raw item or any of the material's ore blocks satisfies the ore
            // criterion.
            List<ItemLike> veins = new ArrayList<>();
            veins.add(set.raw().get());
            set.oreList().forEach(ore -> veins.add(ore.get()));
            chain = advancement(chain, "ore_" + material.id(), set.raw().get(),
                    material == PoeMaterial.ZENITHIUM ? AdvancementType.GOAL : AdvancementType.TASK, false,
                    has(veins.toArray(ItemLike[]::new)));

            Map<ToolKind, DeferredItem<? extends Item>> tools = ModTools.TOOLS.get(material);
            // The icon is the pickaxe when present, otherwise the first tool in the map's
            // iteration order; the map must not be empty.
            Item toolIcon = tools.containsKey(ToolKind.PICKAXE)
                    ? tools.get(ToolKind.PICKAXE).get()
                    : tools.values().iterator().next().get();
            AdvancementHolder tool = task(chain, "tools_" + material.id(), toolIcon,
                    has(items(tools.values())));

            Map<ArmorItem.Type, DeferredItem<ExosuitArmorItem>> pieces = ModExosuit.PIECES.get(material);
            AdvancementHolder exosuit = task(tool, "exosuit_" + material.id(),
                    pieces.values().iterator().next().get(), has(items(pieces.values())));
            // Only ZENITHIUM's exosuit task is kept, as the parent of the hidden complete-exosuit
            // challenge.
            if (material == PoeMaterial.ZENITHIUM) zenithiumPiece = exosuit;
        }
        advancement(zenithiumPiece, "exosuit_complete",
                ModExosuit.PIECES.get(PoeMaterial.ZENITHIUM).values().iterator().next().get(),
                AdvancementType.CHALLENGE, true, event("exosuit_complete"));

        // Icons use sphere indices 0, 1 and 2, so the list needs at least three entries.
        AdvancementHolder ally = task(root, "containment_sphere",
                ModItems.CONTAINMENT_SPHERES.get(0).get(), has(items(ModItems.CONTAINMENT_SPHERES)));
        AdvancementHolder captured = task(ally, "mob_captured",
                ModItems.CONTAINMENT_SPHERES.get(1).get(), event("mob_captured"));
        advancement(captured, "boss_captured", ModItems.CONTAINMENT_SPHERES.get(2).get(),
                AdvancementType.CHALLENGE, false, event("boss_captured"));

        AdvancementHolder ritual = task(root, "infuser_enchant", ModItems.ARCANE_INFUSER.get(),
                event("infuser_enchant"));
        task(ritual, "alchemist_brew", ModItems.PLASMA_ALCHEMIST.get(), event("alchemist_brew"));

        AdvancementHolder reactor = advancement(meltdown, "reactor_formed",
                ModItems.REACTOR_CONTROLLER.get(), AdvancementType.GOAL, false, event("reactor_formed"));
        // The last entry of PLASMA_BATTERIES is the icon.
        task(reactor, "battery_full",
                ModItems.PLASMA_BATTERIES.get(ModItems.PLASMA_BATTERIES.size() - 1).get(),
                event("battery_full"));
        // A hidden CHALLENGE under reactor_formed, sibling of battery_full.
        advancement(reactor, "meltdown_survived", ModItems.CRYO_CAPSULE.get(),
                AdvancementType.CHALLENGE, true, event("meltdown_survived"));

        task(root, "research_done", ModItems.RESEARCH_LAB.get(), event("research_done"));
    }

    /** Conquista do tipo TASK, não oculta. */
    private AdvancementHolder task(AdvancementHolder parent, String name, ItemLike icon, Criterion<?> criterion) {
        return advancement(parent, name, icon, AdvancementType.TASK, false, criterion);
    }

    private AdvancementHolder advancement(AdvancementHolder parent, String name, ItemLike icon, AdvancementType type,
                                          boolean hidden, Criterion<?> criterion) {
        // Toasts always show; chat announcements only for GOAL and CHALLENGE. The name serves as
        // criterion key, translation key and id, so each name must be unique.
        return Advancement.Builder.advancement()
                .parent(parent)
                .display(icon, title(name), description(name), null, type, true,
                        type != AdvancementType.TASK, hidden)
                .addCriterion(name, criterion)
                .save(saver, id(name));
    }

    private static Criterion<?> has(ItemLike... items) {
        // A single predicate matches any of the given items, so holding one of them is enough.
        return InventoryChangeTrigger.TriggerInstance.hasItems(ItemPredicate.Builder.item().of(items));
    }

    private static Criterion<?> event(String event) {
        // Criterion from the mod's event trigger, keyed by the event name.
        return ModTriggers.EVENT.get().on(event);
    }

    private static ItemLike[] items(Collection<? extends Supplier<? extends Item>> holders) {
        // Resolves every supplier at once, so the registry entries must already exist.
        return holders.stream().map(Supplier::get).toArray(ItemLike[]::new);
    }

    private static String id(String name) {
        // "root" becomes brinotro:main/root.
        return "brinotro:main/" + name;
    }

    private static Component title(String name) {
        // "root" gives the key advancements.brinotro.root.title.
        return Component.translatable("advancements.brinotro." + name + ".title");
    }

    private static Component description(String name) {
        return Component.translatable("advancements.brinotro." + name + ".description");
    }
}
