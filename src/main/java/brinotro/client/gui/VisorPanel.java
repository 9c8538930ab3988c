/*
 * Draws a rotatable 3D preview of a machine block inside a framed well on a tabbed screen, with
 * corner brackets and a caption over it. Each frame, render reads the suppliers again and builds a
 * display state from the live block state: facing north, active and ocean flags from the
 * suppliers, tier clamped, never formed. It then draws that state, plus the animated sprites,
 * under a shared pose and scissor. The mouse handlers share the drag fields: a left click in the
 * well starts a drag, horizontal motion adds yaw, and release ends it. The tooltip hint appears
 * only while hovering and not dragging.
 */
package brinotro.client.gui;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.client.model.data.ModelData;

import brinotro.client.GeneratorDioramas;
import brinotro.client.PoolMobs;
import brinotro.machine.AbstractGeneratorBlock;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.MachineType;
import brinotro.machine.nutritive.NutritiveGeneratorBlock;

/** Aba VISOR — 3D view of the machine inside a well; drag to rotate; mob species listed
 * (PASTORAL/SHADOW) / sun-state (NUTRITIVE).
 *
 * <p>Animated sprites are drawn on top of the block through {@link GeneratorDioramas#renderGui}. */
public class VisorPanel implements PoeScreen.TabPanel {

    /**
     * Vertical offset of the well from the screen's top edge; the well's height is also measured
     * from it.
     */
    private static final int TOP = 22;
    /**
     * Pixels per block unit, so the unrotated block is 54 pixels on each edge.
     */
    private static final int SIZE = 54;

    private final PoeScreen<?> screen;
    private final Supplier<BlockState> state;
    private final MachineType type;
    private final BooleanSupplier ocean;
    private final BooleanSupplier active;
    private final IntSupplier tier;
    private final int width;
    private final int bottom;

    /**
     * Degrees added by dragging; it builds up over every drag and is never reset, so the turned
     * angle stays after release.
     */
    private float dragYaw;
    private boolean dragging;
    /**
     * Only horizontal movement is tracked, so vertical dragging has no effect on the view.
     */
    private double lastX;

    public VisorPanel(PoeScreen<?> screen, Supplier<BlockState> state, MachineType type,
            BooleanSupplier ocean, BooleanSupplier active, IntSupplier tier, int width, int bottom) {
        this.screen = screen;
        this.state = state;
        this.type = type;
        this.ocean = ocean;
        this.active = active;
        this.tier = tier;
        this.width = width;
        this.bottom = bottom;
    }

    private int wellX() { return screen.left() + 10; }
    private int wellY() { return screen.top() + TOP; }
    private int wellW() { return width - 20; }
    /**
     * Runs from TOP down to 4 pixels above the panel bottom; for example, bottom 120 gives 120 -
     * 22 - 4 = 94 pixels. The width leaves a 10-pixel margin on each side.
     */
    private int wellH() { return bottom - TOP - 4; }

    /**
     * Half-open bounds, shared by the click test and the tooltip test, so the two agree on the
     * well's edge pixels.
     */
    private boolean inWell(double mouseX, double mouseY) {
        return mouseX >= wellX() && mouseX < wellX() + wellW()
                && mouseY >= wellY() && mouseY < wellY() + wellH();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int accent = screen.accentRgb();
        int px = wellX();
        int py = wellY();
        int pw = wellW();
        int ph = wellH();
        PoeGui.well(g, px, py, pw, ph, accent);

        boolean on = active.getAsBoolean();
        int tierNow = tier.getAsInt();
        // Canonical facing and live active state instead of the block's own orientation.
        BlockState shown = state.get();
        // Each property is set only when present, because setValue throws for a property the block
        // does not have.
        if (shown.hasProperty(AbstractMachineBlock.FACING)) {
            shown = shown.setValue(AbstractMachineBlock.FACING, Direction.NORTH);
        }
        if (shown.hasProperty(AbstractMachineBlock.ACTIVE)) {
            shown = shown.setValue(AbstractMachineBlock.ACTIVE, on);
        }
        // Live synced tier, clamped to 0..5; the shown block is always unformed.
        if (shown.hasProperty(AbstractGeneratorBlock.TIER)) {
            // For example, a synced tier of 7 shows as 5 and -1 shows as 0.
            shown = shown.setValue(AbstractGeneratorBlock.TIER, Math.max(0, Math.min(5, tierNow)));
        }
        if (shown.hasProperty(AbstractGeneratorBlock.FORMED)) {
            shown = shown.setValue(AbstractGeneratorBlock.FORMED, false);
        }
        if (shown.hasProperty(NutritiveGeneratorBlock.OCEAN)) {
            shown = shown.setValue(NutritiveGeneratorBlock.OCEAN, ocean.getAsBoolean());
        }

        // Idle spin when the visor is free (dragging cancels the idle spin).
        float yaw = 35f + dragYaw + (dragging ? 0f : PoeGui.time() * 0.5f);

        // The clip is inset by one pixel so the model never paints over the well's border.
        g.enableScissor(px + 1, py + 1, px + pw - 1, py + ph - 1);
        // Flushes the GUI draws batched so far, so they are not drawn later under the 3D lighting
        // and pose set below.
        g.flush();
        PoseStack pose = g.pose();
        pose.pushPose();
        // Moves to the well's centre, 6 pixels low, and pushes depth to 150 so the model sits
        // above the flat GUI layers.
        pose.translate(px + pw / 2f, py + ph / 2f + 6, 150);
        // The negative Y scale flips the model upright, because GUI Y grows downward while model Y
        // grows upward.
        pose.scale(SIZE, -SIZE, SIZE);
        pose.mulPose(Axis.XP.rotationDegrees(22f));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        // Shifts the unit block so its centre sits on the origin; the tilt and yaw above then
        // pivot around the middle of the block, not a corner.
        pose.translate(-0.5f, -0.5f, -0.5f);
        Lighting.setupForEntityInInventory();
        var mc = Minecraft.getInstance();
        try {
            // 0xF000F0 is the packed value for full block and sky light, so the preview is lit the
            // same whatever the world around it.
            mc.getBlockRenderer().renderSingleBlock(shown, pose, g.bufferSource(),
                    0xF000F0, OverlayTexture.NO_OVERLAY,
                    ModelData.EMPTY, null);
            // The sprites use the same pose, so they turn and tilt together with the block.
            GeneratorDioramas.renderGui(this, type, ocean.getAsBoolean(), on,
                    tierNow, mc.level, partialTick, pose, g.bufferSource(),
                    PoeGui.animations());
        } finally {
            g.flush();
            Lighting.setupFor3DItems();
            pose.popPose();
            g.disableScissor();
        }

        // Accented corner brackets + caption.
        pose.pushPose();
        // Depth 300 keeps the brackets and text in front of the model drawn at depth 150.
        pose.translate(0, 0, 300);
        int line = PoeGui.opaque(accent);
        int len = 10;
        // Each entry holds a corner pixel and the signs pointing into the well. The two fills draw
        // a 10-pixel horizontal arm and a vertical arm from that corner.
        for (int[] c : new int[][] { { px + 2, py + 2, 1, 1 }, { px + pw - 3, py + 2, -1, 1 },
                { px + 2, py + ph - 3, 1, -1 }, { px + pw - 3, py + ph - 3, -1, -1 } }) {
            g.fill(c[0], c[1], c[0] + c[2] * len, c[1] + c[3], line);
            g.fill(c[0], c[1], c[0] + c[2], c[1] + c[3] * len, line);
        }
        // Caption: working state and mob species / sun-state.
        List<Component> caption = caption(on, tierNow);
        // Places the caption against the well's bottom, 4 pixels up, at lineHeight + 1 per line;
        // with two lines and lineHeight 9, it starts 24 pixels above the bottom edge.
        int ty = py + ph - 4 - caption.size() * (PoeGui.lineHeight() + 1);
        for (Component c : caption) {
            PoeGui.text(g, mc.font, c, px + 6, ty, 0xFF8C9AAB);
            ty += PoeGui.lineHeight() + 1;
        }
        pose.popPose();
    }

    /**
     * Builds one status line from the type and the active flag. PASTORAL and SHADOW also get a
     * line naming the species drawn from the pool for the current tier.
     */
    private List<Component> caption(boolean on, int tier) {
        List<Component> lines = new ArrayList<>();
        switch (type) {
            case PASTORAL, SHADOW -> {
                lines.add(Component.translatable(on ? "gui.brinotro.visor.working"
                        : "gui.brinotro.visor.stasis")
                        .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.GRAY));
                // SHADOW falls back to its own default list and PASTORAL to the pastoral one.
                EntityType<?>[] mobs = PoolMobs.forPool(type.getPoolKey(), tier,
                        type == MachineType.SHADOW ? PoolMobs.SHADOW_DEFAULT : PoolMobs.PASTORAL_DEFAULT, 0f);
                List<String> names = new ArrayList<>();
                for (var mob : mobs) {
                    // Null slots in the array are skipped, so no empty names appear in the joined
                    // list.
                    if (mob != null) {
                        names.add(mob.getDescription().getString());
                    }
                }
                // If every slot was null, the species text is filled with an empty string.
                lines.add(Component.translatable("gui.brinotro.visor.species",
                        String.join(", ", names)));
            }
            case NUTRITIVE -> lines.add(Component.translatable(on ? "gui.brinotro.visor.day"
                    : "gui.brinotro.visor.night")
                    .withStyle(on ? ChatFormatting.YELLOW : ChatFormatting.BLUE));
            default -> lines.add(Component.translatable(on ? "gui.brinotro.visor.working"
                    : "gui.brinotro.visor.stasis")
                    .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        }
        return lines;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0 starts a drag, and only inside the well; returning true consumes the
        // click.
        if (button == 0 && inWell(mouseX, mouseY)) {
            dragging = true;
            lastX = mouseX;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            // 2.5 degrees per pixel; for example, moving 10 pixels right adds 25 degrees.
            dragYaw += (float) (mouseX - lastX) * 2.5f;
            lastX = mouseX;
            return true;
        }
        return false;
    }

    @Override
    public void mouseReleased(double mouseX, double mouseY, int button) {
        // A release of any button, anywhere, ends the drag and resumes the idle spin.
        dragging = false;
    }

    @Override
    @Nullable
    public List<Component> tooltip(int mouseX, int mouseY) {
        // Null means no tooltip.
        return inWell(mouseX, mouseY) && !dragging
                ? List.of(Component.translatable("gui.brinotro.visor.hint")
                .withStyle(ChatFormatting.GRAY)) : null;
    }
}
