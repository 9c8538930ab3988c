/*
 * Client-only wiring for the gauntlet items. register hooks mod-bus listeners for model baking,
 * render layers, arm-pose extensions and item tints, plus game-bus listeners for animation ticks,
 * first-person hand rendering and per-entity model resets. It also installs two static hooks on
 * common classes. One config flag, read through worn(), gates most of this. When it is on, the
 * inventory model is blanked in hand contexts, the vanilla first-person hand draw is cancelled and
 * replaced, and arm poses come from GauntletArmPose; when it is off, the original model and the
 * ITEM pose are used.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.EmptyModel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredItem;

import brinotro.config.PoeClientConfig;
import brinotro.gauntlet.PlasmaBoltEntity;
import brinotro.gauntlet.PlasmaGauntletItem;
import brinotro.registry.ModItems;

/** Client-side wiring for the Power Gauntlet. Purely cosmetic. */
public final class GauntletClient {

    /**
     * The class holds only static members and is never instantiated.
     */
    private GauntletClient() {}

    /** Whether the "worn" cosmetic is enabled. Read defensively: until the
     *  client config has loaded, this reports true instead of reading it. */
    public static boolean worn() {
        // Evaluated on every call, so toggling the config takes effect without re-baking models or
        // re-registering anything.
        return PoeClientConfig.SPEC.isLoaded() ? PoeClientConfig.GAUNTLET_WORN.get() : true;
    }

    /** Whether this living entity renders with a worn gauntlet on the given side. */
    public static boolean wornOn(LivingEntity entity, HumanoidArm side) {
        if (!worn()) return false;
        // The side a hand occupies depends on the entity, so each of the two hands is mapped
        // through GauntletAnim.arm and compared with the requested side; a gauntlet in either hand
        // on that side returns true.
        for (InteractionHand hand : InteractionHand.values()) {
            if (entity.getItemInHand(hand).getItem() instanceof PlasmaGauntletItem
                    && GauntletAnim.arm(entity, hand) == side) return true;
        }
        return false;
    }

    /**
     * Intended to run once with the mod event bus; calling it again would add every listener a
     * second time, while the two hook fields would simply be reassigned.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(GauntletRenderer::registerModels);
        modBus.addListener(GauntletClient::wrapItemModels);
        modBus.addListener(GauntletClient::addLayers);
        modBus.addListener(GauntletClient::registerExtensions);
        modBus.addListener(GauntletClient::registerColors);
        NeoForge.EVENT_BUS.addListener(GauntletAnim::tick);
        NeoForge.EVENT_BUS.addListener(GauntletClient::onRenderHand);
        NeoForge.EVENT_BUS.addListener(GauntletClient::onRenderLiving);
        // Routes bolt spawns and failed uses from common code into GauntletAnim; until this runs,
        // those fields keep whatever they held before.
        PlasmaBoltEntity.clientSpawnHook = GauntletAnim::onBolt;
        PlasmaGauntletItem.clientFailHook = GauntletAnim::onFail;
    }

    /** Wraps each tier's inventory item model so that, while worn, nothing is
     *  drawn in first-person and third-person hand contexts. */
    private static void wrapItemModels(ModelEvent.ModifyBakingResult event) {
        for (DeferredItem<?> item : ModItems.GAUNTLETS.values()) {
            // Only the inventory model location is wrapped; a tier with no baked model under that
            // key is skipped and left as is.
            ModelResourceLocation key = ModelResourceLocation.inventory(item.getId());
            BakedModel original = event.getModels().get(key);
            if (original != null) {
                event.getModels().put(key, new WornItemModel(original));
            }
        }
    }

    /** Returns the empty model for hand displays while worn; otherwise defers to
     *  the original model. */
    private static final class WornItemModel extends BakedModelWrapper<BakedModel> {
        WornItemModel(BakedModel original) {
            super(original);
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext context, PoseStack pose,
                boolean applyLeftHandTransform) {
            // GUI, ground, fixed and head contexts fall through, so the item still draws in
            // inventories and frames; only held contexts go blank while worn.
            if (worn() && (context.firstPerson()
                    || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                    || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)) {
                return EmptyModel.BAKED;
            }
            // originalModel is the wrapped model kept by BakedModelWrapper, so non-hand contexts
            // behave exactly as before wrapping.
            return originalModel.applyTransform(context, pose, applyLeftHandTransform);
        }
    }

    /** Third-person gauntlet render for every humanoid model: player skins
     *  and mob types with a HumanoidModel. */
    private static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Player renderers are reached by skin model rather than by entity type, so they need this
        // separate loop; the raw RenderLayerParent cast bridges the wildcard renderer generics.
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof LivingEntityRenderer<?, ?> renderer) {
                renderer.addLayer(new GauntletRenderer.Layer<>((RenderLayerParent) renderer));
            }
        }
        for (EntityType<?> type : event.getEntityTypes()) {
            // Non-living renderers and living ones whose model is not a HumanoidModel get no
            // layer.
            if (event.getRenderer(type) instanceof LivingEntityRenderer<?, ?> renderer
                    && renderer.getModel() instanceof HumanoidModel) {
                renderer.addLayer(new GauntletRenderer.Layer<>((RenderLayerParent) renderer));
            }
        }
    }

    private static void registerColors(RegisterColorHandlersEvent.Item event) {
        // Every tier shares the same tint function.
        ModItems.GAUNTLETS.values().forEach(
                item -> event.register(GauntletAnim::itemTint, item.get()));
    }

    private static void registerExtensions(RegisterClientExtensionsEvent event) {
        // One extension instance is shared by all tiers; getArmPose is asked each time, so the
        // pose follows the current config value.
        IClientItemExtensions extensions = new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand,
                    ItemStack stack) {
                return worn() ? GauntletArmPose.PROXY.getValue() : HumanoidModel.ArmPose.ITEM;
            }
        };
        ModItems.GAUNTLETS.values().forEach(
                item -> event.registerItem(extensions, item.get()));
    }

    private static void onRenderHand(RenderHandEvent event) {
        ItemStack stack = event.getItemStack();
        // Any other item, or the flag being off, leaves vanilla hand rendering untouched.
        if (!worn() || !(stack.getItem() instanceof PlasmaGauntletItem)) return;
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player nothing is drawn and the event stays uncancelled, so vanilla
        // rendering proceeds.
        if (player == null) return;
        // Cancelling stops vanilla from drawing the held item; the replacement reuses the event's
        // pose stack, light, partial tick and equip and swing progress so it animates in step.
        event.setCanceled(true);
        GauntletRenderer.renderFirstPerson(
                event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(),
                player, stack, GauntletAnim.arm(player, event.getHand()),
                event.getPartialTick(), event.getEquipProgress(), event.getSwingProgress());
    }

    /** Resets the vertical arm scale of every humanoid model before it renders. */
    private static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        // A renderer keeps one model for every entity it draws, so an arm yScale changed during
        // one entity's render would carry into the next; resetting both arms to 1 before each
        // render starts every entity from an unscaled arm.
        if (!(event.getRenderer().getModel() instanceof HumanoidModel<?> model)) return;
        model.rightArm.yScale = 1.0F;
        model.leftArm.yScale = 1.0F;
    }
}
