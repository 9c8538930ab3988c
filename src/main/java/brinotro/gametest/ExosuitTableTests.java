/*
 * Game tests for the exosuit table and nearby blocks, each building its own scene on the
 * "platform" template through a few static helpers. The table helper places all eight parts and
 * returns the master's block entity. As these tests use it, that entity's piece handler holds the
 * helmet, chestplate, leggings and boots in slots 0 to 3. Menus are opened straight over that
 * entity, so slot checks and button presses act on the same stacks the assertions read back. The
 * tests cover module slots and tier limits, reopening a suit that already has modules, swapping
 * with worn armour, charging from wireless, cable and battery sources, breaking the multiblock,
 * the plasma linker's redirect to a master part and the tech table's slot filters.
 */
package brinotro.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.drone.DroneModule;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.exosuit.ExosuitTableBlock;
import brinotro.exosuit.ExosuitTableBlockEntity;
import brinotro.exosuit.ExosuitTableLayout;
import brinotro.exosuit.ExosuitTableMenu;
import brinotro.material.PoeMaterial;
import brinotro.module.InstalledModule;
import brinotro.module.ModularItem;
import brinotro.module.ModuleType;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModItems;
import brinotro.registry.ModModules;
import brinotro.research.ResearchLabBlock;
import brinotro.techtable.TechTableMenu;

/** Mesa do Exotraje — 2x2x2 de 8 blocos, slots por peça, encaixe de nível,
 *  energia por cabo nas faces de fora, e a Mesa Tecnológica só com o Drone. */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class ExosuitTableTests {

    /**
     * Builds a mock server player in survival at relative (3.5, 2, 3.5), the centre of block (3,
     * 2, 3). The position is converted to absolute coordinates first, since moveTo takes world
     * positions.
     */
    private static ServerPlayer player(GameTestHelper h) {
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        Vec3 abs = h.absoluteVec(new Vec3(3.5, 2, 3.5));
        player.moveTo(abs.x, abs.y, abs.z);
        return player;
    }

    /**
     * Places all eight table blocks facing north with pos, in test-relative coordinates, as the
     * master, then casts the block entity found at that master. The cast assumes placeAll put the
     * table's block entity at exactly that position.
     */
    private static ExosuitTableBlockEntity table(GameTestHelper h, BlockPos pos) {
        ExosuitTableBlock.placeAll(h.getLevel(), h.absolutePos(pos), Direction.NORTH);
        return (ExosuitTableBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(pos));
    }

    /**
     * A bare piece from the exosuit registry for the given material and armour type; nothing here
     * installs modules or sets energy.
     */
    private static ItemStack piece(PoeMaterial material, ArmorItem.Type type) {
        return new ItemStack(ModExosuit.get(material, type));
    }

    /**
     * A module item with its level written into the MODULE_LEVEL component; the removal check
     * later reads that component back with a default of 1.
     */
    private static ItemStack module(ModuleType type, int level) {
        ItemStack stack = new ItemStack(ModModules.get(type));
        stack.set(ModDataComponents.MODULE_LEVEL.get(), level);
        return stack;
    }

    /** Índice do slot tipado do tipo pedido, na peça pedida. */
    private static int typedSlot(int piece, ModuleType type) {
        // Typed slots are laid out piece after piece from SLOT_TYPED, so the start is the sum of
        // the earlier pieces' TYPED lengths. For example, if piece 0 had 3 typed slots and the
        // type sat at index 2 of piece 1, the result would be SLOT_TYPED + 3 + 2.
        int start = 0;
        for (int p = 0; p < piece; p++) start += ExosuitTableLayout.TYPED[p].length;
        for (int i = 0; i < ExosuitTableLayout.TYPED[piece].length; i++) {
            if (ExosuitTableLayout.TYPED[piece][i] == type) return ExosuitTableMenu.SLOT_TYPED + start + i;
        }
        // A piece whose layout has no slot for the type fails with the type id instead of
        // returning a wrong index.
        throw new IllegalArgumentException(type.id());
    }

    /** Colocar e tirar mantém o nível; o slot de efeito (o 1º do JSON,
     *  Regeneração) aceita efeito; e os slots bloqueiam conteúdo errado. */
    @GameTest(template = "platform")
    public static void installAndRemoveKeepLevel(GameTestHelper h) {
        ExosuitTableBlockEntity table = table(h, new BlockPos(1, 2, 1));
        ExosuitTableMenu menu = new ExosuitTableMenu(1, player(h).getInventory(), table);
        // The helmet goes straight into piece slot 0 of the block entity; the menu built above
        // reads the same handler, so its typed slots see the helmet without reopening.
        table.getPieces().setStackInSlot(0, piece(PoeMaterial.RESONITE, ArmorItem.Type.HELMET));
        Slot slot = menu.getSlot(typedSlot(0, ModuleType.LUCK));
        ItemStack luck = module(ModuleType.LUCK, 4);
        // Level IV must fit this material's limit, and the same stack must be refused by the night
        // vision slot of the same helmet.
        h.assertTrue(slot.mayPlace(luck), "Sorte IV entra no capacete T2 (até IV)");
        h.assertFalse(menu.getSlot(typedSlot(0, ModuleType.NIGHT_VISION)).mayPlace(luck),
                "cada slot só aceita o módulo dele");
        // A copy is placed so the luck stack itself stays unchanged. Placing into the slot
        // installs the module into the helmet rather than keeping a loose item, as the next read
        // from the piece handler confirms.
        slot.setByPlayer(luck.copy());
        ItemStack helmet = table.getPieces().getStackInSlot(0);
        h.assertValueEqual(ModularItem.level(helmet, ModuleType.LUCK), 4, "instalou a Sorte IV na peça");
        h.assertTrue(slot.getItem().is(ModModules.get(ModuleType.LUCK)), "o slot mostra o módulo instalado");
        // Taking one item out must hand back a module carrying level 4 and leave the helmet with
        // no modules, so the level travels with the item in both directions.
        ItemStack removed = slot.remove(1);
        h.assertValueEqual(removed.getOrDefault(ModDataComponents.MODULE_LEVEL.get(), 1), 4, "voltou com o nível IV");
        h.assertTrue(ModularItem.modules(helmet).isEmpty(), "a peça ficou sem módulos");
        table.getPieces().setStackInSlot(1, piece(PoeMaterial.PYRIUM, ArmorItem.Type.CHESTPLATE));
        // Button 1 is pressed with a null player after the chestplate is stored in piece slot 1
        // and before the effect slots are used. The other test that reads effect slots presses it
        // the same way.
        menu.clickMenuButton(null, 1);
        // Regeneration at level 3 must be accepted by the first effect slot, SLOT_EFFECTS, and
        // become the chestplate's first installed module with level 3.
        ItemStack regen = ModModules.effectModule(
                ResourceLocation.withDefaultNamespace("regeneration"), 3);
        Slot effectSlot = menu.getSlot(ExosuitTableMenu.SLOT_EFFECTS);
        h.assertTrue(effectSlot.mayPlace(regen), "o 1º slot de efeito é a Regeneração");
        effectSlot.setByPlayer(regen.copy());
        InstalledModule installed = ModularItem.modules(table.getPieces().getStackInSlot(1)).get(0);
        h.assertValueEqual(installed.level(), 3, "Regeneração III no peitoral");
        h.succeed();
    }

    /** Voo só entra a partir do T3, e o nível respeita o limite do material. */
    @GameTest(template = "platform")
    public static void tierLimitsLevelAndFlight(GameTestHelper h) {
        ExosuitTableBlockEntity table = table(h, new BlockPos(1, 2, 1));
        ExosuitTableMenu menu = new ExosuitTableMenu(1, player(h).getInventory(), table);
        Slot flight = menu.getSlot(typedSlot(1, ModuleType.FLIGHT));
        // With piece slot 1 empty the flight slot refuses everything, so a typed slot needs a
        // stored piece before any level or tier check can pass.
        h.assertFalse(flight.mayPlace(module(ModuleType.FLIGHT, 1)), "sem peitoral na mesa: nada entra");
        // The same Slot object is reused while the stored chestplate is replaced, so each mayPlace
        // call is judged against whatever piece is stored at that moment.
        table.getPieces().setStackInSlot(1, piece(PoeMaterial.VOLTIUM, ArmorItem.Type.CHESTPLATE));
        h.assertFalse(flight.mayPlace(module(ModuleType.FLIGHT, 1)), "Voo não entra no peitoral T1");
        Slot health = menu.getSlot(typedSlot(1, ModuleType.EXTRA_HEALTH));
        // Levels II and III of extra health bracket the tier-1 limit: II passes and III is
        // refused.
        h.assertTrue(health.mayPlace(module(ModuleType.EXTRA_HEALTH, 2)), "Vida Extra II entra no T1");
        h.assertFalse(health.mayPlace(module(ModuleType.EXTRA_HEALTH, 3)), "Vida Extra III não entra no T1 (até II)");
        table.getPieces().setStackInSlot(1, piece(PoeMaterial.PYRIUM, ArmorItem.Type.CHESTPLATE));
        // After the tier-3 chestplate goes in, the flight slot opens and energy capacity VI is
        // admitted.
        h.assertTrue(flight.mayPlace(module(ModuleType.FLIGHT, 1)), "Voo entra no peitoral T3");
        h.assertTrue(menu.getSlot(typedSlot(1, ModuleType.ENERGY_CAPACITY))
                .mayPlace(module(ModuleType.ENERGY_CAPACITY, 6)), "Capacidade de Energia VI no T3");
        h.succeed();
    }

    /** Exotraje antigo, com tudo dentro da peça: reabre na mesa com o
     *  equivalente nos próprios slots — e nada se perde, nem o efeito
     *  que não está no JSON. */
    @GameTest(template = "platform")
    public static void oldSuitOpensWithEverything(GameTestHelper h) {
        ExosuitTableBlockEntity table = table(h, new BlockPos(1, 2, 1));
        ItemStack chest = piece(PoeMaterial.NYXIUM, ArmorItem.Type.CHESTPLATE);
        // Modules are installed into the chestplate before it reaches the table, so the menu
        // opened afterwards has to build its slots from what the piece already holds.
        ModularItem.install(chest, module(ModuleType.RESISTANCE, 5));
        ModularItem.install(chest, module(ModuleType.ENERGY_CAPACITY, 3));
        ModularItem.install(chest, ModModules.effectModule(
                ResourceLocation.withDefaultNamespace("absorption"), 2));
        // This effect module has only an effect id and no level component, for an effect missing
        // from the JSON effect list; the menu must still give it a slot.
        ItemStack odd = new ItemStack(ModModules.EFFECT_MODULE.get());
        odd.set(ModDataComponents.MODULE_EFFECT.get(), ResourceLocation.withDefaultNamespace("haste"));
        ModularItem.install(chest, odd);
        table.getPieces().setStackInSlot(1, chest);
        ExosuitTableMenu menu = new ExosuitTableMenu(1, player(h).getInventory(), table);
        menu.clickMenuButton(null, 1);
        h.assertTrue(menu.getSlot(typedSlot(1, ModuleType.RESISTANCE)).getItem()
                .is(ModModules.get(ModuleType.RESISTANCE)), "Resistência no slot dela");
        h.assertTrue(menu.getSlot(typedSlot(1, ModuleType.ENERGY_CAPACITY)).getItem()
                .is(ModModules.get(ModuleType.ENERGY_CAPACITY)), "Energia no slot dela");
        h.assertTrue(menu.effects().contains(ResourceLocation.withDefaultNamespace("haste")),
                "efeito fora do JSON ganha slot");
        // The first pass counts active, filled slots from SLOT_TYPED up to SLOT_SHELF on the first
        // effect page. After the next-page button, the second pass counts only the effect range,
        // where the extra effect should appear, so the expected total is three plus one.
        int shown = 0;
        for (int i = ExosuitTableMenu.SLOT_TYPED; i < ExosuitTableMenu.SLOT_SHELF; i++) {
            if (menu.getSlot(i).isActive() && menu.getSlot(i).hasItem()) shown++;
        }
        menu.clickMenuButton(null, ExosuitTableMenu.BUTTON_EFFECT_NEXT); // vai para a página dos efeitos
        for (int i = ExosuitTableMenu.SLOT_EFFECTS; i < ExosuitTableMenu.SLOT_SHELF; i++) {
            if (menu.getSlot(i).isActive() && menu.getSlot(i).hasItem()) shown++;
        }
        h.assertValueEqual(shown, 4, "os 4 módulos aparecem (o efeito extra na 2ª página)");
        // Opening the menu and paging through it must not drop any of the four modules from the
        // stored chestplate.
        h.assertValueEqual(ModularItem.modules(table.getPieces().getStackInSlot(1)).size(), 4, "nada se perdeu");
        h.succeed();
    }

    /** Botão de troca: o jogador veste as peças da mesa, e a mesa fica com o
     *  Exotraje que estava vestido; o que não é Exotraje fica no corpo. */
    @GameTest(template = "platform")
    public static void swapWithWornSuit(GameTestHelper h) {
        ExosuitTableBlockEntity table = table(h, new BlockPos(1, 2, 1));
        ServerPlayer player = player(h);
        // The worn helmet is an exosuit piece and the worn boots are vanilla diamond. Chest and
        // legs are empty on the body, and the table holds no chestplate, so each body slot
        // exercises a different swap case.
        player.setItemSlot(EquipmentSlot.HEAD, piece(PoeMaterial.VOLTIUM, ArmorItem.Type.HELMET));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.DIAMOND_BOOTS)); // não é Exotraje: fica
        table.getPieces().setStackInSlot(0, piece(PoeMaterial.ZENITHIUM, ArmorItem.Type.HELMET));
        table.getPieces().setStackInSlot(2, piece(PoeMaterial.RESONITE, ArmorItem.Type.LEGGINGS));
        table.getPieces().setStackInSlot(3, piece(PoeMaterial.PYRIUM, ArmorItem.Type.BOOTS));
        ExosuitTableMenu menu = new ExosuitTableMenu(1, player.getInventory(), table);
        // Unlike the other button presses here, this one passes the real player, because the swap
        // moves stacks between the player's equipment and the piece handler.
        menu.clickMenuButton(player, ExosuitTableMenu.BUTTON_SWAP); // trocar o set inteiro
        h.assertTrue(player.getItemBySlot(EquipmentSlot.HEAD)
                .is(ModExosuit.get(PoeMaterial.ZENITHIUM, ArmorItem.Type.HELMET)), "vestiu o capacete da mesa");
        h.assertTrue(table.getPieces().getStackInSlot(0)
                .is(ModExosuit.get(PoeMaterial.VOLTIUM, ArmorItem.Type.HELMET)), "o vestido foi para a mesa");
        // Legs were empty, so the table's leggings are worn and nothing returns to the table. The
        // diamond boots are not an exosuit piece, so they stay worn and the table's boots stay
        // stored.
        h.assertTrue(player.getItemBySlot(EquipmentSlot.LEGS)
                .is(ModExosuit.get(PoeMaterial.RESONITE, ArmorItem.Type.LEGGINGS)), "calças vestidas (estava sem)");
        h.assertTrue(player.getItemBySlot(EquipmentSlot.FEET).is(Items.DIAMOND_BOOTS),
                "bota de diamante não é Exotraje: fica");
        h.assertTrue(table.getPieces().getStackInSlot(3)
                .is(ModExosuit.get(PoeMaterial.PYRIUM, ArmorItem.Type.BOOTS)), "e a bota da mesa fica na mesa");
        h.succeed();
    }

    /** Peça guardada na mesa carrega com a energia sem fio. */
    @GameTest(template = "platform")
    public static void chargesStoredPieces(GameTestHelper h) {
        ExosuitTableBlockEntity table = table(h, new BlockPos(1, 2, 1));
        table.getPieces().setStackInSlot(1, piece(PoeMaterial.VOLTIUM, ArmorItem.Type.CHESTPLATE));
        // receiveWireless returns the amount accepted; a request of 1,000,000 passes as long as
        // any of it is taken.
        h.assertTrue(table.receiveWireless(1_000_000) > 0, "recebe energia sem fio");
        // Ten ticks let the table move stored energy into the chestplate; the assertion only needs
        // energy above zero.
        PoeTestUtil.tick(h, table, 10);
        int energy = ExosuitArmorItem.getEnergy(table.getPieces().getStackInSlot(1));
        h.assertTrue(energy > 0, "o peitoral carregou: " + energy);
        h.succeed();
    }

    /** A mesa ocupa 2x2x2; quebrar uma parte tira as 8, deixa uma mesa só
     *  de item e as peças guardadas voltam junto. */
    @GameTest(template = "platform", timeoutTicks = 40)
    public static void tableIsTwoByTwoByTwoAndReturnsPieces(GameTestHelper h) {
        BlockPos pos = new BlockPos(1, 2, 1);
        ExosuitTableBlockEntity table = table(h, pos);
        table.getPieces().setStackInSlot(0, piece(PoeMaterial.VOLTIUM, ArmorItem.Type.HELMET));
        table.getPieces().setStackInSlot(3, piece(PoeMaterial.VOLTIUM, ArmorItem.Type.BOOTS));
        // The exosuit table reuses the research lab's part list and offsets, so this walks every
        // part offset for a north-facing table and expects a table block at each relative
        // position.
        for (ResearchLabBlock.Part part : ResearchLabBlock.Part.values()) {
            h.assertBlockPresent(ModBlocks.EXOSUIT_TABLE.get(), pos.offset(
                    ResearchLabBlock.partOffset(Direction.NORTH, part)));
        }
        // A fake player with an iron pickaxe breaks the block through its game mode, so the normal
        // break path with drops runs instead of a direct block removal.
        ServerPlayer survival = FakePlayerFactory.getMinecraft(h.getLevel());
        survival.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(net.minecraft.world.item.Items.IRON_PICKAXE));
        // Quebra a parte do canto oposto à mestre.
        survival.gameMode.destroyBlock(h.absolutePos(pos.offset(1, 1, 1)));
        // succeedWhen retries this check each tick until it passes or the 40-tick timeout ends,
        // which gives the drops time to spawn. It requires all parts gone, exactly one table item
        // and exactly the two stored pieces within 3 blocks of the master.
        h.succeedWhen(() -> {
            for (ResearchLabBlock.Part part : ResearchLabBlock.Part.values()) {
                h.assertBlockNotPresent(ModBlocks.EXOSUIT_TABLE.get(), pos.offset(
                        ResearchLabBlock.partOffset(Direction.NORTH, part)));
            }
            net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(h.absolutePos(pos))
                    .inflate(3);
            long tables = h.getLevel().getEntitiesOfClass(ItemEntity.class, area,
                    e -> e.getItem().is(ModItems.EXOSUIT_TABLE.get())).size();
            long pieces = h.getLevel().getEntitiesOfClass(ItemEntity.class, area,
                    e -> e.getItem().getItem() instanceof ExosuitArmorItem).size();
            h.assertValueEqual(tables, 1L, "uma mesa só");
            h.assertValueEqual(pieces, 2L, "as 2 peças guardadas voltaram");
        });
    }

    /** O cabo entra por qualquer face de fora da mesa, nas 4 rotações,
     *  e a energia vai para a mestre. */
    @GameTest(template = "platform")
    public static void receivesEnergyOnEveryOuterFace(GameTestHelper h) {
        Direction[] facings = {Direction.NORTH, Direction.EAST,
                Direction.SOUTH, Direction.WEST};
        for (int f = 0; f < facings.length; f++) {
            // For f = 0 to 3 the masters sit at relative (2,2,2), (6,2,2), (2,2,6) and (6,2,6).
            // They are four blocks apart, so the four 2x2x2 tables never touch and no side faces
            // another table.
            BlockPos master = h.absolutePos(new BlockPos(2 + (f % 2) * 4, 2, 2 + (f / 2) * 4));
            ExosuitTableBlock.placeAll(h.getLevel(), master, facings[f]);
            ExosuitTableBlockEntity table =
                    (ExosuitTableBlockEntity) h.getLevel().getBlockEntity(master);
            List<BlockPos> parts = ExosuitTableBlock.allPositions(master, facings[f]);
            int faces = 0;
            for (BlockPos part : parts) {
                for (Direction side : Direction.values()) {
                    // A side counts as outer only if the neighbour is not another part of the same
                    // table. Each of the 8 cubes in a 2x2x2 has three outer sides, which gives the
                    // 24 faces checked at the end.
                    if (parts.contains(part.relative(side))) continue; // face interna
                    IEnergyStorage energy = h.getLevel().getCapability(
                            net.neoforged.neoforge.capabilities.Capabilities.EnergyStorage.BLOCK,
                            part, side);
                    net.minecraft.world.level.block.state.BlockState partState =
                            h.getLevel().getBlockState(part);
                    h.assertTrue(partState.is(ModBlocks.EXOSUIT_TABLE.get()),
                            "parte faltando em " + part + " (" + facings[f] + ")");
                    String where = facings[f] + " parte " + partState.getValue(ExosuitTableBlock.PART)
                            + " lado " + side;
                    h.assertTrue(energy != null, "sem energia por cabo: " + where);
                    // Each outer side must accept the full 500 FE and raise the master's storage
                    // by exactly 500, showing the part forwards energy to the master. Over 24
                    // faces this adds 12,000 FE per table, so the master needs room for that much.
                    int before = table.getEnergyStorage().getEnergyStored();
                    h.assertValueEqual(energy.receiveEnergy(500, false), 500, "aceitou 500 FE: " + where);
                    h.assertValueEqual(table.getEnergyStorage().getEnergyStored() - before, 500,
                            "foi para a mestre: " + where);
                    faces++;
                }
            }
            h.assertValueEqual(faces, 24, "faces de fora da mesa " + facings[f]);
        }
        h.succeed();
    }

    /** O Controle de Plasma vincula a mesa, e a bateria carrega as peças
     *  da mesa sem fio — sem nenhum cabo encostando. */
    @GameTest(template = "platform")
    public static void receivesEnergyThroughTheLinker(GameTestHelper h) {
        ExosuitTableBlockEntity table = table(h, new BlockPos(1, 2, 1));
        BlockPos batteryPos = new BlockPos(6, 2, 6);
        PlasmaBatteryBlockEntity battery =
                (PlasmaBatteryBlockEntity) PoeTestUtil.place(h, batteryPos,
                        ModBlocks.PLASMA_BATTERIES.get(4).get());
        ServerPlayer player = player(h);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PLASMA_LINKER.get()));
        ItemStack linker = player.getMainHandItem();
        // The first click returns CONSUME and selects the battery as the source. The second click,
        // on the top corner part P111, must place the link on the master position reported by the
        // table entity.
        h.assertValueEqual(linkerClick(player, h.absolutePos(batteryPos)),
                net.minecraft.world.InteractionResult.CONSUME, "bateria selecionada");
        // Mira uma ponta qualquer da mesa: o vínculo cai na mestre.
        BlockPos corner = h.absolutePos(new BlockPos(1, 2, 1).offset(
                ResearchLabBlock.partOffset(Direction.NORTH, ResearchLabBlock.Part.P111)));
        h.assertValueEqual(linkerClick(player, corner),
                net.minecraft.world.InteractionResult.CONSUME, "clique no canto de cima da mesa");
        net.minecraft.core.GlobalPos master =
                net.minecraft.core.GlobalPos.of(h.getLevel().dimension(), table.getBlockPos());
        h.assertTrue(battery.getLinks().contains(master),
                "o vínculo foi para a parte mestre: " + battery.getLinks());
        h.assertTrue(linker.has(ModDataComponents.LINKER_TARGET.get()),
                "o Controle continua com a bateria");
        // The battery is filled to capacity and ticked once directly; the master's storage must
        // rise from that single tick.
        battery.setStored(battery.getCapacity());
        int before = table.getEnergyStorage().getEnergyStored();
        battery.serverTick(h.getLevel());
        h.assertTrue(table.getEnergyStorage().getEnergyStored() > before,
                "a energia chegou sem fio na mesa");
        // A peça guardada carrega com esta energia.
        table.getPieces().setStackInSlot(0, piece(PoeMaterial.VOLTIUM, ArmorItem.Type.HELMET));
        PoeTestUtil.tick(h, table, 5);
        h.assertTrue(ExosuitArmorItem.getEnergy(table.getPieces().getStackInSlot(0)) > 0,
                "a peça guardada carregou com a energia sem fio");
        h.succeed();
    }

    /** Clicar numa parte de cima do Laboratório também leva o vínculo
     *  para a mestre do Laboratório. */
    @GameTest(template = "platform")
    public static void linkerFindsTheLabMaster(GameTestHelper h) {
        BlockPos labPos = h.absolutePos(new BlockPos(1, 2, 1));
        // The lab is placed in its default state at labPos, and the second click lands on the
        // block right above it, an upper part. The link must still name labPos itself.
        brinotro.research.ResearchLabBlock.placeAll(h.getLevel(), labPos,
                ModBlocks.RESEARCH_LAB.get().defaultBlockState());
        BlockPos batteryPos = new BlockPos(6, 2, 6);
        PlasmaBatteryBlockEntity battery =
                (PlasmaBatteryBlockEntity) PoeTestUtil.place(h, batteryPos,
                        ModBlocks.PLASMA_BATTERIES.get(4).get());
        ServerPlayer player = player(h);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PLASMA_LINKER.get()));
        linkerClick(player, h.absolutePos(batteryPos));
        // A parte logo acima da mestre.
        linkerClick(player, labPos.above());
        h.assertTrue(battery.getLinks().contains(net.minecraft.core.GlobalPos.of(
                h.getLevel().dimension(), labPos)), "vínculo na mestre do Laboratório");
        h.succeed();
    }

    /** Clica no bloco com o item da mão principal, pelo onItemUseFirst do item. */
    private static net.minecraft.world.InteractionResult linkerClick(ServerPlayer player, BlockPos absolute) {
        // Builds a hit at the block centre on the top face, not inside the block, and calls
        // onItemUseFirst directly on the held item. The result is returned for callers that assert
        // it; the others rely only on its effects on the battery and linker.
        ItemStack stack = player.getMainHandItem();
        net.minecraft.world.phys.BlockHitResult hit = new net.minecraft.world.phys.BlockHitResult(
                net.minecraft.world.phys.Vec3.atCenterOf(absolute), Direction.UP, absolute, false);
        return stack.getItem().onItemUseFirst(stack,
                new net.minecraft.world.item.context.UseOnContext(player,
                        net.minecraft.world.InteractionHand.MAIN_HAND, hit));
    }

    /** A Mesa Tecnológica só aceita o Drone e os módulos dele;
     *  o Exotraje e os módulos dele ficam de fora. */
    @GameTest(template = "platform")
    public static void techTableUpgradesOnlyDrone(GameTestHelper h) {
        ServerPlayer player = player(h);
        // ContainerLevelAccess.NULL gives the menu no world position, which is enough for mayPlace
        // checks.
        net.minecraft.world.inventory.ContainerLevelAccess access =
                net.minecraft.world.inventory.ContainerLevelAccess.NULL;
        TechTableMenu menu = new TechTableMenu(2, player.getInventory(), access);
        // Slots 8 and 9 are picked by index as the drone and drone-module slots, so a change to
        // the tech table menu's slot order shifts what these checks exercise.
        Slot pieceSlot = menu.getSlot(8);  // drone
        Slot moduleSlot = menu.getSlot(9); // módulo do drone
        h.assertFalse(pieceSlot.mayPlace(piece(PoeMaterial.VOLTIUM, ArmorItem.Type.HELMET)),
                "Exotraje não entra na Mesa Tecnológica");
        h.assertTrue(pieceSlot.mayPlace(new ItemStack(ModItems.DRONES.get(PoeMaterial.VOLTIUM).get())),
                "o Drone continua");
        // A speed module from the exosuit set must be refused, while a drone light module is
        // accepted.
        h.assertFalse(moduleSlot.mayPlace(module(ModuleType.SPEED, 1)),
                "módulo do Exotraje não entra");
        h.assertTrue(moduleSlot.mayPlace(new ItemStack(ModItems.DRONE_MODULES.get(DroneModule.LIGHT).get())),
                "módulo do Drone entra");
        h.succeed();
    }
}
