package brinotro.drone;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import brinotro.module.ModuleItem;

/** Drone module card: installed at the Tech Table, in the drone's screen or by clicking the drone. */
public class DroneModuleItem extends Item implements ModuleItem {

    private final DroneModule module;

    public DroneModuleItem(DroneModule module, Properties properties) {
        super(properties);
        this.module = module;
    }

    public DroneModule module() {
        return module;
    }

    /** Drone modules have no levels. */
    @Override
    public int maxLevel(ItemStack stack) {
        return 1;
    }

    /** Only on a stored drone (the shell of a deployed drone takes no modules). */
    @Override
    public boolean canInstallIn(ItemStack stack, ItemStack piece) {
        return piece.getItem() instanceof DroneItem && !DroneItem.isDeployed(piece);
    }
}
