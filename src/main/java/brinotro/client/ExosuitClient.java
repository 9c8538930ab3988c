/*
 * Hooks exosuit armor into client rendering. It registers four model layers, one per armor piece
 * index, and adds a glow layer to player renderers and to every renderer with a humanoid model. It
 * also registers one item extension for every material and armor type so suit items render with a
 * shared ExosuitModel. Models are baked lazily in model(slot) and cached, so that call only works
 * once the layer definitions are registered and entity models are loaded. The cached instance is
 * reconfigured with hands, texture and tier on each armor-model request before it is returned.
 * activeComponents maps enabled modules to visible suit components.
 */
package brinotro.client;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import brinotro.exosuit.ExosuitArmorItem;
import brinotro.exosuit.ExosuitParts;
import brinotro.material.PoeMaterial;
import brinotro.module.InstalledModule;
import brinotro.module.ModularItem;
import brinotro.module.ModuleType;
import brinotro.registry.ModExosuit;

/** Exosuit client wiring: part models, layers and item extensions. */
public final class ExosuitClient {
    /**
     * Both arrays are indexed by piece index 0..3, the same value passed to ExosuitModel.create
     * and returned by pieceIndex().
     */
    private static final ModelLayerLocation[] LAYERS = new ModelLayerLocation[4];
    private static final ExosuitModel[] MODELS = new ExosuitModel[4];

    static {
        // All four layers share the brinotro:exosuit location and differ only in layer name,
        // piece0 to piece3.
        for (int i = 0; i < 4; i++)
            LAYERS[i] = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("brinotro", "exosuit"), "piece" + i);
    }

    private ExosuitClient() {
    }

    // Components currently active on a suit piece: installed AND enabled.
    public static Set<ExosuitParts.Component> activeComponents(ItemStack piece) {
        // Being a set, each component appears once even when several modules map to it, e.g.
        // ENERGY_CAPACITY plus CHARGER still yields one CELL.
        Set<ExosuitParts.Component> out = EnumSet.noneOf(ExosuitParts.Component.class);
        for (InstalledModule module : ModularItem.modules(piece)) {
            ModuleType type = module.type();
            // Modules with no type or switched off contribute nothing; types not listed below fall
            // to the empty default branch.
            if (type == null || !module.enabled()) continue;
            switch (type) {
                case NIGHT_VISION -> out.add(ExosuitParts.Component.LENS);
                case WATER_BREATHING -> out.add(ExosuitParts.Component.TANK);
                case ENERGY_CAPACITY, CHARGER -> out.add(ExosuitParts.Component.CELL);
                case FLIGHT -> out.add(ExosuitParts.Component.JETPACK);
                case RESISTANCE -> out.add(ExosuitParts.Component.DORSAL);
                default -> {
                }
            }
        }
        return out;
    }

    /** PlayerModel draws the skin arms regardless of worn armor; hide them when a suit is
        chestplate-equipped so the exosuit arm model does not overlap the player's own arm. */
    public static void hideSkinArms(RenderPlayerEvent.Pre event) {
        // Only the chest slot decides this, so wearing other suit pieces alone leaves the skin
        // arms visible.
        if (!(event.getEntity().getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof ExosuitArmorItem)) return;
        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        model.rightArm.visible = false;
        model.leftArm.visible = false;
        model.rightSleeve.visible = false;
        model.leftSleeve.visible = false;
    }

    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        for (int i = 0; i < 4; i++) {
            int slot = i;
            event.registerLayerDefinition(LAYERS[i], () -> ExosuitModel.create(slot));
        }
    }

    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // The first loop covers player skin renderers; the second adds the same layer to any other
        // entity renderer whose model is a HumanoidModel.
        for (PlayerSkin.Model skin : event.getSkins())
            if (event.getSkin(skin) instanceof LivingEntityRenderer<?, ?> renderer)
                renderer.addLayer(new ExosuitGlowLayer(renderer));
        for (EntityType<?> type : event.getEntityTypes())
            if (event.getRenderer(type) instanceof LivingEntityRenderer<?, ?> renderer
                    && renderer.getModel() instanceof HumanoidModel<?>)
                renderer.addLayer(new ExosuitGlowLayer(renderer));
    }

    public static void registerExtensions(RegisterClientExtensionsEvent event) {
        IClientItemExtensions extensions = new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                // Non-exosuit stacks keep the vanilla model untouched.
                if (!(stack.getItem() instanceof ExosuitArmorItem piece)) return original;
                ExosuitModel model = model(piece.pieceIndex());
                // The model is shared by every entity wearing this piece, so the hand visibility
                // is reset from the current entity's gauntlets on each call before returning it.
                model.hideHands(GauntletClient.wornOn(entity, HumanoidArm.RIGHT), GauntletClient.wornOn(entity, HumanoidArm.LEFT));
                model.prepare(ExosuitArmorItem.texture(piece.getPoeMaterial(), "_visor"), piece.getPoeMaterial().tier());
                return model;
            }
        };
        // One extensions instance serves every material × armor type item from ModExosuit.
        for (PoeMaterial m : PoeMaterial.values())
            for (ArmorItem.Type type : ModExosuit.TYPES)
                event.registerItem(extensions, ModExosuit.get(m, type));
    }

    public static ExosuitModel model(int slot) {
        // The layer is baked on first use per slot. A slot outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        if (MODELS[slot] == null)
            MODELS[slot] = new ExosuitModel(Minecraft.getInstance().getEntityModels().bakeLayer(LAYERS[slot]), slot);
        return MODELS[slot];
    }
}
