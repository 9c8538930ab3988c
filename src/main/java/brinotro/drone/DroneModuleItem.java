package brinotro.drone;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import brinotro.module.ModuleItem;

/** Cartão de módulo do drone: instalado na Mesa Tecnológica, na tela do drone ou com um clique nele. */
public class DroneModuleItem extends Item implements ModuleItem {

    private final DroneModule module;

    public DroneModuleItem(DroneModule module, Properties properties) {
        super(properties);
        this.module = module;
    }

    public DroneModule module() {
        return module;
    }

    /** Módulos de drone não têm níveis. */
    @Override
    public int maxLevel(ItemStack stack) {
        return 1;
    }

    /** Só num drone guardado (a casca de um drone em campo não leva módulos). */
    @Override
    public boolean canInstallIn(ItemStack stack, ItemStack piece) {
        return piece.getItem() instanceof DroneItem && !DroneItem.isDeployed(piece);
    }
}
