/*
 * Stateless helpers that draw and hit-test the mode buttons, layer buttons and part list of a
 * StructureView inside rectangles the caller supplies. Each draw method has a click twin that
 * recomputes the same geometry from the same arguments, so a caller must pass identical x, y, w
 * and h to both or clicks will miss the drawn buttons. Clicks only change the view's finished flag
 * and selected layer. The part list and title read the blueprint counts for that layer, where
 * layer 0 stands for the whole structure.
 */
package brinotro.client.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import brinotro.client.gui.PoeGui;

/**
 * 공통 위젯 묶음 — 모드/층 버튼 + 마우스 좌표/클릭 처리. {@link StructureScreen} 등에서 호출.
 *
 * <p>button 좌표/크기는 호출자가 결정해 인자로 넘김 — 이 클래스는
 * 좌표 정책을 모르고 그저 [x,y,w,h]에 위젯을 그리고 클릭을 판정한다.
 */
public final class StructureControls {

    /**
     * Pixel gap between neighboring buttons; both halves of each draw/click pair use it, so
     * changing it moves drawn and clickable areas together.
     */
    public static final int GAP = 2;

    private StructureControls() {}

    // ---------- 좌표 헬퍼 ----------

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open test, so a point on the shared edge of two touching rectangles belongs to only
        // one of them.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ---------- 모드 ----------

    public static void drawModes(GuiGraphics g, Font font, StructureView view,
            int x, int y, int w, int h, double mx, double my, int accent) {
        // The left button gets the floor of (w - GAP) / 2 and the right one the rest, so w=141
        // gives 69 and 70 px with the right one starting at x+71; clickModes repeats this math.
        int bw = (w - GAP) / 2;
        PoeGui.button(g, font, x, y, bw, h,
                Component.translatable("gui.brinotro.structure_view.build"),
                accent, inside(mx, my, x, y, bw, h), !view.finished(), true);
        PoeGui.button(g, font, x + bw + GAP, y, w - bw - GAP, h,
                Component.translatable("gui.brinotro.structure_view.finished"),
                0x39FF6A,
                inside(mx, my, x + bw + GAP, y, w - bw - GAP, h), view.finished(), true);
    }

    public static boolean clickModes(StructureView view, int x, int y, int w, int h, double mx, double my) {
        int bw = (w - GAP) / 2;
        if (inside(mx, my, x, y, bw, h)) {
            view.setFinished(false);
            return true;
        }
        if (inside(mx, my, x + bw + GAP, y, w - bw - GAP, h)) {
            view.setFinished(true);
            return true;
        }
        return false;
    }

    // ---------- 층 선택 ----------

    private static int layerButtonW(StructureView view, int w) {
        // One button per blueprint level, with width clamped to 9..18 px: w=140 with 3 levels
        // gives (140-6)/5=26, which is clamped to 18.
        int n = view.blueprint().height();
        return Math.max(9, Math.min(18, (w - 2 * n) / (n + GAP)));
    }

    public static void drawLayers(GuiGraphics g, Font font, StructureView view, int x, int y, int w, int h,
            double mx, double my, int accent) {
        int n = view.blueprint().height();
        int bw = layerButtonW(view, w);
        // 'All' takes the width the numbered buttons leave, so the last number ends exactly at
        // x+w; w=140 with 3 levels and bw=18 gives allW=80.
        int allW = w - n * (bw + GAP);
        boolean all = view.layer() == 0 && !view.finished();
        PoeGui.button(g, font, x, y, allW, h,
                Component.translatable("gui.brinotro.structure_view.all"), accent,
                inside(mx, my, x, y, allW, h), all, true);
        for (int k = 1; k <= n; k++) {
            int bx = x + allW + GAP + (k - 1) * (bw + GAP);
            PoeGui.button(g, font, bx, y, bw, h, Component.literal(String.valueOf(k)), accent,
                    inside(mx, my, bx, y, bw, h), view.layer() == k, true);
        }
    }

    public static boolean clickLayers(StructureView view, int x, int y, int w, int h, double mx, double my) {
        int n = view.blueprint().height();
        int bw = layerButtonW(view, w);
        int allW = w - n * (bw + GAP);
        if (inside(mx, my, x, y, allW, h)) {
            // Only 'all' leaves finished mode; the numbered layers below change the layer and keep
            // the finished flag as it is.
            view.setFinished(false);
            view.setLayer(0);
            return true;
        }
        for (int k = 1; k <= n; k++) {
            int bx = x + allW + GAP + (k - 1) * (bw + GAP);
            if (inside(mx, my, bx, y, bw, h)) {
                view.setLayer(k);
                return true;
            }
        }
        return false;
    }

    // ---------- 부품 행 / 툴팁 ----------

    /** row번째 부품의 툴팁(이름 + alt 표식). 범위 밖이거나 부품이 없으면 null. */
    @Nullable
    public static List<Component> partTooltip(StructureView view, int row) {
        // Counts keys in the layer map's iteration order, the same order drawParts uses; a
        // negative or too-large row never matches and falls through to null.
        int i = 0;
        for (Character key : view.blueprint().counts(view.layer()).keySet()) {
            if (i++ != row) {
                continue;
            }
            Blueprint.Part part = view.blueprint().part(key);
            if (part == null) {
                return null;
            }
            List<Component> lines = new ArrayList<>();
            lines.add(part.state().getBlock().getName());
            if (!part.alternatives().isEmpty()) {
                lines.add(Component.translatable("gui.brinotro.structure_view.or_port")
                        .withStyle(ChatFormatting.GRAY));
            }
            return lines;
        }
        return null;
    }

    public static int partRows(StructureView view) {
        return view.blueprint().counts(view.layer()).size();
    }

    public static Component listTitle(StructureView view) {
        int n = view.blueprint().height();
        int k = view.layer();
        // Layer 0 means the whole structure. Otherwise k=1 gets the bottom suffix and k=n the top
        // one; with a single level, k=1 is tested first and reads as bottom.
        if (k == 0) {
            return Component.translatable("gui.brinotro.structure_view.total");
        }
        Component layer = Component.translatable("gui.brinotro.structure_view.layer", k, n);
        if (k == 1) {
            return layer.copy().append(Component.translatable("gui.brinotro.structure_view.bottom"));
        }
        if (k == n) {
            return layer.copy().append(Component.translatable("gui.brinotro.structure_view.top"));
        }
        return layer;
    }

    /**
     * 부품 행들을 객체 아이콘 + 개수 + (이름)로 그린다.
     *
     * @param compact    true면 한 줄(아이콘 + 개수), false면 이름/or 안내 + 빈칸 안내까지
     * @param okCount    부품별 충족 개수(전체 보기에서만 사용), null이면 필요 개수만 표시
     * @return 그려진 높이(픽셀)
     */
    public static int drawParts(GuiGraphics g, Font font, StructureView view,
            @Nullable java.util.function.Function<Character, Integer> okCount,
            int x, int y, int w, int rowH, boolean compact) {
        // Draws one row of height rowH per part key, and keys with no part are skipped without
        // using a row. Returns the height used: three rows at rowH=20 give 60, plus lineHeight + 4
        // if the empty-inside note follows.
        Blueprint bp = view.blueprint();
        Map<Character, Integer> counts = bp.counts(view.layer());
        int yy = y;
        for (Map.Entry<Character, Integer> e : counts.entrySet()) {
            Blueprint.Part part = bp.part(e.getKey());
            if (part == null) {
                continue;
            }
            ItemStack icon = new ItemStack(part.state().getBlock());
            // Centers the 16 px icon in the row: rowH=20 puts it 2 px down.
            g.renderItem(icon, x, yy + (rowH - 16) / 2);
            int need = e.getValue();
            // Met counts appear only on layer 0.
            Integer ok = (okCount != null && view.layer() == 0) ? okCount.apply(e.getKey()) : null;
            String amount = ok != null ? ok + "/" + need : need + "×";
            // 'ok/need' turns green once ok reaches need and stays red below it, so 3/4 is red and
            // 4/4 green; plain 'need×' uses the neutral color.
            int amountColor = ok == null ? 0xFFE6EEF6
                    : ok >= need ? 0xFF39FF6A : 0xFFFF5A5A;
            int tx = x + 19;
            if (compact) {
                PoeGui.text(g, font, amount, tx, yy + (rowH - PoeGui.lineHeight()) / 2f, amountColor);
                yy += rowH;
                continue;
            }
            Component name = part.state().getBlock().getName();
            boolean alt = !part.alternatives().isEmpty();
            int lines = alt ? 2 : 1;
            // Centers one or two text lines with 1 px between them.
            int ty = yy + (rowH - lines * PoeGui.lineHeight() - (lines - 1)) / 2;
            PoeGui.text(g, font, amount, tx, ty, amountColor);
            float nx = tx + font.width(amount) * PoeGui.textScale() + 3;
            // Converts the remaining screen width to unscaled font units, since text is drawn at
            // textScale; the name and the hint are cut to fit it.
            int room = (int) ((x + w - nx) / PoeGui.textScale());
            PoeGui.text(g, font, font.substrByWidth(name, room).getString(), nx, ty, 0xFF8C9AAB);
            if (alt) {
                PoeGui.text(g, font, font.substrByWidth(
                        Component.translatable("gui.brinotro.structure_view.or_port"), room).getString(),
                        nx, ty + PoeGui.lineHeight() + 1, 0xFF5D6877);
            }
            yy += rowH;
        }
        // The note shows only for a single layer in full mode, and its height counts toward the
        // returned total.
        if (!compact && view.layer() > 0 && bp.hasEmpty(view.layer())) {
            PoeGui.text(g, font, Component.translatable("gui.brinotro.structure_view.empty_inside"),
                    x, yy + 2, 0xFF8C9AAB);
            yy += PoeGui.lineHeight() + 4;
        }
        return yy - y;
    }
}
