/*
 * Exercises TechTableFill against a real tech table menu. One game test places the block, opens a
 * menu on it for a mock survival player and drives fill with a recipe of 4 iron and 2 glass. The
 * steps share the same player and menu, so each assertion depends on the inventory and table left
 * by the one before. In turn they cover a plain fill, a Shift fill that adds as many crafts as the
 * combined stock allows, a refused fill, the plan used to mark missing slots, and a fill with a
 * full inventory.
 */
package brinotro.gametest;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.registry.ModBlocks;
import brinotro.techtable.TechTableFill;
import brinotro.techtable.TechTableMenu;
import brinotro.techtable.TechTableRecipe;

@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class TechTableFillTests {
    /**
     * Mock survival player standing on the table's cell, with an emptied inventory so every later
     * count starts from exactly what the test adds.
     */
    private static ServerPlayer player(GameTestHelper h) {
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        var abs = h.absoluteVec(new Vec3(1.5, 2.0, 1.5));
        player.moveTo(abs.x, abs.y, abs.z);
        player.getInventory().clearContent();
        return player;
    }

    private static int count(ServerPlayer player, Item item) {
        return player.getInventory().countItem(item);
    }

    @GameTest(template = "platform")
    public static void fillsWithCounts(GameTestHelper h) {
        ServerPlayer player = player(h);
        // The menu's level access needs the absolute position, while setBlock takes the same cell
        // relative to the test structure.
        BlockPos pos = h.absolutePos(new BlockPos(1, 2, 1));
        h.setBlock(new BlockPos(1, 2, 1), ModBlocks.TECH_TABLE.get());
        TechTableMenu menu = new TechTableMenu(3, player.getInventory(), ContainerLevelAccess.create(h.getLevel(), pos));

        // 4 ferros + 2 vidros
        TechTableRecipe recipe = new TechTableRecipe(
                Optional.empty(),
                List.of(
                        new SizedIngredient(Ingredient.of(Items.IRON_INGOT), 4),
                        new SizedIngredient(Ingredient.of(Items.GLASS), 2)),
                new ItemStack(Items.DIAMOND),
                false);

        // tem de sobra: coloca
        player.getInventory().add(new ItemStack(Items.IRON_INGOT, 9));
        player.getInventory().add(new ItemStack(Items.GLASS, 5));
        // Dirt in table slot 3 is not part of the recipe, so fill has to clear it back into the
        // inventory before it places anything.
        menu.getSlot(3).set(new ItemStack(Items.DIRT, 3));
        h.assertTrue(TechTableFill.fill(player, menu, recipe, false), "tem tudo: coloca");
        h.assertTrue(menu.getSlot(TechTableFill.FIRST_INGREDIENT_SLOT).getItem().is(Items.IRON_INGOT) && menu.getSlot(TechTableFill.FIRST_INGREDIENT_SLOT).getItem().getCount() == 4,
                "4 ferros no 1º slot");
        h.assertTrue(menu.getSlot(2).getItem().is(Items.GLASS) && menu.getSlot(2).getItem().getCount() == 2,
                "2 vidros no 2º slot");
        h.assertTrue(menu.getSlot(3).getItem().isEmpty() && count(player, Items.DIRT) == 3,
                "o que estava na mesa voltou");
        // 9 − 4 = 5 iron and 5 − 2 = 3 glass remain, so the ingredients are taken out of the
        // inventory, not copied.
        h.assertTrue(count(player, Items.IRON_INGOT) == 5 && count(player, Items.GLASS) == 3,
                "saiu do inventário");

        // Shift: o máximo que couber (9 dá pra duas receitas; a 3ª faltaria ferro)
        h.assertTrue(TechTableFill.fill(player, menu, recipe, true), "Shift: quantas couberem");
        h.assertTrue(menu.getSlot(TechTableFill.FIRST_INGREDIENT_SLOT).getItem().getCount() == 8 && menu.getSlot(2).getItem().getCount() == 4,
                "duas receitas (8 e 4)");
        h.assertTrue(count(player, Items.IRON_INGOT) == 1 && count(player, Items.GLASS) == 1, "sobrou 1 de cada");

        // não tem: nada entra, nada é tirado
        TechTableRecipe big = new TechTableRecipe(
                Optional.empty(),
                List.of(new SizedIngredient(Ingredient.of(Items.DIAMOND), 20)),
                new ItemStack(Items.EMERALD),
                false);
        // With no diamonds at all, fill returns false and the 8 iron already placed stay put.
        // Afterwards plan is run on the stock, and index 0 in missing() is the only ingredient of
        // big.
        h.assertFalse(TechTableFill.fill(player, menu, big, false), "sem 20 diamantes: não coloca");
        h.assertTrue(menu.getSlot(TechTableFill.FIRST_INGREDIENT_SLOT).getItem().getCount() == 8, "e não mexe na mesa");

        // o que o JEI vai marcar
        h.assertTrue(TechTableFill.plan(big, TechTableFill.stock(player, menu), false)
                .missing().contains(0), "o JEI marca o slot que falta");

        // inventário cheio: o que volta da mesa cai no chão, e a mesa não recebe o que não saiu do inventário
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            // Every main slot now holds 64 dirt, leaving no room and no iron or glass in the
            // inventory. Only the 8 iron and 4 glass on the table remain in stock.
            player.getInventory().items.set(i, new ItemStack(Items.DIRT, 64));
        }
        // Fill is expected to return true because the stock it checks counted the table's items.
        // The empty slots afterwards show those items left the table and nothing was placed from
        // the inventory.
        h.assertTrue(TechTableFill.fill(player, menu, recipe, false), "o estoque contava a mesa");
        h.assertTrue(menu.getSlot(TechTableFill.FIRST_INGREDIENT_SLOT).getItem().isEmpty() && menu.getSlot(2).getItem().isEmpty(),
                "nada duplicado na mesa");
        h.succeed();
    }
}
