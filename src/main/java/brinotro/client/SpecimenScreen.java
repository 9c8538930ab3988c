/*
 * Container screen for the specimen holder: it draws the sphere slot, the liquid and sound toggles
 * and a colour picker, and turns main-tab left clicks into menu button ids. A single button layout
 * (`BX`, `BW`, `BH`, `ARROW`, `button`) feeds both drawing and hit-testing, so rows and arrows
 * must stay in sync between `renderMainBg` and `mouseClicked`. Toggle and colour state are read
 * back from the menu each frame.
 */
package brinotro.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;

import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.display.SpecimenMenu;
import brinotro.registry.ModItems;

/// Tela do Specimen Holder: slot da esfera, toggles de líquido e som e troca de cor.
public class SpecimenScreen extends PoeScreen<SpecimenMenu> {
    private static final int ACCENT = 0x4FD8FF;

    public SpecimenScreen(SpecimenMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 172);
        // The inventory label and separator sit below the three button rows (y 22, 40, 58 plus
        // height 14).
        this.inventoryLabelY = 80;
        this.separatorY = 77;
    }

    @Override
    protected int accent() {
        return ACCENT;
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        // Slot da esfera, fantasma do item esperado enquanto vazio.
        PoeGui.accentSlot(g, x + SpecimenMenu.SLOT_X, y + SpecimenMenu.SLOT_Y, ACCENT);
        if (!menu.getSlot(0).hasItem()) {
            // While the slot is empty, a faded first containment sphere shows what belongs there.
            PoeGui.ghost(g, new ItemStack(ModItems.CONTAINMENT_SPHERES.get(0).get()), x + SpecimenMenu.SLOT_X, y + SpecimenMenu.SLOT_Y);
        }

        // Toggles de líquido (linha 0) e som (linha 2).
        for (int i = 0; i < 3; i += 2) {
            Rect r = button(i);
            boolean hover = r.inside(mouseX - x, mouseY - y);
            Component text = Component.translatable(i == 0
                    ? (menu.liquid() ? "gui.brinotro.specimen.liquid_on"
                            : "gui.brinotro.specimen.liquid_off")
                    : (menu.sound() ? "gui.brinotro.specimen.sound_on"
                            : "gui.brinotro.specimen.sound_off"));
            PoeGui.button(g, font, x + r.x, y + r.y, r.w, r.h, text, ACCENT, hover,
                    i == 0 ? menu.liquid() : menu.sound(), true);
        }

        // Troca de cor: seta, amostra da cor atual e seta.
        Rect color = button(1);
        Rect prev = new Rect(BX, color.y, ARROW, BH);
        // 156 equals BX + BW − ARROW, the right end of the row, which is the same range
        // `mouseClicked` tests for id 1.
        Rect next = new Rect(156, color.y, ARROW, BH);
        PoeGui.button(g, font, x + prev.x, y + prev.y, prev.w, prev.h, Component.literal("<"),
                ACCENT, prev.inside(mouseX - x, mouseY - y), false, true);
        PoeGui.button(g, font, x + next.x, y + next.y, next.w, next.h, Component.literal(">"),
                ACCENT, next.inside(mouseX - x, mouseY - y), false, true);
        int rgb = DyeColor.byId(menu.color()).getTextureDiffuseColor() & 0xFFFFFF;
        // The swatch fills the space between the arrows with a 3-pixel gap (x 107–153 relative to
        // the screen), framed by a 1-pixel accent border.
        int sx0 = x + BX + ARROW + 3, sx1 = x + BX + BW - ARROW - 3;
        g.fill(sx0 - 1, y + color.y, sx1 + 1, y + color.y + BH, PoeGui.opaque(ACCENT));
        g.fill(sx0, y + color.y + 1, sx1, y + color.y + BH - 1, PoeGui.opaque(rgb));
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        PoeGui.text(g, font, Component.translatable("gui.brinotro.specimen.slot"),
                8, 22, 0xFF8C9AAB);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // The hint shows only for an empty slot and a cursor within its 16×16 area.
        if (!menu.getSlot(0).hasItem()
                && mouseX >= leftPos + SpecimenMenu.SLOT_X && mouseX < leftPos + SpecimenMenu.SLOT_X + 16
                && mouseY >= topPos + SpecimenMenu.SLOT_Y && mouseY < topPos + SpecimenMenu.SLOT_Y + 16) {
            g.renderComponentTooltip(font,
                    List.of(Component.translatable("gui.brinotro.specimen.slot_hint")), mouseX, mouseY);
        }
    }

    private record Rect(int x, int y, int w, int h) {
        boolean inside(double mx, double my) {
            // Bounds are half-open, so adjacent rectangles never both claim an edge pixel.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    // Layout dos botões, compartilhado entre desenho e clique.
    private static final int BX = 92, BW = 76, BH = 14, ARROW = 12;

    private static Rect button(int i) {
        // Rows are 18 pixels apart: y 22, 40 and 58.
        return new Rect(BX, 22 + i * 18, BW, BH);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks on the main tab are handled here; everything else goes to the
        // superclass.
        if (isMainTab() && button == 0) {
            double mx = mouseX - leftPos, my = mouseY - topPos;
            Rect color = button(1);
            // Faixa do meio: seta esquerda envia 2, direita envia 1; o centro é só a amostra.
            int id = button(0).inside(mx, my) ? 0
                    : button(2).inside(mx, my) ? 3
                    : (my >= color.y && my < color.y + BH
                            && mx >= BX && mx < BX + ARROW) ? 2
                    : (my >= color.y && my < color.y + BH
                            && mx >= BX + BW - ARROW && mx < BX + BW) ? 1 : -1;
            // A hit sends the id, plays a click and consumes the event; swatch clicks (-1) fall
            // through.
            if (id >= 0) {
                sendButton(id);
                playClick();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
