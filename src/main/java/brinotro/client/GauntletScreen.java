/*
 * Draws the gauntlet's container screen and takes every value it shows from the GauntletMenu on
 * each frame: tier, energy, mining flag, slot contents and the combined card effects. The mining
 * toggle only sends a button id to the server, and its label and colour change once the menu
 * reports the new mining state. The background draws the energy bar, one frame per card slot
 * (locked, placeholder or filled by tier and contents) and a well behind the stats. Labels turn
 * effect tick values into per-second figures, and tooltips cover the energy bar and empty card
 * slots.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.gauntlet.GauntletCards;
import brinotro.gauntlet.GauntletMenu;
import brinotro.gauntlet.PlasmaGauntletItem;
import brinotro.item.CardType;
import brinotro.machine.TierColors;
import brinotro.registry.ModItems;

/** The gauntlet GUI: mining toggle, 5 card slots, energy bar, card effects readout, player inventory. */
public class GauntletScreen extends PoeScreen<GauntletMenu> {

    /**
     * Offsets are relative to the panel. Drawing adds leftPos/topPos to them, while isHovering
     * takes them unchanged, so one set of constants keeps the bar and its hover area aligned.
     */
    private static final int BAR_X = 8, BAR_Y = 24, BAR_W = 160, BAR_H = 8;
    private static final int BUTTON_Y = 58;
    private static final int STATS_Y = 78;

    public GauntletScreen(GauntletMenu menu, Inventory inv, Component title) {
        // The panel is 176 wide and 200 tall, and the inventory label and separator are pushed
        // down to sit below the three stats lines.
        super(menu, inv, title, 176, 200);
        this.inventoryLabelY = 108;
        this.separatorY = 105;
    }

    /**
     * Tier is clamped to at least 1, so a tier-0 gauntlet still gets the tier-1 colour.
     */
    @Override protected int accent() { return TierColors.rgb(Math.max(1, menu.getTier())); }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(new AbstractButton(
                leftPos + 8, topPos + BUTTON_Y, 160, 14, Component.empty()) {
            // The click goes to the server as a container button id, and nothing is toggled
            // locally.
            @Override public void onPress() {
                if (minecraft != null && minecraft.gameMode != null)
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, GauntletMenu.BUTTON_MINING);
            }
            @Override protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                Component label = Component.translatable(menu.isMining()
                        ? "gui.brinotro.gauntlet.mining.on" : "gui.brinotro.gauntlet.mining.off");
                // Label and colour are re-read from the menu on every render: green 0x39FF6A when
                // mining, red 0xFF5A5A when not.
                PoeGui.button(g, font, getX(), getY(), width, height, label,
                        menu.isMining() ? 0x39FF6A : 0xFF5A5A, isHoveredOrFocused(), menu.isMining(), true);
            }
            @Override protected void updateWidgetNarration(NarrationElementOutput out) {
                defaultButtonNarrationText(out);
            }
        });
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        // Capacity is clamped to at least 1, so the bar never gets a zero maximum.
        PoeGui.energyBarHorizontal(g, x + BAR_X, y + BAR_Y, BAR_W, BAR_H, menu.getEnergy(), Math.max(1, capacity()), accent());
        for (int i = 0; i < GauntletCards.SLOTS; i++) {
            // Card slots sit in one row 18 px apart, starting at the menu's CARD_X/CARD_Y.
            int sx = x + GauntletMenu.CARD_X + i * 18, sy = y + GauntletMenu.CARD_Y;
            PoeGui.slot(g, sx, sy, accent());
            // A slot index at or above the tier is locked; at tier 2, slots 0 and 1 are usable and
            // slot 2 onward is locked.
            if (i >= menu.getTier()) {
                PoeGui.lockedSlot(g, sx, sy); // slot not unlocked at the gauntlet's tier
            } else if (!menu.slots.get(i).hasItem()) {
                // An empty unlocked slot shows the first SPEED card as a faint placeholder icon.
                PoeGui.ghost(g, new ItemStack(ModItems.CARDS.get(CardType.SPEED).get(0).get()), sx, sy);
            }
        }
        // The well starts 4 px above STATS_Y and is 36 px tall, covering the three text lines at
        // STATS_Y, +11 and +22.
        PoeGui.well(g, x + 6, y + STATS_Y - 4, imageWidth - 12, 36, accent());
    }

    private int capacity() {
        // If the gauntlet stack is not a PlasmaGauntletItem, capacity falls back to 1.
        return menu.getGauntlet().getItem() instanceof PlasmaGauntletItem pg ? pg.getStats().capacity() : 1;
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        PoeGui.text(g, font, Component.translatable("gui.brinotro.gauntlet.cards"), 8, 38, 0xFF8C9AAB);
        GauntletCards e = menu.effects();
        // The tick count is turned into a per-second rate at 20 ticks per second; 4 ticks gives
        // 20/4 = 5.0.
        double mined = 20.0 / e.ticks(5, 1);                       // blocks / second
        // Ticks become seconds; 30 ticks gives 1.5.
        double reach = e.ticks(30, 4) / 20.0;                       // seconds
        PoeGui.text(g, font, Component.translatable("gui.brinotro.gauntlet.rate",
                String.format("%.1f", mined), String.format("%.1f", reach)), 8, STATS_Y, 0xFF7FF4FF);
        // The cost multiplier is shown as a rounded percentage; 0.754 becomes 75.
        PoeGui.text(g, font, Component.translatable("gui.brinotro.gauntlet.cost",
                java.lang.Math.round(e.costMultiplier() * 100)), 8, STATS_Y + 11, 0xFFFFC83A);
        // drop policy: silk / fortune / smelter stack
        var drops = e.silkTouch() ? Component.translatable("card_type.brinotro.silk_touch")
                : e.fortune() > 0
                ? Component.translatable("gui.brinotro.gauntlet.fortune", e.fortune())
                : Component.translatable("gui.brinotro.gauntlet.drops.normal");
        // Silk touch wins over fortune, and fortune is shown only above zero. The smelter name is
        // then appended with " + " after whichever drop mode was chosen.
        if (e.smelter()) drops = drops.copy().append(" + ")
                .append(Component.translatable("card_type.brinotro.smelter"));
        PoeGui.text(g, font, Component.translatable("gui.brinotro.gauntlet.drops", drops),
                8, STATS_Y + 22, 0xFFB0FFB0);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // Hovering the bar shows the energy tooltip built from the current energy and unclamped
        // capacity.
        if (isHovering(BAR_X, BAR_Y, BAR_W, BAR_H, mouseX, mouseY))
            g.renderComponentTooltip(font, energyTooltip(menu.getEnergy(), capacity(), 0), mouseX, mouseY);
        for (int i = 0; i < GauntletCards.SLOTS; i++) {
            // Filled slots are skipped so the card's own item tooltip shows there.
            if (menu.slots.get(i).hasItem()) continue;
            if (isHovering(GauntletMenu.CARD_X + i * 18, GauntletMenu.CARD_Y, 16, 16, mouseX, mouseY)) {
                List<Component> tip = new ArrayList<>();
                if (i >= menu.getTier()) {
                    // The slot number is shown 1-based (i + 1), so index 2 reads as slot 3.
                    tip.add(Component.translatable("gui.brinotro.gauntlet.slot.locked", i + 1)
                            .withStyle(ChatFormatting.RED));
                } else {
                    tip.add(Component.translatable("gui.brinotro.gauntlet.slot.card"));
                    tip.add(Component.translatable("gui.brinotro.gauntlet.slot.types")
                            .withStyle(ChatFormatting.GRAY));
                }
                g.renderComponentTooltip(font, tip, mouseX, mouseY);
            }
        }
    }
}
