/*
 * Registers one creative tab, brinotro:main, titled from the itemGroup.brinotro translation key,
 * with the mineral generator as its icon. Its contents are built by walking the ModItems.ITEMS
 * entries in registration order.
 */
package brinotro.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import brinotro.exosuit.ExosuitArmorItem;

/** The mod's creative tab: a single tab holding every item. */
public final class ModCreativeTab {

    /**
     * The tab register uses the brinotro namespace and must be declared before MAIN, so that it is
     * non-null when MAIN registers.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "brinotro");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.brinotro"))
                    .icon(() -> ModItems.MINERAL_GENERATOR.get().getDefaultInstance())
                    .displayItems((parameters, output) -> ModItems.ITEMS.getEntries().forEach(item -> {
                        // Exosuit pieces are shown fully charged
                        if (item.get() instanceof ExosuitArmorItem piece) {
                            ItemStack stack = new ItemStack(piece);
                            // Capacity is read from a stack, so the stack is created first and
                            // then filled to that value. Other items go in as their default
                            // stacks.
                            stack.set(ModDataComponents.ENERGY.get(), piece.capacity(stack));
                            output.accept(stack);
                        } else {
                            output.accept(item.get());
                        }
                    }))
                    .build());

    private ModCreativeTab() {}
}
