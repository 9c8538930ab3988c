/*
 * Full-screen viewer that splits the window into a large model panel on the left and a fixed-width
 * control column on the right. render and mouseClicked derive positions from the same layout
 * helpers and call the StructureControls draw/click pairs with the same x and width, so hit areas
 * line up with what is drawn. Clicks the controls don't take, along with drags, releases and
 * scrolls, go to the StructureView, and closing returns to the parent screen.
 */
package brinotro.client.structure;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import brinotro.client.gui.PoeGui;

/**
 * {@link StructureView}를 넓게 보는 전체 화면 — 누적본/층별 모양을 본다.
 *
 * <p>좌측에 큰 3D 모델, 우측에 컨트롤(모드/층/필요 재료). 드래그·휠 입력은 {@link StructureView}에 넘긴다.
 * {@code liveLines}가 있으면 그 줄들을 줄바꿈해 덧붙인다.
 */
public class StructureScreen extends Screen {

    /**
     * Fixed width of the control column; the model panel takes the rest of the window width.
     */
    private static final int SIDE_W = 156;
    private static final int MARGIN = 10;
    private static final int BUTTON_H = 14;

    /**
     * Screen restored on close; null closes to the game.
     */
    @Nullable
    private final Screen parent;
    private final StructureView view;
    /**
     * Passed through to drawParts, which uses it only on layer 0.
     */
    @Nullable
    private final Function<Character, Integer> okCount;
    /** 설치된 구조물의 불일치 사유(지금 기준). null이면 표시하지 않음. */
    @Nullable
    private final Supplier<List<Component>> liveLines;

    /**
     * @param okCount   부품별 충족 개수(전체 보기에서 표시)
     * @param liveLines 설치된 구조물: 지금 기준 불일치 사유, 매 프레임 갱신
     */
    public StructureScreen(Component title, @Nullable Screen parent, StructureView view,
                           @Nullable Function<Character, Integer> okCount,
                           @Nullable Supplier<List<Component>> liveLines) {
        super(title);
        this.parent = parent;
        this.view = view;
        this.okCount = okCount;
        this.liveLines = liveLines;
    }

    public StructureView view() {
        return view;
    }

    // 레이아웃 — 좌(모델), 우(컨트롤) 2분할
    private int viewX() {
        return MARGIN;
    }

    private int viewY() {
        return MARGIN;
    }

    private int viewW() {
        // Subtracts three margins: the left edge, the gap between panels and the right edge. At
        // width 480 the model gets 480-156-30=294 px and the column starts at 314.
        return this.width - SIDE_W - MARGIN * 3;
    }

    private int viewH() {
        return this.height - MARGIN * 2;
    }

    private int sideX() {
        return this.width - SIDE_W - MARGIN;
    }

    private int modesY() {
        // Leaves 22 px below the top margin for the column header.
        return MARGIN + 22;
    }

    private int layersY() {
        return modesY() + BUTTON_H + 4;
    }

    private int backY() {
        return this.height - MARGIN - BUTTON_H - 6;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        int accent = 0x2FE6FF;

        // 좌: 3D 모델 — 넓은 패널 가득
        PoeGui.panel(g, viewX(), viewY(), viewW(), viewH(), accent);
        view.render(g, viewX() + 4, viewY() + 4, viewW() - 8, viewH() - 8, partial, true);
        g.pose().pushPose();
        // Lifts the hint 400 units toward the viewer so it draws over the 3D model in the same
        // panel.
        g.pose().translate(0f, 0f, 400f);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.structure_view.hint"),
                viewX() + 8, viewY() + viewH() - 8 - PoeGui.lineHeight(), 0xFF5D6877);
        g.pose().popPose();

        // 우: 컨트롤 패널
        int sx = sideX();
        int sw = SIDE_W;
        PoeGui.panel(g, sx, MARGIN, sw, viewH(), accent);
        int x = sx + 8;
        int w = sw - 16;
        PoeGui.header(g, font, title, x, MARGIN + 7, w, accent);
        StructureControls.drawModes(g, font, view, x, modesY(), w, BUTTON_H, mouseX, mouseY, accent);
        StructureControls.drawLayers(g, font, view, x, layersY(), w, BUTTON_H, mouseX, mouseY, accent);

        int y = layersY() + BUTTON_H + 8;
        // Finished mode replaces the part list with a description chosen by hasFinalLook;
        // otherwise the title and full, non-compact 20 px part rows follow.
        if (view.finished()) {
            y = PoeGui.textWrapped(g, font, Component.translatable(view.hasFinalLook()
                    ? "gui.brinotro.structure_view.finished_desc"
                    : "gui.brinotro.structure_view.complete_desc"), x, y, w, 0xFF8C9AAB) + 5;
        } else {
            PoeGui.text(g, font, StructureControls.listTitle(view), x, y, 0xFFE6EEF6);
            y += PoeGui.lineHeight() + 3;
            y += StructureControls.drawParts(g, font, view, okCount, x, y, w, 20, false) + 4;
        }

        if (liveLines != null) {
            PoeGui.separator(g, x, y, w, accent);
            y += 5;
            // The supplier is queried every frame, so the lines track the structure's current
            // state.
            for (Component line : liveLines.get()) {
                y = PoeGui.textWrapped(g, font, line, x, y, w, 0xFFE6EEF6) + 2;
            }
        }

        // Hover uses the same rectangle as the back-button test in mouseClicked.
        PoeGui.button(g, font, x, backY(), w, BUTTON_H,
                Component.translatable("gui.brinotro.structure_view.back"), accent,
                mouseX >= x && mouseX < x + w && mouseY >= backY() && mouseY < backY() + BUTTON_H,
                false, true);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int btn) {
        // Must match the column x and width used in render, or buttons would be hit in the wrong
        // place.
        int x = sideX() + 8;
        int w = SIDE_W - 16;
        // Only left clicks reach the controls and the back button; other buttons go straight to
        // the view.
        if (btn == 0) {
            if (StructureControls.clickModes(view, x, modesY(), w, BUTTON_H, mouseX, mouseY)
                    || StructureControls.clickLayers(view, x, layersY(), w, BUTTON_H, mouseX, mouseY)) {
                PoeGui.click();
                return true;
            }
            if (mouseX >= x && mouseX < x + w && mouseY >= backY() && mouseY < backY() + BUTTON_H) {
                PoeGui.click();
                onClose();
                return true;
            }
        }
        // The view gets the full panel rectangle, while render draws the model inset by 4 px.
        if (view.mouseClicked(mouseX, mouseY, btn, viewX(), viewY(), viewW(), viewH())) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, btn);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int btn, double dx, double dy) {
        return view.mouseDragged(mouseX, mouseY) || super.mouseDragged(mouseX, mouseY, btn, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int btn) {
        // Always ends any drag in the view, even when the mouse is released outside it.
        view.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, btn);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        return view.mouseScrolled(mouseX, mouseY, dy, viewX(), viewY(), viewW(), viewH())
                || super.mouseScrolled(mouseX, mouseY, dx, dy);
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen.
        return false;
    }
}
