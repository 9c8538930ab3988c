package brinotro.tool;

import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Tier;

import brinotro.registry.ModTags;

/** Paxel: pickaxe, axe and shovel in a single tool (blocks of the tag {@code brinotro:mineable/paxel}). */
public class PaxelItem extends DiggerItem {

    public PaxelItem(Tier tier, Properties properties) {
        super(tier, ModTags.MINEABLE_WITH_PAXEL, properties);
    }
}
