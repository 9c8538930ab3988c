/*
 * A Patchouli custom component that draws a structure preview on a book page: a title, a 3D view
 * of a blueprint, rows of mode and layer buttons, and a button that opens a full screen. build
 * stores the page position, and onVariablesAvailable resolves the structure and title strings
 * through the page's variable lookup. The view is created lazily from the blueprint on the first
 * render or click. render draws everything and also writes the current pose transform and some
 * button positions into public static fields. mouseClicked shifts the click by the book corner,
 * which it reads by reflection, then hit-tests the same layout to change a control or open a
 * StructureScreen.
 */
package brinotro.compat.patchouli;

import java.util.List;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

import brinotro.client.gui.PoeGui;
import brinotro.client.structure.Blueprint;
import brinotro.client.structure.StructureControls;
import brinotro.client.structure.StructureScreen;
import brinotro.client.structure.StructureView;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.ICustomComponent;
import vazkii.patchouli.api.IVariable;

public class StructureViewComponent implements ICustomComponent {

    /**
     * Page width in pixels; the title centering, the view well and every button row use it, so
     * changing it resizes the whole component.
     */
    private static final int PAGE_W = 116;
    private static final int VIEW_Y = 12;
    /**
     * The view sits VIEW_Y below the title and is VIEW_H tall; the three row helpers below stack
     * the button rows under it.
     */
    private static final int VIEW_H = 100;
    private static final int BUTTON_H = 11;

    private String structure = "";
    private String title = "";

    /**
     * Filled by build; every layout coordinate is relative to this page position.
     */
    private transient int x, y;
    @Nullable
    private transient StructureView view;

    @Override
    public void build(int componentX, int componentY, int pageNum) {
        x = componentX;
        y = componentY;
    }

    @Override
    public void onVariablesAvailable(UnaryOperator<IVariable> lookup, HolderLookup.Provider registries) {
        // Each value is wrapped, passed through the lookup so templates can substitute variables,
        // and read back as a string that replaces the field.
        structure = lookup.apply(IVariable.wrap(structure, registries)).asString();
        title = lookup.apply(IVariable.wrap(title, registries)).asString();
    }

    @Nullable
    private StructureView view() {
        // If Blueprint.get returns null, the field stays null and the lookup is retried on the
        // next call; render and mouseClicked then stop early.
        if (view == null) {
            Blueprint blueprint = Blueprint.get(structure);
            if (blueprint != null) view = new StructureView(blueprint);
        }
        return view;
    }

    /**
     * With y = 0 the modes row is at 0 + 12 + 100 + 4 = 116, the layers row at 116 + 11 + 2 = 129
     * and the full button at 129 + 13 = 142; render and mouseClicked share these values, so the
     * drawn areas and the clickable areas match.
     */
    private int modesY() {
        return y + VIEW_Y + VIEW_H + 4;
    }

    private int layersY() {
        return modesY() + BUTTON_H + 2;
    }

    private int fullY() {
        return layersY() + BUTTON_H + 2;
    }

    /**
     * Static, so every instance shares them and they hold whatever the last rendered component
     * wrote; lastFullX is x + 58, which is half of PAGE_W.
     */
    public static float lastOriginX, lastOriginY, lastScale = 1f;
    public static int lastFullX, lastFullY;
    public static int lastLayer2X, lastLayer2Y;

    @Override
    public void render(GuiGraphics g, IComponentRenderContext context, float partialTick, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;

        // expoe a transformacao atual da pagina: guiX = originX + rel.x * scale
        Matrix4f m = g.pose().last().pose();
        // m30 and m31 are the translation of the top pose matrix and m00 its x scale; m00 is the
        // scale only when the pose has no rotation.
        lastOriginX = m.m30();
        lastOriginY = m.m31();
        lastScale = m.m00();
        lastFullX = x + 58;
        lastFullY = fullY() + 5;
        lastLayer2X = x + PAGE_W - 30;
        lastLayer2Y = layersY() + 5;

        // The title is drawn before the null check, so it still shows when the blueprint is
        // missing.
        g.drawCenteredString(font, Component.literal(title).withStyle(context.getFont()), x + PAGE_W / 2, y, context.getHeaderColor());

        StructureView v = view();
        if (v == null) return;

        int accent = 0x2FE6FF;
        PoeGui.well(g, x, y + VIEW_Y, PAGE_W, VIEW_H, accent);
        v.render(g, x, y + VIEW_Y, PAGE_W, VIEW_H, partialTick, false);

        // botoes da vista desenhados por cima, com fundo para legibilidade
        g.pose().pushPose();
        // The buttons are pushed 400 along z so the backdrop and buttons draw in front of the
        // view's geometry; popPose restores the pose for the tooltip check.
        g.pose().translate(0, 0, 400);
        int chamfer = 2;
        // The backdrop runs from 2 above the modes row to 2 below the full button: with y = 0 its
        // height is 142 + 11 + 2 − 114 = 41 and its width is 116 + 4 = 120.
        PoeGui.chamfer(g, x - chamfer, modesY() - chamfer, PAGE_W + chamfer * 2, fullY() + BUTTON_H + 2 - (modesY() - chamfer), chamfer, 0xF20A0E14);
        StructureControls.drawModes(g, font, v, x, modesY(), PAGE_W, BUTTON_H, mouseX, mouseY, accent);
        StructureControls.drawLayers(g, font, v, x, layersY(), PAGE_W, BUTTON_H, mouseX, mouseY, accent);
        PoeGui.button(g, font, x, fullY(), PAGE_W, BUTTON_H,
                Component.translatable("gui.brinotro.structure_view.full"),
                0x39FF6A, context.isAreaHovered(mouseX, mouseY, x, fullY(), PAGE_W, BUTTON_H), false, true);
        g.pose().popPose();

        // The hint tooltip appears only over the view area, not over the buttons.
        if (context.isAreaHovered(mouseX, mouseY, x, y + VIEW_Y, PAGE_W, VIEW_H)) {
            context.setHoverTooltipComponents(List.of(
                    Component.translatable("gui.brinotro.structure_view.book_hint")));
        }
    }

    // canto do livro (bookLeft/bookTop) lido por reflexao na tela; os cliques sao ajustados por ele
    private static int[] bookCorner(IComponentRenderContext context) {
        // Reads the public int fields bookLeft and bookTop from the book screen; any reflective or
        // runtime failure returns {0, 0}, which leaves clicks unshifted.
        try {
            Object gui = context.getGui();
            Class<?> type = gui.getClass();
            return new int[]{
                    type.getField("bookLeft").getInt(gui),
                    type.getField("bookTop").getInt(gui)
            };
        } catch (ReflectiveOperationException | RuntimeException e) {
            return new int[]{0, 0};
        }
    }

    @Override
    public boolean mouseClicked(IComponentRenderContext context, double mouseX, double mouseY, int mouseButton) {
        int[] book = bookCorner(context);
        mouseX -= book[0];
        mouseY -= book[1];

        StructureView v = view();
        // Only the left button is handled. The mode and layer rows are tried first, and a hit
        // there consumes the click without opening the full screen.
        if (v == null || mouseButton != 0) return false;
        if (StructureControls.clickModes(v, x, modesY(), PAGE_W, BUTTON_H, mouseX, mouseY)
                || StructureControls.clickLayers(v, x, layersY(), PAGE_W, BUTTON_H, mouseX, mouseY)) {
            PoeGui.click();
            return true;
        }

        // Both tests are half-open: the left and top edges count, x + PAGE_W and the bottom edge
        // do not, matching the drawn sizes.
        boolean full = mouseX >= x && mouseX < x + PAGE_W
                && mouseY >= fullY() && mouseY < fullY() + BUTTON_H;
        boolean onView = mouseX >= x && mouseX < x + PAGE_W
                && mouseY >= y + VIEW_Y && mouseY < y + VIEW_Y + VIEW_H;
        if (!full && !onView) return false;

        PoeGui.click();
        // A new StructureView of the same blueprint receives copyViewOf(v), so the full screen
        // works on its own instance instead of sharing v.
        StructureView big = new StructureView(v.blueprint()).copyViewOf(v);
        // The book GUI is passed as the screen's parent.
        Minecraft.getInstance().setScreen(new StructureScreen(Component.literal(title), context.getGui(), big, null, null));
        return true;
    }
}
