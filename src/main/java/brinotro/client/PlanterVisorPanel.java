/*
 * Draws the planter's block as a large 3D model inside a framed well on its parent screen, with a
 * caption giving working/idle status and the planted crops, and turns mouse input into rotation
 * and zoom. The well's bounds come from the screen origin plus the width and bottom passed in. The
 * same bounds set the clip area and decide which clicks, scrolls and tooltips the panel claims. A
 * left click inside the well starts a drag that mouseDragged turns into yaw until release, and
 * scrolling changes zoom.
 */
package brinotro.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.machine.AbstractMachineBlock;
import brinotro.planter.PlanterBlockEntity;

/**
 * The planter's tabbed visor: the block rendered large inside a recessed well, dragged to rotate
 * and wheeled to zoom, with a status / planted-crops caption at the foot.
 */
public class PlanterVisorPanel implements PoeScreen.TabPanel {
    /**
     * Gap between the screen top and the well's top edge; wellH also subtracts it so the well ends
     * 4 px above bottom.
     */
    private static final int TOP = 22;

    private final PoeScreen<?> screen;
    private final PlanterBlockEntity planter;
    private final int width;
    private final int bottom;

    /**
     * User rotation in degrees, added on top of the fixed 35-degree base yaw in render.
     */
    private float dragYaw;
    private float zoom = 1f;
    private boolean dragging;
    /**
     * Mouse x of the previous drag event, so each drag event adds only the movement since the last
     * one.
     */
    private double lastX;

    public PlanterVisorPanel(PoeScreen<?> screen, PlanterBlockEntity planter, int width, int bottom) {
        this.screen = screen;
        this.planter = planter;
        this.width = width;
        this.bottom = bottom;
    }

    private int wellX() {
        return screen.left() + 10;
    }

    private int wellY() {
        return screen.top() + TOP;
    }

    private int wellW() {
        return width - 20;
    }

    /**
     * Example: bottom 150 gives 150 - 22 - 4 = 124 px of well height.
     */
    private int wellH() {
        return bottom - TOP - 4;
    }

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

        BlockState shown = planter.getBlockState();
        // Facing is forced north so the model presents the same side before the panel's own yaw is
        // applied.
        if (shown.hasProperty(AbstractMachineBlock.FACING)) {
            shown = shown.setValue(AbstractMachineBlock.FACING, Direction.NORTH);
        }
        boolean on = shown.hasProperty(AbstractMachineBlock.ACTIVE)
                && shown.getValue(AbstractMachineBlock.ACTIVE);

        var mc = Minecraft.getInstance();
        float time = mc.level == null ? 0 : (float) mc.level.getGameTime() + partialTick;
        // The idle spin is dropped while dragging, so the drag alone controls the angle.
        float yaw = 35 + dragYaw + (dragging || !PoeGui.animations() ? 0 : PoeGui.time() * 0.4f);
        // At zoom 1 one block unit spans 118 GUI pixels; the zoom clamp of 0.6 to 1.8 gives 70.8
        // to 212.4.
        float size = 118 * zoom;

        // The clip is inset 1 px on each side so the model cannot draw over the well's border.
        g.enableScissor(px + 1, py + 1, px + pw - 1, py + ph - 1);
        // Flush anything already batched before switching to inventory lighting.
        g.flush();

        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(px + pw / 2f, py + ph / 2f + 4, 150);
        // Y is negated because GUI y grows downward while model y grows upward.
        pose.scale(size, -size, size);
        pose.mulPose(Axis.XP.rotationDegrees(26));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        // Shifts the unit-cube model so the rotations above pivot about its horizontal centre,
        // slightly below mid-height.
        pose.translate(-0.5f, -0.4f, -0.5f);

        Lighting.setupForEntityInInventory();
        try {
            mc.getBlockRenderer().renderSingleBlock(shown, pose, g.bufferSource(),
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
            if (mc.level != null) {
                PlanterRenderer.renderContents(planter, pose, g.bufferSource(),
                        LightTexture.FULL_BRIGHT, time, mc.level);
            }
            // The arm only animates while the planter is active.
            PlanterRenderer.renderArm(pose, g.bufferSource(), LightTexture.FULL_BRIGHT,
                    on ? time : 0);
        } finally {
            // Running in finally restores lighting, the pose and the clip even if block rendering
            // throws; otherwise later GUI drawing would inherit inventory lighting and clipping.
            g.flush();
            Lighting.setupFor3DItems();
            pose.popPose();
            g.disableScissor();
        }

        // Corner brackets and caption, pushed toward the camera so they draw in front of the block.
        pose.pushPose();
        pose.translate(0, 0, 300);
        int line = PoeGui.opaque(accent);
        int len = 10;
        // Each entry holds a corner's x, y and the x and y direction signs; the two fills draw a
        // 10 px horizontal arm and a vertical arm pointing into the well.
        for (int[] c : new int[][]{{px + 2, py + 2, 1, 1}, {px + pw - 3, py + 2, -1, 1},
                {px + 2, py + ph - 3, 1, -1}, {px + pw - 3, py + ph - 3, -1, -1}}) {
            g.fill(c[0], c[1], c[0] + c[2] * len, c[1] + c[3], line);
            g.fill(c[0], c[1], c[0] + c[2], c[1] + c[3] * len, line);
        }

        List<Component> caption = caption(on, pw - 12);
        // Starts the caption so its last line ends 4 px above the well's bottom; with two lines
        // and a line height of 9, it starts 20 px above that point.
        int ty = py + ph - 4 - caption.size() * (PoeGui.lineHeight() + 1);
        for (var c : caption) {
            PoeGui.text(g, mc.font, c, px + 6, ty, 0xFF8C9AAB);
            ty += PoeGui.lineHeight() + 1;
        }
        pose.popPose();
    }

    private List<Component> caption(boolean on, int maxWidth) {
        var lines = new ArrayList<Component>();
        lines.add(Component.translatable(on ? "gui.brinotro.planter.visor.working"
                : "gui.brinotro.planter.visor.idle")
                .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.GRAY));

        var names = new ArrayList<String>();
        // Only unlocked plots are read; a crop name seen in several slots is listed once, in slot
        // order.
        for (int i = 0; i < planter.unlockedPlotsClient(); i++) {
            var seed = planter.getItems().getStackInSlot(i);
            if (!seed.isEmpty() && !names.contains(seed.getHoverName().getString())) {
                names.add(seed.getHoverName().getString());
            }
        }
        if (!names.isEmpty()) {
            String joined = String.join(", ", names);
            Font font = Minecraft.getInstance().font;
            Component line = Component.translatable("gui.brinotro.planter.visor.plants", joined);
            // Each pass drops four characters, trims, appends "..." and re-measures; the loop
            // stops once the line fits or the names are down to four characters, so a very narrow
            // well can still overflow.
            while (PoeGui.width(font, line) > maxWidth && joined.length() > 4) {
                joined = joined.substring(0, joined.length() - 4).trim();
                line = Component.translatable("gui.brinotro.planter.visor.plants", joined + "...");
            }
            lines.add(line);
        }
        return lines;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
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
            // Each pixel of horizontal mouse movement turns the model 2.5 degrees; 10 px gives 25
            // degrees.
            dragYaw += (float) (mouseX - lastX) * 2.5f;
            lastX = mouseX;
            return true;
        }
        return false;
    }

    @Override
    public void mouseReleased(double mouseX, double mouseY, int button) {
        // Any button release ends the drag, wherever the pointer is.
        dragging = false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (inWell(mouseX, mouseY)) {
            // Each scroll step changes zoom by 0.1, clamped to between 0.6 and 1.8.
            zoom = Math.max(0.6f, Math.min(1.8f, zoom + (float) scrollY * 0.1f));
            return true;
        }
        return false;
    }

    @Override
    @Nullable
    public List<Component> tooltip(int mouseX, int mouseY) {
        // The hint is hidden during a drag; outside the well null is returned.
        if (inWell(mouseX, mouseY) && !dragging) {
            return List.of(Component.translatable("gui.brinotro.planter.visor.hint")
                    .withStyle(ChatFormatting.GRAY));
        }
        return null;
    }
}
