package brinotro.module;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import brinotro.exosuit.ExosuitArmorItem;
import brinotro.registry.ModDataComponents;

/** Módulo de um {@link ModuleType}: entra na coluna do tipo numa peça de exotraje. */
public class ExoModuleItem extends Item implements ModuleItem {

    private final ModuleType type;

    public ExoModuleItem(ModuleType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public ModuleType type() {
        return type;
    }

    /** Nível gravado na pilha; sem o componente, nível 1. */
    public static int level(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.MODULE_LEVEL.get(), 1);
    }

    @Override
    public int maxLevel(ItemStack module) {
        return type.maxLevel();
    }

    /** Só em peça de exotraje que tenha a coluna do tipo e tier suficiente. */
    @Override
    public boolean canInstallIn(ItemStack module, ItemStack piece) {
        return piece.getItem() instanceof ExosuitArmorItem armor
                && type.fits(armor.pieceIndex())
                && type.minPieceTier() <= armor.getPoeMaterial().tier();
    }
}
