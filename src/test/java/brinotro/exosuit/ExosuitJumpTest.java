/*
 * Boots a server and equips a new player with zenithium exosuit boots carrying a level-4 jump
 * boost module and 1,000,000 FE. After a few ticks it makes one jump and checks the upward speed
 * and the energy it cost.
 */
package brinotro.exosuit;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import brinotro.config.PoeConfig;
import brinotro.material.PoeMaterial;
import brinotro.module.ModularItem;
import brinotro.module.ModuleType;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModModules;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Botas do exotraje com super pulo: no servidor, cada pulo sai mais alto e gasta FE das botas. */
class ExosuitJumpTest {

    @Test
    void superPuloNoServidor() {
        MinecraftServer server = Main.boot(false);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Saltador"));
        server.getPlayerList().placeNewPlayer(player);
        // Read before the boots go on, so the expected value adds only the module's bonus.
        double baseJump = player.getAttributeValue(Attributes.JUMP_STRENGTH);
        ItemStack boots = new ItemStack(ModExosuit.get(PoeMaterial.ZENITHIUM, ArmorItem.Type.BOOTS));
        ItemStack module = new ItemStack(ModModules.get(ModuleType.JUMP_BOOST));
        module.set(ModDataComponents.MODULE_LEVEL.get(), 4);
        ModularItem.install(boots, module);
        boots.set(ModDataComponents.ENERGY.get(), 1_000_000);
        player.setItemSlot(EquipmentSlot.FEET, boots);
        // Reads the boots back from the slot so the energy checks look at the stack the player
        // holds.
        boots = player.getItemBySlot(EquipmentSlot.FEET);
        // The ticks run before before is read, so energy spent while ticking is already counted in
        // it.
        for (int i = 0; i < 10; i++) server.tickServer();

        int before = ExosuitArmorItem.getEnergy(boots);
        player.jumpFromGround();
        // With level 4 the expected upward velocity is baseJump plus 4 times MOD_JUMP_PER_LEVEL,
        // within 1e-6.
        assertEquals(baseJump + 4 * PoeConfig.MOD_JUMP_PER_LEVEL.get(), player.getDeltaMovement().y, 1e-6);
        // The cost scales with level, so a level-4 jump takes 4 times MOD_JUMP_FE.
        assertEquals(before - PoeConfig.MOD_JUMP_FE.get() * 4, ExosuitArmorItem.getEnergy(boots));
    }
}
