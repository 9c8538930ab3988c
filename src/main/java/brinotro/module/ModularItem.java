package brinotro.module;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import brinotro.exosuit.ExosuitArmorItem;
import brinotro.registry.ModDataComponents;

/**
 * Item que recebe módulos (peças do exotraje, drones). Os módulos instalados
 * ficam, em ordem de instalação, no componente {@code MODULES} da pilha.
 */
public interface ModularItem {

    /** Quantos módulos a peça comporta. */
    int moduleSlots(ItemStack piece);

    /** Maior nível de módulo que a peça aceita. */
    int maxModuleLevel(ItemStack piece);

    static List<InstalledModule> modules(ItemStack piece) {
        return piece.getOrDefault(ModDataComponents.MODULES.get(), List.of());
    }

    /** Nível do módulo do tipo instalado na peça; 0 sem ele. */
    static int level(ItemStack piece, ModuleType type) {
        for (InstalledModule module : modules(piece)) {
            if (module.type() == type) {
                return module.level();
            }
        }
        return 0;
    }

    /** Por que o módulo não entra na peça, ou {@code null} quando entra. */
    @Nullable
    static Component checkInstall(ItemStack piece, ItemStack module) {
        if (!(piece.getItem() instanceof ModularItem modular) || !(module.getItem() instanceof ModuleItem item)
                || !item.canInstallIn(module, piece)) {
            return Component.translatable("gui.brinotro.tech_table.wrong_piece");
        }
        if (item.moduleLevel(module) > modular.maxModuleLevel(piece)) {
            return Component.translatable("gui.brinotro.tech_table.level_too_high",
                    ExosuitArmorItem.roman(modular.maxModuleLevel(piece)));
        }
        List<InstalledModule> installed = modules(piece);
        if (installed.size() >= modular.moduleSlots(piece)) {
            return Component.translatable("gui.brinotro.tech_table.no_slots");
        }
        InstalledModule candidate = InstalledModule.of(module);
        for (InstalledModule other : installed) {
            // Efeitos se repetem pelo efeito; os outros módulos, pelo item.
            boolean same = candidate.effect().isPresent()
                    ? candidate.effect().equals(other.effect())
                    : candidate.module().equals(other.module());
            if (same) {
                return Component.translatable("gui.brinotro.tech_table.already_installed");
            }
        }
        return null;
    }

    /** Instala uma unidade do módulo no fim da lista. {@code false} quando não cabe. */
    static boolean install(ItemStack piece, ItemStack module) {
        if (checkInstall(piece, module) != null) {
            return false;
        }
        List<InstalledModule> list = new ArrayList<>(modules(piece));
        list.add(InstalledModule.of(module));
        piece.set(ModDataComponents.MODULES.get(), List.copyOf(list));
        return true;
    }

    /** Tira o módulo da posição {@code index} e devolve a pilha dele (vazia se não há). */
    static ItemStack remove(ItemStack piece, int index) {
        List<InstalledModule> list = new ArrayList<>(modules(piece));
        if (index < 0 || index >= list.size()) {
            return ItemStack.EMPTY;
        }
        InstalledModule removed = list.remove(index);
        piece.set(ModDataComponents.MODULES.get(), List.copyOf(list));
        return removed.toStack();
    }
}
