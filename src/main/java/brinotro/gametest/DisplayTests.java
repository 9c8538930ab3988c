/*
 * GameTests for the mod's display blocks: the item display, weapon stand, armor display and drone
 * stand, the multi-block specimen capsule, the boss containment chamber, and the specimen record
 * dropped when a boss dies. Four helpers drive every test. `player` makes a survival player
 * standing in the structure. `use` replays a right-click in the same order the game uses.
 * `dropped` totals the items lying near a block, and `fullSphere` builds a filled containment
 * sphere from a cow that is never spawned. Tests that only inspect state call `succeed` at once,
 * while tests that break blocks or kill mobs use `succeedWhen`, so the assertions are retried on
 * later ticks until the dropped item entities appear or the timeout runs out.
 */
package brinotro.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.capture.ContainmentSphereItem;
import brinotro.config.PoeConfig;
import brinotro.display.BossControllerBlockEntity;
import brinotro.display.BossPartBlock;
import brinotro.display.BossStructure;
import brinotro.display.DisplayBlockEntity;
import brinotro.display.DisplayKind;
import brinotro.display.DisplayMenu;
import brinotro.display.SpecimenBlockEntity;
import brinotro.display.SpecimenCapsuleBlock;
import brinotro.drone.DroneItem;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModItems;

/**
 * Os Stands e a Câmara de Contenção: quem guarda o quê, quem não entra, a tela, a carga,
 * e a estrutura da câmara. Mais o mesmo para a cápsula de amostra — e a morte de um
 * chefe rendendo o registro do que ele era.
 *
 * <p>A interação é simulada como o jogador faz ({@code useItemOn} e, se
 * {@code PASS}, {@code useWithoutItem}).
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class DisplayTests {

    /**
     * Puts the mock player at relative (3.5, 2.0, 3.5), converted to absolute coordinates. That is
     * the centre of the block column at x=3, z=3, so the player stands beside the test blocks
     * placed at (2, 2, 2).
     */
    private static ServerPlayer player(GameTestHelper h) {
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        Vec3 at = h.absoluteVec(new Vec3(3.5, 2.0, 3.5));
        player.moveTo(at.x, at.y, at.z);
        return player;
    }

    /**
     * Aims the hit at the block centre on its top face. As in normal play, the held item is tried
     * first, and only a PASS_TO_DEFAULT_BLOCK_INTERACTION result falls through to the empty-hand
     * interaction. Any other result ends the click, so a block that consumes the item never also
     * opens its screen.
     */
    private static void use(GameTestHelper h, ServerPlayer player, BlockPos relative) {
        BlockPos pos = h.absolutePos(relative);
        BlockState state = h.getLevel().getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        ItemStack held = player.getMainHandItem();
        ItemInteractionResult result = state.useItemOn(held, h.getLevel(), player, InteractionHand.MAIN_HAND, hit);
        if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            state.useWithoutItem(h.getLevel(), player, hit);
        }
    }

    /**
     * Counts items, not entities. The box is the single block grown by 3 on every side (7×7×7
     * blocks), so one entity holding 2 diamonds adds 2 to the total.
     */
    private static long dropped(GameTestHelper h, BlockPos relative, Item item) {
        return h.getLevel()
                .getEntitiesOfClass(ItemEntity.class, new AABB(h.absolutePos(relative)).inflate(3.0),
                        e -> e.getItem().is(item))
                .stream().mapToLong(e -> e.getItem().getCount()).sum();
    }

    /**
     * The cow is created but never added to the level, so no real cow exists. `saveAsPassenger`
     * writes its full data, including its type id, into the tag that fills the first sphere tier.
     */
    private static ItemStack fullSphere(GameTestHelper h) {
        Mob cow = EntityType.COW.create(h.getLevel());
        CompoundTag data = new CompoundTag();
        cow.saveAsPassenger(data);
        return ContainmentSphereItem.fill(
                new ItemStack(ModItems.CONTAINMENT_SPHERES.get(0).get()), data, cow, 1);
    }

    // --- os Stands -----------------------------------------------------------------

    @GameTest(template = "platform", timeoutTicks = 40)
    public static void itemDisplayStoresAndReturns(GameTestHelper h) {
        // All stand tests place their block at (2, 2, 2) and cast the block entity directly, so
        // the registered block must create a `DisplayBlockEntity`.
        BlockPos pos = new BlockPos(2, 2, 2);
        h.setBlock(pos, ModBlocks.ITEM_DISPLAY.get());
        DisplayBlockEntity display = (DisplayBlockEntity) h.getBlockEntity(pos);
        ServerPlayer player = player(h);

        // With 5 diamonds, four clicks go 5→4→3→2: each of the first three places one diamond in
        // its own slot, and the fourth is refused, leaving 2 in hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND, 5));
        for (int i = 0; i < 4; i++) {
            use(h, player, pos);
        }
        h.assertValueEqual(player.getMainHandItem().getCount(), 2,
                "3 diamantes entraram (um por slot), o 4º não");

        // A mão vazia só abre a tela.
        ServerPlayer empty = FakePlayerFactory.getMinecraft(h.getLevel());
        // A separate fake player, not sneaking, with nothing in hand. Slot 2 still holding a
        // diamond afterwards shows the click took nothing out.
        empty.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        use(h, empty, pos);
        h.assertTrue(empty.getMainHandItem().isEmpty() && display.getItems().getStackInSlot(2).is(Items.DIAMOND),
                "a mão vazia só abre a tela");

        // Shift + mão vazia tira o último.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Sneaking with an empty hand removes from the highest filled slot. Slot 2 empties while
        // slot 1 keeps its diamond, leaving exactly the 2 diamonds in slots 0 and 1.
        player.setShiftKeyDown(true);
        use(h, player, pos);
        h.assertTrue(player.getMainHandItem().is(Items.DIAMOND), "Shift + mão vazia tirou o último");
        h.assertTrue(display.getItems().getStackInSlot(2).isEmpty()
                        && !display.getItems().getStackInSlot(1).isEmpty(),
                "saiu o último posto");

        // Quebrar o bloco devolve o que estava lá.
        h.getLevel().destroyBlock(h.absolutePos(pos), false);
        h.succeedWhen(() -> h.assertValueEqual(dropped(h, pos, Items.DIAMOND), 2L,
                "quebrar devolveu os 2 que estavam lá"));
    }

    @GameTest(template = "platform")
    public static void weaponStandOnlyWeapons(GameTestHelper h) {
        BlockPos pos = new BlockPos(2, 2, 2);
        h.setBlock(pos, ModBlocks.WEAPON_STAND.get());
        DisplayBlockEntity stand = (DisplayBlockEntity) h.getBlockEntity(pos);
        ServerPlayer player = player(h);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COBBLESTONE, 4));
        // The count must stay at 4: a rejected item is neither taken nor partly consumed.
        use(h, player, pos);
        h.assertValueEqual(player.getMainHandItem().getCount(), 4,
                "pedregulho não entra no Stand de Armas");

        // Só arma entra.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        use(h, player, pos);
        // An axe is accepted as well as a sword, and they fill slots 0 and 1 in the order placed.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_AXE));
        use(h, player, pos);
        h.assertTrue(stand.getItems().getStackInSlot(0).is(Items.IRON_SWORD)
                        && stand.getItems().getStackInSlot(1).is(Items.DIAMOND_AXE),
                "espada e machado no stand");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void armorDisplaySwapsAndCharges(GameTestHelper h) {
        BlockPos pos = new BlockPos(2, 2, 2);
        h.setBlock(pos, ModBlocks.ARMOR_DISPLAY.get());
        DisplayBlockEntity stand = (DisplayBlockEntity) h.getBlockEntity(pos);
        ServerPlayer player = player(h);

        // The worn helmet and chestplate plus the stand's boots in slot 3 set up a three-way swap.
        // The stand slots map 0=head, 1=chest and 3=feet, as the assertions below check.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        player.setItemSlot(EquipmentSlot.CHEST,
                new ItemStack(ModExosuit.get(PoeMaterial.VOLTIUM, ArmorItem.Type.CHESTPLATE)));
        stand.getItems().setStackInSlot(3, new ItemStack(Items.DIAMOND_BOOTS));

        // Ciclo: o Shift leva as vestidas ao Stand e traz as do Stand.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        // One sneak click swaps every armour slot both ways. The helmet goes to the stand, the
        // boots come to the player, and the head ends empty because the stand held no helmet.
        use(h, player, pos);
        h.assertTrue(stand.getItems().getStackInSlot(0).is(Items.IRON_HELMET), "o capacete foi para o stand");
        h.assertTrue(player.getItemBySlot(EquipmentSlot.FEET).is(Items.DIAMOND_BOOTS), "as botas do stand foram vestidas");
        h.assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).isEmpty(), "o stand não tinha capacete");

        // O Exotraje exposto recarrega no Stand.
        ItemStack chest = stand.getItems().getStackInSlot(1);
        h.assertTrue(chest.getItem() instanceof ExosuitArmorItem, "o peitoral do Exotraje está no stand");
        // Wireless energy goes into the stand's buffer, and a single `serverTick` is enough to
        // pass some of it to the Exosuit chestplate shown in slot 1.
        h.assertTrue(stand.receiveWireless(100_000) > 0, "recebe energia sem fio");
        stand.serverTick(h.getLevel());
        h.assertTrue(ExosuitArmorItem.getEnergy(stand.getItems().getStackInSlot(1)) > 0,
                "o peitoral exposto carregou");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void droneStandCharges(GameTestHelper h) {
        BlockPos pos = new BlockPos(2, 2, 2);
        h.setBlock(pos, ModBlocks.DRONE_STAND.get());
        DisplayBlockEntity stand = (DisplayBlockEntity) h.getBlockEntity(pos);
        ServerPlayer player = player(h);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // The sword must not enter, and slot 0 stays empty so the drone can take it next.
        use(h, player, pos);
        h.assertTrue(stand.getItems().getStackInSlot(0).isEmpty(), "espada não entra no Stand do Drone");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DRONES.get(PoeMaterial.RESONITE).get()));
        use(h, player, pos);
        h.assertTrue(stand.getItems().getStackInSlot(0).is(ModItems.DRONES.get(PoeMaterial.RESONITE).get()),
                "o drone entrou");

        // Energy is fed through the block capability on the north face. Passing false for
        // `simulate` makes the insert real, so the following tick has energy to charge the drone's
        // battery.
        IEnergyStorage energy = h.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK,
                h.absolutePos(pos), Direction.NORTH);
        h.assertTrue(energy != null && energy.receiveEnergy(100_000, false) > 0, "recebe energia por cabo");
        stand.serverTick(h.getLevel());
        h.assertTrue(DroneItem.getEnergy(stand.getItems().getStackInSlot(0)) > 0, "a bateria do drone carregou");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void displayMenuFollowsTheKind(GameTestHelper h) {
        BlockPos pos = new BlockPos(2, 2, 2);
        h.setBlock(pos, ModBlocks.ARMOR_DISPLAY.get());
        DisplayBlockEntity stand = (DisplayBlockEntity) h.getBlockEntity(pos);
        ServerPlayer player = player(h);

        // Window id 1 is arbitrary here. The menu's kind comes from the block entity, so an armor
        // display yields ARMOR.
        DisplayMenu menu = (DisplayMenu) stand.createMenu(1, player.getInventory(), player);
        h.assertValueEqual(menu.kind(), DisplayKind.ARMOR, "tela do Stand de Armadura");
        // Slot filters follow the armour type: boots are refused in slot 0 (head) and accepted in
        // slot 3 (feet), and a diamond fits no armour slot.
        h.assertTrue(!menu.getSlot(0).mayPlace(new ItemStack(Items.IRON_BOOTS))
                        && menu.getSlot(3).mayPlace(new ItemStack(Items.IRON_BOOTS)),
                "botas só no slot das botas");
        h.assertTrue(!menu.getSlot(1).mayPlace(new ItemStack(Items.DIAMOND)),
                "diamante não entra no Stand de Armadura");

        // Shift-clique leva ao Stand e devolve.
        player.getInventory().setItem(9, new ItemStack(Items.DIAMOND_HELMET));
        // The call assumes menu slot 4 is the first slot after the four stand slots and holds
        // player inventory index 9, the first main-inventory slot. Shift-clicking it sends the
        // helmet to its own stand slot, 0.
        menu.quickMoveStack(player, 4);
        h.assertTrue(stand.getItems().getStackInSlot(0).is(Items.DIAMOND_HELMET),
                "Shift-clique levou o capacete para o lugar dele");
        // Moving slot 0 back must leave exactly one diamond helmet in the inventory, which catches
        // a move that copies instead of transferring.
        menu.quickMoveStack(player, 0);
        h.assertTrue(stand.getItems().getStackInSlot(0).isEmpty()
                        && player.getInventory().countItem(Items.DIAMOND_HELMET) == 1,
                "e Shift-clique devolveu (sem duplicar)");

        // O botão troca com o que está vestido.
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.GOLDEN_BOOTS));
        // Stand slot 3 is empty at this point, so the swap button moves the golden boots onto the
        // stand and leaves the player's feet bare.
        menu.clickMenuButton(player, DisplayMenu.BUTTON_SWAP_ARMOR);
        h.assertTrue(stand.getItems().getStackInSlot(3).is(Items.GOLDEN_BOOTS)
                        && player.getItemBySlot(EquipmentSlot.FEET).isEmpty(),
                "o botão trocou as botas com as vestidas");

        // A capacidade que a tela recebe é a do config.
        int capacity = stand.getData().get(DisplayMenu.DATA_CAP_LOW) | (stand.getData().get(DisplayMenu.DATA_CAP_HIGH) << 16);
        h.assertValueEqual(capacity, PoeConfig.DISPLAY_ENERGY_CAPACITY.get(),
                "a tela recebe a capacidade de energia");
        h.succeed();
    }

    // --- a cápsula -----------------------------------------------------------------

    @GameTest(template = "platform", timeoutTicks = 40)
    public static void capsuleKeepsTheSphere(GameTestHelper h) {
        BlockPos pos = new BlockPos(2, 2, 2);
        // `placeAll` places every part of the capsule facing north with the base at `pos`, which
        // is where the block entity is read from.
        SpecimenCapsuleBlock.placeAll(h.getLevel(), h.absolutePos(pos), Direction.NORTH);
        SpecimenBlockEntity capsule = (SpecimenBlockEntity) h.getBlockEntity(pos);
        ServerPlayer player = player(h);

        ItemStack sphere = fullSphere(h);
        player.setItemInHand(InteractionHand.MAIN_HAND, sphere.copy());
        // Clicking the part one above the base shows that a non-base part passes the click to the
        // base's block entity. The copy keeps `sphere` unchanged.
        use(h, player, pos.above(1)); // uma parte acima da base

        h.assertTrue(player.getMainHandItem().isEmpty(), "a esfera saiu da mão");
        h.assertTrue(capsule.specimenData() != null
                        && capsule.specimenData().getString("Type").equals("minecraft:cow"),
                "a vaca está exposta");
        // The specimen is kept only as saved data: no Cow entity may appear within 4 blocks of the
        // base.
        h.assertValueEqual(h.getLevel()
                        .getEntitiesOfClass(Cow.class, new AABB(h.absolutePos(pos)).inflate(4.0)).size(),
                0, "nenhuma vaca de verdade foi criada");

        // Quebrada pelo caminho do jogador: uma cápsula volta, com a esfera.
        ServerPlayer survival = FakePlayerFactory.getMinecraft(h.getLevel());
        survival.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        // The top part, two above the base, is broken through the player's game mode with a
        // pickaxe in hand, the path a real player takes. Breaking one part must remove every part.
        survival.gameMode.destroyBlock(h.absolutePos(pos.above(2)));

        // Every part position is rebuilt from `partOffset` for the north facing, then checked for
        // absence. The drops must hold exactly one capsule item and one full sphere still holding
        // the cow, so breaking several parts must not multiply the drops.
        h.succeedWhen(() -> {
            for (SpecimenCapsuleBlock.Part part : SpecimenCapsuleBlock.Part.values()) {
                h.assertBlockNotPresent(ModBlocks.SPECIMEN_CAPSULE.get(), pos.offset(SpecimenCapsuleBlock.partOffset(Direction.NORTH, part)));
            }
            h.assertValueEqual(dropped(h, pos, ModItems.SPECIMEN_CAPSULE.get()), 1L, "uma cápsula só");
            List<ItemEntity> spheres = h.getLevel()
                    .getEntitiesOfClass(ItemEntity.class, new AABB(h.absolutePos(pos)).inflate(4.0),
                            e -> ContainmentSphereItem.isFull(e.getItem()));
            h.assertValueEqual(spheres.size(), 1, "a esfera voltou (uma só)");
            h.assertTrue(ContainmentSphereItem.data(spheres.get(0).getItem())
                    .getString("Type").equals("minecraft:cow"), "com a vaca dentro");
        });
    }

    // --- a Câmara de Contenção e o Registro de Espécimes ---------------------------

    @GameTest(template = "platform", timeoutTicks = 60)
    public static void bossContainmentForms(GameTestHelper h) {
        // The controller goes at relative (4, 1, 1), and `build` lays out the whole chamber around
        // it facing north. `recheck` is called directly, so the test reads the formed state at
        // once.
        BlockPos controller = h.absolutePos(new BlockPos(4, 1, 1));
        BossStructure.build(h.getLevel(), controller, Direction.NORTH);
        BossControllerBlockEntity be = (BossControllerBlockEntity) h.getLevel().getBlockEntity(controller);
        be.recheck(h.getLevel());
        h.assertTrue(be.isFormed(), "estrutura completa: formada");

        // O vidro vira parte da câmara.
        BossStructure.Cell glassCell = BossStructure.CELLS.stream()
                .filter(c -> c.kind() == BossStructure.Kind.GLASS).findFirst().orElseThrow();
        BlockPos glass = BossStructure.world(controller, Direction.NORTH, glassCell);
        h.assertTrue(h.getLevel().getBlockState(glass).getValue(BossPartBlock.FORMED),
                "o vidro virou parte da câmara");

        // These counts come from the static cell list, not from the world, so they pin down the
        // layout's composition.
        h.assertValueEqual(BossStructure.count(BossStructure.Kind.CASING), 49, "49 revestimentos (chão e teto)");
        h.assertValueEqual(BossStructure.count(BossStructure.Kind.GLASS), 48, "48 vidros (as paredes inteiras)");

        // Sem um vidro: desfez.
        h.getLevel().removeBlock(glass, false);
        // Removing a single glass block and rechecking must unform the chamber. Cell 0, a casing
        // that was never touched, loses FORMED too, so unforming resets every part and not only
        // the missing one.
        be.recheck(h.getLevel());
        h.assertFalse(be.isFormed(), "sem um vidro: desfez");
        BlockPos casing = BossStructure.world(controller, Direction.NORTH, BossStructure.CELLS.get(0));
        h.assertFalse(h.getLevel().getBlockState(casing).getValue(BossPartBlock.FORMED),
                "os blocos voltaram a aparecer");
        h.succeed();
    }

    /**
     * The dragon is removed with KILLED rather than damaged to death, while the wither goes
     * through `kill`. Both paths must drop a record.
     */
    @GameTest(template = "platform", timeoutTicks = 40)
    public static void specimenRecordDropsFromBosses(GameTestHelper h) {
        // O Dragão do Fim e o Wither morrem ali perto.
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(h.getLevel());
        Vec3 at = h.absoluteVec(new Vec3(2.5, 3, 2.5));
        dragon.moveTo(at.x, at.y, at.z);
        h.getLevel().addFreshEntity(dragon);
        dragon.remove(Entity.RemovalReason.KILLED);

        WitherBoss wither = EntityType.WITHER.create(h.getLevel());
        Vec3 at2 = h.absoluteVec(new Vec3(6.5, 3, 6.5));
        wither.moveTo(at2.x, at2.y, at2.z);
        h.getLevel().addFreshEntity(wither);
        wither.kill();

        h.succeedWhen(() -> {
            // The box is the block at (4, 2, 4) grown by 8. It covers both death spots at (2.5, 3,
            // 2.5) and (6.5, 3, 6.5), and the count of exactly 2 rules out duplicate drops.
            List<ItemEntity> records = h.getLevel().getEntitiesOfClass(ItemEntity.class,
                    new AABB(h.absolutePos(new BlockPos(4, 2, 4))).inflate(8.0),
                    e -> e.getItem().is(ModItems.SPECIMEN_RECORD.get()));
            h.assertValueEqual(records.size(), 2, "um registro do Dragão e um do Wither");
            // Records are read with `ContainmentSphereItem.data`, so they use the sphere's format:
            // a `Type` string, and for the dragon a nested `Entity` compound whose `id` names the
            // mob.
            h.assertTrue(records.stream().anyMatch(e ->
                    ContainmentSphereItem.data(e.getItem()).getString("Type").equals("minecraft:ender_dragon")),
                    "registro do Dragão do Fim");
            h.assertTrue(records.stream().anyMatch(e -> ContainmentSphereItem.data(e.getItem())
                    .getCompound("Entity").getString("id").equals("minecraft:ender_dragon")),
                    "o registro do Dragão guarda o mob");
            h.assertTrue(records.stream().anyMatch(e ->
                    ContainmentSphereItem.data(e.getItem()).getString("Type").equals("minecraft:wither")),
                    "registro do Wither");
        });
    }
}
