/*
 * GameTest cases for the automated tech table multiblock, all built on the "platform" template.
 * Each test first calls table(), which places every part facing north at MASTER, makes a mock
 * survival player the owner, grants the named research and adds a large wireless energy charge.
 * The tests then feed the shared Tier Core 2 recipe in one of three ways: by writing slots
 * directly, through hoppers and a chest, or through a face's item-handler capability. They check
 * the crafted output, status codes, the light level, energy use and what drops when the table is
 * broken. Tests that wait on world ticks use succeedWhen; tests that call tryCraft directly end
 * with succeed().
 */
package brinotro.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.material.PoeMaterial;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;
import brinotro.research.Research;
import brinotro.research.ResearchLabBlock;
import brinotro.techtable.AutoTechTableBlock;
import brinotro.techtable.AutoTechTableBlockEntity;

/**
 * Tudo da Mesa de Pesquisa Automatizada num lugar só: estrutura, pesquisa,
 * energia, a luz, as faces, o transvaso em 20 segundos e a receita
 * automatizável.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class AutoTechTableTests {

    /**
     * Position relative to the test structure; any level call must convert it with
     * helper.absolutePos, while helper methods take it as is.
     */
    private static final BlockPos MASTER = new BlockPos(2, 3, 2);

    /**
     * Mock player placed in the test level and put in survival; it is used as the table owner and
     * as the research key.
     */
    private static ServerPlayer owner(GameTestHelper helper) {
        var player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        return player;
    }

    /** Mesa montada, dona, com as pesquisas e muita wireless. */
    private static AutoTechTableBlockEntity table(GameTestHelper helper, ServerPlayer owner, String... grants) {
        // Called before the table is placed and before any grant, so every test runs this step
        // first.
        Research.setTreeForTests(null);
        AutoTechTableBlock.placeAll(helper.getLevel(), helper.absolutePos(MASTER), Direction.NORTH);
        var table = (AutoTechTableBlockEntity) helper.getBlockEntity(MASTER);
        table.setOwner(owner);
        for (String grant : grants) {
            // Grants are keyed by Research.ownerKey(owner); researchLocksTheOwner later grants
            // through table.getOwner() and expects the same lock to open.
            Research.grant(helper.getLevel().getServer(), Research.ownerKey(owner), grant);
        }
        // One million units of energy, so the crafts in any single test should not run out;
        // energyAndFullOutput zeroes it on purpose and refills it.
        table.receiveWireless(1_000_000);
        return table;
    }

    private static Item voltiumBlock() {
        return ModMaterials.SETS.get(PoeMaterial.VOLTIUM).storageBlock().get().asItem();
    }

    /**
     * Order matters: callers put element i into FIRST_INPUT + i or hopper slot i. List.of builds
     * new stacks on every call, and callers still copy each stack before handing it to a
     * container.
     */
    private static List<ItemStack> coreTwoIngredients() {
        return List.of(
                new ItemStack(voltiumBlock(), 4),
                new ItemStack(Items.DIAMOND, 4),
                new ItemStack(ModItems.TIER_CORE_1.get()));
    }

    /**
     * Sums the counts of matching stacks over every slot, so stacks split across slots add up;
     * returns 0 when nothing matches.
     */
    private static int count(Container container, Item item) {
        int total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).is(item)) total += container.getItem(i).getCount();
        }
        return total;
    }

    /**
     * O fluxo real: funis em cima e embaixo da mesa, o resultado vai para o
     * baú abaixo dos dois. Em vinte segundos, sem ninguém por perto.
     */
    @GameTest(template = "platform", timeoutTicks = 400)
    public static void hopperMakesTierCoreTwo(GameTestHelper helper) {
        // Only "cores_2" is granted, which is the research that researchLocksTheOwner shows the
        // Tier Core 2 recipe needs.
        table(helper, owner(helper), "cores_2");

        BlockPos above = MASTER.above(2);
        BlockPos below = MASTER.below();
        // Column from top to bottom: hopper at MASTER+2, the table at MASTER, a hopper right under
        // it, then the chest at MASTER-2.
        BlockPos chest = MASTER.below(2);
        // Os dois funis apontam para baixo.
        helper.setBlock(above, Blocks.HOPPER.defaultBlockState()
                .setValue(HopperBlock.FACING, Direction.DOWN));
        helper.setBlock(below, Blocks.HOPPER.defaultBlockState()
                .setValue(HopperBlock.FACING, Direction.DOWN));
        helper.setBlock(chest, Blocks.CHEST);

        // The hopper's first three of its five slots get 4 voltium blocks, 4 diamonds and 1 Tier
        // Core 1.
        var container = (Container) helper.getBlockEntity(above);
        List<ItemStack> ingredients = coreTwoIngredients();
        for (int i = 0; i < ingredients.size(); i++) {
            container.setItem(i, ingredients.get(i).copy());
        }

        // Checked again every tick until both assertions pass, or until the 400-tick timeout,
        // which is 20 seconds at 20 ticks per second.
        helper.succeedWhen(() -> {
            var box = (Container) helper.getBlockEntity(chest);
            helper.assertValueEqual(count(box, ModItems.TIER_CORE_2.get()), 1,
                    "o Núcleo T2 saiu embaixo, no baú");
            // Only voltium and diamonds are checked here; the Tier Core 1 left in the top hopper
            // is not counted.
            helper.assertValueEqual(count(container, voltiumBlock())
                            + count(container, Items.DIAMOND), 0,
                    "o funil de cima esvaziou");
        });
    }

    /** Sem a pesquisa, a receita tranca — e libera quando ela é concedida. */
    @GameTest(template = "platform")
    public static void researchLocksTheOwner(GameTestHelper helper) {
        // No grants, so the recipe must report as locked.
        var table = table(helper, owner(helper));

        List<ItemStack> ingredients = coreTwoIngredients();
        for (int i = 0; i < ingredients.size(); i++) {
            table.getItems().setStackInSlot(AutoTechTableBlockEntity.FIRST_INPUT + i, ingredients.get(i).copy());
        }

        helper.assertFalse(table.tryCraft(helper.getLevel()), "sem a pesquisa não faz");
        helper.assertValueEqual(table.getStatus(), AutoTechTableBlockEntity.STATUS_LOCKED, "status travada");
        helper.assertValueEqual(table.getLockedNode(), "cores_2", "falta a pesquisa do Núcleo T2");

        // Granted after the table is placed and through the owner stored on the table, so the next
        // tryCraft works without placing it again.
        Research.grant(helper.getLevel().getServer(), table.getOwner(), "cores_2");
        helper.assertTrue(table.tryCraft(helper.getLevel()), "com a pesquisa, faz");
        helper.assertTrue(table.getItems().getStackInSlot(AutoTechTableBlockEntity.SLOT_OUTPUT).is(ModItems.TIER_CORE_2.get()),
                "Núcleo T2 na saída");
        helper.succeed();
    }

    /**
     * A Esfera T1 é base de uma receita e ingrediente de outra: a cápsula do
     * Espécime leva uma. Mesmo caindo no slot de base, ela tem que ser gasta
     * como ingrediente.
     */
    @GameTest(template = "platform")
    public static void baseAndIngredientMixed(GameTestHelper helper) {
        ServerPlayer owner = owner(helper);
        // Todas as pesquisas.
        var table = table(helper, owner, Research.allIds().toArray(String[]::new));

        // Pela frente, como de qualquer tubo.
        var face = helper.getLevel().getCapability(
                Capabilities.ItemHandler.BLOCK,
                helper.absolutePos(MASTER), Direction.NORTH);
        helper.assertTrue(face != null, "a frente aceita itens");

        // Index 0 is the T1 sphere; the assertion below expects the face to route it into
        // SLOT_BASE rather than an input slot.
        var sphere = ModItems.CONTAINMENT_SPHERES.get(0).get();
        insertAll(face, new ItemStack(sphere));
        helper.assertTrue(table.getItems().getStackInSlot(AutoTechTableBlockEntity.SLOT_BASE).is(sphere),
                "a Esfera T1 caiu no slot de base (ela é base da receita da Esfera T2)");

        // Monta a receita pela mesma porta.
        insertAll(face, new ItemStack(ModItems.STRUCTURE_GLASS.get(), 6));
        insertAll(face, new ItemStack(ModMaterials.SETS.get(PoeMaterial.RESONITE).ingot().get(), 4));
        insertAll(face, new ItemStack(ModItems.TIER_CORE_1.get()));
        insertAll(face, new ItemStack(ModItems.PLASMA_CELL.get(), 2));

        // Sphere in the base slot plus 6 structure glass, 4 resonite ingots, 1 Tier Core 1 and 2
        // plasma cells must make a Specimen Capsule.
        helper.assertTrue(table.tryCraft(helper.getLevel()), "fez mesmo com o ingrediente no slot de base");
        helper.assertTrue(table.getItems().getStackInSlot(AutoTechTableBlockEntity.SLOT_OUTPUT).is(ModItems.SPECIMEN_CAPSULE.get()),
                "Cápsula de Espécime na saída");
        // Every slot index below SLOT_OUTPUT must be empty after one craft, which shows the sphere
        // in the base slot was used up as an ingredient.
        for (int i = 0; i < AutoTechTableBlockEntity.SLOT_OUTPUT; i++) {
            helper.assertTrue(table.getItems().getStackInSlot(i).isEmpty(), "gastou tudo (slot " + i + ")");
        }
        helper.succeed();
    }

    /**
     * Offers the stack to each slot in order and passes the remainder on, stopping once it is
     * empty; a remainder left after the last slot is not returned to the caller.
     */
    private static void insertAll(IItemHandler handler, ItemStack stack) {
        ItemStack rest = stack;
        for (int s = 0; s < handler.getSlots() && !rest.isEmpty(); s++) {
            rest = handler.insertItem(s, rest, false);
        }
    }

    /**
     * A interface de padrões na face traseira: o resultado volta para o
     * provedor atrás e ela não permite tirar nada. Simular antes de entregar.
     */
    @GameTest(template = "platform", timeoutTicks = 200)
    public static void patternProviderOnTheBack(GameTestHelper helper) {
        var table = table(helper, owner(helper), "cores_2");
        // The part at offset P001 for a north-facing table; the pattern interface is reached
        // through that part's south face.
        BlockPos pattern = MASTER.offset(ResearchLabBlock.partOffset(Direction.NORTH, ResearchLabBlock.Part.P001));
        // O provedor fica atrás da mesa.
        BlockPos provider = pattern.relative(Direction.SOUTH);
        helper.setBlock(provider, Blocks.CHEST);

        var face = helper.getLevel().getCapability(
                Capabilities.ItemHandler.BLOCK,
                helper.absolutePos(pattern), Direction.SOUTH);
        helper.assertTrue(face != null, "a interface de trás aceita itens");

        // Simulação antes da entrega: cada ingrediente tem que caber inteiro.
        for (ItemStack ingredient : coreTwoIngredients()) {
            ItemStack rest = ingredient.copy();
            for (int s = 0; s < face.getSlots() && !rest.isEmpty(); s++) {
                rest = face.insertItem(s, rest, true);
            }
            helper.assertTrue(rest.isEmpty(), "a simulação aceita " + ingredient.getHoverName().getString() + " inteiro");
            insertAll(face, ingredient.copy());
        }

        // A real (non-simulated) extract of one item from slot 1 must return nothing.
        helper.assertTrue(face.extractItem(1, 1, false).isEmpty(), "não deixa tirar ingredientes");

        // Passes within the 200-tick timeout once the chest behind holds one Tier Core 2 and the
        // table's own output slot has been emptied into it.
        helper.succeedWhen(() -> {
            var box = (Container) helper.getBlockEntity(provider);
            helper.assertValueEqual(count(box, ModItems.TIER_CORE_2.get()), 1,
                    "o resultado voltou para o provedor atrás");
            helper.assertTrue(table.getItems().getStackInSlot(AutoTechTableBlockEntity.SLOT_OUTPUT).isEmpty(), "a saída esvaziou");
        });
    }

    /** Energia e itens ligam por todas as faces de fora: a mesa é uma peça só. */
    @GameTest(template = "platform")
    public static void everyPartConnects(GameTestHelper helper) {
        table(helper, owner(helper));

        BlockPos origin = helper.absolutePos(MASTER);
        // Absolute positions of every part, so the neighbour check and the capability lookups
        // below use the same coordinates.
        List<BlockPos> positions = AutoTechTableBlock.allPositions(origin, Direction.NORTH);

        int external = 0;
        for (BlockPos pos : positions) {
            for (Direction side : Direction.values()) {
                // A face touching another part of the same table is internal and is not checked.
                if (positions.contains(pos.relative(side))) {
                    continue; // por dentro não conta
                }
                external++;
                var energy = helper.getLevel().getCapability(
                        Capabilities.EnergyStorage.BLOCK, pos, side);
                var items = helper.getLevel().getCapability(
                        Capabilities.ItemHandler.BLOCK, pos, side);
                // Each outward face must expose energy storage that can receive, and an item
                // handler.
                helper.assertTrue(energy != null && energy.canReceive(),
                        "energia na face " + side + " de " + pos);
                helper.assertTrue(items != null, "itens na face " + side + " de " + pos);
            }
        }
        // The test expects exactly 24 outward faces; a different count means the part layout
        // changed.
        helper.assertValueEqual(external, 24, "24 faces de fora");
        helper.succeed();
    }

    /** Sem energia ou sem espaço, espera. */
    @GameTest(template = "platform")
    public static void energyAndFullOutput(GameTestHelper helper) {
        var table = table(helper, owner(helper), "cores_2");
        // Drain after table() has added energy, so the only thing missing is power.
        table.getEnergyStorage().setEnergy(0);

        List<ItemStack> ingredients = coreTwoIngredients();
        for (int i = 0; i < ingredients.size(); i++) {
            table.getItems().setStackInSlot(AutoTechTableBlockEntity.FIRST_INPUT + i, ingredients.get(i).copy());
        }

        // The output is empty here, so STATUS_NO_ENERGY can only come from the zeroed storage.
        helper.assertFalse(table.tryCraft(helper.getLevel()), "sem energia não faz");
        helper.assertValueEqual(table.getStatus(), AutoTechTableBlockEntity.STATUS_NO_ENERGY, "status sem energia");

        table.receiveWireless(1_000_000);
        // A full stack of a different item leaves no room for the core, so tryCraft must refuse
        // even with energy restored.
        table.getItems().setStackInSlot(AutoTechTableBlockEntity.SLOT_OUTPUT, new ItemStack(Items.DIRT, 64));
        helper.assertFalse(table.tryCraft(helper.getLevel()), "saída cheia não faz");
        helper.assertValueEqual(table.getStatus(), AutoTechTableBlockEntity.STATUS_OUTPUT_FULL, "status saída cheia");

        // Um craft gasta exatamente energyPerCraft().
        int before = table.getEnergyStorage().getEnergyStored();
        table.getItems().setStackInSlot(AutoTechTableBlockEntity.SLOT_OUTPUT, ItemStack.EMPTY);
        helper.assertTrue(table.tryCraft(helper.getLevel()), "com espaço, faz");
        helper.assertValueEqual(before - table.getEnergyStorage().getEnergyStored(),
                table.energyPerCraft(), "gastou a energia de um craft");
        helper.succeed();
    }

    /** O bloco conta a mesma história sem GUI nenhuma: a luz é o status. */
    @GameTest(template = "platform")
    public static void lightFollowsTheWork(GameTestHelper helper) {
        var table = table(helper, owner(helper), "cores_2");

        // Nothing is in the table, so the status left by this call must map to LIGHT_OFF.
        table.tryCraft(helper.getLevel()); // máquina vazia
        helper.assertValueEqual(AutoTechTableBlockEntity.light(table.getStatus()), AutoTechTableBlockEntity.LIGHT_OFF, "vazia: apagada");

        table.getItems().setStackInSlot(AutoTechTableBlockEntity.FIRST_INPUT, new ItemStack(Items.DIRT));
        helper.assertFalse(table.tryCraft(helper.getLevel()), "terra não é receita");
        helper.assertValueEqual(table.getStatus(), AutoTechTableBlockEntity.STATUS_NO_RECIPE, "falta item / receita errada");
        helper.assertValueEqual(AutoTechTableBlockEntity.light(table.getStatus()), AutoTechTableBlockEntity.LIGHT_RED, "vermelha");

        // The dirt is removed first, so only the recipe stacks remain in the inputs.
        table.getItems().setStackInSlot(AutoTechTableBlockEntity.FIRST_INPUT, ItemStack.EMPTY);
        List<ItemStack> ingredients = coreTwoIngredients();
        for (int i = 0; i < ingredients.size(); i++) {
            ItemStack two = ingredients.get(i).copy();
            // Doubling gives 8 voltium blocks, 8 diamonds and 2 Tier Core 1, which is enough for
            // exactly two crafts.
            two.setCount(two.getCount() * 2);
            table.getItems().setStackInSlot(AutoTechTableBlockEntity.FIRST_INPUT + i, two); // dois crafts
        }

        helper.assertTrue(table.tryCraft(helper.getLevel()), "primeiro núcleo");
        // After the first of two possible crafts the status maps to amber.
        helper.assertValueEqual(AutoTechTableBlockEntity.light(table.getStatus()), AutoTechTableBlockEntity.LIGHT_AMBER, "fabricando: amarela");
        helper.assertTrue(table.tryCraft(helper.getLevel()), "segundo núcleo");
        // Third call with the inputs used up: the status becomes STATUS_DONE and maps to green,
        // while both cores have stacked in the output slot.
        table.tryCraft(helper.getLevel()); // sem ingredientes
        helper.assertValueEqual(table.getStatus(), AutoTechTableBlockEntity.STATUS_DONE, "acabaram os ingredientes: terminou");
        helper.assertValueEqual(AutoTechTableBlockEntity.light(table.getStatus()), AutoTechTableBlockEntity.LIGHT_GREEN, "verde");
        helper.assertValueEqual(table.getItems().getStackInSlot(AutoTechTableBlockEntity.SLOT_OUTPUT).getCount(), 2, "2 núcleos na saída");
        helper.succeed();
    }

    /** Quebrar uma parte derruba a mesa inteira: o conteúdo e o item da mesa voltam. */
    @GameTest(template = "platform")
    public static void breakingReturnsEverything(GameTestHelper helper) {
        var table = table(helper, owner(helper));
        // Seven diamonds in the first input; all seven must come back as dropped items.
        table.getItems().setStackInSlot(AutoTechTableBlockEntity.FIRST_INPUT, new ItemStack(Items.DIAMOND, 7));

        // A fake player with a diamond pickaxe breaks the block through the normal game-mode path.
        ServerPlayer breaker = FakePlayerFactory
                .getMinecraft(helper.getLevel());
        breaker.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(Items.DIAMOND_PICKAXE));

        // A non-master part is broken on purpose, so the whole multiblock must come down from any
        // part.
        BlockPos corner = MASTER.offset(ResearchLabBlock.partOffset(Direction.NORTH, ResearchLabBlock.Part.P111));
        breaker.gameMode.destroyBlock(helper.absolutePos(corner));

        helper.succeedWhen(() -> {
            for (BlockPos pos : AutoTechTableBlock.allPositions(helper.absolutePos(MASTER), Direction.NORTH)) {
                helper.assertTrue(helper.getLevel().getBlockState(pos).isAir(), "a parte " + pos + " sumiu");
            }
            // Drops are searched within 4 blocks of the master, and counts are summed across
            // entities because one drop can be split over several item entities.
            AABB area = new AABB(helper.absolutePos(MASTER)).inflate(4);
            long tables = helper.getLevel()
                    .getEntitiesOfClass(ItemEntity.class, area,
                            e -> e.getItem().is(ModItems.AUTOMATED_TECH_TABLE.get()))
                    .stream().mapToLong(e -> e.getItem().getCount()).sum();
            long diamonds = helper.getLevel()
                    .getEntitiesOfClass(ItemEntity.class, area,
                            e -> e.getItem().is(Items.DIAMOND))
                    .stream().mapToLong(e -> e.getItem().getCount()).sum();
            helper.assertValueEqual(tables, 1L, "uma mesa só");
            helper.assertValueEqual(diamonds, 7L, "os 7 diamantes voltaram");
        });
    }
}
