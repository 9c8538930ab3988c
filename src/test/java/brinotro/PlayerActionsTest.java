/*
 * Boots a server, places a fresh player holding an energy-filled gauntlet, and starts using it. It
 * then checks that holding use in rapid mode spends one shot's cost per firing tick. Finally it
 * checks that cycling the mode during use ends the use without firing or spending energy.
 */
package brinotro;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import brinotro.gauntlet.PlasmaGauntletItem;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModItems;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** O jogador pelas entradas do host: segurar o uso. */
class PlayerActionsTest {
    /**
     * Each test instance boots its own server, and the level field reads it, so the two fields
     * must stay in this order.
     */
    private final MinecraftServer server = Main.boot(false);
    private final ServerLevel level = server.overworld();

    /**
     * Each call uses a random UUID so players never clash. The player is joined to the server's
     * list, then moved to the bottom center of the given block.
     */
    private ServerPlayer player(BlockPos pos) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Jogador"));
        server.getPlayerList().placeNewPlayer(player);
        player.moveTo(Vec3.atBottomCenterOf(pos));
        return player;
    }

    @Test
    void manoplaNoTiroRapidoDisparaEnquantoSeguraOUso() {
        ServerPlayer player = player(new BlockPos(1000, 64, 20));
        ItemStack gauntlet = new ItemStack(ModItems.GAUNTLETS.get(PoeMaterial.VOLTIUM).get());
        gauntlet.set(ModDataComponents.ENERGY.get(), 10_000);
        player.setItemInHand(InteractionHand.MAIN_HAND, gauntlet);
        gauntlet.use(level, player, InteractionHand.MAIN_HAND);
        // Eleven ticks are the fewest that reach tick 10, so exactly three shots land; ten ticks
        // would allow only two.
        for (int i = 0; i < 11; i++) server.tickServer();
        // um tiro a cada 5 tiques segurando: no tique 0, 5 e 10
        int cost = ((PlasmaGauntletItem) gauntlet.getItem()).cost(level, gauntlet, PlasmaGauntletItem.MODE_RAPID, 1.0);
        assertEquals(10_000 - 3 * cost, PlasmaGauntletItem.getEnergy(gauntlet));

        for (int i = 0; i < 30; i++) server.tickServer();
        // This snapshot is taken after 30 more held ticks, so the check below isolates the effect
        // of cycleMode alone.
        int energy = PlasmaGauntletItem.getEnergy(gauntlet);
        // do tiro rápido ao carregado: o uso para sem soltar um tiro carregado
        PlasmaGauntletItem.cycleMode(player);
        assertEquals(PlasmaGauntletItem.MODE_CHARGED, PlasmaGauntletItem.getMode(gauntlet));
        assertEquals(energy, PlasmaGauntletItem.getEnergy(gauntlet));
        assertFalse(player.isUsingItem());
    }
}
