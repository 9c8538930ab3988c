package brinotro.module;

import net.minecraft.world.item.ItemStack;

/** Item que é um módulo: entra numa peça {@link ModularItem} e tem um nível. */
public interface ModuleItem {

    /** Nível do módulo nesta pilha (1 quando não marcado). */
    default int moduleLevel(ItemStack module) {
        return ExoModuleItem.level(module);
    }

    /** Nível máximo que este módulo alcança. */
    int maxLevel(ItemStack module);

    /** Este módulo pode ser instalado nesta peça? */
    boolean canInstallIn(ItemStack module, ItemStack piece);
}
