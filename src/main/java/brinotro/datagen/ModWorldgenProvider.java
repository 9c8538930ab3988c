/*
 * Builds datapack worldgen entries through a RegistrySetBuilder. For each PoeMaterial it registers
 * a configured ore feature, a placed feature pointing at it, and a biome modifier that adds the
 * placed feature to chosen biomes; it also registers the plasma damage type. The three
 * per-material bootstraps are linked only by the keys from configuredKey and placedKey. The placed
 * features look up the configured keys, and the biome modifiers look up the placed keys.
 */
package brinotro.datagen;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockMatchTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;
import net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.BiomeModifiers;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import brinotro.material.PoeMaterial;
import brinotro.registry.ModEntities;
import brinotro.registry.ModMaterials;
import brinotro.worldgen.ConfigOreConfiguration;
import brinotro.worldgen.ConfigOrePlacement;
import brinotro.worldgen.ModWorldgen;

/**
 * Configured features, placed features and NeoForge biome modifiers for the
 * mod's ores, plus the plasma damage type. One entry of each per
 * {@link PoeMaterial}.
 */
public class ModWorldgenProvider extends DatapackBuiltinEntriesProvider {

    /**
     * Each registry gets its own bootstrap function. getOrThrow lookups between them fail at
     * generation time if a key is not registered by the earlier bootstrap.
     */
    private static final RegistrySetBuilder BUILDER = new RegistrySetBuilder()
            .add(Registries.CONFIGURED_FEATURE, ModWorldgenProvider::configured)
            .add(Registries.PLACED_FEATURE, ModWorldgenProvider::placed)
            .add(NeoForgeRegistries.Keys.BIOME_MODIFIERS, ModWorldgenProvider::biomeModifiers)
            .add(Registries.DAMAGE_TYPE, context -> context.register(ModEntities.PLASMA_DAMAGE,
                    new DamageType("brinotro.plasma", 0.1F)));

    public ModWorldgenProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        // Set.of("brinotro") limits the written files to entries in the mod's namespace.
        super(output, registries, BUILDER, Set.of("brinotro"));
    }

    /**
     * Configured features, placed features and biome modifiers all use the path ore_ plus the
     * material id, each in its own registry. Changing the pattern in one place breaks the lookups
     * in the next bootstrap.
     */
    private static ResourceKey<ConfiguredFeature<?, ?>> configuredKey(PoeMaterial material) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE, id("ore_" + material.id()));
    }

    private static ResourceKey<PlacedFeature> placedKey(PoeMaterial material) {
        return ResourceKey.create(Registries.PLACED_FEATURE, id("ore_" + material.id()));
    }

    private static void configured(BootstrapContext<ConfiguredFeature<?, ?>> context) {
        for (var material : PoeMaterial.values()) {
            List<OreConfiguration.TargetBlockState> targets = new ArrayList<>();
            // Each entry of the ores map pairs a host rock with an ore block, so a material with
            // stone and deepslate ores yields one feature holding two targets.
            ModMaterials.get(material).ores().forEach((host, ore) -> {
                // This switch expression must cover every host constant. Stone and deepslate match
                // the vanilla replaceable tags, while the other hosts match one exact block.
                RuleTest target = switch (host) {
                    case STONE -> new TagMatchTest(BlockTags.STONE_ORE_REPLACEABLES);
                    case DEEPSLATE -> new TagMatchTest(BlockTags.DEEPSLATE_ORE_REPLACEABLES);
                    case NETHERRACK -> new BlockMatchTest(Blocks.NETHERRACK);
                    case BLACKSTONE -> new BlockMatchTest(Blocks.BLACKSTONE);
                    case END_STONE -> new BlockMatchTest(Blocks.END_STONE);
                };
                targets.add(OreConfiguration.target(target, ore.get().defaultBlockState()));
            });
            // The feature uses the mod's CONFIG_ORE type with a configuration keyed by the
            // material id rather than a fixed vein size.
            context.register(configuredKey(material), new ConfiguredFeature<>(ModWorldgen.CONFIG_ORE.get(),
                    new ConfigOreConfiguration(material.id(), targets)));
        }
    }

    private static void placed(BootstrapContext<PlacedFeature> context) {
        var configured = context.lookup(Registries.CONFIGURED_FEATURE);
        for (var material : PoeMaterial.values()) {
            context.register(placedKey(material), new PlacedFeature(
                    configured.getOrThrow(configuredKey(material)),
                    List.of(
                            new ConfigOrePlacement(material.id(), material == PoeMaterial.PYRIUM),
                            BiomeFilter.biome())));
        }
    }

    private static void biomeModifiers(BootstrapContext<BiomeModifier> context) {
        var biomes = context.lookup(Registries.BIOME);
        var placed = context.lookup(Registries.PLACED_FEATURE);
        // The "outer end" = high/mid/small-end islands + barrens (i.e. not the center island).
        HolderSet<Biome> outerEnd = HolderSet.direct(
                biomes.getOrThrow(Biomes.END_HIGHLANDS),
                biomes.getOrThrow(Biomes.END_MIDLANDS),
                biomes.getOrThrow(Biomes.SMALL_END_ISLANDS),
                biomes.getOrThrow(Biomes.END_BARRENS));
        for (var material : PoeMaterial.values()) {
            // As a switch expression over an enum, this must handle every PoeMaterial, so adding a
            // material without a case will not compile.
            HolderSet<Biome> target = switch (material) {
                case VOLTIUM -> biomes.getOrThrow(BiomeTags.IS_OVERWORLD);
                case RESONITE -> HolderSet.direct(biomes.getOrThrow(Biomes.DEEP_DARK));
                case PYRIUM -> biomes.getOrThrow(BiomeTags.IS_NETHER);
                case NYXIUM, ZENITHIUM -> outerEnd;
            };
            // Each modifier adds its single placed feature in the UNDERGROUND_ORES step of the
            // chosen biomes.
            context.register(
                    ResourceKey.create(NeoForgeRegistries.Keys.BIOME_MODIFIERS, id("ore_" + material.id())),
                    new BiomeModifiers.AddFeaturesBiomeModifier(
                            target,
                            HolderSet.direct(placed.getOrThrow(placedKey(material))),
                            GenerationStep.Decoration.UNDERGROUND_ORES));
        }
    }

    /**
     * Builds an id in the mod's namespace from the given path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("brinotro", path);
    }
}
