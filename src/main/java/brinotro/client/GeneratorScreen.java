/*
 * Draws and handles input for the generator machine's container screen, built on PoeScreen. The
 * constructor registers six tabs: a main tab with no panel, then the structure, visor, sides,
 * redstone and info panels. The overrides renderMainBg, renderMainLabels and renderMainTooltips
 * paint the main content. They read live values from the GeneratorMenu (progress, energy, status,
 * mode, formed state) and from the block entity it exposes (tier, machine type, card inventory).
 * Whether the machine is a nutritive generator is fixed once at construction; if so, the stats box
 * becomes a land/ocean toggle button whose left click sends a menu button id.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.client.gui.RedstonePanel;
import brinotro.client.gui.SidesPanel;
import brinotro.client.gui.StructurePanel;
import brinotro.client.gui.VisorPanel;
import brinotro.config.PoeConfig;
import brinotro.item.CardType;
import brinotro.item.UpgradeCardItem;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.GeneratorMenu;
import brinotro.machine.MachineStatus;
import brinotro.machine.TierColors;
import brinotro.machine.nutritive.NutritiveGeneratorBlockEntity;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.RelativeSide;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideMode;
import brinotro.network.ClientPoolData;
import brinotro.network.PoolSyncPayload;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModItems;

/**
 * Generator screen. Main panel: status, generation flow progress bar,
 * generation stats, and the processing slot framed by its cards. Structure,
 * visor, sides, redstone and info render as tabs; this class keeps only what is
 * specific to a generator (stats, progress, energy, slot frames).
 * Progress tooltip lists expected drops by weight.
 */
public class GeneratorScreen extends PoeScreen<GeneratorMenu> {
    /**
     * Offsets from the screen origin. renderMainBg adds leftPos/topPos to them, while the label
     * and hover code use them as they are. Drawing and hit-testing share these constants, so
     * moving one moves both. The stats box covers x 136..194 and y 23..45.
     */
    private static final int STATS_X = 136, STATS_Y = 23, STATS_W = 58, STATS_H = 22;
    /**
     * The progress bar spans x 12..174. Its right edge, PROGRESS_X + PROGRESS_W, is also where the
     * structure label is right-aligned.
     */
    private static final int PROGRESS_X = 12, PROGRESS_Y = 52, PROGRESS_W = 162, PROGRESS_H = 6;
    /**
     * The status line sits 5 px below the progress bar's bottom edge (52 + 6 = 58).
     */
    private static final int STATUS_Y = 63;
    /**
     * The vertical energy bar runs from y 52 to 146, ending just above the separator at 151.
     */
    private static final int ENERGY_X = 182, ENERGY_Y = 52, ENERGY_W = 12, ENERGY_H = 94;
    /**
     * Handed both to the base screen and to each panel, so every tab shares one divider height.
     */
    private static final int SEPARATOR_Y = 151;

    /** Nutritive generator shows a button to toggle land/ocean. */
    private final boolean hasModeButton;

    /**
     * Tab order follows the add calls. Suppliers and method references are passed to the panels,
     * so they read fresh menu and machine state whenever they call them.
     */
    public GeneratorScreen(GeneratorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, GeneratorMenu.IMAGE_WIDTH, GeneratorMenu.IMAGE_HEIGHT);
        // The inventory label sits 3 px below the separator.
        this.inventoryLabelX = 21;
        this.inventoryLabelY = 154;
        this.separatorY = SEPARATOR_Y;
        // Decided once. The mode button, its tooltip, the stats layout and the ocean pool key in
        // possibleItems all depend on this flag.
        this.hasModeButton = menu.getMachine() instanceof NutritiveGeneratorBlockEntity;

        AbstractGeneratorBlockEntity machine = menu.getMachine();
        enableSoundButton(machine);
        // The main tab carries a null panel; its content comes from the renderMain* overrides in
        // this class.
        tabs.add(new Tab(Component.translatable("gui.brinotro.tab.main"),
                new ItemStack(machine.getBlockState().getBlock()), null));
        tabs.add(new Tab(Component.translatable("gui.brinotro.tab.structure"),
                new ItemStack(ModBlocks.STRUCTURE_CASING.get()),
                new StructurePanel(this, machine, SEPARATOR_Y)));
        // Mode 1 is read as ocean here, matching modeName and possibleItems.
        tabs.add(new Tab(Component.translatable("gui.brinotro.tab.visor"),
                new ItemStack(Items.SPYGLASS),
                new VisorPanel(this, machine::getBlockState, machine.getMachineType(), () -> menu.getMode() == 1,
                        () -> menu.getStatus() == MachineStatus.WORKING, machine::getTier, imageWidth,
                        SEPARATOR_Y)));
        tabs.add(new Tab(Component.translatable("gui.brinotro.tab.sides"),
                new ItemStack(Items.HOPPER),
                new SidesPanel(this, menu.getUiData(), machine::getBlockState, machine::getTier, imageWidth,
                        SEPARATOR_Y)));
        // The signal supplier reports false while the machine has no level, rather than querying a
        // missing world.
        tabs.add(new Tab(Component.translatable("gui.brinotro.tab.redstone"),
                new ItemStack(Items.REDSTONE),
                new RedstonePanel(this, menu.getUiData(),
                        () -> machine.getLevel() != null && machine.getLevel().hasNeighborSignal(machine.getBlockPos()),
                        imageWidth)));
        // A method reference, so the info text is rebuilt from current state each time the panel
        // asks for it.
        tabs.add(new Tab(Component.translatable("gui.brinotro.tab.info"),
                new ItemStack(Items.BOOK),
                new InfoPanel(this, this::infoLines, imageWidth, SEPARATOR_Y)));
    }

    @Override
    protected int accent() {
        // A tier above zero picks that tier's colour. Tier 0 (no core) falls back to a fixed cyan,
        // and that colour themes every frame, bar and the tier text.
        int tier = menu.getMachine().getTier();
        return tier > 0 ? TierColors.rgb(tier) : 0x2FE6FF;
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        int accent = accent();

        // The core slot gets an accent frame and, when empty, a ghost tier-1 core. Card slots show
        // a lock overlay while locked, or a ghost speed card while empty and unlocked. Any other
        // non-player slot gets a plain frame.
        for (Slot slot : menu.slots) {
            int sx = x + slot.x;
            int sy = y + slot.y;
            if (slot instanceof GeneratorMenu.CoreSlot) {
                PoeGui.accentSlot(g, sx, sy, accent);
                if (!slot.hasItem()) {
                    PoeGui.ghost(g, new ItemStack(ModItems.TIER_CORE_1.get()), sx, sy);
                }
            } else if (slot instanceof GeneratorMenu.CardSlot card) {
                PoeGui.slot(g, sx, sy, accent);
                if (!card.isUnlocked()) {
                    PoeGui.lockedSlot(g, sx, sy);
                } else if (!slot.hasItem()) {
                    // The ghost uses the first registered speed card as its sample icon.
                    PoeGui.ghost(g, new ItemStack(ModItems.CARDS.get(CardType.SPEED).get(0).get()), sx, sy);
                }
            } else if (!(slot.container instanceof Inventory)) { // player inventory painted by PoeScreen
                PoeGui.slot(g, sx, sy, accent);
            }
        }

        // Stats box (static): for the nutritive generator it holds the mode switch button
        PoeGui.well(g, x + STATS_X, y + STATS_Y, STATS_W, STATS_H, accent);
        // The button is inset 2 px and measures 54×10. mouseClicked tests the same rectangle, so
        // the visible button and its click area match.
        if (hasModeButton) {
            int bx = x + STATS_X + 2;
            int by = y + STATS_Y + 2;
            // Ocean (mode 1) is drawn blue; any other mode value is drawn green as land.
            int modeRgb = menu.getMode() == 1 ? 0x3A7BFF : 0x39FF6A;
            boolean hovered = mouseX >= bx && mouseX < bx + STATS_W - 4 && mouseY >= by && mouseY < by + 10;
            PoeGui.button(g, font, bx, by, STATS_W - 4, 10, modeName(), modeRgb, hovered, true, true);
        }

        // Generation flow progress
        PoeGui.flowBar(g, x + PROGRESS_X, y + PROGRESS_Y, PROGRESS_W, PROGRESS_H,
                menu.getProgress(), menu.getMaxProgress(), accent,
                menu.getStatus() == MachineStatus.WORKING);
        // energy bar
        PoeGui.energyBarVertical(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H,
                menu.getEnergy(), menu.getCapacity(), accent);
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Coordinates here carry no leftPos/topPos offset, unlike renderMainBg.
        int tier = menu.getMachine().getTier();
        Component tierText = tier > 0 ? Component.translatable("gui.brinotro.tier", tier)
                : Component.translatable("gui.brinotro.no_tier");
        // Right-aligned 10 px from the right edge, in the tier accent colour forced opaque.
        PoeGui.textRight(g, font, tierText, imageWidth - 10, 8, PoeGui.opaque(accent()));

        // stats vertically centered in the box (1 or 2 lines)
        int lineY = hasModeButton ? STATS_Y + 14 : STATS_Y + 4;
        // With the button, the single stat line goes to y 37, below the button (y 25..35).
        // Otherwise it starts at y 27 and the cycle line follows it.
        PoeGui.text(g, font, Component.translatable("gui.brinotro.stat.fe_tick",
                PoeGui.number(menu.getEnergyCost())), STATS_X + 4, lineY, PoeGui.TEXT);
        if (!hasModeButton) {
            // maxProgress is in ticks, and 20 ticks make a second. For example, 200 ticks shows as
            // 10.0 seconds.
            PoeGui.text(g, font, Component.translatable("gui.brinotro.stat.cycle",
                            PoeGui.duration(menu.getMaxProgress() / 20.0)),
                    STATS_X + 4, lineY + PoeGui.lineHeight() + 2, PoeGui.TEXT_DIM);
        }

        // Status is left-aligned under the bar, and the structure label is right-aligned to the
        // bar's end at x 174.
        PoeGui.text(g, font, menu.getStatus().getText(), PROGRESS_X, STATUS_Y, PoeGui.TEXT_DIM);
        Component structure = structureLabel();
        PoeGui.textRight(g, font, structure, PROGRESS_X + PROGRESS_W, STATUS_Y, PoeGui.TEXT_DIM);
    }

    /**
     * Only mode 1 is ocean; every other value reads as land.
     */
    private Component modeName() {
        return Component.translatable(menu.getMode() == 1
                ? "gui.brinotro.mode.ocean" : "gui.brinotro.mode.land");
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left click, only on the main tab and only on the nutritive generator toggles.
        // Returning true consumes the click so the base screen does not also handle it.
        if (hasModeButton && isMainTab() && button == 0
                && isHovering(STATS_X + 2, STATS_Y + 2, STATS_W - 4, 10, mouseX, mouseY)) {
            sendButton(GeneratorMenu.BUTTON_TOGGLE_MODE);
            playClick();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * A formed structure shows green. Otherwise the label is red when a required tier is
     * configured (above 0) and the machine has reached it, and dark gray if not. Example: with
     * required 3, tier 3 shows red and tier 2 shows gray; with required 0 it is always gray.
     * renderMainTooltips measures this same text to size its hover area.
     */
    private Component structureLabel() {
        if (menu.isFormed()) {
            return Component.translatable("gui.brinotro.structure.formed").withStyle(ChatFormatting.GREEN);
        }
        int required = PoeConfig.REQUIRED_FOR_TIER.get();
        boolean mandatory = required > 0 && menu.getMachine().getTier() >= required;
        return Component.translatable("gui.brinotro.structure.incomplete")
                .withStyle(mandatory ? ChatFormatting.RED : ChatFormatting.DARK_GRAY);
    }

    /**
     * The lines run title, then status (ok, or missing block plus hints), then the optional tier
     * requirement, then the formed bonus.
     */
    private List<Component> structureTooltip() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.brinotro.structure.title").withStyle(ChatFormatting.AQUA));
        if (menu.isFormed()) {
            lines.add(Component.translatable("gui.brinotro.structure.ok").withStyle(ChatFormatting.GREEN));
        } else {
            // With a known structure problem, name the block expected at that position.
            BlockPos problem = menu.getStructureProblemPos();
            // The position can be null when no specific problem is known; then only the generic
            // hints appear.
            if (problem != null) {
                lines.add(Component.translatable("gui.brinotro.structure.missing",
                                menu.getStructureExpected().getName(), problem.getX(), problem.getY(), problem.getZ())
                        .withStyle(ChatFormatting.RED));
            }
            // Adds the fixed hint keys hint.1 through hint.3.
            for (int i = 1; i <= 3; i++) {
                lines.add(Component.translatable("gui.brinotro.structure.hint." + i).withStyle(ChatFormatting.GRAY));
            }
        }
        int required = PoeConfig.REQUIRED_FOR_TIER.get();
        if (required > 0) {
            lines.add(Component.translatable("gui.brinotro.structure.required", required)
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        // The speed multiplier becomes a percent reduction. For example, 0.75 gives (1 - 0.75) *
        // 100 = 25, and a multiplier above 1 gives a negative number. The capacity multiplier is
        // passed on unchanged.
        int speedBonus = (int) Math.round((1 - PoeConfig.FORMED_SPEED_MULTIPLIER.get()) * 100);
        lines.add(Component.translatable("gui.brinotro.structure.bonus", speedBonus, PoeConfig.FORMED_CAPACITY_MULTIPLIER.get())
                .withStyle(ChatFormatting.GRAY));
        return lines;
    }

    /**
     * The translation key is built from the lowercased enum constant name of the machine type.
     */
    private Component producing() {
        return Component.translatable("machine_type.brinotro."
                + menu.getMachine().getMachineType().name().toLowerCase());
    }

    /**
     * Areas are tested in a fixed priority and the first hit returns. Where regions overlap, the
     * earlier check wins.
     */
    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // The hover width follows the current label text, so the area ends at x 174 and grows
        // leftward. It is 9 px tall starting one pixel above the status line.
        int structureW = PoeGui.width(font, structureLabel());
        if (isHovering(PROGRESS_X + PROGRESS_W - structureW, STATUS_Y - 1, structureW, 9, mouseX, mouseY)) {
            g.renderComponentTooltip(font, structureTooltip(), mouseX, mouseY);
            return;
        }
        // The energy area is the bar grown by 1 px on each side.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, ENERGY_W + 2, ENERGY_H + 2, mouseX, mouseY)) {
            g.renderComponentTooltip(font, energyTooltip(), mouseX, mouseY);
            return;
        }
        // The progress area extends 2 px above and below the thin bar, making it easier to hover.
        if (isHovering(PROGRESS_X, PROGRESS_Y - 2, PROGRESS_W, PROGRESS_H + 4, mouseX, mouseY)) {
            // Integer percent and seconds left. For example, progress 50 of 200 gives 50 * 100 /
            // 200 = 25% and (200 - 50) / 20 = 7.5 s remaining.
            int percent = menu.getProgress() * 100 / menu.getMaxProgress();
            double left = (menu.getMaxProgress() - menu.getProgress()) / 20.0;
            List<Component> lines = new ArrayList<>(List.of(
                    Component.translatable("gui.brinotro.progress.title", percent)
                            .withStyle(ChatFormatting.AQUA),
                    Component.translatable("gui.brinotro.progress.producing",
                                    producing(), menu.getMachine().getTier())
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.progress.left",
                                    PoeGui.duration(left))
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.progress.cycle",
                                    PoeGui.duration(menu.getMaxProgress() / 20.0))
                            .withStyle(ChatFormatting.DARK_GRAY)));
            // Adds the drop list, which may be empty, after the fixed progress lines.
            lines.addAll(possibleItems());
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
            return;
        }
        // For the nutritive generator the box explains the toggle; for other generators it repeats
        // the energy tooltip.
        if (isHovering(STATS_X, STATS_Y, STATS_W, STATS_H, mouseX, mouseY)) {
            // For the nutritive generator this box is the button: tooltip explains the toggle
            g.renderComponentTooltip(font, hasModeButton
                    ? List.of(Component.translatable("gui.brinotro.mode.tooltip"))
                    : energyTooltip(), mouseX, mouseY);
            return;
        }
        // These slot hints appear only over empty slots.
        if (hoveredSlot != null && !hoveredSlot.hasItem()) {
            if (hoveredSlot instanceof GeneratorMenu.CoreSlot) {
                g.renderComponentTooltip(font, List.of(
                        Component.translatable("gui.brinotro.core_slot").withStyle(ChatFormatting.AQUA),
                        Component.translatable("gui.brinotro.core_slot.desc").withStyle(ChatFormatting.GRAY)),
                        mouseX, mouseY);
            } else if (hoveredSlot instanceof GeneratorMenu.CardSlot card) {
                // A locked slot shows its 1-based number in red; card index 0 shows as 1.
                Component text = card.isUnlocked()
                        ? Component.translatable("gui.brinotro.card_slot")
                        : Component.translatable("gui.brinotro.card_locked", card.getCardIndex() + 1)
                        .withStyle(ChatFormatting.RED);
                g.renderComponentTooltip(font, List.of(text,
                        Component.translatable("gui.brinotro.card_slot.desc").withStyle(ChatFormatting.GRAY)),
                        mouseX, mouseY);
            }
        }
    }

    /** Expected drops from the tier/mode pool by weight (synced via ClientPoolData). */
    private List<Component> possibleItems() {
        // Without a core (tier 0) or before any pool data has arrived, no drop section is added at
        // all.
        int tier = menu.getMachine().getTier();
        if (tier <= 0 || !ClientPoolData.hasData()) {
            return List.of();
        }
        // The nutritive generator in ocean mode reads a dedicated pool key. Every other case uses
        // the machine type's own pool key.
        String key = hasModeButton && menu.getMode() == 1
                ? "nutritivo_oceano" : menu.getMachine().getMachineType().getPoolKey();
        List<List<PoolSyncPayload.Entry>> tiers = ClientPoolData.get().get(key);
        // The pool holds one entry list per tier, indexed tier - 1; tier 2 reads index 1. A
        // missing key, too few tier lists or an empty list all yield nothing.
        if (tiers == null || tiers.size() < tier || tiers.get(tier - 1).isEmpty()) {
            return List.of();
        }
        // Sorting a copy leaves the shared client pool data in its received order.
        List<PoolSyncPayload.Entry> entries = new ArrayList<>(tiers.get(tier - 1));
        entries.sort(Comparator.comparingInt(PoolSyncPayload.Entry::weight).reversed());
        // Percentages use the sum over all entries, not just the four shown, with a floor of 1 so
        // all-zero weights cannot divide by zero. For example, weights 30 and 10 give 75.0% and
        // 25.0%.
        int total = Math.max(1, entries.stream().mapToInt(PoolSyncPayload.Entry::weight).sum());

        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.brinotro.progress.can_drop").withStyle(ChatFormatting.GOLD));
        // Shows the four heaviest entries. An entry without items is skipped but still uses one of
        // the four places.
        for (PoolSyncPayload.Entry entry : entries.subList(0, Math.min(4, entries.size()))) {
            if (entry.items().isEmpty()) {
                continue;
            }
            // The first item id in an entry names the whole entry.
            Component name = BuiltInRegistries.ITEM.get(entry.items().get(0)).getDescription();
            lines.add(Component.translatable("gui.brinotro.progress.drop_line",
                            name, String.format("%.1f", entry.weight() * 100.0 / total))
                    .withStyle(ChatFormatting.GRAY));
        }
        // The count covers entries beyond the first four; six entries give "2 more".
        if (entries.size() > 4) {
            lines.add(Component.translatable("gui.brinotro.progress.more", entries.size() - 4)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    /**
     * Autonomy is energy / cost ticks divided by 20 for seconds. For example, 10000 FE at 50 FE
     * per tick lasts 200 ticks, which is 10 s. The line is left out when the cost is 0 or less.
     */
    private List<Component> energyTooltip() {
        int energy = menu.getEnergy();
        int cost = menu.getEnergyCost();
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.brinotro.energy",
                        PoeGui.number(energy), PoeGui.number(menu.getCapacity()))
                .withStyle(ChatFormatting.RED));
        lines.add(Component.translatable("gui.brinotro.energy_cost", PoeGui.number(cost))
                .withStyle(ChatFormatting.GRAY));
        if (cost > 0) {
            lines.add(Component.translatable("gui.brinotro.energy.autonomy",
                    PoeGui.duration((double) energy / cost / 20.0)).withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    /** Structured content for the info tab (generator, tier, cards, sides). */
    private List<InfoPanel.Line> infoLines() {
        // The sections run: what the generator is, its current state, installed cards, then open
        // sides. Each section ends with a gap line.
        AbstractGeneratorBlockEntity machine = menu.getMachine();
        List<InfoPanel.Line> lines = new ArrayList<>();

        // Selects the per-type description key from the lowercased enum name.
        String type = machine.getMachineType().name().toLowerCase();
        lines.add(InfoPanel.Line.heading(Component.translatable("gui.brinotro.info.what")));
        lines.add(InfoPanel.Line.of(Component.translatable("gui.brinotro.info.generator." + type)));
        lines.add(InfoPanel.Line.gap());

        lines.add(InfoPanel.Line.heading(Component.translatable("gui.brinotro.info.now")));
        int tier = machine.getTier();
        lines.add(InfoPanel.Line.of(tier > 0
                ? Component.translatable("gui.brinotro.info.tier", tier)
                : Component.translatable("gui.brinotro.info.no_core")));
        lines.add(InfoPanel.Line.of(Component.translatable("gui.brinotro.info.cost",
                PoeGui.number(menu.getEnergyCost()))));
        lines.add(InfoPanel.Line.of(Component.translatable("gui.brinotro.info.cycle",
                PoeGui.duration(menu.getMaxProgress() / 20.0))));
        lines.add(InfoPanel.Line.of(Component.translatable("gui.brinotro.info.buffer",
                PoeGui.number(menu.getCapacity()))));
        lines.add(InfoPanel.Line.of(menu.isFormed()
                ? Component.translatable("gui.brinotro.info.formed")
                : Component.translatable("gui.brinotro.info.not_formed")));
        lines.add(InfoPanel.Line.gap());

        // The heading shows how many card slots are unlocked, whether or not they hold cards.
        lines.add(InfoPanel.Line.heading(
                Component.translatable("gui.brinotro.info.cards", machine.getUnlockedCardSlots())));
        boolean any = false;
        // Every card slot is read straight from the machine inventory. Each slot holding an
        // upgrade card adds its name, stack count and effect, and other items are ignored.
        for (int i = 0; i < AbstractGeneratorBlockEntity.CARD_SLOTS; i++) {
            ItemStack stack = machine.getInventory().getStackInSlot(AbstractGeneratorBlockEntity.FIRST_CARD_SLOT + i); // cards occupy slots 1..5
            if (stack.getItem() instanceof UpgradeCardItem card) {
                any = true;
                lines.add(InfoPanel.Line.of(Component.literal("• ").append(stack.getHoverName())
                        .append(Component.literal(" x" + stack.getCount() + ": "))
                        .append(card.effectText())));
            }
        }
        // Shown only when no slot held an upgrade card.
        if (!any) {
            lines.add(InfoPanel.Line.of(Component.translatable("gui.brinotro.info.no_cards")));
        }
        lines.add(InfoPanel.Line.gap());

        lines.add(InfoPanel.Line.heading(Component.translatable("gui.brinotro.info.sides")));
        // Only items and energy are summarised. A side is listed when its mode is anything but
        // OFF, and the side names are joined with commas.
        for (ResourceType resource : new ResourceType[]{ResourceType.ITEMS, ResourceType.ENERGY}) {
            List<String> names = new ArrayList<>();
            for (RelativeSide side : RelativeSide.values()) {
                if (MachineUiData.mode(menu.getUiData(), 0, resource, side)
                        != SideMode.OFF) {
                    names.add(side.getName().getString());
                }
            }
            // The none text is resolved to a plain string so that both branches pass the same
            // argument type.
            lines.add(InfoPanel.Line.of(Component.translatable(
                    "gui.brinotro.info.sides." + resource.name().toLowerCase(),
                    names.isEmpty() ? Component.translatable("gui.brinotro.info.sides.none").getString()
                            : String.join(", ", names))));
        }
        return lines;
    }
}
