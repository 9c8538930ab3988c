/*
 * Draws the replication chamber's container screen on top of the shared PoeScreen layout.
 * renderMainBg paints slot frames, ghost hints, lock overlays and the progress, energy and XP
 * bars. renderMainLabels writes the mob, the per-cycle cost, the status and the pending count into
 * the info well. renderMainTooltips picks at most one hover tooltip. Each pass re-reads live
 * values from the menu and its chamber, and the chamber tier drives the accent colour, the badge
 * and which card slots look locked. The info supplier passed in the constructor gives the machine
 * tabs the same mob, cost and status lines.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.machine.TierColors;
import brinotro.registry.ModItems;
import brinotro.replication.ReplicationChamberBlockEntity;
import brinotro.replication.ReplicationChamberMenu;
import brinotro.replication.ReplicationStatus;

/**
 * GUI for the Replication Chamber: containment sphere and core slots, card slots
 * unlocked by tier, the output grid, an info well with a progress bar, and
 * right-hand energy + XP bars.
 */
public class ReplicationChamberScreen extends PoeScreen<ReplicationChamberMenu> {

    /**
     * Info well rectangle, relative to the GUI origin. renderMainBg adds leftPos/topPos to it,
     * while renderMainLabels and isHovering use it unoffset. Text is inset by 5 and 4 pixels so it
     * sits inside the well's border.
     */
    private static final int INFO_X = 40, INFO_Y = 26, INFO_W = 134, INFO_H = 30;
    /**
     * The bar starts 4 pixels below the well, which ends at y 56. Its hover zone is widened 2
     * pixels above and below so the thin bar is easy to point at.
     */
    private static final int PROGRESS_X = 40, PROGRESS_Y = 60, PROGRESS_W = 134, PROGRESS_H = 5;
    /**
     * Energy and XP bars share one 12-pixel column at x 182: energy spans y 26 to 80, XP spans y
     * 90 to 144.
     */
    private static final int BAR_X = 182, ENERGY_Y = 26, ENERGY_H = 54, XP_Y = 90, XP_H = 54, BAR_W = 12;

    public ReplicationChamberScreen(ReplicationChamberMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The tier is passed as a supplier and the info lines as a method reference, so the tabs
        // read current values whenever they use them rather than values captured at construction.
        addMachineTabs(menu.getChamber(), menu.getUiData(),
                () -> menu.getChamber().getTier(), separatorY, this::info);
    }

    @Override
    protected int accent() {
        int tier = menu.getChamber().getTier();
        // A tier of 0 or below uses a fixed fallback colour instead of a tier colour.
        return tier > 0 ? TierColors.rgb(tier) : 0x2DFFC4;
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        int accent = accent();

        PoeGui.accentSlot(g, x + ReplicationChamberMenu.SPHERE_X, y + ReplicationChamberMenu.SPHERE_Y, accent);                  // containment sphere
        PoeGui.accentSlot(g, x + ReplicationChamberMenu.CORE_X, y + ReplicationChamberMenu.CORE_Y, accent);                  // matrix core
        // The sphere check reads the chamber directly, while the core check reads the menu slot.
        if (menu.getChamber().getSphere().isEmpty())
            PoeGui.ghost(g, new ItemStack(ModItems.CONTAINMENT_SPHERES.get(0).get()), x + ReplicationChamberMenu.SPHERE_X, y + ReplicationChamberMenu.SPHERE_Y);
        if (!menu.slots.get(ReplicationChamberBlockEntity.SLOT_CORE).hasItem())
            PoeGui.ghost(g, new ItemStack(ModItems.TIER_CORE_1.get()), x + ReplicationChamberMenu.CORE_X, y + ReplicationChamberMenu.CORE_Y);
        // Cards sit 18 pixels apart. Card i counts as locked when i >= tier, so tier 2 leaves
        // cards 0 and 1 open and marks card 2 onward. The overlay is skipped on occupied slots, so
        // a card left in a locked slot stays visible.
        int tier = menu.getChamber().getTier();
        for (int i = 0; i < ReplicationChamberBlockEntity.CARDS; i++) {
            int sx = x + ReplicationChamberMenu.CARD_X + i * 18, sy = y + ReplicationChamberMenu.CARD_Y;
            PoeGui.slot(g, sx, sy, accent);
            if (i >= tier && !menu.slots.get(ReplicationChamberBlockEntity.FIRST_CARD + i).hasItem())
                PoeGui.lockedSlot(g, sx, sy);
        }
        // Output frames follow each slot's own x and y from the menu rather than a fixed grid.
        for (int s = 0; s < ReplicationChamberBlockEntity.OUTPUTS; s++) {
            Slot slot = menu.slots.get(ReplicationChamberBlockEntity.FIRST_OUTPUT + s);
            PoeGui.slot(g, x + slot.x, y + slot.y, accent);
        }

        PoeGui.well(g, x + INFO_X, y + INFO_Y, INFO_W, INFO_H, accent);
        // The flow bar animates only while the status is WORKING.
        PoeGui.flowBar(g, x + PROGRESS_X, y + PROGRESS_Y, PROGRESS_W, PROGRESS_H,
                menu.getProgress(), menu.getMaxProgress(), accent, menu.getStatus() == ReplicationStatus.WORKING);
        PoeGui.energyBarVertical(g, x + BAR_X, y + ENERGY_Y, BAR_W, ENERGY_H,
                menu.getEnergy(), Math.max(1, menu.getCapacity()), accent);
        PoeGui.segmentBarVertical(g, x + BAR_X, y + XP_Y, BAR_W, XP_H,
                menu.getXpMb(), ReplicationChamberBlockEntity.XP_TANK, 0x8CFF3A, accent);
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        drawTierBadge(g, menu.getChamber().getTier());

        EntityType<?> type = menu.getChamber().mobType();
        // The entity description is copied before restyling, so the accent colour goes on a new
        // component and not on the shared description.
        Component mob = type == null
                ? Component.translatable("gui.brinotro.replication.no_mob").withStyle(ChatFormatting.DARK_GRAY)
                : type.getDescription().copy().withStyle(s -> s.withColor(accent()));
        // Rows sit one font line plus 2 pixels apart, at offsets 0, line and 2 * line below the
        // well's top inset.
        int line = PoeGui.lineHeight() + 2;
        PoeGui.text(g, font, mob, INFO_X + 5f, INFO_Y + 4f, 0xFFE6EEF6);
        if (type != null) {
            // Cost per cycle is the cost per tick times the ticks per cycle. The cost is widened
            // to long before multiplying, so large products stay exact: 500 × 400 gives 200,000.
            long perCycle = (long) menu.getCostPerTick() * menu.getMaxProgress();
            PoeGui.text(g, font, Component.translatable("gui.brinotro.replication.cost",
                    PoeGui.number(perCycle)), INFO_X + 5f, INFO_Y + 4f + line, 0xFF8C9AAB);
        }
        ReplicationStatus status = menu.getStatus();
        PoeGui.text(g, font, status.text(menu.getRequiredTier()), INFO_X + 5f, INFO_Y + 4f + line * 2,
                TierColors.opaque(status.color()));

        PoeGui.text(g, font, Component.translatable("gui.brinotro.replication.cards"),
                52f, 65f, 0xFF8C9AAB);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.output"),
                12f, 99f, 0xFF8C9AAB);
        // The pending count is right-aligned against x 174 and shown only when positive.
        if (menu.getPending() > 0) {
            PoeGui.textRight(g, font, Component.translatable("gui.brinotro.replication.pending",
                    menu.getPending()), 174f, 99f, 0xFFFFC83A);
        }
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        List<Component> tip = new ArrayList<>();
        // The branches are tested in order, and the first region that matches wins.
        if (isHovering(BAR_X, ENERGY_Y, BAR_W, ENERGY_H, mouseX, mouseY)) {
            tip.addAll(energyTooltip(menu.getEnergy(), menu.getCapacity(),
                    menu.getStatus() == ReplicationStatus.WORKING ? -menu.getCostPerTick() : 0L));
        } else if (isHovering(BAR_X, XP_Y, BAR_W, XP_H, mouseX, mouseY)) {
            tip.add(Component.translatable("gui.brinotro.replication.xp",
                    PoeGui.number(menu.getXpMb()), PoeGui.number(ReplicationChamberBlockEntity.XP_TANK),
                    menu.getXpMb() / 20));
            tip.add(Component.translatable("gui.brinotro.replication.xp_hint").withStyle(ChatFormatting.GRAY));
        } else if (isHovering(PROGRESS_X, PROGRESS_Y - 2, PROGRESS_W, PROGRESS_H + 4, mouseX, mouseY)) {
            tip.add(Component.translatable("gui.brinotro.replication.progress",
                    menu.getProgress(), menu.getMaxProgress()));
            // Remaining ticks divided by 20.0 give seconds: a max of 400 with 100 done gives 15.0.
            tip.add(Component.translatable("gui.brinotro.progress.left",
                    PoeGui.duration((menu.getMaxProgress() - menu.getProgress()) / 20.0)).withStyle(ChatFormatting.GRAY));
        } else if (isHovering(ReplicationChamberMenu.SPHERE_X, ReplicationChamberMenu.SPHERE_Y, 16, 16, mouseX, mouseY)
                && menu.getChamber().getSphere().isEmpty()) {
            // Reached only when the sphere slot is empty; a filled sphere falls through to the
            // next test.
            tip.add(Component.translatable("gui.brinotro.replication.slot.sphere"));
        } else if (isHovering(ReplicationChamberMenu.CORE_X, ReplicationChamberMenu.CORE_Y, 16, 16, mouseX, mouseY)
                && !menu.slots.get(ReplicationChamberBlockEntity.SLOT_CORE).hasItem()) {
            tip.add(Component.translatable("gui.brinotro.replication.slot.core"));
        } else {
            // Card hit boxes are 16 pixels wide on an 18-pixel pitch, so at most one card matches.
            for (int i = 0; i < ReplicationChamberBlockEntity.CARDS; i++) {
                if (isHovering(ReplicationChamberMenu.CARD_X + i * 18, ReplicationChamberMenu.CARD_Y, 16, 16, mouseX, mouseY) && !menu.slots.get(ReplicationChamberBlockEntity.FIRST_CARD + i).hasItem()) {
                    // The label receives a 1-based card number, and the key depends on whether the
                    // slot is unlocked at the current tier.
                    tip.add(Component.translatable(i < menu.getChamber().getTier()
                            ? "gui.brinotro.replication.slot.card"
                            : "gui.brinotro.replication.slot.locked", i + 1));
                }
            }
        }
        // Nothing is drawn when no region matched.
        if (!tip.isEmpty()) g.renderComponentTooltip(font, tip, mouseX, mouseY);
    }

    /**
     * Builds the tab's info lines from the same mob, cost and status shown in the well, without
     * the well's colour styling, and hands them to machineInfo under this machine's key.
     */
    private List<InfoPanel.Line> info() {
        EntityType<?> type = menu.getChamber().mobType();
        List<InfoPanel.Line> now = new ArrayList<>();
        now.add(InfoPanel.Line.of(type == null ? Component.translatable("gui.brinotro.replication.no_mob")
                : type.getDescription()));
        now.add(InfoPanel.Line.of(Component.translatable("gui.brinotro.replication.cost",
                PoeGui.number((long) menu.getCostPerTick() * menu.getMaxProgress()))));
        now.add(InfoPanel.Line.of(menu.getStatus().text(menu.getRequiredTier())));
        return InfoPanel.machineInfo("replication_chamber", now, menu.getUiData());
    }
}
