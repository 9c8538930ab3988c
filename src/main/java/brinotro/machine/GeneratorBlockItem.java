package brinotro.machine;

import net.minecraft.world.level.block.Block;

import brinotro.item.DescribedBlockItem;

/** Item of the progression generators; the held model comes from {@code GeneratorItemRenderer}. */
public class GeneratorBlockItem extends DescribedBlockItem {

    public GeneratorBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
