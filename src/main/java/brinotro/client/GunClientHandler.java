/*
 * Client-side plasma gun handling: each client tick advances the aim and kick animation values,
 * and while the attack key is held it sends a fire payload to the server, playing recoil and
 * muzzle particles locally only when the local energy check passes. The FOV, mouse-turn,
 * crosshair, scope-overlay and hand-render handlers all read the same interpolated aim progress,
 * so their effects switch at fixed progress thresholds. The static state (aimOld/aim,
 * kickOld/kick, nextShot, zoom) is written by the tick and scroll handlers and read by the render
 * paths. The item extensions route the first-person hand transform into gunTransform.
 */
package brinotro.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

import brinotro.network.FirePlasmaGunPayload;
import brinotro.plasma.PlasmaGunItem;

/** Cliente da arma: mira, recuo, disparo (cliente prevê, servidor decide), zoom, luneta e braços. */
public final class GunClientHandler {

    /**
     * aim runs from 0 (hip) to 1 (aimed); aimOld keeps the previous tick's value so render code
     * can interpolate between ticks.
     */
    private static float aimOld, aim;
    /**
     * kick is set to 1 on each predicted shot and drops by 0.25 per tick, so the recoil animation
     * lasts four ticks.
     */
    private static float kickOld, kick;
    /**
     * Game time before which no new shot is sent, so holding the key does not send a payload every
     * tick.
     */
    private static long nextShot;

    private GunClientHandler() {}

    /**
     * Only the main hand counts, and a null player gives false.
     */
    private static boolean holdingGun(LocalPlayer player) {
        return player != null && player.getMainHandItem().getItem() instanceof PlasmaGunItem;
    }

    /**
     * Cancelling the attack interaction with the gun in hand suppresses the vanilla hit and swing;
     * firing comes instead from onClientTick polling keyAttack.
     */
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (event.isAttack() && holdingGun(Minecraft.getInstance().player)) {
            // O disparo sai da tecla de ataque no tick; aqui só se cancela o golpe normal
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The old values are copied before updating so the interpolation spans exactly one tick.
        aimOld = aim;
        kickOld = kick;
        // The kick decays even when there is no player, so no stale kick remains.
        kick = Math.max(0F, kick - 0.25F);
        if (player == null) {
            aim = 0F;
            return;
        }
        boolean aiming = PlasmaGunItem.isAiming(player);
        // Steps of 0.25 per tick, clamped: 0 → 0.25 → 0.5 → 0.75 → 1 takes four ticks to aim in
        // and four to aim out.
        aim = Mth.clamp(aim + (aiming ? 0.25F : -0.25F), 0F, 1F);

        // No firing while a screen is open, while the attack key is up, or as a spectator.
        if (!holdingGun(player) || mc.screen != null || !mc.options.keyAttack.isDown() || player.isSpectator()) {
            return;
        }
        long now = player.level().getGameTime();
        ItemStack stack = player.getMainHandItem();
        PlasmaGunItem gun = (PlasmaGunItem) stack.getItem();
        // A pending nextShot blocks only if it is at most one cooldown ahead: with cooldown 10,
        // nextShot 1010 and now 1005 the shot waits, but if game time drops to 100 the gap of 910
        // marks the value as stale and firing proceeds. The server-side item cooldown also blocks.
        if ((now < nextShot && nextShot - now <= gun.getStats().cooldown()) || player.getCooldowns().isOnCooldown(gun)) {
            return;
        }
        nextShot = now + gun.getStats().cooldown();
        // The payload is sent whenever the local gate passes; recoil and flash below are only a
        // prediction, shown in creative or when the stack's energy covers the shot cost.
        PacketDistributor.sendToServer(FirePlasmaGunPayload.INSTANCE);
        if (player.getAbilities().instabuild || PlasmaGunItem.getEnergy(stack) >= gun.shotCost(player.level(), stack)) {
            recoil(player, aiming, gun.getMaterial().tier());
            muzzleFlash(player, aiming, gun.getMaterial().color());
        }
    }

    private static void recoil(LocalPlayer player, boolean aiming, int tier) {
        // Pitch kick = base × (0.8 + 0.15·tier): tier 2 gives 1.2 × 1.1 = 1.32 degrees at the hip
        // and 0.55 × 1.1 = 0.605 aimed. Subtracting from X rotation tilts the view upward, and yaw
        // jitters within ±0.4 (hip) or ±0.15 (aimed).
        float up = (aiming ? 0.55F : 1.2F) * (0.8F + tier * 0.15F);
        player.setXRot(player.getXRot() - up);
        player.setYRot(player.getYRot() + (player.getRandom().nextFloat() - 0.5F) * (aiming ? 0.30F : 0.80F));
        kick = 1F;
    }

    private static void muzzleFlash(LocalPlayer player, boolean aiming, int color) {
        Vec3 look = player.getViewVector(1F);
        Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
        // The muzzle sits 1.1 blocks ahead of the eye; at the hip it is also 0.3 to the right and
        // 0.2 down, while aimed it stays centred and only 0.12 down.
        Vec3 muzzle = player.getEyePosition()
                .add(look.scale(1.1))
                .add(right.scale(aiming ? 0.0 : 0.30))
                .add(0, aiming ? -0.12 : -0.20, 0);
        // Splits the 0xRRGGBB material colour into 0–1 float channels for the dust.
        Vector3f rgb = new Vector3f((color >> 16 & 0xFF) / 255F, (color >> 8 & 0xFF) / 255F, (color & 0xFF) / 255F);
        // Four slow dust particles (0.05 along the look vector) plus one faster spark (0.2).
        for (int i = 0; i < 4; i++) {
            player.level().addParticle(new DustParticleOptions(rgb, 1F), muzzle.x, muzzle.y, muzzle.z,
                    look.x * 0.05, look.y * 0.05, look.z * 0.05);
        }
        player.level().addParticle(ParticleTypes.ELECTRIC_SPARK, muzzle.x, muzzle.y, muzzle.z,
                look.x * 0.2, look.y * 0.2, look.z * 0.2);
    }

    // --- Luneta ---

    private static final ResourceLocation SCOPE_MASK = ResourceLocation.fromNamespaceAndPath(
            "brinotro", "textures/gui/plasma_scope_mask.png");
    private static final ResourceLocation SCOPE_RETICLE = ResourceLocation.fromNamespaceAndPath(
            "brinotro", "textures/gui/plasma_scope_reticle.png");

    public static final ResourceLocation SCOPE_LAYER = ResourceLocation.fromNamespaceAndPath("brinotro", "plasma_scope");

    /**
     * Zoom stays between 2 and 8, changes in steps of 1, starts at 4 and keeps its value between
     * aims.
     */
    private static final float MIN_ZOOM = 2F;
    private static final float MAX_ZOOM = 8F;

    private static float zoom = 4F;

    /**
     * Interpolates with the current frame's partial tick, so the values follow the frame rate
     * rather than jumping per tick.
     */
    private static float aimNow() {
        return Mth.lerp(Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true), aimOld, aim);
    }

    public static boolean scoped() {
        // 0.85 falls between the third and fourth aim step, so scope effects begin during the last
        // tick of aiming in.
        return aimNow() > 0.85F;
    }

    public static void onComputeFov(ComputeFovModifierEvent event) {
        float progress = aimNow();
        if (progress > 0F) {
            // The multiplier goes from 1 to 1/zoom as aiming progresses: zoom 4 at progress 0.5
            // gives 1 + 0.5·(0.25 − 1) = 0.625.
            event.setNewFovModifier(event.getNewFovModifier() * Mth.lerp(progress, 1F, 1F / zoom));
        }
    }

    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // This uses the item's aiming state, not the interpolated progress; scrolling up raises
        // the zoom, and the event is cancelled so the hotbar slot does not change.
        if (player != null && PlasmaGunItem.isAiming(player) && event.getScrollDeltaY() != 0) {
            zoom = Mth.clamp(zoom + (event.getScrollDeltaY() > 0 ? 1 : -1), MIN_ZOOM, MAX_ZOOM);
            event.setCanceled(true);
        }
    }

    public static void onTurn(CalculatePlayerTurnEvent event) {
        if (scoped()) {
            // Factor 0.25 + 0.75/zoom: zoom 2 gives 0.625 and zoom 8 about 0.344.
            event.setMouseSensitivity(event.getMouseSensitivity() * (0.25 + 0.75 / zoom));
        }
    }

    // --- Mão ---

    /** Valores fixos de mira e recuo; negativos usam os do jogo. */
    public static float forcedAim = -1.0F;
    public static float forcedKick = -1.0F;

    public static void onRenderHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        boolean gunInMainHand = player.getMainHandItem().getItem() instanceof PlasmaGunItem;
        // Hiding the gun happens at the same threshold as scoped(), so it disappears when the
        // scope takes over.
        if (scoped() && event.getItemStack().getItem() instanceof PlasmaGunItem) {
            // A luneta substitui a arma mirando, do contrário nos tapa a visão
            event.setCanceled(true);
        } else if (event.getHand() == InteractionHand.OFF_HAND && gunInMainHand) {
            // Os dois braços são desenhados junto com a mão principal
            event.setCanceled(true);
        } else if (event.getHand() == InteractionHand.MAIN_HAND && gunInMainHand) {
            GunArms.render(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(),
                    player, event.getItemStack(), event.getPartialTick(), event.getEquipProgress());
        }
    }

    /**
     * Posiciona a arma na mão, entre a pose normal e a de mira: x 0.56→-0.09,
     * y -0.52→-0.43, z -0.72→-0.50, com o empurrão do recuo (0.07) e sua inclinação.
     */
    static void gunTransform(PoseStack pose, int side, float partialTick, float equipProcess) {
        // Interpolates with the render event's partialTick rather than the timer used by aimNow.
        float a = forcedAim >= 0F ? forcedAim : Mth.lerp(partialTick, aimOld, aim);
        float k = forcedKick >= 0F ? forcedKick : Mth.lerp(partialTick, kickOld, kick);
        float x = Mth.lerp(a, 0.56F, -0.09F) * side;
        // Equip progress lowers the gun by up to 0.6 while it is being raised or swapped.
        float y = Mth.lerp(a, -0.52F, -0.43F) + equipProcess * -0.6F;
        float z = Mth.lerp(a, -0.72F, -0.50F) + k * 0.07F;
        pose.translate(x, y, z);
        // At full kick the gun is pushed back 0.07 and pitched 3.5 degrees.
        pose.mulPose(Axis.XP.rotationDegrees(k * 3.5F));
    }

    // --- Luneta ---

    public static void onRenderLayer(RenderGuiLayerEvent.Pre event) {
        // The vanilla crosshair is dropped at the same threshold at which the reticle is fully
        // shown.
        if (event.getName().equals(VanillaGuiLayers.CROSSHAIR) && scoped()) {
            event.setCanceled(true);
        }
    }

    /**
     * Drawing starts at progress 0.60, earlier than scoped(), so the overlay fades in while aiming
     * in.
     */
    public static void renderScope(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        float progress = aimNow();
        if (player == null || progress <= 0.60F || !(player.getMainHandItem().getItem() instanceof PlasmaGunItem gun) || mc.options.hideGui) {
            return;
        }
        // Maps progress 0.60–1.0 to 0–1: 0.8 gives fade 0.5.
        float fade = Mth.clamp((progress - 0.60F) / 0.40F, 0F, 1F);
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        // The scope is a square as large as the shorter side, centred: 480×270 gives size 270, x0
        // 105 and y0 0.
        int size = Math.min(w, h);
        int x0 = (w - size) / 2;
        int y0 = (h - size) / 2;

        RenderSystem.enableBlend();
        // Máscara da luneta, aparecendo com o fade, e bordas escuras em volta
        graphics.setColor(1F, 1F, 1F, fade);
        graphics.blit(SCOPE_MASK, x0, y0, 0F, 0F, size, size, size, size);
        // The bar alpha follows the fade: fade 0.5 gives 127 on a near-black colour.
        int black = (int) (255F * fade) << 24 | 0x05070A;
        // Left, right, top and bottom strips cover everything outside the square.
        graphics.fill(0, 0, x0, h, black);
        graphics.fill(x0 + size, 0, w, h, black);
        graphics.fill(x0, 0, x0 + size, y0, black);
        graphics.fill(x0, y0 + size, x0 + size, h, black);
        int gunColor = gun.getMaterial().color();
        // The reticle is tinted with the gun material's colour.
        graphics.setColor((gunColor >> 16 & 0xFF) / 255F, (gunColor >> 8 & 0xFF) / 255F, (gunColor & 0xFF) / 255F, fade);
        graphics.blit(SCOPE_RETICLE, x0, y0, 0F, 0F, size, size, size, size);
        // Resets the colour so later GUI drawing is not tinted or faded.
        graphics.setColor(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();

        // Alcance e distância do que está na mira
        int range = gun.getStats().range();
        Vec3 eye = player.getEyePosition(delta.getGameTimeDeltaPartialTick(true));
        Vec3 look = player.getViewVector(delta.getGameTimeDeltaPartialTick(true));
        Vec3 far = eye.add(look.scale(range));
        // Blocks are traced first, and the entity search then ends at the block hit, so a target
        // behind a wall is not reported.
        HitResult block = player.level().clip(
                new ClipContext(eye, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 stop = block.getType() == HitResult.Type.MISS ? far : block.getLocation();
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(player.level(), player, eye, stop,
                player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0),
                target -> !target.isSpectator() && target.isPickable() && target != player, 0.3F);
        Component distance;
        // An entity hit shows its name and distance (drawn in red below), a block hit shows only
        // the distance, and otherwise the range is shown as out of reach.
        if (entity != null) {
            distance = Component.translatable("gui.brinotro.scope.target",
                    entity.getEntity().getDisplayName(),
                    String.format("%.1f", entity.getLocation().distanceTo(eye)));
        } else if (block.getType() != HitResult.Type.MISS) {
            distance = Component.translatable("gui.brinotro.scope.distance",
                    String.format("%.1f", stop.distanceTo(eye)));
        } else {
            distance = Component.translatable("gui.brinotro.scope.out_of_range", range);
        }

        // Tiros restantes com a energia da arma
        ItemStack stack = player.getMainHandItem();
        // Shots = energy / cost, with the cost floored at 1 to avoid dividing by zero: 250 energy
        // at cost 40 gives 6. Creative gives -1, shown as ∞.
        int shots = player.getAbilities().instabuild ? -1
                : PlasmaGunItem.getEnergy(stack) / Math.max(1, gun.shotCost(player.level(), stack));
        Component info = Component.translatable("gui.brinotro.scope.info",
                (int) zoom, shots < 0 ? "∞" : String.valueOf(shots));

        // Forces full alpha onto the RGB material colour for text.
        int color = 0xFF000000 | gunColor;
        int textY = y0 + (int) (size * 0.78F);
        graphics.drawCenteredString(mc.font, distance, w / 2, textY, entity != null ? 0xFFFF6A5A : color);
        graphics.drawCenteredString(mc.font, info, w / 2, textY + 11, color);
    }

    // --- Extensões ---

    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                // Os dois braços apontam para a frente
                return HumanoidModel.ArmPose.CROSSBOW_HOLD;
            }

            @Override
            public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm,
                                                   ItemStack stack, float partialTick, float equipProcess,
                                                   float swingProcess) {
                // Side 1 for the right arm and -1 for the left mirrors the x offset.
                gunTransform(pose, arm == HumanoidArm.RIGHT ? 1 : -1, partialTick, equipProcess);
                return true; // a transformação padrão da mão não é aplicada
            }
        };
    }
}
