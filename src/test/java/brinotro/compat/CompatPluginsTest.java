/*
 * Boots one server with the client and exercises each integration through the hosts exposed by
 * Compat. For JEI it checks categories, layouts, drawing and recipe transfer; for Jade, tooltips;
 * for Patchouli, book screens opened from the research lab and the guide book; for KubeJS, event
 * groups and recipe schemas; and for CraftTweaker, added recipes and configs. Several tests act on
 * the first online player and place blocks relative to its position, so they share that player's
 * inventory and open menu. Some steps go through the ServerPlayer and others through
 * Minecraft.getInstance(), which checks both sides.
 */
package brinotro.compat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import com.blamejared.crafttweaker.api.CraftTweakerAPI;
import com.blamejared.crafttweaker.api.fluid.IFluidStack;
import com.blamejared.crafttweaker.api.ingredient.IIngredient;
import com.blamejared.crafttweaker.api.ingredient.IIngredientWithAmount;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;
import dev.latvian.mods.kubejs.script.ScriptType;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.library.JeiHost;
import vazkii.patchouli.impl.PatchouliHost;

import brinotro.client.GuideClient;
import brinotro.compat.crafttweaker.CellFactoryManager;
import brinotro.compat.crafttweaker.PoeConfigs;
import brinotro.compat.crafttweaker.TechTableManager;
import brinotro.compat.jei.CellFactoryCategory;
import brinotro.compat.jei.CryoFreezerCategory;
import brinotro.compat.jei.OreRefineryCategory;
import brinotro.compat.jei.PoeJeiPlugin;
import brinotro.compat.jei.TechTableCategory;
import brinotro.compat.kubejs.PoeConfigsKubeEvent;
import brinotro.config.PoeClientConfig;
import brinotro.factory.CellFactoryRecipe;
import brinotro.freezer.CryoFreezerBlockEntity;
import brinotro.pool.PoolManager;
import brinotro.reactor.PlasmaFuelManager;
import brinotro.research.ClientResearch;
import brinotro.research.Research;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModItems;
import brinotro.registry.ModRecipes;
import brinotro.techtable.AutoTechTableBlock;
import brinotro.techtable.AutoTechTableBlockEntity;
import brinotro.techtable.TechTableRecipe;
import standin.Compat;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** As integrações (JEI, Jade, Patchouli, KubeJS, CraftTweaker) que o início carrega como cada mod instalada as carrega. */
class CompatPluginsTest {

    /**
     * Booted once for the class; every test uses this server and its first player.
     */
    private static final MinecraftServer SERVER = Main.boot(true);

    /**
     * Unlike the command tests, this looks at one level only and does not unwrap siblings.
     */
    private static String key(Component c) {
        return c.getContents() instanceof TranslatableContents t ? t.getKey() : c.getString();
    }

    @Test
    void jeiMostraAsReceitasCarregadas() {
        JeiHost jei = Compat.JEI;
        // Exactly nine categories must be registered.
        assertEquals(9, jei.categories.size());
        var tech = SERVER.getRecipeManager().getAllRecipesFor(ModRecipes.TECH_TABLE_TYPE.get());
        assertFalse(tech.isEmpty());
        // JEI must show one page for every tech-table recipe the server loaded.
        assertEquals(tech.size(), jei.getRecipes(TechTableCategory.TYPE).size());
        assertEquals(SERVER.getRecipeManager().getAllRecipesFor(ModRecipes.CELL_FACTORY_TYPE.get()).size(),
                jei.getRecipes(CellFactoryCategory.TYPE).size());
        assertFalse(jei.getRecipes(OreRefineryCategory.TYPE).isEmpty());
        // The freezer category has one page per CryoFreezerBlockEntity.Product constant.
        assertEquals(CryoFreezerBlockEntity.Product.values().length, jei.getRecipes(CryoFreezerCategory.TYPE).size());
        // Páginas de geração vindas dos pools que o servidor mandou ao entrar.
        var mineral = jei.categories.keySet().stream()
                .filter(t -> t.getUid().getPath().equals("generation_mineral")).findFirst().orElseThrow();
        // Uma casa de saída por entrada do pool, em todos os tiers, com a chance no tooltip.
        int entries = 0;
        // Sums the pool entries over tiers 1 to MAX_TIER; this must equal the number of output
        // slots across all pages of the mineral category.
        for (int t = 1; t <= PoolManager.MAX_TIER; t++) entries += PoolManager.getPool("mineral", t).getEntries().size();
        assertEquals(entries, outputSlots(jei, mineral));
        // Toda categoria monta e desenha todas as suas receitas.
        for (var type : jei.categories.keySet()) drawAll(jei, type);
        assertTrue(jei.catalysts.get(TechTableCategory.TYPE).stream().anyMatch(s -> s.is(ModItems.TECH_TABLE.get())));
        // Exactly two transfer handlers must exist; handler 0 is later cast as the tech-table
        // handler.
        assertEquals(2, jei.transferHandlers.size());

        // O "+" do JEI na mesa aberta: o servidor arranja os ingredientes do inventário na grade.
        ServerPlayer sp = SERVER.getPlayerList().getPlayers().get(0);
        Minecraft mc = Minecraft.getInstance();
        BlockPos table = sp.blockPosition().east(2);
        // Flag 3 updates neighbours and informs clients. Using the block afterwards opens its menu
        // for the player, which the transfer below acts on.
        SERVER.overworld().setBlock(table, ModBlocks.TECH_TABLE.get().defaultBlockState(), 3);
        SERVER.overworld().getBlockState(table).useWithoutItem(SERVER.overworld(), sp,
                new BlockHitResult(table.getCenter(), Direction.UP, table, false));
        // Picks a recipe with an empty base, so only the ingredient slots need filling.
        var holder = tech.stream().filter(h -> h.value().base().isEmpty()).findFirst().orElseThrow();
        // nodeFor can return null when no research node covers the result, and then nothing is
        // granted.
        String node = ClientResearch.tree().nodeFor(BuiltInRegistries.ITEM.getKey(holder.value().result().getItem()).toString());
        if (node != null) Research.grant(SERVER, Research.ownerKey(sp), node);
        for (var ing : holder.value().ingredients()) {
            // Ingredients go into both the server and client inventories, because the transfer
            // runs from the client menu while the server arranges the grid.
            sp.getInventory().add(new ItemStack(ing.getItems()[0].getItem(), ing.count()));
            mc.player.getInventory().add(new ItemStack(ing.getItems()[0].getItem(), ing.count()));
        }
        @SuppressWarnings("unchecked")
        var transfer = (IRecipeTransferHandler<AbstractContainerMenu, RecipeHolder<TechTableRecipe>>) jei.transferHandlers.get(0).handler();
        // transferRecipe returns null when it reports no error; the last two flags are maxTransfer
        // false and doTransfer true.
        assertEquals(null, transfer.transferRecipe(mc.player.containerMenu, holder,
                jei.layout(TechTableCategory.TYPE, holder), mc.player, false, true));
        // Slot 1 is the first ingredient slot and slot 7 the result slot, the same indices
        // craftAtTable uses.
        assertTrue(sp.containerMenu.slots.get(1).getItem().is(holder.value().ingredients().get(0).getItems()[0].getItem()));
        assertTrue(ItemStack.isSameItem(holder.value().result(), sp.containerMenu.slots.get(7).getItem()));

        assertTrue(PoeJeiPlugin.showRecipes(new ItemStack(ModItems.TECH_TABLE.get())));
        // Asking to show recipes for the table item records exactly one request on the host.
        assertEquals(1, jei.shown.size());
    }

    private static <T> int outputSlots(JeiHost jei, RecipeType<T> type) {
        int slots = 0;
        for (T page : jei.getRecipes(type)) {
            for (var slot : jei.layout(type, page).slots) {
                // Only OUTPUT slots are counted, and each one's first tooltip line must carry the
                // chance key.
                if (slot.role != RecipeIngredientRole.OUTPUT) continue;
                slots++;
                assertEquals("jei.brinotro.chance", key(slot.tooltip().get(0)));
            }
        }
        return slots;
    }

    private static <T> void drawAll(JeiHost jei, RecipeType<T> type) {
        for (T recipe : jei.getRecipes(type)) {
            var layout = jei.layout(type, recipe);
            // Each recipe needs at least one non-empty output slot; the failure message names the
            // type and the recipe.
            assertTrue(layout.slots.stream().anyMatch(s -> s.role == RecipeIngredientRole.OUTPUT && !s.ingredients.isEmpty()),
                    type + " " + recipe);
            // Draws at (0, 0) with a fresh GuiGraphics; any exception in the category's drawing
            // fails the test.
            jei.getCategory(type).draw(recipe, layout, new GuiGraphics(Minecraft.getInstance(),
                    Minecraft.getInstance().renderBuffers().bufferSource()), 0, 0);
        }
    }

    @Test
    void jadeMostraOEstadoDaMesaAutomatica() {
        ServerPlayer player = SERVER.getPlayerList().getPlayers().get(0);
        BlockPos pos = new BlockPos(20, 64, 20);
        // placeAll builds the automated table at pos. The tooltip is then queried at pos.above()
        // after the player is set as owner.
        AutoTechTableBlock.placeAll(SERVER.overworld(), pos, Direction.NORTH);
        ((AutoTechTableBlockEntity) SERVER.overworld().getBlockEntity(pos)).setOwner(player);
        List<Component> lines = Compat.JADE.tooltip(SERVER.overworld(), player, pos.above());
        // The first line is a status key with some state suffix; another line must name the owner.
        assertTrue(key(lines.get(0)).startsWith("gui.brinotro.automated_tech_table.status."), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> key(l).equals("gui.brinotro.automated_tech_table.owner")), lines.toString());

        BlockPos refinery = new BlockPos(30, 64, 20);
        SERVER.overworld().setBlock(refinery, ModBlocks.ORE_REFINERY.get().defaultBlockState(), 3);
        lines = Compat.JADE.tooltip(SERVER.overworld(), player, refinery);
        // A freshly placed refinery tooltip must include a level line.
        assertTrue(lines.stream().anyMatch(l -> key(l).equals("jade.brinotro.ore_refinery.level")), lines.toString());
    }

    @Test
    void botaoDeGuiaDoLaboratorioAbreAEntradaDoLivro() {
        ServerPlayer sp = SERVER.getPlayerList().getPlayers().get(0);
        Minecraft mc = Minecraft.getInstance();
        // The lab goes four blocks east, so it does not overlap the tech table the other tests
        // place two blocks east.
        BlockPos lab = sp.blockPosition().east(4);
        SERVER.overworld().setBlock(lab, ModBlocks.RESEARCH_LAB.get().defaultBlockState(), 3);
        SERVER.overworld().getBlockState(lab).useWithoutItem(SERVER.overworld(), sp,
                new BlockHitResult(lab.getCenter(), Direction.UP, lab, false));
        // Finds the guide button on the lab screen by its translation key; orElseThrow fails if it
        // is missing.
        var guide = (AbstractButton) mc.screen.children().stream()
                .filter(w -> w instanceof AbstractButton b && key(b.getMessage()).equals("gui.brinotro.research.guide")).findFirst().orElseThrow();
        ResourceLocation entry = ResourceLocation.parse(ClientResearch.nodes().get(0).guide());
        guide.onPress();
        assertBookOpen(GuideClient.BOOK_EN, entry);
        // After switching the language option, the same button must open the Portuguese book at
        // the same entry. The option stays Portuguese for the rest of the test, so the item also
        // opens BOOK_PT.
        PoeClientConfig.BOOK_LANGUAGE.set(PoeClientConfig.BookLanguage.PORTUGUESE);
        guide.onPress();
        assertBookOpen(GuideClient.BOOK_PT, entry);
        // O livro pelo item abre na capa; a entrada de estrutura mostra a prévia (componente brinotro:structure_view).
        new ItemStack(ModItems.GUIDE_BOOK.get()).use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        // Opening the book from the item shows the cover, so the entry is null.
        assertBookOpen(GuideClient.BOOK_PT, null);
        GuideClient.openEntry(ResourceLocation.fromNamespaceAndPath("brinotro", "structures/generator"));
        // The rendered structure entry must draw its title text exactly twice.
        assertEquals(2, Collections.frequency(mc.renderScreen(0, 0).drawnText(), "Moldura do Gerador"));
        // Toda página de guia da árvore de pesquisa existe nos dois livros.
        for (var node : ClientResearch.nodes()) {
            for (var book : List.of(GuideClient.BOOK_EN, GuideClient.BOOK_PT))
                if (node.guide() != null) assertTrue(PatchouliHost.BOOKS.get(book).entries().containsKey(ResourceLocation.parse(node.guide())), node.guide());
        }
    }

    private static void assertBookOpen(ResourceLocation book, ResourceLocation entry) {
        // Casts the current screen, so the assertion fails if no book screen is open. The expected
        // drawn name comes from the book's json name when entry is null, otherwise from the
        // entry's name.
        var screen = (PatchouliHost.BookScreen) Minecraft.getInstance().screen;
        assertEquals(book, screen.book.id());
        assertEquals(entry, screen.entry);
        String name = entry == null ? screen.book.json().get("name").getAsString() : screen.book.entries().get(entry).get("name").getAsString();
        assertTrue(Minecraft.getInstance().renderScreen(0, 0).drawnText().contains(name));
    }

    @Test
    void kubejsRegistraEsquemasEOEventoDeConfigs() throws Exception {
        KubeJSPlugins kubejs = Compat.KUBEJS;
        // The BrinoTroEvents group must expose a configs handler.
        assertTrue(kubejs.groups.get("BrinoTroEvents").getHandlers().containsKey("configs"));
        // Cada esquema lê as receitas da própria mod: chaves presentes decodificam, ausentes são opcionais.
        for (String type : List.of("tech_table", "cell_factory")) {
            var schema = kubejs.schemas.get(ResourceLocation.fromNamespaceAndPath("brinotro", type));
            // Reads the recipe JSON from the test classpath as a directory tree and checks only
            // the files whose type matches.
            Path dir = Path.of(CompatPluginsTest.class.getResource("/data/brinotro/recipe").toURI());
            int checked = 0;
            try (var files = Files.walk(dir)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                    JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    if (!json.get("type").getAsString().equals("brinotro:" + type)) continue;
                    for (var k : schema.keys) {
                        // A present key must decode with its component codec, and getOrThrow
                        // throws on a decode error. An absent key is allowed only if the schema
                        // marks it optional.
                        if (json.has(k.name)) k.component.codec().parse(JsonOps.INSTANCE, json.get(k.name)).getOrThrow();
                        else assertTrue(k.optional, type + " sem " + k.name + " em " + file);
                    }
                    checked++;
                }
            }
            // At least one recipe file must match each type, so the loop cannot pass without
            // checking anything.
            assertTrue(checked > 0, type);
        }
    }

    @Test
    void scriptDoKubejsMudaOsCombustiveisNoReload() {
        // Adds a server-script listener that registers dirt as plasma fuel with 123 and 2.0.
        Compat.KUBEJS.groups.get("BrinoTroEvents").getHandlers().get("configs")
                .listen(ScriptType.SERVER, e -> ((PoeConfigsKubeEvent) e).addPlasmaFuel("minecraft:dirt", 123, 2.0));
        // Posting TagsUpdatedEvent triggers the config reload that fires the listener; afterwards
        // dirt's fuel duration must read 123.
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(SERVER.registryAccess(), false, false));
        assertEquals(123, PlasmaFuelManager.get(new ItemStack(Items.DIRT)).duration());
    }

    /** O jogador abre uma mesa tecnológica, põe os ingredientes e tira o resultado. */
    private static ItemStack craftAtTable(ItemStack... ingredients) {
        ServerPlayer sp = SERVER.getPlayerList().getPlayers().get(0);
        BlockPos table = sp.blockPosition().east(2);
        SERVER.overworld().setBlock(table, ModBlocks.TECH_TABLE.get().defaultBlockState(), 3);
        SERVER.overworld().getBlockState(table).useWithoutItem(SERVER.overworld(), sp,
                new BlockHitResult(table.getCenter(), Direction.UP, table, false));
        // Fills menu slots 1 onward in argument order, then shift-clicks result slot 7, which
        // returns the crafted stack. The container is closed so the next test starts with no menu
        // open.
        for (int i = 0; i < ingredients.length; i++) sp.containerMenu.slots.get(1 + i).set(ingredients[i]);
        ItemStack made = sp.containerMenu.quickMoveStack(sp, 7);
        sp.closeContainer();
        return made;
    }

    @Test
    void crafttweakerAdicionaReceitasEConfigs() throws Exception {
        var zen = CraftTweakerAPI.ZEN_CLASSES;
        // The Configs Zen name must resolve to PoeConfigs.
        assertEquals(PoeConfigs.class, zen.get("mods.brinotro.Configs"));
        // Three diamonds serve as the only ingredient of both added recipes.
        IIngredientWithAmount diamonds = ingredient(Items.DIAMOND, 3);
        ((TechTableManager) zen.get("mods.brinotro.TechTable").getDeclaredConstructor().newInstance())
                .addRecipe("teste mesa", () -> new ItemStack(Items.NETHER_STAR), new IIngredientWithAmount[]{diamonds});
        ((CellFactoryManager) zen.get("mods.brinotro.CellFactory").getDeclaredConstructor().newInstance()).addFluidRecipe("teste fabrica", () -> new ItemStack(Items.EMERALD, 2),
                new IIngredientWithAmount[]{diamonds}, fluid(), "casing", 500, 40);
        // Registers coal as fuel with 77 and 1.5; this takes effect only after the reload below.
        PoeConfigs.addPlasmaFuel("minecraft:coal", 77, 1.5);

        // The recipe added as "teste mesa" is looked up as crafttweaker:teste_mesa.
        var tech = SERVER.getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("crafttweaker", "teste_mesa")).orElseThrow();
        TechTableRecipe recipe = (TechTableRecipe) tech.value();
        assertTrue(recipe.result().is(Items.NETHER_STAR));
        assertEquals(3, recipe.ingredients().get(0).count());
        // Crafting with three diamonds at a real table must yield the nether star.
        assertTrue(craftAtTable(new ItemStack(Items.DIAMOND, 3)).is(Items.NETHER_STAR));
        var cell = (CellFactoryRecipe) SERVER.getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("crafttweaker", "teste_fabrica")).orElseThrow().value();
        // The cell-factory recipe keeps the time of 40 given when it was added.
        assertEquals(40, cell.time());
        PlasmaFuelManager.reload();
        assertEquals(77, PlasmaFuelManager.get(new ItemStack(Items.COAL)).duration());

        // undoAll must remove the added table recipe from the recipe manager.
        CraftTweakerAPI.undoAll();
        assertTrue(SERVER.getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("crafttweaker", "teste_mesa")).isEmpty());
    }

    private static IIngredientWithAmount ingredient(Item item, int amount) {
        // IIngredient is implemented as a lambda returning a vanilla Ingredient of the item.
        IIngredient ing = () -> Ingredient.of(item);
        return new IIngredientWithAmount() {
            public IIngredient ingredient() { return ing; }
            public int amount() { return amount; }
        };
    }

    private static IFluidStack fluid() {
        // A fixed fluid: 250 of water.
        return new IFluidStack() {
            public Fluid getFluid() { return Fluids.WATER; }
            public long getAmount() { return 250; }
        };
    }
}
