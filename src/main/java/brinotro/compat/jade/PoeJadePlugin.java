/*
 * Supplies Jade HUD tooltip lines for the automated tech table and for the ore refinery and its
 * structure blocks. Jade calls registerClient, which binds each provider singleton to the block
 * classes it serves, and then calls appendTooltip when the player looks at one of those blocks.
 * Each provider first resolves the block entity behind the looked-at position and adds no lines
 * when none is found. Otherwise it reads status, results and counters from that entity and appends
 * colored translatable lines. The two providers share no state, and each is keyed by its own
 * resource id.
 */
package brinotro.compat.jade;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import brinotro.multiblock.StructureCasingBlock;
import brinotro.multiblock.StructureGlassBlock;
import brinotro.multiblock.StructurePortBlock;
import brinotro.refinery.OreRefineryBlock;
import brinotro.refinery.OreRefineryBlockEntity;
import brinotro.refinery.OreRefiningRecipe;
import brinotro.techtable.AutoTechTableBlock;
import brinotro.techtable.AutoTechTableBlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade (HUD) tooltips for the automated tech table and the ore refinery structure.
 */
@WailaPlugin("brinotro")
public class PoeJadePlugin implements IWailaPlugin {

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(AutoTechTableProvider.INSTANCE, AutoTechTableBlock.class);
        registration.registerBlockComponent(RefineryProvider.INSTANCE, OreRefineryBlock.class);
        // The refinery provider is registered on the controller and also on the casing, glass and
        // port blocks. Looking at any part of the structure therefore shows the refinery's state,
        // and the provider finds the refinery itself through refineryAt.
        registration.registerBlockComponent(RefineryProvider.INSTANCE, StructureCasingBlock.class);
        registration.registerBlockComponent(RefineryProvider.INSTANCE, StructureGlassBlock.class);
        registration.registerBlockComponent(RefineryProvider.INSTANCE, StructurePortBlock.class);
    }

    /** The automated tech table's current status, last result and owner. */
    enum AutoTechTableProvider implements IBlockComponentProvider {
        /**
         * Single shared instance handed to registration; the enum holds no per-instance state.
         */
        INSTANCE;

        /**
         * Id Jade reports for this provider through getUid; it differs from the refinery
         * provider's id.
         */
        private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("brinotro", "automated_tech_table");

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            // Looks up the table's master entity from position and block state; on null the method
            // returns without adding any line.
            AutoTechTableBlockEntity table = AutoTechTableBlock.masterEntity(accessor.getLevel(), accessor.getPosition(), accessor.getBlockState());
            if (table == null) return;
            int status = table.getStatus();
            // The status is first mapped to a light through light(). Amber, green and red lights
            // become yellow, green and red text, and any other light falls back to gray.
            ChatFormatting color = switch (AutoTechTableBlockEntity.light(status)) {
                case AutoTechTableBlockEntity.LIGHT_AMBER -> ChatFormatting.YELLOW;
                case AutoTechTableBlockEntity.LIGHT_GREEN -> ChatFormatting.GREEN;
                case AutoTechTableBlockEntity.LIGHT_RED -> ChatFormatting.RED;
                default -> ChatFormatting.GRAY;
            };
            // The translation key is built from statusKey, so each status needs a matching
            // gui.brinotro.automated_tech_table.status.<key> entry.
            tooltip.add(Component.translatable("gui.brinotro.automated_tech_table.status." + AutoTechTableBlockEntity.statusKey(status)).withStyle(color));
            // Only the locked status adds a second red line, naming what the table needs through
            // lockedName().
            if (status == AutoTechTableBlockEntity.STATUS_LOCKED) {
                tooltip.add(Component.translatable("gui.brinotro.automated_tech_table.needs", table.lockedName()).withStyle(ChatFormatting.RED));
            }
            ItemStack last = table.getLastResult();
            // The last-result line is skipped while the stored result stack is empty.
            if (!last.isEmpty()) {
                tooltip.add(Component.translatable("gui.brinotro.automated_tech_table.last").append(" ")
                        .append(last.getHoverName()).withStyle(ChatFormatting.GRAY));
            }
            // An empty owner name suppresses the owner line entirely.
            if (!table.getOwnerName().isEmpty()) {
                tooltip.add(Component.translatable("gui.brinotro.automated_tech_table.owner", table.getOwnerName()).withStyle(ChatFormatting.DARK_GRAY));
            }
        }

        @Override
        public ResourceLocation getUid() {
            return UID;
        }
    }

    /** The ore refinery's status and busy lanes per line. */
    enum RefineryProvider implements IBlockComponentProvider {
        INSTANCE;

        private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("brinotro", "ore_refinery");

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            // Resolves the refinery for whichever registered block was hit; on null the tooltip is
            // left unchanged.
            OreRefineryBlockEntity refinery = OreRefineryBlock.refineryAt(accessor.getLevel(), accessor.getPosition());
            if (refinery == null) return;
            int status = refinery.getStatus();
            // Working is checked first and shows aqua, any status that failed() reports shows red,
            // and everything else shows gray.
            ChatFormatting color = status == OreRefineryBlockEntity.STATUS_WORKING
                    ? ChatFormatting.AQUA : OreRefineryBlockEntity.failed(status) ? ChatFormatting.RED : ChatFormatting.GRAY;
            // copy() gives a mutable component that can take a style, leaving the component
            // returned by statusText as it was.
            tooltip.add(refinery.statusText().copy().withStyle(color));
            tooltip.add(Component.translatable("jade.brinotro.ore_refinery.level",
                    refinery.getMachineLevel(), refinery.chipTier()).withStyle(ChatFormatting.GRAY));
            // Busy lanes per stage.
            Component lines = Component.empty();
            // Builds a single line of per-stage counts: for each production line it counts the
            // slots holding a non-empty item, then appends the stage's localized name and that
            // count. For example, busy counts of 2 and 0 read as "<stage> 2 · <stage> 0".
            for (int line = 0; line < OreRefineryBlockEntity.LINES; line++) {
                int busy = 0;
                // Every slot index below MAX_SLOTS is checked for each line, and a slot counts as
                // busy when its lane item is non-empty.
                for (int s = 0; s < OreRefineryBlockEntity.MAX_SLOTS; s++) {
                    busy += refinery.lane(line, s).item().isEmpty() ? 0 : 1;
                }
                // The separator goes before every line except the first, so the text neither
                // starts nor ends with one.
                if (line > 0) lines = lines.copy().append(" · ");
                // Stage.of(line) maps the line index to its stage, and the stage's serialized name
                // picks the translation key.
                lines = lines.copy().append(Component.translatable(
                        "gui.brinotro.ore_refinery.line." + OreRefiningRecipe.Stage.of(line).getSerializedName()))
                        .append(" " + busy);
            }
            tooltip.add(lines.copy().withStyle(ChatFormatting.DARK_AQUA));
            // The energy line appears only when the per-tick draw is positive. The "%,d" format
            // groups digits in the default locale, so 12000 becomes 12,000 under an English
            // locale.
            if (refinery.getEnergyPerTick() > 0) {
                tooltip.add(Component.translatable("jade.brinotro.ore_refinery.energy",
                        String.format("%,d", refinery.getEnergyPerTick())).withStyle(ChatFormatting.DARK_GRAY));
            }
        }

        @Override
        public ResourceLocation getUid() {
            return UID;
        }
    }
}
