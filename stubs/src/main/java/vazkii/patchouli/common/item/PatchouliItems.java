// Substituto simples do Patchouli (stand-in): o livro que o Patchouli registra quando está instalado.
package vazkii.patchouli.common.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class PatchouliItems {
    private PatchouliItems() {}

    // Host: o item patchouli:guide_book e o componente patchouli:book (o id do livro que ele abre).
    public static void register() {
        ResourceLocation book = ResourceLocation.fromNamespaceAndPath("patchouli", "guide_book");
        Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("patchouli", "book"),
                DataComponentType.<ResourceLocation>builder().persistent(ResourceLocation.CODEC).build());
        Registry.register(BuiltInRegistries.ITEM, book, new Item(new Item.Properties().stacksTo(1)));
    }
}
