package brinotro.module;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import brinotro.exosuit.ExosuitArmorItem;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModModules;

/**
 * Um módulo instalado numa peça: o id do item do módulo, se está ligado, o
 * nível e, nos módulos de efeito, o efeito. Fica na lista do componente
 * {@code MODULES} da peça.
 */
public record InstalledModule(ResourceLocation module, boolean enabled, int level,
                              Optional<ResourceLocation> effect) {

    public static final Codec<InstalledModule> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("module").forGetter(InstalledModule::module),
            Codec.BOOL.optionalFieldOf("enabled", true).forGetter(InstalledModule::enabled),
            Codec.INT.optionalFieldOf("level", 1).forGetter(InstalledModule::level),
            ResourceLocation.CODEC.optionalFieldOf("effect").forGetter(InstalledModule::effect)
    ).apply(instance, InstalledModule::new));

    public static final Codec<List<InstalledModule>> LIST_CODEC = CODEC.listOf();

    /** O registro de uma pilha de módulo: ligado, com o nível e o efeito dela. */
    public static InstalledModule of(ItemStack stack) {
        return new InstalledModule(BuiltInRegistries.ITEM.getKey(stack.getItem()), true,
                ExoModuleItem.level(stack), Optional.ofNullable(EffectModuleItem.effect(stack)));
    }

    public InstalledModule withEnabled(boolean on) {
        return new InstalledModule(module, on, level, effect);
    }

    public Item asItem() {
        return BuiltInRegistries.ITEM.get(module);
    }

    /** Tipo do módulo do exotraje; {@code null} para módulos de efeito e de drone. */
    @Nullable
    public ModuleType type() {
        return asItem() instanceof ExoModuleItem exo ? exo.type() : null;
    }

    /**
     * A pilha que sai da peça. Um efeito volta como o módulo próprio do efeito
     * quando ele existe (também para registros antigos do módulo genérico).
     */
    public ItemStack toStack() {
        if (effect.isPresent()) {
            return ModModules.effectModule(effect.get(), level);
        }
        ItemStack stack = new ItemStack(asItem());
        if (level > 1) {
            stack.set(ModDataComponents.MODULE_LEVEL.get(), level);
        }
        return stack;
    }

    /** Nome para listas: o do módulo (ou do efeito) e o nível em romano. */
    public Component displayName() {
        MutableComponent name = effect.isPresent()
                ? EffectModuleItem.effectName(effect.get()).copy()
                : toStack().getHoverName().copy();
        return level > 1 ? name.append(" " + ExosuitArmorItem.roman(level)) : name;
    }
}
