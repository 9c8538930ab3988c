package brinotro.cable;

import brinotro.item.DescribedBlockItem;

/** Item do cabo de energia; guarda o tier para a cor na mão. */
public class EnergyCableItem extends DescribedBlockItem {

    private final int tier;

    public EnergyCableItem(EnergyCableBlock block, Properties properties) {
        super(block, properties);
        this.tier = block.getTier();
    }

    public int getTier() {
        return tier;
    }
}
