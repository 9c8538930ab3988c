package brinotro;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import brinotro.material.PoeMaterial;
import brinotro.planter.PlanterBlockEntity;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModMaterials;
import brinotro.registry.ModTools;
import brinotro.tool.ToolKind;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** O jogo sob os trabalhos da mod: a colheita pelas tabelas de loot vanilla, o escudo erguido e a bigorna. */
class VanillaWorldTest {
    private final MinecraftServer server = Main.boot(false);
    private final ServerLevel level = server.overworld();

    // um jogador em pos, olhando para o norte
    private ServerPlayer player(String name, BlockPos pos) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name));
        server.getPlayerList().placeNewPlayer(player);
        player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 180.0F, 0.0F);
        return player;
    }

    @Test
    void plantadorColheCenouras() {
        BlockPos pos = new BlockPos(1000, 64, 0);
        level.setBlock(pos, ModBlocks.PLANTER.get().defaultBlockState(), 3);
        PlanterBlockEntity planter = (PlanterBlockEntity) level.getBlockEntity(pos);
        planter.getItems().setStackInSlot(0, new ItemStack(Items.CARROT));
        planter.getEnergyStorage().setEnergy(planter.getEnergyStorage().getMaxEnergyStored());
        server.tickServer();
        planter.setPlotProgress(0, 0.999F);
        int carrots = 0;
        for (int i = 0; i < 40 && carrots == 0; i++) {
            server.tickServer();
            for (int slot = 25; slot < 25 + 16; slot++)
                if (planter.getItems().getStackInSlot(slot).is(Items.CARROT)) carrots += planter.getItems().getStackInSlot(slot).getCount();
        }
        assertTrue(carrots >= 1, "cenouras colhidas: " + carrots);
    }

    @Test
    void escudoErguidoBloqueiaOGolpeDeFrente() {
        BlockPos pos = new BlockPos(1000, 64, 20);
        ServerPlayer player = player("Defensor", pos), front = player("Frente", pos.north().north()), back = player("Costas", pos.south().south());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModTools.get(PoeMaterial.VOLTIUM, ToolKind.SHIELD)));
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        for (int i = 0; i < 5; i++) server.tickServer();
        player.hurt(level.damageSources().playerAttack(front), 4.0F);
        assertEquals(player.getMaxHealth(), player.getHealth(), "golpe de frente bloqueado");
        player.hurt(level.damageSources().playerAttack(back), 4.0F);
        assertEquals(player.getMaxHealth() - 4.0F, player.getHealth(), "golpe pelas costas fere");
    }

    @Test
    void bigornaConsertaOArcoDaModComOLingote() {
        BlockPos anvil = new BlockPos(1000, 64, 40);
        level.setBlock(anvil, Blocks.ANVIL.defaultBlockState(), 3);
        ServerPlayer player = player("Ferreiro", anvil.south().south());
        player.setExperienceLevels(10);
        Item bowItem = ModTools.get(PoeMaterial.VOLTIUM, ToolKind.BOW);
        ItemStack bow = new ItemStack(bowItem);
        int max = bow.getMaxDamage(), damage = max - 1;
        bow.setDamageValue(damage);
        player.getInventory().setItem(1, bow);
        player.getInventory().setItem(2, new ItemStack(ModMaterials.get(PoeMaterial.VOLTIUM).ingot().get(), 2));
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(anvil), Direction.UP, anvil, false));
        AnvilMenu menu = (AnvilMenu) player.containerMenu;
        menu.clicked(31, 0, ClickType.QUICK_MOVE, player); // o arco e os lingotes da barra vão às vagas da bigorna
        menu.clicked(32, 0, ClickType.QUICK_MOVE, player);
        assertEquals(2, menu.getCost(), "2 lingotes, 1 nível cada");
        menu.clicked(2, 0, ClickType.QUICK_MOVE, player);
        ItemStack repaired = player.getInventory().items.stream().filter(s -> s.is(bowItem)).findFirst().orElseThrow();
        assertEquals(damage - 2 * (max / 4), repaired.getDamageValue(), "cada lingote conserta 1/4 da durabilidade");
        assertEquals(8, player.experienceLevel);
        assertTrue(menu.getSlot(1).getItem().isEmpty(), "os lingotes foram gastos");
    }
}
