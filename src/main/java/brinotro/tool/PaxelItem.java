package brinotro.tool;

import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Tier;

import brinotro.registry.ModTags;

/** Paxel: picareta, machado e pá numa ferramenta só (blocos da tag {@code brinotro:mineable/paxel}). */
public class PaxelItem extends DiggerItem {

    public PaxelItem(Tier tier, Properties properties) {
        super(tier, ModTags.MINEABLE_WITH_PAXEL, properties);
    }
}
