/*
 * Block item for the Arcane Infuser whose tooltip, after the base description lines, shows what a
 * carried infuser holds: library size and copy total, stored experience and stored energy. All
 * three are read from the INFUSER_CONTENTS custom-data component, and stacks without that
 * component show only the base lines.
 */
package brinotro.infuser;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;

import brinotro.item.DescribedBlockItem;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModFluids;

public class ArcaneInfuserItem extends DescribedBlockItem {

    public ArcaneInfuserItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        CustomData contents = (CustomData) stack.get((DataComponentType) ModDataComponents.INFUSER_CONTENTS.get());
        if (contents == null) {
            return;
        }
        // copyTag works on a copy, so reading it never changes the stack's component.
        CompoundTag tag = contents.copyTag();
        // The library is rebuilt through EnchantLibrary.load; its entries size counts distinct
        // enchantments, while total counts every stored copy.
        EnchantLibrary library = new EnchantLibrary();
        library.load(tag.getList("Library", Tag.TAG_COMPOUND));
        tooltip.add(Component.translatable("tooltip.brinotro.infuser.stored_library",
                library.entries().size(), String.format("%,d", library.total())).withStyle(ChatFormatting.LIGHT_PURPLE));
        // XpMb is stored in millibuckets; integer division by MB_PER_XP gives whole experience
        // points, dropping any remainder, and "%,d" adds digit grouping such as 1,234,567.
        tooltip.add(Component.translatable("tooltip.brinotro.infuser.stored_xp",
                String.format("%,d", tag.getInt("XpMb") / ModFluids.MB_PER_XP)).withStyle(ChatFormatting.GREEN));
        tooltip.add(Component.translatable("tooltip.brinotro.infuser.stored_energy",
                String.format("%,d", tag.getInt("Energy"))).withStyle(ChatFormatting.RED));
    }
}
