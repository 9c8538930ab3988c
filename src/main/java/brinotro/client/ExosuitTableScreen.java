/*
 * Draws and drives the exosuit table screen: a frame, four piece panels tethered by wires to an
 * armor-stand preview, a piece row, an effect strip, a module shelf and an energy gauge. renderBg
 * paints every part in a fixed back-to-front order, and each part reads its live state from the
 * client-side ExosuitTableMenu. Clicks on the swap button, page arrows or piece panels become menu
 * button ids through click(), which sends each id to the server and applies it to the local menu
 * too. Dragging over the preview adds to a yaw offset that sums with a timed auto-spin.
 * renderTooltip gives module slots, piece headers and the gauge their own context text.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import brinotro.client.gui.PoeGui;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.exosuit.ExosuitTableBlockEntity;
import brinotro.exosuit.ExosuitTableLayout;
import brinotro.exosuit.ExosuitTableMenu;
import brinotro.material.PoeMaterial;
import brinotro.module.EffectModuleItem;
import brinotro.module.ModularItem;
import brinotro.module.ModuleType;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModModules;

/**
 * Screen for the exosuit table: four piece panels with their module slots,
 * tethered to a rotating armor-stand preview wearing the pieces, the effect
 * module strip for the selected piece, the module shelf and the table's
 * energy buffer.
 */
public class ExosuitTableScreen extends AbstractContainerScreen<ExosuitTableMenu> {
    /**
     * Plain RGB with no alpha byte; every use passes it through PoeGui helpers such as opaque,
     * argb or mix, or hands it to PoeGui drawing calls.
     */
    private static final int ACCENT = 0x38B6FF;
    /**
     * Unlike ACCENT this already carries a full alpha byte, so it goes straight to fill.
     */
    private static final int AMBER = 0xFFFFC14A;

    /**
     * PIECE_KEYS, WORN and TYPES are parallel arrays indexed by piece number 0 to 3, in the same
     * order as PANELS, BODY and menu.piece(p); reordering one without the others mismatches
     * labels, worn slots and icons.
     */
    private static final String[] PIECE_KEYS = {"helmet", "chestplate", "leggings", "boots"};
    private static final EquipmentSlot[] WORN = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private static final ArmorItem.Type[] TYPES = {
            ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
            ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS};
    /** Piece panel rectangles: x, y, width, height relative to the screen origin. */
    private static final int[][] PANELS = {{6, 18, 92, 90}, {300, 18, 94, 64}, {6, 112, 92, 64}, {300, 112, 94, 64}};

    /**
     * Created lazily by stand() and dropped in removed(); it is never added to a world, only
     * rendered.
     */
    private ArmorStand stand;
    /**
     * Degrees added by mouse drags; it is never reset, so a hand-set angle persists while the
     * auto-spin keeps adding on top.
     */
    private float dragYaw;
    /**
     * Auto-spin angle in degrees, advanced only while animations are on and no drag is active.
     */
    private float spin;
    /**
     * Zero means no frame has been timed yet, which makes the first delta zero.
     */
    private long lastNanos;
    private boolean dragging;

    /**
     * The size is set here so the base class can centre the screen from these values when it
     * computes leftPos and topPos.
     */
    public ExosuitTableScreen(ExosuitTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = ExosuitTableMenu.WIDTH;
        this.imageHeight = ExosuitTableMenu.HEIGHT;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Tooltips are drawn after the full screen so they sit on top of slots and items.
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x0 = leftPos, y0 = topPos;
        var font = this.font;

        // Painting order matters: each later call draws over earlier ones, so the frame comes
        // first and the gauge last.
        PoeGui.panel(g, x0, y0, imageWidth, imageHeight, ACCENT);
        Component title = Component.translatable("gui.brinotro.exosuit_table.title");
        // Title plate width is the text width plus 24 pixels of padding, centred horizontally on
        // the screen.
        int tw = PoeGui.width(font, title) + 24;
        PoeGui.chamfer(g, x0 + (imageWidth - tw) / 2, y0 + 2, tw, 14, 3, 0xF0081018);
        PoeGui.chamferOutline(g, x0 + (imageWidth - tw) / 2, y0 + 2, tw, 14, 3, PoeGui.opaque(ACCENT));
        PoeGui.textCentered(g, font, title, x0 + imageWidth / 2f, y0 + 5,
                PoeGui.opaque(PoeGui.mix(ACCENT, 0xFFFFFF, 0.35f)));

        // The tether lines sit under everything else but over the panel
        connectors(g, x0, y0);
        mannequin(g, x0, y0, mouseX, mouseY);
        for (int p = 0; p < ExosuitTableBlockEntity.PIECES; p++) {
            piecePanel(g, x0, y0, p, mouseX, mouseY);
        }
        piecesRow(g, x0, y0, mouseX, mouseY);
        effectsStrip(g, x0, y0, mouseX, mouseY);
        shelf(g, x0, y0, mouseX, mouseY);
        energyPanel(g, x0, y0);
    }

    /**
     * Left empty so the base class adds no default title or inventory label text on top of the
     * custom layout.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // titles are drawn in renderBg
    }

    // ---- the tethers: the panels wired to the body they're being built onto

    /** Where each panel's tether ends on the model. */
    private static final int[][] BODY = {{196, 34}, {205, 62}, {194, 100}, {206, 132}};

    /**
     * Left panels (x below CX) start their wire at their right edge, right panels at their left
     * edge, 18 pixels below the panel top. For panel 0 that gives a start at (98, 36) relative to
     * the origin, an elbow at x 120, then a slanted run to BODY point (196, 34). A dot in a
     * lighter mix marks the body end, and a solid accent dot marks the panel end.
     */
    private void connectors(GuiGraphics g, int x0, int y0) {
        int color = PoeGui.argb(0x90, ACCENT);
        for (int p = 0; p < ExosuitTableBlockEntity.PIECES; p++) {
            int[] r = PANELS[p];
            boolean left = r[0] < CX;
            int sx = x0 + (left ? r[0] + r[2] : r[0]);
            int sy = y0 + r[1] + 18;
            int bx = x0 + BODY[p][0], by = y0 + BODY[p][1];
            // An elbow, so the tether reads as a deliberate wire and not a ray
            int mid = left ? sx + 22 : sx - 22;
            line(g, sx, sy, mid, sy, color);
            line(g, mid, sy, bx, by, color);
            g.fill(bx - 1, by - 1, bx + 2, by + 2, PoeGui.opaque(PoeGui.mix(ACCENT, 0xFFFFFF, 0.5f)));
            g.fill(sx - 1, sy - 1, sx + 2, sy + 2, PoeGui.opaque(ACCENT));
        }
    }

    /**
     * Bresenham line stepping, one pixel fill at a time, which works in any direction. From (0,0)
     * to (3,1): dx 3, dy -1, err 2; the plotted pixels come out as (0,0), (1,0), (2,1), (3,1). The
     * loop ends only when both coordinates reach the end point.
     */
    private static void line(GuiGraphics g, int xa, int ya, int xb, int yb, int color) {
        int dx = Math.abs(xb - xa), dy = -Math.abs(yb - ya);
        int sx = xa < xb ? 1 : -1, sy = ya < yb ? 1 : -1;
        int err = dx + dy;
        while (true) {
            g.fill(xa, ya, xa + 1, ya + 1, color);
            if (xa == xb && ya == yb) return;
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; xa += sx; }
            if (e2 <= dx) { err += dx; ya += sy; }
        }
    }

    // Hologram base rings and the armor stand wearing the table's pieces.
    private void mannequin(GuiGraphics g, int x0, int y0, int mouseX, int mouseY) {
        // The rings sit 58 pixels below the preview centre, near the model's feet.
        int baseY = y0 + CY + 58;
        for (int ring = 0; ring < 3; ring++) {
            // Three ellipses shrink by 9 pixels in width and 2 in height per ring: 34x6, 25x4,
            // 16x2. Each gets 90 dots, one every 4 degrees, and fades by 0x18 alpha per ring.
            int rx = 34 - ring * 9, ry = 6 - ring * 2;
            for (int a = 0; a < 360; a += 4) {
                // Even rings turn one way at 0.4 and the odd ring the other way at 0.6 per unit of
                // PoeGui.time(), so neighbouring rings counter-rotate.
                double rad = Math.toRadians(a + PoeGui.time() * (ring % 2 == 0 ? 0.4 : -0.6));
                g.fill(x0 + CX + (int) (rx * Math.cos(rad)), baseY + (int) (ry * Math.sin(rad)),
                        x0 + CX + (int) (rx * Math.cos(rad)) + 1, baseY + (int) (ry * Math.sin(rad)) + 1,
                        PoeGui.argb(0x70 - ring * 0x18, ACCENT));
            }
        }
        // The bracket arrows hugging the model's feet
        int arrow = PoeGui.argb(0xC0, ACCENT);
        // Each bracket is four one-pixel columns whose heights grow 5, 7, 9, 11 moving toward the
        // centre. The left and right columns mirror each other 44 pixels either side of CX.
        for (int i = 0; i < 4; i++) {
            g.fill(x0 + CX - 44 + i, baseY - 2 - i, x0 + CX - 43 + i, baseY + 3 + i, arrow);
            g.fill(x0 + CX + 43 - i, baseY - 2 - i, x0 + CX + 44 - i, baseY + 3 + i, arrow);
        }

        ArmorStand stand = stand();
        boolean any = false;
        // The stand is re-dressed every frame from the menu so the preview follows slot changes at
        // once. A copy is given so the stand never holds the menu's own stack.
        for (int p = 0; p < ExosuitTableBlockEntity.PIECES; p++) {
            ItemStack piece = menu.piece(p);
            stand.setItemSlot(WORN[p], piece.copy());
            any |= !piece.isEmpty();
        }

        // With no piece seated there is nothing visible to show, since the stand itself is
        // invisible; a note is drawn instead and the timing below is skipped.
        if (!any) {
            PoeGui.textCentered(g, font,
                    Component.translatable("gui.brinotro.exosuit_table.empty"),
                    x0 + CX, y0 + CY, 0xFF5D6877);
            return;
        }
        long now = System.nanoTime();
        // The delta is capped at 0.1 seconds so a stalled frame, or the gap after the empty-table
        // branch, cannot jump the spin. At 12 degrees per second a full turn takes 30 seconds.
        float dt = lastNanos == 0 ? 0 : Math.min(0.1f, (now - lastNanos) / 1e9f);
        lastNanos = now;
        if (PoeGui.animations() && !dragging) {
            spin += dt * 12.0f;
        }
        // Auto spin plus the hand-dragged offset, turned by 180 degrees
        float yaw = spin + dragYaw;
        // The 180 degree base makes the stand face the viewer at zero yaw. The previous-tick body
        // and head fields are set equal to the current ones so render interpolation adds no
        // wobble.
        stand.yBodyRot = 180.0f + yaw;
        stand.yBodyRotO = stand.yBodyRot;
        stand.setYRot(180.0f + yaw);
        stand.yHeadRot = stand.getYRot();
        stand.yHeadRotO = stand.yHeadRot;
        // The clip box runs 100 pixels left and 98 right of CX and 66 above and below CY, so the
        // spinning model cannot paint over the side panels.
        g.enableScissor(x0 + CX - 100, y0 + CY - 66, x0 + CX + 98, y0 + CY + 66);
        // The Z half-turn stands the model upright in screen space, where y grows downward. The
        // offset shifts the model by half its bounding-box height.
        InventoryScreen.renderEntityInInventory(g, x0 + CX, y0 + CY + 4, SCALE,
                new Vector3f(0, stand.getBbHeight() / 2f, 0),
                new Quaternionf().rotateZ((float) Math.PI), null, stand);
        g.disableScissor();
    }

    private ArmorStand stand() {
        // Rebuilt when the client level changes so the stand always belongs to the current level.
        // It is invisible so only the worn armor shows.
        if (stand == null || stand.level() != minecraft.level) {
            stand = new ArmorStand(EntityType.ARMOR_STAND, minecraft.level);
            stand.setInvisible(true);
        }
        return stand;
    }

    /** Centre of the model preview and its render scale. */
    private static final int CX = 200, CY = 84, SCALE = 54;

    /**
     * A selected panel gets its accent lightened 30 percent toward white and a chamfered outline
     * one pixel outside its bounds. The piece is read once and then used for the header, the
     * subline and every module slot's shading.
     */
    private void piecePanel(GuiGraphics g, int x0, int y0, int p, int mouseX, int mouseY) {
        int[] r = PANELS[p];
        int x = x0 + r[0], y = y0 + r[1];
        boolean selected = menu.getSelected() == p;
        int accent = selected ? PoeGui.mix(ACCENT, 0xFFFFFF, 0.3f) : ACCENT;
        PoeGui.well(g, x, y, r[2], r[3], accent);
        if (selected) {
            PoeGui.chamferOutline(g, x - 1, y - 1, r[2] + 2, r[3] + 2, 4, PoeGui.argb(0xC0, ACCENT));
        }

        ItemStack piece = menu.piece(p);

        // --- the head: piece icon and name
        g.renderFakeItem(new ItemStack(ModExosuit.get(PoeMaterial.VOLTIUM, TYPES[p])), x + 2, y + 1);
        small(g, Component.translatable("gui.brinotro.exosuit_table.piece." + PIECE_KEYS[p]).getString(),
                x + 19, y + 3, 0.75f, 0xFFE6EEF6);

        // --- the subline: tier, max level and energy, or a no-piece note
        if (piece.getItem() instanceof ExosuitArmorItem armor) {
            // Text reads "T" plus the tier and the roman max module level. It is right-aligned by
            // taking its width scaled by 0.6 off the panel's right edge, less 4 pixels.
            String info = "T" + armor.getPoeMaterial().tier() + " · "
                    + ExosuitArmorItem.roman(armor.maxModuleLevel(piece));
            small(g, info, x + r[2] - 4 - font.width(info) * 0.6f, y + 3.5f, 0.6f,
                    PoeGui.opaque(PoeGui.mix(armor.getPoeMaterial().color(), 0xFFFFFF, 0.25f)));
            // Each piece keeps its own buffer, so the bar tracks this one
            int bw = r[2] - 25;
            long stored = ExosuitArmorItem.getEnergy(piece);
            long cap = armor.capacity(piece);
            g.fill(x + 19, y + 11, x + 19 + bw, y + 13, 0xFF0A1016);
            g.fill(x + 19, y + 11, x + 19 + (int) (bw * Math.min(1.0, (double) stored / Math.max(1, cap))), y + 13, PoeGui.opaque(0x3FD9FF));
        } else {
            small(g, Component.translatable("gui.brinotro.exosuit_table.no_piece_short").getString(),
                    x + 19, y + 10, 0.5f, 0xFF5D6877);
        }

        // --- this piece's module grid, straight off ExosuitTableLayout
        int start = 0;
        for (int i = 0; i < p; i++) {
            start += ExosuitTableLayout.TYPED[i].length;
        }
        for (int i = 0; i < ExosuitTableLayout.TYPED[p].length; i++) {
            ModuleType type = ExosuitTableLayout.TYPED[p][i];
            int[] pos = ExosuitTableMenu.TYPED_POS[start + i];
            moduleSlot(g, x0 + pos[0], y0 + pos[1], piece, ExosuitTableLayout.Key.of(type),
                    new ItemStack(ModModules.get(type)),
                    Component.translatable("gui.brinotro.exosuit_table.slot." + type.id()).getString(),
                    type == ModuleType.ENERGY_CAPACITY,
                    menu.getSlot(ExosuitTableMenu.SLOT_TYPED + start + i).hasItem());
        }
    }

    /**
     * Shows the ghost icon only when the slot is empty. An unseated piece shades the slot, and a
     * locked key draws the lock overlay; the empty-piece case wins because the lock check runs
     * only when a piece exists. The label is centred under the slot: at half scale, half the text
     * width is width / 4.
     */
    private void moduleSlot(GuiGraphics g, int x, int y, ItemStack piece, ExosuitTableLayout.Key key,
                            ItemStack ghost, String label, boolean energy, boolean filled) {
        PoeGui.slot(g, x, y, ACCENT);
        if (!filled) {
            PoeGui.ghost(g, ghost, x, y);
        }
        if (piece.isEmpty()) {
            // Nothing seated: shade the slot
            g.pose().pushPose();
            // Lifted in z so the overlay lands in front of the ghost icon drawn just above, rather
            // than behind it.
            g.pose().translate(0, 0, 260);
            g.fill(x, y, x + 16, y + 16, 0x9A05080C);
            g.pose().popPose();
        } else if (ExosuitTableLayout.locked(piece, key)) {
            g.pose().pushPose();
            g.pose().translate(0, 0, 260);
            PoeGui.lockedSlot(g, x, y);
            g.pose().popPose();
        }
        if (energy) {
            // Amber marker on the energy capacity slot
            g.fill(x + 13, y - 1, x + 17, y + 3, AMBER);
        }
        small(g, label, x + 8 - font.width(label) / 4.0f, y + 18, 0.5f, 0xFF8C9AAB);
    }

    // --- the piece row: the four piece slots and the swap button
    private void piecesRow(GuiGraphics g, int x0, int y0, int mouseX, int mouseY) {
        Component label = Component.translatable("gui.brinotro.exosuit_table.exosuit");
        // The plate is the label width at 0.6 scale plus 14 pixels. The text starts width * 0.3
        // left of CX, which is half its scaled width, so it is centred.
        int lw = (int) (font.width(label) * 0.6f) + 14;
        PoeGui.chamfer(g, x0 + CX - lw / 2, y0 + 148, lw, 9, 2, 0xE0081018);
        PoeGui.chamferOutline(g, x0 + CX - lw / 2, y0 + 148, lw, 9, 2, PoeGui.argb(0xC0, ACCENT));
        small(g, label.getString(), x0 + CX - font.width(label) * 0.3f, y0 + 150, 0.6f, 0xFFE6EEF6);

        for (int p = 0; p < ExosuitTableBlockEntity.PIECES; p++) {
            int x = x0 + ExosuitTableMenu.PIECE_X[p], y = y0 + ExosuitTableMenu.PIECE_Y;
            PoeGui.accentSlot(g, x, y, ACCENT);
            // Empty piece slots show a VOLTIUM ghost of the expected type as a hint.
            if (menu.piece(p).isEmpty()) {
                PoeGui.ghost(g, new ItemStack(ModExosuit.get(PoeMaterial.VOLTIUM, TYPES[p])), x, y);
            }
        }
        // This rectangle is repeated in mouseClicked and renderTooltip; all three must match or
        // the button, its click area and its tooltip drift apart.
        boolean hover = inside(mouseX, mouseY, x0 + 258, y0 + 160, 38, 18);
        PoeGui.button(g, font, x0 + 258, y0 + 160, 38, 18,
                Component.translatable("gui.brinotro.exosuit_table.swap_short"),
                ACCENT, hover, false, true);
    }

    // --- the effects strip: effect module slots for the selected piece
    private void effectsStrip(GuiGraphics g, int x0, int y0, int mouseX, int mouseY) {
        int x = x0 + 6, y = y0 + 180, w = imageWidth - 12, h = 40;
        PoeGui.well(g, x, y, w, h, ACCENT);
        // The strip always follows the selected piece, so changing the selection swaps which
        // effect slots are shaded or locked.
        int p = menu.getSelected();
        String header = Component.translatable("gui.brinotro.exosuit_table.effects",
                Component.translatable("gui.brinotro.exosuit_table.piece." + PIECE_KEYS[p])).getString();
        // At 0.7 scale, half the text width is width * 0.35, which centres the header on the
        // screen.
        small(g, header, x0 + imageWidth / 2f - font.width(header) * 0.35f, y + 3, 0.7f,
                PoeGui.opaque(PoeGui.mix(ACCENT, 0xFFFFFF, 0.3f)));

        ItemStack piece = menu.piece(p);
        // Eight effect slot positions are drawn. A null key means no effect belongs at that
        // position on the current page, so that slot gets no frame or ghost.
        for (int i = 0; i < 8; i++) {
            var slot = menu.getSlot(ExosuitTableMenu.SLOT_EFFECTS + i);
            ExosuitTableLayout.Key key = menu.key(ExosuitTableMenu.TYPED + i);
            if (key == null) continue;
            ResourceLocation effect = key.effect();
            moduleSlot(g, x0 + slot.x, y0 + slot.y, piece, key,
                    ModModules.effectModule(effect, 1), effectLabel(effect), false, slot.hasItem());
        }

        // Arrows and the page counter appear only with more than one page, and the click areas in
        // mouseClicked use the same condition and rectangles.
        int pages = menu.effectPages();
        if (pages > 1) {
            arrow(g, x0 + 60, y0 + 194, false, inside(mouseX, mouseY, x0 + 58, y0 + 192, 12, 14));
            arrow(g, x0 + 334, y0 + 194, true, inside(mouseX, mouseY, x0 + 332, y0 + 192, 12, 14));
            // The addition runs left to right, so the 0-based page number and 1 are summed as
            // integers before the text is joined: page 0 of 3 reads "1/3".
            String page = menu.getEffectPage() + 1 + "/" + pages;
            small(g, page, x0 + 346, y0 + 198, 0.5f, 0xFF8C9AAB);
        }
    }

    // --- the module shelf: one page of nine slots
    private void shelf(GuiGraphics g, int x0, int y0, int mouseX, int mouseY) {
        int x = x0 + 6, y = y0 + 224, w = 226, h = 34;
        PoeGui.well(g, x, y, w, h, ACCENT);
        small(g, Component.translatable("gui.brinotro.exosuit_table.shelf").getString(),
                x + 8, y + 3, 0.6f, PoeGui.opaque(PoeGui.mix(ACCENT, 0xFFFFFF, 0.3f)));
        for (int i = 0; i < ExosuitTableMenu.SHELF; i++) {
            PoeGui.slot(g, x0 + ExosuitTableMenu.SHELF_X + i * ExosuitTableMenu.SHELF_STEP, y0 + ExosuitTableMenu.SHELF_Y, ACCENT);
        }
        // Counted from the player's inventory each frame, so the arrows appear as soon as the
        // count passes one page.
        int items = shelfItems();
        if (items > ExosuitTableMenu.SHELF) {
            arrow(g, x0 + 200, y0 + 240, false, inside(mouseX, mouseY, x0 + 198, y0 + 238, 12, 14));
            arrow(g, x0 + 216, y0 + 240, true, inside(mouseX, mouseY, x0 + 214, y0 + 238, 12, 14));
            // Same integer-then-string joining as the effect counter, giving a 1-based page
            // number.
            String page = menu.getShelfPage() + 1 + "/"
                    + menu.shelfPages(items);
            small(g, page, x0 + 204, y0 + 252, 0.5f, 0xFF8C9AAB);
        }
    }

    /**
     * Counts the matching stacks across the player's main inventory slots, not their item totals.
     * It is called both here and in mouseClicked so the drawn arrows and the clickable arrows
     * agree.
     */
    private int shelfItems() {
        int n = 0;
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            if (ExosuitTableMenu.shelfItem(minecraft.player.getInventory().getItem(i))) n++;
        }
        return n;
    }

    // --- the energy gauge: the table's buffer and the install cost
    private void energyPanel(GuiGraphics g, int x0, int y0) {
        int x = x0 + 236, y = y0 + 224, w = 158, h = 34;
        PoeGui.well(g, x, y, w, h, ACCENT);
        small(g, Component.translatable("gui.brinotro.exosuit_table.energy").getString(),
                x + 6, y + 3, 0.6f, PoeGui.opaque(PoeGui.mix(ACCENT, 0xFFFFFF, 0.3f)));
        long energy = menu.getEnergy();
        // Capacity is floored at 1 so neither the bar nor the percentage divides by zero.
        long cap = Math.max(1, menu.getCapacity());
        PoeGui.energyBarHorizontal(g, x + 6, y + 11, 118, 7, energy, cap, ACCENT);
        // Integer division floors the percentage: 2,499 of 10,000 shows 24%.
        String pct = (int) (energy * 100 / cap) + "%";
        small(g, pct, x + 128, y + 11, 0.8f, 0xFFE6EEF6);
        small(g, Component.translatable("gui.brinotro.exosuit_table.cost",
                PoeGui.number(menu.totalCost())).getString(),
                x + 6, y + 21, 0.5f, 0xFF8C9AAB);
        small(g, Component.translatable("gui.brinotro.exosuit_table.hint").getString(),
                x + 6, y + 27, 0.5f, 0xFF5D6877);
    }

    /**
     * Five one-pixel columns 10, 8, 6, 4 and 2 pixels tall form a triangle. For right arrows the
     * tall column is leftmost so the tip points right, and left arrows mirror it.
     */
    private void arrow(GuiGraphics g, int x, int y, boolean right, boolean hover) {
        int color = hover ? PoeGui.opaque(PoeGui.mix(ACCENT, 0xFFFFFF, 0.5f)) : PoeGui.argb(0xC0, ACCENT);
        for (int i = 0; i < 5; i++) {
            int col = right ? x + i : x + 4 - i;
            g.fill(col, y + i, col + 1, y + 10 - i, color);
        }
    }

    /**
     * Translating before scaling keeps x and y in unscaled screen pixels while the glyphs shrink.
     * Callers therefore multiply font widths by the same scale when they align text.
     */
    private void small(GuiGraphics g, String text, float x, float y, float scale, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    /**
     * A local label is used only for vanilla-namespace effects that have a language entry.
     * Everything else falls back to the effect module's own name.
     */
    private String effectLabel(ResourceLocation effect) {
        String key = "gui.brinotro.exosuit_table.effect." + effect.getPath();
        if (effect.getNamespace().equals("minecraft") && I18n.exists(key)) {
            return Component.translatable(key).getString();
        }
        return EffectModuleItem.effectName(effect).getString();
    }

    // ---- interaction ----

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open on both axes: x 10 with width 5 covers 10 through 14, so touching rectangles
        // never both claim one pixel.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x0 = leftPos, y0 = topPos;
        // Only the left button is handled here. The checks run in a fixed order, and the first hit
        // consumes the click.
        if (button == 0) {
            // Swap button and the page arrows
            if (inside(mouseX, mouseY, x0 + 258, y0 + 160, 38, 18)) {
                click(ExosuitTableMenu.BUTTON_SWAP); return true;
            }
            // The page arrows respond only when drawn, under the same conditions render uses.
            if (menu.effectPages() > 1) {
                if (inside(mouseX, mouseY, x0 + 58, y0 + 192, 12, 14)) { click(ExosuitTableMenu.BUTTON_EFFECT_PREV); return true; }
                if (inside(mouseX, mouseY, x0 + 332, y0 + 192, 12, 14)) { click(ExosuitTableMenu.BUTTON_EFFECT_NEXT); return true; }
            }
            if (shelfItems() > ExosuitTableMenu.SHELF) {
                if (inside(mouseX, mouseY, x0 + 198, y0 + 238, 12, 14)) { click(ExosuitTableMenu.BUTTON_SHELF_PREV); return true; }
                if (inside(mouseX, mouseY, x0 + 214, y0 + 238, 12, 14)) { click(ExosuitTableMenu.BUTTON_SHELF_NEXT); return true; }
            }
            // Clicking a piece panel selects that piece
            if (hoveredSlot == null) {
                // Panels are tested only when the cursor is not over a slot, so module slots
                // inside a panel still take the click. The piece index itself is sent as the
                // button id.
                for (int p = 0; p < ExosuitTableBlockEntity.PIECES; p++) {
                    int[] r = PANELS[p];
                    if (inside(mouseX, mouseY, x0 + r[0], y0 + r[1], r[2], r[3])) {
                        click(p);
                        return true;
                    }
                }
                // Dragging over the preview rotates the model
                if (inside(mouseX, mouseY, x0 + CX - 100, y0 + CY - 66, 198, 128)
                        && menu.getCarried().isEmpty()) {
                    dragging = true;
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            // Each pixel of horizontal drag turns the model 2.5 degrees, so a 36-pixel drag is a
            // quarter turn.
            dragYaw += (float) dragX * 2.5f;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (dragging) {
            // The release is consumed so the base class does not also treat it as the end of a
            // slot drag.
            dragging = false;
            // The held drag is the preview rotation; the autospin resumes
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void click(int id) {
        // The id goes to the server first; the local call then applies it so the selection and
        // page state the render reads change on this frame.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        // Mirror the button on the client-side menu as well
        menu.clickMenuButton(minecraft.player, id);
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int x0 = leftPos, y0 = topPos;
        // Empty module slots get a custom tooltip. The accepted item is the typed module for typed
        // keys, or a level-1 effect module for effect keys.
        if (hoveredSlot instanceof ExosuitTableMenu.ModuleSlot slot && !slot.hasItem()) {
            ExosuitTableLayout.Key key = slot.key();
            if (key != null) {
                List<Component> lines = new ArrayList<>();
                ItemStack accepted = key.type() != null
                        ? new ItemStack(ModModules.get(key.type()))
                        : ModModules.effectModule(key.effect(), 1);
                lines.add(Component.translatable("gui.brinotro.exosuit_table.accepts",
                        accepted.getHoverName()).withStyle(ChatFormatting.AQUA));
                ItemStack piece = menu.piece(slot.piece());
                // Only one status line is added. A missing piece comes first, then a minimum tier,
                // which is given only for typed keys. A locked effect key falls through to the
                // max-level line.
                if (piece.isEmpty()) {
                    lines.add(Component.translatable("gui.brinotro.exosuit_table.no_piece")
                            .withStyle(ChatFormatting.RED));
                } else if (ExosuitTableLayout.locked(piece, key) && key.type() != null) {
                    lines.add(Component.translatable("tooltip.brinotro.module.min_tier",
                            key.type().minPieceTier()).withStyle(ChatFormatting.RED));
                } else if (piece.getItem() instanceof ExosuitArmorItem armor) {
                    lines.add(Component.translatable("gui.brinotro.exosuit_table.max_level",
                            ExosuitArmorItem.roman(armor.maxModuleLevel(piece)))
                            .withStyle(ChatFormatting.GRAY));
                }
                // Explain why the held item can't go into this slot
                var carried = menu.getCarried();
                // The reason is asked for only while something is held.
                Component why = carried.isEmpty() ? null
                        : menu.whyNot(slot, carried);
                if (why != null) {
                    lines.add(why.copy().withStyle(ChatFormatting.RED));
                }
                g.renderTooltip(font, lines, Optional.empty(), mouseX, mouseY);
                return;
            }
        }
        // With nothing held: the swap button, the piece panel headers and the
        // energy gauge describe themselves
        if (menu.getCarried().isEmpty()) {
            if (inside(mouseX, mouseY, x0 + 258, y0 + 160, 38, 18)) {
                g.renderTooltip(font, Component.translatable("gui.brinotro.exosuit_table.swap"), mouseX, mouseY);
                return;
            }
            for (int p = 0; p < ExosuitTableBlockEntity.PIECES; p++) {
                int[] r = PANELS[p];
                ItemStack piece = menu.piece(p);
                // Only the top 14 pixels of a panel count as the header, and only when a real
                // exosuit piece is seated.
                if (hoveredSlot == null && inside(mouseX, mouseY, x0 + r[0], y0 + r[1], r[2], 14)
                        && piece.getItem() instanceof ExosuitArmorItem armor) {
                    List<FormattedCharSequence> lines = new ArrayList<>();
                    lines.add(piece.getHoverName().getVisualOrderText());
                    lines.add(Component.translatable("gui.brinotro.energy",
                            PoeGui.number(ExosuitArmorItem.getEnergy(piece)),
                            PoeGui.number(armor.capacity(piece))).withStyle(ChatFormatting.GRAY).getVisualOrderText());
                    lines.add(Component.translatable("gui.brinotro.exosuit_table.max_level",
                            ExosuitArmorItem.roman(armor.maxModuleLevel(piece))).withStyle(ChatFormatting.GRAY).getVisualOrderText());
                    // The cost is summed over the modules already installed on this piece.
                    int cost = 0;
                    for (var installed : ModularItem.modules(piece)) {
                        cost += ExosuitTableLayout.feCost(installed);
                    }
                    lines.add(Component.translatable("gui.brinotro.exosuit_table.cost",
                            PoeGui.number(cost)).withStyle(ChatFormatting.DARK_AQUA).getVisualOrderText());
                    lines.add(Component.translatable("gui.brinotro.exosuit_table.select_hint")
                            .withStyle(ChatFormatting.DARK_GRAY).getVisualOrderText());
                    g.renderTooltip(font, lines, mouseX, mouseY);
                    return;
                }
            }
            // The energy gauge reads out the live buffer
            if (inside(mouseX, mouseY, x0 + 242, y0 + 235, 118, 9)) {
                g.renderTooltip(font, Component.translatable("gui.brinotro.energy",
                        PoeGui.number(menu.getEnergy()),
                        PoeGui.number(menu.getCapacity())), mouseX, mouseY);
                return;
            }
        }
        // Everything else, such as item tooltips over filled slots, falls to the base class.
        super.renderTooltip(g, mouseX, mouseY);
    }

    @Override
    public void removed() {
        super.removed();
        // Dropping the stand lets a reopened screen build a fresh one in the current level.
        stand = null;
    }
}
