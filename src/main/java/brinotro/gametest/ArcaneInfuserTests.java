/*
 * Game tests for the Arcane Infuser block entity, each built on the "platform" template. Most
 * tests place a fresh infuser through the helpers at the top, then set its library, item slots, XP
 * tank and energy directly. They then drive it through handleAction, handleButton, ticks or the
 * block's side capabilities, and assert on slots, library copy counts, XP points and stored
 * energy. Where a PoeConfig flag (infinite library, ignoring incompatibility, orb collection)
 * changes the expected result, the test reads it and skips or relaxes the matching assertions. The
 * library is addressed by enchantment ResourceLocation plus level, and holds a count of copies for
 * each.
 */
package brinotro.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.config.PoeConfig;
import brinotro.infuser.ArcaneInfuserBlockEntity;
import brinotro.infuser.XpMath;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;
import brinotro.registry.ModRecipes;
import brinotro.techtable.TechTableInput;

/**
 * Testes na GameTest Server do Infusor Arcano.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class ArcaneInfuserTests {

    /**
     * Position relative to the test structure; helper.absolutePos(POS) turns it into world
     * coordinates for the capability lookups below.
     */
    private static final BlockPos POS = new BlockPos(4, 1, 4);

    /**
     * Places the infuser block and casts the returned block entity, so a wrong block entity type
     * fails the test with a ClassCastException.
     */
    private static ArcaneInfuserBlockEntity infuser(GameTestHelper helper) {
        return (ArcaneInfuserBlockEntity) PoeTestUtil.place(helper, POS, ModBlocks.ARCANE_INFUSER.get());
    }

    /**
     * Resolves the live enchantment holder from the level's registries; getOrThrow throws if the
     * key is not registered.
     */
    private static Holder<Enchantment> ench(GameTestHelper helper, ResourceKey<Enchantment> key) {
        return helper.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }

    /**
     * The library and handleAction take plain ResourceLocations rather than holders, which lets
     * them carry ids that are not in the registry, as infuserKeepsContentsInItem shows.
     */
    private static ResourceLocation id(ResourceKey<Enchantment> key) {
        return key.location();
    }

    /** Um livro encantado com os níveis pedidos. */
    private static ItemStack book(GameTestHelper helper, Object... enchantsAndLevels) {
        // Arguments alternate key, level: for example (SHARPNESS, 5, UNBREAKING, 3) runs the loop
        // for i = 0 and i = 2. An odd count throws on the i + 1 read, and wrong types throw
        // ClassCastException.
        ItemEnchantments.Mutable stored = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (int i = 0; i < enchantsAndLevels.length; i += 2) {
            @SuppressWarnings("unchecked")
            ResourceKey<Enchantment> key = (ResourceKey<Enchantment>) enchantsAndLevels[i];
            stored.set(ench(helper, key), (Integer) enchantsAndLevels[i + 1]);
        }
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        // Written to STORED_ENCHANTMENTS, the component that enchanted books use, not the
        // component for enchantments applied to a tool.
        book.set(DataComponents.STORED_ENCHANTMENTS, stored.toImmutable());
        return book;
    }

    /** Enche o tanque e dá a Energia do Plasma ao infusor. */
    private static void fuel(ArcaneInfuserBlockEntity infuser, int xpPoints) {
        // The amount is points times MB_PER_XP, which infuserXpFluidCapability pins at 20 mB per
        // point (1000 mB = 50 points). The accepted amount is ignored, so a request above tank
        // capacity silently fills less.
        infuser.getFluidHandler().fill(
                new FluidStack(ModFluids.EXPERIENCE.get(), xpPoints * ModFluids.MB_PER_XP),
                IFluidHandler.FluidAction.EXECUTE);
        // Energy is set to the maximum so that only XP or the library can limit an action.
        infuser.getEnergyStorage().setEnergy(infuser.getEnergyStorage().getMaxEnergyStored());
    }

    /**
     * Reads applied enchantments, not stored ones; an absent enchantment gives 0, which the tests
     * use as "not applied".
     */
    private static int level(ItemStack stack, Holder<Enchantment> enchantment) {
        return stack.getTagEnchantments().getLevel(enchantment);
    }

    /**
     * One tick is enough for the infuser to split a book in SLOT_INPUT into one library copy per
     * enchantment and return a plain book to SLOT_BOOKS.
     */
    @GameTest(template = "platform")
    public static void infuserTakesBooksApart(GameTestHelper helper) {
        ArcaneInfuserBlockEntity infuser = infuser(helper);
        infuser.getItems().setStackInSlot(ArcaneInfuserBlockEntity.SLOT_INPUT, book(helper,
                Enchantments.SHARPNESS, 5, Enchantments.UNBREAKING, 3));
        PoeTestUtil.tick(helper, infuser, 1);

        helper.assertValueEqual(infuser.getLibrary().count(id(Enchantments.SHARPNESS), 5), 1,
                "Afiação V guardada");
        helper.assertValueEqual(infuser.getLibrary().count(id(Enchantments.UNBREAKING), 3), 1,
                "Inquebrável III guardado");
        // total counts copies, not distinct enchantments, so this book with Sharpness V and
        // Unbreaking III adds 2.
        helper.assertValueEqual(infuser.getLibrary().total(), 2, "livro com 2 encantamentos = 2 cópias");
        helper.assertTrue(infuser.getItems().getStackInSlot(ArcaneInfuserBlockEntity.SLOT_INPUT).isEmpty(), "entrada vazia");

        // o livro saiu em branco, no slot de livros
        var blank = infuser.getItems().getStackInSlot(ArcaneInfuserBlockEntity.SLOT_BOOKS);
        helper.assertTrue(blank.is(Items.BOOK) && blank.getCount() == 1,
                "o livro vazio vai para o slot de livros");

        // mais um livro do mesmo nível: as cópias somam (guarda por nível, não por identidade)
        infuser.getItems().setStackInSlot(ArcaneInfuserBlockEntity.SLOT_INPUT, book(helper, Enchantments.SHARPNESS, 5));
        PoeTestUtil.tick(helper, infuser, 1);
        // A second Sharpness V book raises that level's count from 1 to 2 instead of creating a
        // separate entry.
        helper.assertValueEqual(infuser.getLibrary().count(id(Enchantments.SHARPNESS), 5), 2,
                "cópias do mesmo nível somam");
        helper.succeed();
    }

    /**
     * Action 0 withdraws one stored copy as an enchanted book. It only works with a plain book in
     * SLOT_BOOKS, an empty SLOT_OUTPUT and a copy of exactly the requested level.
     */
    @GameTest(template = "platform")
    public static void infuserRetrievesBookUsingPlainBook(GameTestHelper helper) {
        ArcaneInfuserBlockEntity infuser = infuser(helper);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        ResourceLocation sharpness = id(Enchantments.SHARPNESS);
        // Stores 2 copies of Sharpness V (id, level, count).
        infuser.getLibrary().add(sharpness, 5, 2);

        // sem livro comum, não saca
        infuser.handleAction(player, 0, sharpness, 5);
        helper.assertTrue(infuser.getItems().getStackInSlot(ArcaneInfuserBlockEntity.SLOT_OUTPUT).isEmpty(), "sem livro comum não retira");

        infuser.getItems().setStackInSlot(ArcaneInfuserBlockEntity.SLOT_BOOKS, new ItemStack(Items.BOOK, 2));
        // After a success the copy count goes from 2 to 1 and the plain books from 2 to 1.
        infuser.handleAction(player, 0, sharpness, 5);
        ItemStack out = infuser.getItems().getStackInSlot(ArcaneInfuserBlockEntity.SLOT_OUTPUT);
        helper.assertValueEqual(out.getOrDefault(DataComponents.STORED_ENCHANTMENTS,
                        ItemEnchantments.EMPTY)
                        .getLevel(ench(helper, Enchantments.SHARPNESS)), 5,
                "livro retirado com Afiação V");
        helper.assertValueEqual(infuser.getLibrary().count(sharpness, 5), 1, "uma cópia gasta");
        helper.assertValueEqual(infuser.getItems().getStackInSlot(ArcaneInfuserBlockEntity.SLOT_BOOKS).getCount(), 1, "um livro comum gasto");

        // com a saída ocupada não gasta nada
        infuser.handleAction(player, 0, sharpness, 5);
        helper.assertValueEqual(infuser.getLibrary().count(sharpness, 5), 1,
                "com a saída ocupada a cópia continua guardada");
        helper.assertValueEqual(infuser.getItems().getStackInSlot(ArcaneInfuserBlockEntity.SLOT_BOOKS).getCount(), 1, "e o livro também");

        // nível ausente não saca
        infuser.getItems().setStackInSlot(ArcaneInfuserBlockEntity.SLOT_OUTPUT, ItemStack.EMPTY);
        // Level 4 is missing even though level 5 exists: withdrawing needs an exact level match,
        // unlike enchanting, which may use a higher copy.
        infuser.handleAction(player, 0, sharpness, 4);
        helper.assertTrue(infuser.getItems().getStackInSlot(ArcaneInfuserBlockEntity.SLOT_OUTPUT).isEmpty(), "nível ausente não sai");
        helper.succeed();
    }

    /**
     * Action 1 applies a stored copy to the item in SLOT_ITEM. It charges totalXpCost points from
     * the tank and XpMath.feCost of that cost in energy.
     */
    @GameTest(template = "platform")
    public static void infuserEnchantsPayingXpAndEnergy(GameTestHelper helper) {
        ArcaneInfuserBlockEntity infuser = infuser(helper);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Holder<Enchantment> sharpness = ench(helper, Enchantments.SHARPNESS);
        infuser.getLibrary().add(id(Enchantments.SHARPNESS), 5, 1);
        infuser.getItems().setStackInSlot(ArcaneInfuserBlockEntity.SLOT_ITEM, new ItemStack(Items.DIAMOND_SWORD));
        fuel(infuser, 5000);

        int xpBefore = infuser.xpPoints();
        int energyBefore = infuser.getEnergyStorage().getEnergyStored();
        // The cost is computed on a fresh sword, because it depends on the item's current state
        // and must be known before the sword is enchanted.
        int cost = ArcaneInfuserBlockEntity.totalXpCost(new ItemStack(Items.DIAMOND_SWORD), sharpness, 5);

        infuser.handleAction(player, 1, id(Enchantments.SHARPNESS), 5);

        ItemStack sword = infuser.getItems().getStackInSlot(ArcaneInfuserBlockEntity.SLOT_ITEM);
        helper.assertValueEqual(level(sword, sharpness), 5, "espada com Afiação V");
        helper.assertValueEqual(infuser.xpPoints(), xpBefore - cost, "XP gasto = custo");
        // The cast makes the actual value a long to match the expected value, since
        // assertValueEqual compares with equals.
        helper.assertValueEqual((long) infuser.getEnergyStorage().getEnergyStored(),
                energyBefore - XpMath.feCost(cost), "FE gasto = custo");
        // With the infinite library flag on, the copy is not used up, so the total stays at 1.
        helper.assertValueEqual(infuser.getLibrary().total(),
                PoeConfig.INFUSER_INFINITE_LIBRARY.get() ? 1 : 0, "cópia gasta (sem biblioteca infinita)");

        // o mesmo nível de novo não gasta nada
        infuser.getLibrary().add(id(Enchantments.SHARPNESS), 5, 1);
        int xpNow = infuser.xpPoints();
        infuser.handleAction(player, 1, id(Enchantments.SHARPNESS), 5);
        helper.assertValueEqual(infuser.xpPoints(), xpNow, "nível que o item já tem não cobra nada");
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void infuserHighLevelsAndCopyChoice(GameTestHelper helper) {
        ArcaneInfuserBlockEntity infuser = infuser(helper);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Holder<Enchantment> sharpness = ench(helper, Enchantments.SHARPNESS);
        infuser.getLibrary().add(id(Enchantments.SHARPNESS), 10, 1);
        infuser.getLibrary().add(id(Enchantments.SHARPNESS), 7, 1);
        infuser.getItems().setStackInSlot(ArcaneInfuserBlockEntity.SLOT_ITEM, new ItemStack(Items.NETHERITE_SWORD));
        fuel(infuser, 100000);

        // nível menor que uma cópia guardada: já é aplicável, e consome a MENOR acima
        infuser.handleAction(player, 1, id(Enchantments.SHARPNESS), 3);
        helper.assertValueEqual(level(infuser.getItems().getStackInSlot(ArcaneInfuserBlockEntity.SLOT_ITEM), sharpness), 3, "Afiação III");
        if (!PoeConfig.INFUSER_INFINITE_LIBRARY.get()) {
            helper.assertValueEqual(infuser.getLibrary().count(id(Enchantments.SHARPNESS), 7), 0,
                    "gastou a cópia VII (menor acima de III)");
            helper.assertValueEqual(infuser.getLibrary().count(id(Enchantments.SHARPNESS), 10), 1,
                    "a cópia X ficou");
        }

        // de III para X, acima do máximo vanilla
        infuser.handleAction(player, 1, id(Enchantments.SHARPNESS), 10);
        helper.assertValueEqual(level(infuser.getItems().getStackInSlot(ArcaneInfuserBlockEntity.SLOT_ITEM), sharpness), 10,
                "Afiação X (acima do máximo vanilla) aplicada sem limite de caro demais");
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void infuserRefusesIncompatibleAndUnsupported(GameTestHelper helper) {
        ArcaneInfuserBlockEntity infuser = infuser(helper);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();

        ItemStack pick = new ItemStack(Items.DIAMOND_PICKAXE);
        pick.enchant(ench(helper, Enchantments.SILK_TOUCH), 1);
        infuser.getItems().setStackInSlot(ArcaneInfuserBlockEntity.SLOT_ITEM, pick);
        infuser.getLibrary().add(id(Enchantments.FORTUNE), 3, 1);
        infuser.getLibrary().add(id(Enchantments.SHARPNESS), 5, 1);
        fuel(infuser, 10000);

        // Fortuna x Toque Suave: vanilla barra, o infusor também — e não gasta a cópia
        String fortune = ArcaneInfuserBlockEntity.checkEnchant(pick, ench(helper, Enchantments.FORTUNE),
                id(Enchantments.FORTUNE), 3,
                infuser.getLibrary(), infuser.xpPoints(), infuser.getEnergyStorage().getEnergyStored());
        // With the ignore-incompatible flag on, Fortune may legitimately be applied, so the
        // refusal assertions run only when the flag is off.
        if (!PoeConfig.INFUSER_IGNORE_INCOMPATIBLE.get()) {
            helper.assertValueEqual(fortune, "incompatible", "Fortuna x Toque Suave");
            infuser.handleAction(player, 1, id(Enchantments.FORTUNE), 3);
            helper.assertValueEqual(level(infuser.getItems().getStackInSlot(ArcaneInfuserBlockEntity.SLOT_ITEM), ench(helper, Enchantments.FORTUNE)),
                    0, "Fortuna não pode entrar com Toque Suave");
            // A refused action must leave the stored Fortune III copy untouched.
            helper.assertValueEqual(infuser.getLibrary().count(id(Enchantments.FORTUNE), 3), 1,
                    "a cópia não foi gasta");
        }

        // Afiação numa picareta: simplesmente não aplica
        String sharp = ArcaneInfuserBlockEntity.checkEnchant(pick, ench(helper, Enchantments.SHARPNESS),
                id(Enchantments.SHARPNESS), 5,
                infuser.getLibrary(), infuser.xpPoints(), infuser.getEnergyStorage().getEnergyStored());
        // An enchantment the item cannot take gives "unsupported"; this assertion runs whatever
        // the incompatibility flag is set to.
        helper.assertValueEqual(sharp, "unsupported", "Afiação na picareta");
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void infuserNeedsXpAndEnergy(GameTestHelper helper) {
        ArcaneInfuserBlockEntity infuser = infuser(helper);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Holder<Enchantment> unbreaking = ench(helper, Enchantments.UNBREAKING);
        infuser.getLibrary().add(id(Enchantments.UNBREAKING), 3, 1);
        infuser.getItems().setStackInSlot(ArcaneInfuserBlockEntity.SLOT_ITEM, new ItemStack(Items.IRON_SHOVEL));

        // com energia mas sem XP: não encanta
        infuser.getEnergyStorage().setEnergy(infuser.getEnergyStorage().getMaxEnergyStored());
        infuser.handleAction(player, 1, id(Enchantments.UNBREAKING), 3);
        helper.assertValueEqual(level(infuser.getItems().getStackInSlot(ArcaneInfuserBlockEntity.SLOT_ITEM), unbreaking), 0, "sem XP não encanta");

        int cost = ArcaneInfuserBlockEntity.totalXpCost(new ItemStack(Items.IRON_SHOVEL), unbreaking, 3);
        // The no-energy case is checked only if the action costs some energy; with a zero FE cost,
        // an empty energy store could not block it.
        if (XpMath.feCost(cost) > 0) {
            infuser.getEnergyStorage().setEnergy(0);
            // Exactly cost points of XP are put in, so energy is the only thing missing and the
            // tank should still hold cost afterwards.
            infuser.getFluidHandler().fill(
                    new FluidStack(ModFluids.EXPERIENCE.get(), cost * ModFluids.MB_PER_XP),
                    IFluidHandler.FluidAction.EXECUTE);
            infuser.handleAction(player, 1, id(Enchantments.UNBREAKING), 3);
            helper.assertValueEqual(level(infuser.getItems().getStackInSlot(ArcaneInfuserBlockEntity.SLOT_ITEM), unbreaking), 0,
                    "sem energia não encanta");
            helper.assertValueEqual(infuser.xpPoints(), cost, "e não gasta o XP");
        }
        // Neither failed attempt may use up the library copy.
        helper.assertValueEqual(infuser.getLibrary().count(id(Enchantments.UNBREAKING), 3), 1,
                "a cópia continua guardada");
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void infuserXpFluidCapability(GameTestHelper helper) {
        ArcaneInfuserBlockEntity infuser = infuser(helper);
        // Takes the tank through the block's WEST face; assertTrue fails the test before a null
        // tank can be used.
        IFluidHandler tank =
                helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
                        helper.absolutePos(POS), Direction.WEST);
        helper.assertTrue(tank != null, "sem capability de líquido");

        // só a Experiência Líquida entra
        helper.assertValueEqual(tank.fill(new FluidStack(Fluids.WATER, 1000),
                IFluidHandler.FluidAction.EXECUTE), 0, "água não entra");
        helper.assertValueEqual(tank.fill(new FluidStack(ModFluids.EXPERIENCE.get(), 1000),
                IFluidHandler.FluidAction.EXECUTE), 1000, "XP líquido entra");
        helper.assertValueEqual(infuser.xpPoints(), 50, "1000 mB = 50 pontos");

        var drained = tank.drain(200, IFluidHandler.FluidAction.EXECUTE);
        helper.assertTrue(drained.is(ModFluids.EXPERIENCE.get())
                && drained.getAmount() == 200, "sai Experiência Líquida");
        // Draining 200 mB removes 200 / 20 = 10 points, leaving 40 points, that is 800 mB.
        helper.assertValueEqual(infuser.xpPoints(), 40, "200 mB = 10 pontos a menos");

        // não passa da capacidade
        int capacityMb = infuser.capacityPoints() * ModFluids.MB_PER_XP;
        // SIMULATE reports the free space without filling: capacity in mB minus the 800 mB still
        // held.
        helper.assertValueEqual(tank.fill(new FluidStack(ModFluids.EXPERIENCE.get(), Integer.MAX_VALUE),
                IFluidHandler.FluidAction.SIMULATE),
                capacityMb - 800, "não passa da capacidade");
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void infuserXpButtons(GameTestHelper helper) {
        ArcaneInfuserBlockEntity infuser = infuser(helper);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // pointsForLevel gives the total points needed to reach a level, so the player starts at
        // exactly level 10 with no partial progress.
        XpMath.setPlayerPoints(player, XpMath.pointsForLevel(10));

        // Button ids used here: 0 deposits one level, 2 deposits everything, 3 withdraws one
        // level, 5 withdraws everything.
        infuser.handleButton(0, player); // depositar 1 nível
        helper.assertValueEqual(player.experienceLevel, 9, "depositar 1 nível");
        // Depositing one level moves only the points between level 9 and level 10; the cast
        // matches the long type of the expected difference.
        helper.assertValueEqual((long) infuser.xpPoints(),
                XpMath.pointsForLevel(10) - XpMath.pointsForLevel(9), "o nível foi para o tanque");

        infuser.handleButton(2, player); // depositar tudo
        helper.assertValueEqual(player.experienceLevel, 0, "depositar tudo");
        helper.assertValueEqual(XpMath.playerPoints(player), 0L, "jogador sem XP");
        helper.assertValueEqual((long) infuser.xpPoints(), XpMath.pointsForLevel(10), "tanque com todo o XP");

        infuser.handleButton(3, player); // retirar 1 nível
        helper.assertValueEqual(player.experienceLevel, 1, "retirar 1 nível");

        infuser.handleButton(5, player); // retirar tudo
        // Withdrawing everything returns the full pointsForLevel(10), bringing the player back to
        // level 10 with an empty tank.
        helper.assertValueEqual(player.experienceLevel, 10, "retirar tudo devolve o nível 10");
        helper.assertValueEqual(infuser.xpPoints(), 0, "tanque vazio");
        helper.succeed();
    }

    @GameTest(template = "platform", timeoutTicks = 100)
    public static void infuserCollectsOrbs(GameTestHelper helper) {
        // When orb collection is turned off in config, the test passes at once without placing
        // anything.
        if (!PoeConfig.INFUSER_COLLECT_ORBS.get()) {
            helper.succeed();
            return;
        }
        ArcaneInfuserBlockEntity infuser = infuser(helper);
        // The orb is placed two blocks east and one block up from the infuser, with a value of 7
        // points.
        BlockPos orbPos = helper.absolutePos(POS.east(2).above());
        helper.getLevel().addFreshEntity(new ExperienceOrb(helper.getLevel(),
                orbPos.getX() + 0.5, orbPos.getY() + 0.1, orbPos.getZ() + 0.5, 7));

        // succeedWhen reruns both assertions every tick until they pass together, or the 100-tick
        // timeout fails the test. Both are needed, so that the XP must come from the orb being
        // absorbed.
        helper.succeedWhen(() -> {
            helper.assertTrue(infuser.xpPoints() >= 7, "orbe ainda não coletado");
            helper.assertTrue(helper.getEntities(EntityType.EXPERIENCE_ORB).isEmpty(), "o orbe deveria sumir");
        });
    }

    @GameTest(template = "platform")
    public static void infuserAutomation(GameTestHelper helper) {
        ArcaneInfuserBlockEntity infuser = infuser(helper);
        infuser.getItems().setStackInSlot(ArcaneInfuserBlockEntity.SLOT_ITEM, new ItemStack(Items.DIAMOND_AXE));
        // Item handler as seen from the top face; its slot indices are this side's view and are
        // checked here by position.
        IItemHandler pipe =
                helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
                        helper.absolutePos(POS), Direction.UP);
        helper.assertTrue(pipe != null, "sem capability de itens");

        // o livro encantado entra; a terra não
        helper.assertTrue(pipe.insertItem(0, book(helper, Enchantments.MENDING, 1), false).isEmpty(),
                "livro encantado entra");
        helper.assertValueEqual(pipe.insertItem(0, new ItemStack(Items.DIRT), false).getCount(), 1, "terra não entra");

        // livros comuns entram; o item a encantar não sai
        helper.assertTrue(pipe.insertItem(1, new ItemStack(Items.BOOK, 3), false).isEmpty(), "livros comuns entram");
        // The diamond axe sits in SLOT_ITEM, yet extracting at index 3 returns nothing. The plain
        // books at index 1 do come out, all 3 of them.
        helper.assertTrue(pipe.extractItem(3, 1, false).isEmpty(), "o item a encantar não sai pela automação");
        helper.assertValueEqual(pipe.extractItem(1, 64, false).getCount(), 3, "livros saem");
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void infuserRecipeInTechTable(GameTestHelper helper) {
        // Searches every tech table recipe whose result is the Arcane Infuser. anyMatch passes if
        // at least one of them accepts the six-slot grid below, with an empty first TechTableInput
        // argument.
        boolean found = helper.getLevel().getRecipeManager()
                .getAllRecipesFor(ModRecipes.TECH_TABLE_TYPE.get()).stream()
                .map(RecipeHolder::value)
                .filter(recipe -> recipe.result().is(ModItems.ARCANE_INFUSER.get()))
                .anyMatch(recipe -> {
                    // List.of is immutable, so the slots are copied into an ArrayList before being
                    // passed to TechTableInput.
                    List<ItemStack> slots = new ArrayList<>(List.of(
                            new ItemStack(ModMaterials.get(PoeMaterial.RESONITE).ingot().get(), 4),
                            new ItemStack(ModMaterials.get(PoeMaterial.PYRIUM).ingot().get(), 4),
                            new ItemStack(Items.ENCHANTING_TABLE),
                            new ItemStack(Items.BOOKSHELF, 4),
                            new ItemStack(ModItems.PLASMA_CELL.get(), 2),
                            ItemStack.EMPTY));
                    return recipe.matches(new TechTableInput(ItemStack.EMPTY, slots), helper.getLevel());
                });
        helper.assertTrue(found, "receita do Infusor Arcano não encontrada ou não aceita os ingredientes aprovados");
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void infuserKeepsContentsInItem(GameTestHelper helper) {
        // A different position from POS, so that the copy placed later at (6, 1, 2) does not
        // overlap it.
        ArcaneInfuserBlockEntity infuser =
                (ArcaneInfuserBlockEntity) PoeTestUtil.place(helper, new BlockPos(2, 1, 2), ModBlocks.ARCANE_INFUSER.get());
        infuser.getLibrary().add(id(Enchantments.EFFICIENCY), 5, 4);
        // um mod removido entrou na biblioteca e foi salvo
        infuser.getLibrary().add(ResourceLocation.parse("modremovido:magia"), 2, 1);
        // 24680 mB at 20 mB per point is the 1234 points expected on the copy.
        infuser.getFluidHandler().fill(
                new FluidStack(ModFluids.EXPERIENCE.get(), 24680),
                IFluidHandler.FluidAction.EXECUTE);
        infuser.getEnergyStorage().setEnergy(98765);

        // quebrar o bloco: os componentes vão para o item
        DataComponentMap components = infuser.collectComponents();

        ArcaneInfuserBlockEntity copy =
                (ArcaneInfuserBlockEntity) PoeTestUtil.place(helper, new BlockPos(6, 1, 2), ModBlocks.ARCANE_INFUSER.get());
        copy.applyComponents(components, DataComponentPatch.EMPTY);

        helper.assertValueEqual(copy.getLibrary().count(id(Enchantments.EFFICIENCY), 5), 4, "biblioteca");
        // 4 Efficiency copies plus 1 copy of the unregistered id gives 5.
        helper.assertValueEqual(copy.getLibrary().total(), 5, "inclusive de mods removidos");
        helper.assertValueEqual(copy.xpPoints(), 1234, "XP");
        helper.assertValueEqual(copy.getEnergyStorage().getEnergyStored(), 98765, "energia");
        helper.succeed();
    }
}
