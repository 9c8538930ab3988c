/*
 * Runs when a player logs in, and only on the server side and only when Patchouli is loaded. Any
 * Patchouli book item bound to the old brinotro:guide book is replaced with the mod's guide item
 * on every login. Then, if the config allows it, the guide is given once. A boolean flag in the
 * "PlayerPersisted" compound of the player's persistent data tracks whether it has been given, and
 * that flag is written only after the book was added or dropped.
 */
package brinotro.guide;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import brinotro.config.PoeConfig;
import brinotro.registry.ModItems;

public final class GuideBook {

    /**
     * Boolean key inside the PlayerPersisted compound; once it is true, this player is never given
     * the guide again.
     */
    private static final String GIVEN_FLAG = "brinotro:guide_given";
    private static final ResourceLocation LEGACY_BOOK =
            ResourceLocation.fromNamespaceAndPath("brinotro", "guide");

    private GuideBook() {
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Client-side players and games without Patchouli return here, so neither the legacy swap
        // nor the first-join gift happens for them.
        if (!(event.getEntity() instanceof ServerPlayer player) || !ModList.get().isLoaded("patchouli")) {
            return;
        }
        replaceLegacyBooks(player);
        if (!PoeConfig.GIVE_GUIDE_ON_FIRST_JOIN.get()) {
            return;
        }
        // getCompound yields a new empty compound when the key is absent, so the put at the end is
        // what attaches it on a player's first join.
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        if (persisted.getBoolean(GIVEN_FLAG)) {
            return;
        }
        ItemStack book = new ItemStack((ItemLike) ModItems.GUIDE_BOOK.get());
        // add returns false when the inventory cannot take the book, and the book is dropped into
        // the world instead.
        if (!player.getInventory().add(book)) {
            player.drop(book, false);
        }
        persisted.putBoolean(GIVEN_FLAG, true);
        player.getPersistentData().put("PlayerPersisted", persisted);
    }

    /**
     * Troca livros do Patchouli que apontam para o livro antigo {@code brinotro:guide}
     * pelo manual atual do mod.
     */
    private static void replaceLegacyBooks(ServerPlayer player) {
        // An unknown item id resolves to AIR and an unknown component type to null, so either
        // check catches a Patchouli build without these entries.
        Item patchouliBook = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("patchouli", "guide_book"));
        DataComponentType<?> bookComponent =
                BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.fromNamespaceAndPath("patchouli", "book"));
        if (patchouliBook == Items.AIR
                || bookComponent == null) {
            return;
        }
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // Only books whose book component equals brinotro:guide are swapped, each for a fresh
            // single guide stack whatever the old count was.
            if (stack.is(patchouliBook) && LEGACY_BOOK.equals(stack.get(bookComponent))) {
                inventory.setItem(i, new ItemStack((ItemLike) ModItems.GUIDE_BOOK.get()));
            }
        }
    }
}
