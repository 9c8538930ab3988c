// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.capabilities;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;

// O host cria e publica este evento no barramento da mod; os provedores ficam nas próprias capabilities.
public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    /**
     * Building the event first calls clearAll on both capability classes, then registers a fluid
     * handler for each bucket item and an item handler for chest, furnace, blast furnace and
     * hopper; NeoForge's constructor does neither and adds vanilla providers from its own
     * listener.
     */
    public RegisterCapabilitiesEvent() {
        BlockCapability.clearAll();
        ItemCapability.clearAll();
        for (Item item : BuiltInRegistries.ITEM)
            if (item instanceof BucketItem)
                registerItem(Capabilities.FluidHandler.ITEM, (stack, ctx) -> new FluidBucketWrapper(stack), item);
        // Contêineres do jogo (baú, fornalhas, funil) expõem seus itens, como no NeoForge.
        for (BlockEntityType<? extends BaseContainerBlockEntity> type : List.of(BlockEntityType.CHEST, BlockEntityType.FURNACE, BlockEntityType.BLAST_FURNACE, BlockEntityType.HOPPER))
            registerBlockEntity(Capabilities.ItemHandler.BLOCK, type, (be, side) -> be.itemHandler(side));
    }

    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) capability.addBlock(block, provider);
    }

    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
                                                                   ICapabilityProvider<? super BE, C, T> provider) {
        capability.addBlockEntity(type, (be, ctx) -> ((ICapabilityProvider<BlockEntity, C, T>) provider).getCapability(be, ctx));
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        for (ItemLike item : items) capability.add(item.asItem(), provider);
    }
}
