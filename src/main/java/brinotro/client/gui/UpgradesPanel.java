/*
 * Draws the upgrade tab: a well with one card slot per upgrade slot, a label for each accepted
 * card type showing how many cards are installed and at what level, then a wrapped list of active
 * bonuses. Slot rows and labels share a 22-pixel pitch starting 12 pixels into the well, and the
 * bonus list starts below the last slot row. showsSlot limits the visible inventory slots to
 * upgrade slots, and the tab has no tooltips.
 */
package brinotro.client.gui;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;

import brinotro.config.PoeConfig;
import brinotro.item.CardType;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.machine.upgrade.Upgradeable;
import brinotro.registry.ModItems;

public class UpgradesPanel implements PoeScreen.TabPanel {

    private static final int TOP = 22;
    private static final int TEXT_X = 46;

    private final PoeScreen<?> screen;
    private final Upgradeable machine;
    /**
     * The width and bottom set the well size; bottom is measured from the screen top.
     */
    private final int width;
    private final int bottom;

    public UpgradesPanel(PoeScreen<?> screen, Upgradeable machine, int width, int bottom) {
        this.screen = screen;
        this.machine = machine;
        this.width = width;
        this.bottom = bottom;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int accent = screen.accentRgb();
        int x = screen.left();
        int y = screen.top();

        PoeGui.well(g, x + 10, y + TOP, width - 20, bottom - TOP - 4, accent);

        MachineUpgrades upgrades = machine.getUpgrades();
        // An empty slot shows a ghost card of the accepted type with the same index.
        List<CardType> types = new ArrayList<>(upgrades.accepted());
        // Slot i is at TOP + 12 + i * 22 from the screen top, so slot 2 is 56 pixels down.
        for (int i = 0; i < upgrades.slots(); i++) {
            int sx = x + 20;
            int sy = y + TOP + 12 + i * 22;
            PoeGui.accentSlot(g, sx, sy, accent);
            // The ghost is the first card item registered for the type at the same index; slots
            // beyond the accepted list get no ghost.
            if (upgrades.getItems().getStackInSlot(i).isEmpty() && i < types.size()) {
                PoeGui.ghost(g, new ItemStack((ItemLike) ModItems.CARDS.get(types.get(i)).get(0).get()), sx, sy);
            }
        }

        Font font = Minecraft.getInstance().font;
        int line = PoeGui.lineHeight() + 2;
        int tx = x + TEXT_X;
        int ty = y + TOP + 12 + 1;
        // A label is drawn only for an index that has both an accepted type and a slot.
        for (int i = 0; i < Math.min(types.size(), upgrades.slots()); i++) {
            CardType type = types.get(i);
            int count = upgrades.count(type);
            Component name = type.getDisplayName();
            // A count of 0 shows the empty text; otherwise it reads, for example, "3x II" for
            // three cards at level 2.
            Component value = count == 0
                    ? Component.translatable("gui.brinotro.upgrades.empty").withStyle(ChatFormatting.DARK_GRAY)
                    : Component.literal(count + "x " + roman(upgrades.level(type))).withStyle(ChatFormatting.AQUA);
            PoeGui.text(g, font, Component.empty().append(name).append(": ").append(value), tx, ty + i * 22 + 3, PoeGui.TEXT);
        }

        // --- Active bonuses --------------------------------------------------
        int ey = y + TOP + 12 + upgrades.slots() * 22 + 6;
        List<Component> lines = new ArrayList<>();
        // Speed is formatted to two decimals, so 1.5 shows as "1.50".
        lines.add(Component.translatable("gui.brinotro.upgrades.speed",
                String.format("%.2f", upgrades.speed())).withStyle(ChatFormatting.GREEN));
        // The energy factor is listed only for machines that accept efficiency cards.
        if (upgrades.accepted().contains(CardType.EFFICIENCY)) {
            lines.add(Component.translatable("gui.brinotro.upgrades.energy",
                    String.format("%.2f", upgrades.energyFactor())).withStyle(ChatFormatting.YELLOW));
        }
        // The per-machine effect is shown only if the lang has a line for this machine.
        String effect = effectKey();
        if (effect != null) {
            lines.add(Component.translatable(effect).withStyle(ChatFormatting.GRAY));
        }
        // Plus the machine's own card-driven effects.
        lines.addAll(machine.upgradeEffects());
        // The closing hint includes the configured maximum card stack.
        lines.add(Component.translatable("gui.brinotro.upgrades.hint", PoeConfig.CARD_MAX_STACK.get())
                .withStyle(ChatFormatting.DARK_GRAY));
        for (Component c : lines) {
            // textWrapped returns the y below the wrapped text; 2 pixels are added between
            // entries.
            ey = PoeGui.textWrapped(g, font, c, x + 16, ey, width - 32, PoeGui.TEXT_DIM) + 2;
        }
    }

    /** The lang key describing this machine's upgrade effect, {@code null} if there is none. */
    @Nullable
    private String effectKey() {
        // The registry path loses one trailing "_digit", so "name_2" and "name" share a key.
        // Machines that are not block entities never get an effect line.
        if (machine instanceof BlockEntity be) {
            String id = BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock())
                    .getPath().replaceAll("_[0-9]$", "");
            String key = "gui.brinotro.upgrades.effect." + id;
            return I18n.exists(key) ? key : null;
        }
        return null;
    }

    /**
     * Any level other than 2 or 3, including 0 or 4 and above, shows "I".
     */
    private static String roman(int level) {
        return switch (level) {
            case 2 -> "II";
            case 3 -> "III";
            default -> "I";
        };
    }

    @Override
    public boolean showsSlot(Slot slot) {
        return slot instanceof MachineUpgrades.UpgradeSlot;
    }

    @Override
    @Nullable
    public List<Component> tooltip(int mouseX, int mouseY) {
        return null;
    }
}
