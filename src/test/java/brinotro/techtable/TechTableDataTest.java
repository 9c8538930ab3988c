/*
 * Boots a server and checks that the data-generated recipe tech_table/holo_tablet_2 is loaded. It
 * then fills a Tech Table menu's inputs and clicks the result, with research turned off. A tier-2
 * holo tablet must end up on the cursor, with the inputs consumed.
 */
package brinotro.techtable;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

import brinotro.config.PoeConfig;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;
import brinotro.material.PoeMaterial;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A Mesa Tecnológica fabrica pela receita gerada tech_table/holo_tablet_2, com as tags c:ingots/resonite e brinotro:plasma_cells dos dados. */
class TechTableDataTest {

    @Test
    void fabricaOTabletDoTier2PelaReceitaDosDados() {
        MinecraftServer server = Main.boot(false);
        assertTrue(server.getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("brinotro", "tech_table/holo_tablet_2")).isPresent());
        // The UUID comes from the name, so it is the same on every run. The player is never added
        // to the player list.
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("Mesa".getBytes(StandardCharsets.UTF_8)), "Mesa"));
        // Research is switched off so unlocks cannot block the craft. finally turns it back on
        // because the config value is shared within the JVM.
        PoeConfig.RESEARCH_ENABLED.set(false);
        try {
            // ContainerLevelAccess.NULL gives the menu no world position.
            TechTableMenu menu = new TechTableMenu(0, player.getInventory(), ContainerLevelAccess.NULL);
            // Slot 0 takes the first tablet tier (index 0), slot 1 five resonite ingots and slot 2
            // one plasma cell.
            menu.getSlot(0).set(new ItemStack(ModItems.HOLO_TABLETS.get(0).get()));
            menu.getSlot(1).set(new ItemStack(ModMaterials.get(PoeMaterial.RESONITE).ingot().get(), 5));
            menu.getSlot(2).set(new ItemStack(ModItems.PLASMA_CELL.get()));

            // A left-click pickup on slot 7 crafts, and the result goes onto the cursor.
            menu.clicked(7, 0, ClickType.PICKUP, player);

            // Index 1 of HOLO_TABLETS is the tier-2 tablet.
            assertEquals(ModItems.HOLO_TABLETS.get(1).get(), menu.getCarried().getItem());
            assertTrue(menu.getSlot(0).getItem().isEmpty());
            // One of the 5 ingots is left, so the recipe uses 4. The tablet and the single cell
            // are used up.
            assertEquals(1, menu.getSlot(1).getItem().getCount());
            assertTrue(menu.getSlot(2).getItem().isEmpty());
        } finally {
            PoeConfig.RESEARCH_ENABLED.set(true);
        }
    }
}
