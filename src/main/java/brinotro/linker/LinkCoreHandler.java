package brinotro.linker;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.item.TierCoreItem;

/**
 * Single-slot handler holding a tier core.
 */
public class LinkCoreHandler extends ItemStackHandler {
    private final Runnable onChanged;

    public LinkCoreHandler(Runnable onChanged) {
        // One slot only, and tier() reads slot 0, so any extra slots would be ignored.
        super(1);
        this.onChanged = onChanged;
    }

    @Override
    protected void onContentsChanged(int slot) {
        onChanged.run();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return stack.getItem() instanceof TierCoreItem;
    }

    @Override
    public int getSlotLimit(int slot) {
        // A single core sets the tier, so more than one would change nothing.
        return 1;
    }

    /** Tier of the installed core, or 0 when the slot is empty. */
    public int tier() {
        return getStackInSlot(0).getItem() instanceof TierCoreItem core ? core.getTier() : 0;
    }
}
