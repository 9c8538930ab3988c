/*
 * Generates item model JSON for the items of every material: resources, tools, ranged weapons, the
 * plasma gauntlet and drone, and exosuit parts and armour, plus module and containment sphere
 * models that are written once. registerModels walks PoeMaterial.values() and names each model
 * "<material id>_<suffix>". layered is the common path: it sets a parent and layer0 and, when
 * asked, adds a layer1 glow texture drawn at full light through NeoForge's item layer loader.
 * rangedModels adds bows, crossbows, the plasma gun and the shield, and wires their state
 * overrides to sibling models found through ref. GLOWING_TOOLS decides which materials get that
 * glow layer on tools, ranged items and armour.
 */
package brinotro.datagen;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.neoforge.client.model.generators.ItemModelBuilder;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.client.model.generators.loaders.ItemLayerModelBuilder;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

import brinotro.exosuit.ExosuitComponentItem;
import brinotro.material.PoeMaterial;
import brinotro.module.ModuleType;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModMaterials;
import brinotro.registry.ModModules;
import brinotro.tool.ToolKind;

public class ModItemModelProvider extends ItemModelProvider {
    public ModItemModelProvider(PackOutput output, ExistingFileHelper helper) {
        // Every model id and modLoc texture path resolves in the "brinotro" namespace.
        super(output, "brinotro", helper);
    }

    @Override
    protected void registerModels() {
        for (PoeMaterial m : PoeMaterial.values()) {
            ModMaterials.MaterialSet set = ModMaterials.get(m);
            // Raw, ingot, nugget and dust share one shape: the item's registry path is both the
            // model name and the texture name, so textures must be named after the registered
            // item.
            for (Item item : new Item[]{set.raw().get(), set.ingot().get(), set.nugget().get(), set.dust().get()}) {
                String name = BuiltInRegistries.ITEM.getKey(item).getPath();
                ItemModelBuilder mb = getBuilder(name)
                        .parent(new ModelFile.UncheckedModelFile("minecraft:item/generated"))
                        .texture("layer0", modLoc("item/" + name));
                // An emissive material lights layer 0 itself at full block and sky light (15, 15),
                // since these items have no separate glow texture; this test reads m.emissive(),
                // not GLOWING_TOOLS.
                if (m.emissive()) {
                    mb.customLoader(ItemLayerModelBuilder::begin).emissive(15, 15, 0).end();
                }
            }

            rangedModels(m);

            for (ToolKind k : ToolKind.values()) {
                // Kinds flagged as special model get no model from this loop.
                if (k.isSpecialModel()) continue;
                String name = m.id() + "_" + k.id();
                ItemModelBuilder mb = getBuilder(name);
                mb.parent(new ModelFile.UncheckedModelFile(
                        k == ToolKind.SHEARS ? "minecraft:item/generated" : "minecraft:item/handheld"));
                mb.texture("layer0", modLoc("item/" + name));
                // A glowing tool needs a texture named <name>_glow; emissive(15, 15, 1) lights
                // only that second layer and leaves the body under normal lighting.
                if (GLOWING_TOOLS.contains(m)) {
                    mb.texture("layer1", modLoc("item/" + name + "_glow"));
                    mb.customLoader(ItemLayerModelBuilder::begin).emissive(15, 15, 1).end();
                }
            }

            // This block runs inside the per-material loop, so gating it on one constant writes
            // the module models exactly once instead of once per material.
            if (m == PoeMaterial.VOLTIUM) {
                // Módulos: base e upgrade (layer0 + layer1 de brilho)
                layered("module_base", "minecraft:item/generated", "module_base", true);
                layered("upgrade_module", "minecraft:item/generated", "upgrade_module", true);
                // Módulo de encantamento (módulo-livro)
                layered("module_effect", "minecraft:item/generated", "module_effect", true);
                // Ícones por efeito padrão
                for (String enc : ModModules.DEFAULT_EFFECTS) {
                    // One model per entry of DEFAULT_EFFECTS, named module_effect_<entry>, each
                    // with its own texture and glow layer.
                    layered("module_effect_" + enc, "minecraft:item/generated", "module_effect_" + enc, true);
                }
                // Módulos funcionais: um por tipo (layer0 + layer1 de brilho)
                for (ModuleType t : ModuleType.values()) {
                    layered("module_" + t.id(), "minecraft:item/generated", "module_" + t.id(), true);
                }
            }

            // Manopla de plasma e drone: modelos de bloco como pai
            getBuilder(m.id() + "_plasma_gauntlet")
                    .parent(new ModelFile.UncheckedModelFile(modLoc("block/plasma_gauntlet_t" + m.tier())));
            getBuilder(m.id() + "_drone")
                    .parent(new ModelFile.UncheckedModelFile(modLoc("block/drone_body")));
            // Esfera de contenção: renderizada via builtin/entity, com transforms próprios
            if (m == PoeMaterial.VOLTIUM) {
                // Three sphere models, containment_sphere_1 to containment_sphere_3, written once
                // alongside the module models.
                for (int t = 1; t <= 3; t++) {
                    getBuilder("containment_sphere_" + t)
                            .parent(new ModelFile.UncheckedModelFile("minecraft:builtin/entity"))
                            .guiLight(BlockModel.GuiLight.SIDE)
                            .texture("particle", modLoc("item/containment_sphere_" + t))
                            .transforms()
                                .transform(ItemDisplayContext.GUI)
                                    .rotation(12, -35, 0).scale(0.95f).end()
                                .transform(ItemDisplayContext.GROUND)
                                    .translation(0, 2, 0).scale(0.40f).end()
                                .transform(ItemDisplayContext.FIXED)
                                    .rotation(0, 180, 0).scale(0.80f).end()
                                .transform(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)
                                    .rotation(0, 45, 0).translation(0, 1.5f, 1).scale(.40f).end()
                                .transform(ItemDisplayContext.THIRD_PERSON_LEFT_HAND)
                                    .rotation(0, 45, 0).translation(0, 1.5f, 1).scale(.40f).end()
                                .transform(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)
                                    .rotation(0, 45, 0).translation(0, 1.0f, 0).scale(0.45f).end()
                                .transform(ItemDisplayContext.FIRST_PERSON_LEFT_HAND)
                                    .rotation(0, 225, 0).translation(0, 1.0f, 0).scale(0.45f).end()
                            .end();
                }
            }

            // Componentes do Exossuito: sprite próprio por material e por tipo de peça
            for (ExosuitComponentItem.Kind k : ExosuitComponentItem.Kind.values()) {
                String name = m.id() + "_" + k.id();
                // Exosuit component sprites always get the glow layer, whatever the material.
                layered(name, "minecraft:item/generated", name, true);
            }
            for (ArmorItem.Type t : ModExosuit.TYPES) {
                String name = m.id() + "_exosuit_" + t.getName();
                // Armour pieces glow only for GLOWING_TOOLS materials, unlike the components
                // above.
                layered(name, "minecraft:item/generated", name, GLOWING_TOOLS.contains(m));
            }
        }
    }

    /** Arcos, bestas e escudo: overrides de animação/estado por material. */
    private void rangedModels(PoeMaterial m) {
        // One flag for all ranged models, so a bow, a crossbow and every one of their states
        // either all need glow textures or none do.
        boolean glow = GLOWING_TOOLS.contains(m);

        // Arco: pulling_0/1/2 conforme a tração (pull)
        String bow = m.id() + "_bow";
        ItemModelBuilder bb = layered(bow, "minecraft:item/bow", bow, glow);
        String[] bowPulls = {bow + "_pulling_0", bow + "_pulling_1", bow + "_pulling_2"};
        for (String p : bowPulls) layered(p, "minecraft:item/bow", p, glow);
        // Overrides are tried in order and the last one whose predicates all match is used, so
        // they run from least to most drawn: at pull 0.7 both pulling_0 and pulling_1 match and
        // pulling_1 wins, at 0.95 pulling_2 wins, and below 0.65 only pulling_0 applies.
        bb.override().predicate(mcLoc("pulling"), 1f).model(ref(bowPulls[0])).end();
        bb.override().predicate(mcLoc("pulling"), 1f).predicate(mcLoc("pull"), 0.65f).model(ref(bowPulls[1])).end();
        bb.override().predicate(mcLoc("pulling"), 1f).predicate(mcLoc("pull"), 0.9f).model(ref(bowPulls[2])).end();

        // Besta (vanilla): puxada em 3 estágios; carregada flecha / firework
        String xb = m.id() + "_crossbow";
        ItemModelBuilder cb = layered(xb, "minecraft:item/crossbow", xb, glow);
        String[] xbTex = {"_pulling_0", "_pulling_1", "_pulling_2", "_arrow", "_firework"};
        for (String s : xbTex) layered(xb + s, "minecraft:item/crossbow", xb + s, glow);
        // The same ordering rule with thresholds 0.58 and 1.0, so pulling_2 shows only at full
        // pull.
        cb.override().predicate(mcLoc("pulling"), 1f).model(ref(xb + "_pulling_0")).end();
        cb.override().predicate(mcLoc("pulling"), 1f).predicate(mcLoc("pull"), 0.58f).model(ref(xb + "_pulling_1")).end();
        cb.override().predicate(mcLoc("pulling"), 1f).predicate(mcLoc("pull"), 1.0f).model(ref(xb + "_pulling_2")).end();
        // The charged entries come after the pulling ones so they win when both match, and the
        // firework entry, which also requires charged, replaces the plain arrow when a firework is
        // loaded.
        cb.override().predicate(mcLoc("charged"), 1f).model(ref(xb + "_arrow")).end();
        cb.override().predicate(mcLoc("charged"), 1f).predicate(mcLoc("firework"), 1f).model(ref(xb + "_firework")).end();

        // Rifle de Plasma: modelo de bloco como pai
        getBuilder(m.id() + "_plasma_gun")
                .parent(new ModelFile.UncheckedModelFile(modLoc("block/plasma_rifle_base")));

        // Escudo: override ao usar (blocking)
        String sh = m.id() + "_shield";
        // The blocking model must exist under the name ref points to; both shield models set only
        // a particle texture, taken from the material's ingot sprite.
        getBuilder(sh + "_blocking")
                .parent(new ModelFile.UncheckedModelFile("minecraft:item/shield_blocking"))
                .texture("particle", modLoc("item/" + m.id() + "_ingot"));
        getBuilder(sh)
                .parent(new ModelFile.UncheckedModelFile("minecraft:item/shield"))
                .texture("particle", modLoc("item/" + m.id() + "_ingot"))
                .override().predicate(mcLoc("blocking"), 1f).model(ref(sh + "_blocking")).end();
    }

    /** Modelo com layer0 (+ layer1 emissivo opcional). */
    private ItemModelBuilder layered(String name, String parent, String texture, boolean glow) {
        // Returns the builder so callers can add overrides; with glow true a texture named
        // <texture>_glow must exist, and only layer 1 is drawn at full light.
        ItemModelBuilder mb = getBuilder(name)
                .parent(new ModelFile.UncheckedModelFile(parent))
                .texture("layer0", modLoc("item/" + texture));
        if (glow) {
            mb.texture("layer1", modLoc("item/" + texture + "_glow"));
            mb.customLoader(ItemLayerModelBuilder::begin).emissive(15, 15, 1).end();
        }
        return mb;
    }

    private ModelFile ref(String name) {
        // Points at the item/<name> model that getBuilder(name) writes, with no existence check,
        // so a misspelled name is only noticed when the model is loaded.
        return new ModelFile.UncheckedModelFile(modLoc("item/" + name));
    }

    /** Materiais cujas ferramentas têm modelo de duas camadas (layer0 corpo + layer1 luminoso). */
    public static final Set<PoeMaterial> GLOWING_TOOLS = EnumSet.of(
            PoeMaterial.VOLTIUM, PoeMaterial.RESONITE, PoeMaterial.PYRIUM, PoeMaterial.NYXIUM, PoeMaterial.ZENITHIUM);
}
