package brinotro.module;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import brinotro.exosuit.ExosuitArmorItem;
import brinotro.exosuit.ExosuitEffects;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModModules;

/**
 * Módulo de Efeito: o efeito de poção vem do componente {@code MODULE_EFFECT}.
 * Vazio (sem efeito), é a carta limpa que a Mesa Tecnológica grava.
 */
public class EffectModuleItem extends Item implements ModuleItem {

    /** Nível máximo da carta limpa e de efeitos fora do exosuit_effects.json. */
    private static final int MAX_LEVEL = 10;

    public EffectModuleItem(Properties properties) {
        super(properties);
    }

    /** O efeito gravado no módulo, ou {@code null} na carta limpa. */
    @Nullable
    public static ResourceLocation effect(ItemStack stack) {
        // Null when the component is absent, which marks a blank card.
        return stack.get(ModDataComponents.MODULE_EFFECT.get());
    }

    /** Nome do efeito; o id quando o efeito não está registrado. */
    public static Component effectName(ResourceLocation effect) {
        MobEffect mobEffect = BuiltInRegistries.MOB_EFFECT.get(effect);
        // An effect id with no registered effect shows its raw id text.
        return mobEffect != null ? mobEffect.getDisplayName() : Component.literal(effect.toString());
    }

    @Override
    public int maxLevel(ItemStack module) {
        // Effects with an entry use that entry's cap. The rest fall back to MAX_LEVEL (10).
        ExosuitEffects.Entry entry = ExosuitEffects.get(effect(module));
        return entry != null ? entry.maxLevel() : MAX_LEVEL;
    }

    /** Qualquer peça de exotraje, desde que o módulo já tenha um efeito gravado. */
    @Override
    public boolean canInstallIn(ItemStack module, ItemStack piece) {
        return piece.getItem() instanceof ExosuitArmorItem && effect(module) != null;
    }

    /**
     * Módulo antigo: o genérico com um efeito que tem módulo próprio vira o
     * módulo próprio no inventário, com o mesmo nível.
     */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        ResourceLocation effect = effect(stack);
        // The conversion runs only on the server, only in a player's inventory, only when the
        // effect has a dedicated module, and only when the stack is not already that module.
        if (level.isClientSide() || effect == null || !(entity instanceof Player player)
                || !ModModules.EFFECT_MODULES.containsKey(effect)
                || stack.is(ModModules.EFFECT_MODULES.get(effect).get())) {
            return;
        }
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            // The slot argument is not used; the stack is found by identity across the whole
            // inventory. If it is not found, nothing changes.
            if (inventory.getItem(i) == stack) {
                ItemStack own = ModModules.effectModule(effect, ExoModuleItem.level(stack));
                // Count and level carry over, so a stack of 3 old modules at level 2 becomes 3
                // dedicated modules at level 2.
                own.setCount(stack.getCount());
                inventory.setItem(i, own);
                return;
            }
        }
    }
}
