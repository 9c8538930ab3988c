package brinotro.machine;

import net.minecraft.world.level.block.Block;

import brinotro.item.DescribedBlockItem;

/** Item dos geradores de progressão; o modelo na mão vem do {@code GeneratorItemRenderer}. */
public class GeneratorBlockItem extends DescribedBlockItem {

    public GeneratorBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
