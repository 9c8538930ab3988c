/*
 * Game tests that drive the drone and plasma gauntlet items on a mock survival player inside the
 * "platform" structure, then check the results through asserts. The small helpers come first: one
 * makes the player, one builds a charged item and puts it in the player's hand, and one finds the
 * deployed drone entity that belongs to a drone stack. Drone tests deploy with useServer and then
 * tick the entity by hand or wait on sequences, and most end with returnToItem. Gauntlet tests
 * call fire, cost and damage directly and compare the results against GauntletStats values.
 */
package brinotro.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.config.PoeConfig;
import brinotro.drone.DroneEntity;
import brinotro.drone.DroneItem;
import brinotro.drone.DroneMenu;
import brinotro.drone.DroneModule;
import brinotro.gauntlet.GauntletCards;
import brinotro.gauntlet.GauntletMining;
import brinotro.gauntlet.GauntletStats;
import brinotro.gauntlet.PlasmaBoltEntity;
import brinotro.gauntlet.PlasmaGauntletItem;
import brinotro.item.CardType;
import brinotro.material.PoeMaterial;
import brinotro.module.ModularItem;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModEntities;
import brinotro.registry.ModItems;

/**
 * Testes de jogo do drone e da manopla de plasma.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class PlayerItemsTests {

    /**
     * Builds a mock server player inside the test level and switches it to survival. The player is
     * placed at the bottom centre of the given block, which is relative to the test structure.
     * absolutePos converts that position to world coordinates before the move.
     */
    private static ServerPlayer player(final GameTestHelper h, final BlockPos pos) {
        final ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        player.moveTo(Vec3.atBottomCenterOf(h.absolutePos(pos)));
        return player;
    }

    /**
     * Builds a drone of the given material and sets its energy component. Each listed module is
     * installed through ModularItem. The stack then becomes the held item, and the same stack
     * object is returned so tests can watch it change after deployment.
     */
    private static ItemStack drone(
            final ServerPlayer player,
            final PoeMaterial material,
            final int energy,
            final DroneModule... modules
    ) {
        final ItemStack stack = new ItemStack(ModItems.DRONES.get(material).get());
        stack.set(ModDataComponents.ENERGY.get(), energy);
        for (final DroneModule module : modules) {
            ModularItem.install(stack, new ItemStack(ModItems.DRONE_MODULES.get(module).get()));
        }
        // Slot 0 is both selected and overwritten, so the new drone is always the main-hand item
        // and useServer acts on it.
        player.getInventory().selected = 0;
        player.getInventory().setItem(0, stack);
        return stack;
    }

    /**
     * Looks up the live drone entity by the id stored on the stack, through the server. If no
     * drone with that id is in the world the assert fails and the test stops here, so callers can
     * use the result without a null check.
     */
    private static DroneEntity deployed(final GameTestHelper h, final ItemStack stack) {
        final DroneEntity drone = DroneEntity.find(h.getLevel().getServer(), DroneItem.droneId(stack));
        h.assertTrue(drone != null, "drone em campo");
        return drone;
    }

    /**
     * Covers one full cycle. The first use deploys the drone and leaves a shell stack; a second
     * use toggles the mode; a sneaking use recalls the drone.
     */
    @GameTest(template = "platform")
    public static void droneDeployToggleAndRecall(final GameTestHelper h) {
        final ServerPlayer player = player(h, new BlockPos(4, 2, 4));
        final ItemStack stack = drone(player, PoeMaterial.VOLTIUM, 50000, DroneModule.MAGNET);
        final DroneItem item = (DroneItem) stack.getItem();

        item.useServer(h.getLevel(), player, stack);
        final DroneEntity drone = deployed(h, stack);
        // After deployment the stack itself holds no energy and no modules, because both move onto
        // the entity. The asserts below check each of these.
        h.assertTrue(DroneItem.isDeployed(stack), "o item virou casca");
        h.assertValueEqual(DroneItem.getEnergy(stack), 0, "a energia foi para o drone");
        h.assertTrue(ModularItem.modules(stack).isEmpty(), "os módulos foram para o drone");
        h.assertTrue(drone.has(DroneModule.MAGNET), "o drone tem o Ímã");
        // Deploying again from the shell must return null, so one stack can never have two drones
        // in the field at once.
        h.assertTrue(DroneEntity.deploy(h.getLevel(), player, stack) == null, "a casca não invoca outro drone");

        // clique alterna o modo do drone
        item.useServer(h.getLevel(), player, stack);
        // The drone was already deployed, so a plain use now changes its mode instead of spawning
        // another drone, and the expected mode is MODE_STAY.
        h.assertValueEqual(drone.getMode(), DroneEntity.MODE_STAY, "clique alterna para ficar");

        // Shift + clique guarda o drone
        player.setShiftKeyDown(true);
        // With sneak held, the same use recalls the drone. The energy (50000) and the single
        // Magnet module must come back onto the stack.
        item.useServer(h.getLevel(), player, stack);
        h.assertTrue(drone.isRemoved(), "Shift + clique guardou o drone");
        h.assertFalse(DroneItem.isDeployed(stack), "o item voltou a ser o drone");
        h.assertValueEqual(DroneItem.getEnergy(stack), 50000, "energia de volta");
        h.assertValueEqual(ModularItem.modules(stack).size(), 1, "módulo de volta");
        h.succeed();
    }

    /**
     * Checks three ways a drone can leave the field: running out of energy, losing all health, and
     * kill(). In each case it must return to the item rather than being lost.
     */
    @GameTest(template = "platform")
    public static void droneReturnsInsteadOfDying(final GameTestHelper h) {
        final ServerPlayer player = player(h, new BlockPos(4, 2, 4));
        // Only 10 energy and no modules, so the drone should drain almost at once.
        final ItemStack stack = drone(player, PoeMaterial.VOLTIUM, 10);
        ((DroneItem) stack.getItem()).useServer(h.getLevel(), player, stack);

        // sem energia: volta sozinho em vez de morrer
        final DroneEntity drone = deployed(h, stack);
        // Stops at 10 ticks, or earlier once the drone is removed, so the test cannot loop forever
        // if the drone never returns.
        for (int i = 0; i < 10 && !drone.isRemoved(); i++) {
            drone.tick();
        }
        h.assertTrue(drone.isRemoved(), "sem energia o drone voltou");
        h.assertFalse(DroneItem.isDeployed(stack), "drone guardado");

        // ficando sem vida também volta, com a energia guardada no item
        stack.set(ModDataComponents.ENERGY.get(), 40000);
        ((DroneItem) stack.getItem()).useServer(h.getLevel(), player, stack);
        final DroneEntity hurt = deployed(h, stack);
        // 1000 damage is far beyond the drone's health. The test expects that lethal damage takes
        // it back to the item with the 40000 energy set just before deploying.
        hurt.hurt(h.getLevel().damageSources().generic(), 1000.0F);
        h.assertTrue(hurt.isRemoved(), "vida zerada: voltou");
        h.assertValueEqual(DroneItem.getEnergy(stack), 40000, "energia guardada");

        // /kill também faz o drone voltar
        ((DroneItem) stack.getItem()).useServer(h.getLevel(), player, stack);
        final DroneEntity killed = deployed(h, stack);
        // Even a direct kill() must leave the stack undeployed, so the drone is not lost.
        killed.kill();
        h.assertTrue(killed.isRemoved(), "/kill: voltou");
        h.assertFalse(DroneItem.isDeployed(stack), "e não se perdeu");
        h.succeed();
    }

    /**
     * An owner deploys the drone and a second player stands nearby. Only the owner may interact
     * with it, and even the owner's attacks must not hurt it.
     */
    @GameTest(template = "platform")
    public static void droneOnlyObeysOwner(final GameTestHelper h) {
        final ServerPlayer owner = player(h, new BlockPos(2, 2, 2));
        final ItemStack stack = drone(owner, PoeMaterial.VOLTIUM, 50000);
        ((DroneItem) stack.getItem()).useServer(h.getLevel(), owner, stack);
        final DroneEntity drone = deployed(h, stack);

        // um estranho com Shift clicando no drone: nada guarda e nada abre
        final ServerPlayer stranger = player(h, new BlockPos(6, 2, 6));
        stranger.setShiftKeyDown(true);
        // The stranger sneak-clicks with the main hand. For the owner this would recall the drone
        // or open its screen; here neither is allowed to happen.
        drone.interact(stranger, InteractionHand.MAIN_HAND);
        h.assertFalse(drone.isRemoved(), "estranho não guarda o drone");
        h.assertFalse(stranger.containerMenu instanceof DroneMenu, "estranho não abre a tela");

        // o dono também não tira vida dele
        final float health = drone.getHealth();
        // hurt must return false and health must not change when the damage comes from the owner's
        // player attack.
        h.assertFalse(drone.hurt(h.getLevel().damageSources().playerAttack(owner), 5.0F), "o dono não machuca o drone");
        h.assertValueEqual(drone.getHealth(), health, "vida igual");
        // Recalls the drone so it does not stay in the level after the test.
        drone.returnToItem();
        h.succeed();
    }

    /**
     * Installs four modules on a high-energy drone. The test then checks each module's effect
     * after twelve ticks: pulling items, storing them, repairing armour and placing light.
     */
    @GameTest(template = "platform")
    public static void droneModulesWork(final GameTestHelper h) {
        final ServerPlayer player = player(h, new BlockPos(4, 2, 4));
        final ItemStack stack = drone(player, PoeMaterial.ZENITHIUM, 4000000,
                DroneModule.MAGNET, DroneModule.COLLECTOR, DroneModule.REPAIR, DroneModule.LIGHT);

        // peitoral danificado para o Reparo consertar
        final ItemStack chest = new ItemStack(Items.IRON_CHESTPLATE);
        // Damage 50 gives the Repair module something to fix. The later check only requires the
        // value to drop below 50.
        chest.setDamageValue(50);
        player.setItemSlot(EquipmentSlot.CHEST, chest);

        // e diamantes no chão, a dois blocos do jogador
        final ItemEntity loot = new ItemEntity(h.getLevel(), player.getX() + 2, player.getY() + 0.5,
                player.getZ(), new ItemStack(Items.DIAMOND, 3));
        // The diamond stack sits two blocks east of the player, half a block up.
        h.getLevel().addFreshEntity(loot);

        ((DroneItem) stack.getItem()).useServer(h.getLevel(), player, stack);
        final DroneEntity drone = deployed(h, stack);
        // Twelve ticks, run by hand so the result does not depend on the game's own tick timing.
        for (int i = 0; i < 12; i++) {
            drone.tick();
        }

        // Ímã + Coleta: os diamantes vieram e foram guardados
        h.assertTrue(drone.items().stream().anyMatch(s -> s.is(Items.DIAMOND) && s.getCount() == 3),
                "Ímã + Coleta guardaram os diamantes");
        h.assertTrue(loot.isRemoved(), "o item saiu do chão");
        // Reparo: o peitoral foi consertado
        h.assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).getDamageValue() < 50, "o Reparo consertou o peitoral");
        // Iluminação: um bloco de luz na posição do drone
        h.assertTrue(h.getLevel().getBlockState(drone.blockPosition()).is(Blocks.LIGHT), "a Iluminação acendeu");
        // After twelve ticks the energy must have fallen by more than 72 from the 4000000 start.
        h.assertTrue(drone.getEnergy() < 4000000 - 72, "módulos gastaram energia além do voo");

        // guardar o drone apaga a luz e devolve o inventário no item
        drone.returnToItem();
        // blockPosition still reports the drone's last position after recall, so this checks that
        // the light block there was removed.
        h.assertFalse(h.getLevel().getBlockState(drone.blockPosition()).is(Blocks.LIGHT), "a luz sai junto com o drone");
        // The list type 10 is the NBT compound tag id. The stored inventory must hold at least one
        // entry, here the diamonds.
        h.assertTrue(DroneItem.data(stack).getList("Inventory", 10).size() > 0, "o inventário voltou para o item");
        h.succeed();
    }

    /**
     * Changes modules while the drone is in the field, both by clicking the drone and through its
     * menu. The 200-tick limit leaves time for the waiting steps.
     */
    @GameTest(template = "platform", timeoutTicks = 200)
    public static void droneModulesInstalledInField(final GameTestHelper h) {
        final ServerPlayer player = player(h, new BlockPos(1, 2, 1));
        final ItemStack stack = drone(player, PoeMaterial.RESONITE, 250000);
        ((DroneItem) stack.getItem()).useServer(h.getLevel(), player, stack);
        final DroneEntity drone = deployed(h, stack);
        // The drone stays in place with targeting off, so flying or shooting cannot interfere with
        // the inventory and module checks.
        drone.setMode(DroneEntity.MODE_STAY);
        drone.setTargetMode(DroneEntity.TARGET_OFF);

        // clicar no drone com um módulo na mão instala o módulo
        player.getInventory().setItem(1, new ItemStack(ModItems.DRONE_MODULES.get(DroneModule.LIGHT).get()));
        // The module is selected in slot 1, so the next interact sees it in the main hand and
        // consumes it.
        player.getInventory().selected = 1;
        drone.interact(player, InteractionHand.MAIN_HAND);
        h.assertTrue(drone.has(DroneModule.LIGHT), "clique com o módulo na mão instalou a Iluminação");
        h.assertTrue(player.getMainHandItem().isEmpty(), "o módulo saiu da mão");

        // na tela: o Ímã entra no slot de módulo e o 3º slot fica trancado
        player.getInventory().selected = 2;
        // The menu gets container id 1 and becomes the player's open container, so clicked() acts
        // as a real screen click. Slot 2 is selected, and it is empty, so the hand holds nothing.
        final DroneMenu menu = drone.createMenu(1, player.getInventory());
        player.containerMenu = menu;
        menu.setCarried(new ItemStack(ModItems.DRONE_MODULES.get(DroneModule.MAGNET).get()));
        // Clicks menu slot 1 with the left button while carrying the Magnet. Slot 0 already holds
        // the Light installed above, so the Magnet lands in slot 1 and takes effect at once.
        menu.clicked(1, 0, ClickType.PICKUP, player);
        h.assertTrue(menu.getCarried().isEmpty(), "o Ímã entrou no slot de módulo");
        h.assertTrue(drone.has(DroneModule.MAGNET), "o Ímã ficou instalado na hora");

        menu.setCarried(new ItemStack(ModItems.DRONE_MODULES.get(DroneModule.COMBAT).get()));
        // On this material menu slot 2 must reject the Combat module, which stays on the cursor.
        menu.clicked(2, 0, ClickType.PICKUP, player);
        h.assertFalse(menu.getCarried().isEmpty(), "3º slot trancado no T2");
        h.assertFalse(drone.has(DroneModule.COMBAT), "Combate não instalado");

        // um módulo repetido não entra
        h.assertFalse(DroneEntity.canPlaceModule(drone.getModuleSlots(), 2, 1,
                new ItemStack(ModItems.DRONE_MODULES.get(DroneModule.LIGHT).get())), "módulo repetido não entra");

        // e o Ímã realmente puxa: um item no chão vem para o drone
        menu.setCarried(ItemStack.EMPTY);
        // The gold sits at the centre of relative block (6, 6), 2.2 up, well away from the drone.
        // The same absoluteVec is computed for each coordinate.
        final ItemEntity loot = new ItemEntity(h.getLevel(), h.absoluteVec(
                new Vec3(6.5, 2.2, 6.5)).x, h.absoluteVec(new Vec3(6.5, 2.2, 6.5)).y, h.absoluteVec(new Vec3(6.5, 2.2, 6.5)).z,
                new ItemStack(Items.GOLD_INGOT, 4));
        // Zero velocity keeps the gold where it was spawned, so if it reaches the drone the Magnet
        // pulled it.
        loot.setDeltaMovement(Vec3.ZERO);
        h.getLevel().addFreshEntity(loot);

        // espera o Ímã puxar o ouro e a luz acender
        h.startSequence()
                .thenWaitUntil(() -> {
                    // thenWaitUntil reruns these three asserts every tick until all of them pass
                    // or the 200-tick timeout ends the test.
                    h.assertTrue(loot.isRemoved(), "o Ímã puxou o item do chão");
                    h.assertTrue(drone.items().stream().anyMatch(s -> s.is(Items.GOLD_INGOT)), "o ouro está no drone");
                    h.assertTrue(h.getLevel().getBlockState(drone.blockPosition()).is(Blocks.LIGHT), "a Iluminação acendeu");
                })
                // tira a Iluminação pela tela e a luz apaga
                .thenExecute(() -> {
                    // An empty-cursor left click on slot 0 picks the Light module up. The asserts
                    // below check that the cursor holds it and the drone no longer has it.
                    menu.clicked(0, 0, ClickType.PICKUP, player);
                    h.assertTrue(menu.getCarried().is(ModItems.DRONE_MODULES.get(DroneModule.LIGHT).get()),
                            "tirou a Iluminação pela tela");
                    h.assertFalse(drone.has(DroneModule.LIGHT), "Iluminação removida na hora");
                })
                .thenWaitUntil(() -> h.assertFalse(h.getLevel().getBlockState(drone.blockPosition())
                        .is(Blocks.LIGHT), "a luz apagou"))
                .thenExecute(() -> {
                    // Clearing the cursor first means closing the container has no carried stack
                    // to hand back. After recall the item must hold exactly one module, the
                    // Magnet.
                    menu.setCarried(ItemStack.EMPTY);
                    player.closeContainer();
                    drone.returnToItem();
                    h.assertValueEqual(ModularItem.modules(stack).size(), 1, "o Ímã voltou junto para o item");
                })
                .thenSucceed();
    }

    /**
     * With no modules and the default target mode, the drone must shoot a husk with plasma and
     * leave a pig alone. After switching to TARGET_PASSIVE it must shoot the pig.
     */
    @GameTest(template = "platform", timeoutTicks = 200)
    public static void droneShootsMobsWithoutModules(final GameTestHelper h) {
        final ServerPlayer player = player(h, new BlockPos(1, 2, 1));
        final ItemStack stack = drone(player, PoeMaterial.VOLTIUM, 100000);
        ((DroneItem) stack.getItem()).useServer(h.getLevel(), player, stack);
        final DroneEntity drone = deployed(h, stack);

        // The husk and pig stand at different corners, both away from the player at (1, 2, 1).
        final Husk husk = h.spawn(EntityType.HUSK, new BlockPos(6, 2, 6));
        final Pig pig = h.spawn(EntityType.PIG, new BlockPos(6, 2, 1));
        final float huskStart = husk.getHealth();
        final float pigStart = pig.getHealth();

        h.startSequence()
                // modo hostil (padrão): o drone dispara no husk
                .thenWaitUntil(() -> {
                    // Either lower health or a dying state counts as a hit, because a kill may
                    // happen before the check runs.
                    h.assertTrue(husk.getHealth() < huskStart || husk.isDeadOrDying(), "o drone atirou no husk");
                    h.assertTrue(husk.getLastDamageSource() != null
                            && husk.getLastDamageSource().is(ModEntities.PLASMA_DAMAGE), "dano de plasma");
                })
                // o porco fica em paz no modo hostis
                .thenExecute(() -> {
                    h.assertValueEqual(pig.getHealth(), pigStart, "no modo hostis o porco fica em paz");
                    // Removing the husk leaves the pig as the only candidate once the mode changes
                    // to TARGET_PASSIVE.
                    husk.discard();
                    drone.setTargetMode(DroneEntity.TARGET_PASSIVE);
                })
                // modo não hostis: o porco passa a levar tiros
                .thenWaitUntil(() -> h.assertTrue(pig.getHealth() < pigStart || pig.isDeadOrDying(),
                        "no modo não hostis atirou no porco"))
                .thenExecute(() -> {
                    // Cleanup: removes the pig and recalls the drone once the pig has taken
                    // damage.
                    pig.discard();
                    drone.returnToItem();
                })
                .thenSucceed();
    }

    /**
     * Uses findTarget with the Combat module to check how each target mode picks among a spider, a
     * plain cow, a named cow, a calf and a villager. It then checks that a single tick fires two
     * bolts that hit the spider and not the owner.
     */
    @GameTest(template = "platform", timeoutTicks = 100)
    public static void droneCombatTargets(final GameTestHelper h) {
        final ServerPlayer player = player(h, new BlockPos(1, 2, 4));
        final ItemStack stack = drone(player, PoeMaterial.ZENITHIUM, 4000000, DroneModule.COMBAT);
        ((DroneItem) stack.getItem()).useServer(h.getLevel(), player, stack);
        final DroneEntity drone = deployed(h, stack);
        // The drone stays put, and spawnWithNoFreeWill keeps the mobs still, so findTarget sees a
        // fixed layout.
        drone.setMode(DroneEntity.MODE_STAY);

        // uma aranha, uma vaca, uma vaca com nome, um bezerro e um aldeão
        final Spider spider = h.spawnWithNoFreeWill(EntityType.SPIDER, new BlockPos(5, 2, 2));
        // The named cow and the calf are set up below as passive mobs the drone must skip. Of the
        // passive mobs, only this unnamed adult cow is expected as the target.
        final Cow cow = h.spawnWithNoFreeWill(EntityType.COW, new BlockPos(5, 2, 6));
        final Cow named = h.spawnWithNoFreeWill(EntityType.COW, new BlockPos(3, 2, 7));
        named.setCustomName(Component.literal("Mimosa"));
        final Cow calf = h.spawnWithNoFreeWill(EntityType.COW, new BlockPos(3, 2, 1));
        // A negative age makes the cow a baby. -24000 keeps it a baby for the whole test.
        calf.setAge(-24000);
        h.spawnWithNoFreeWill(EntityType.VILLAGER, new BlockPos(2, 2, 6));

        h.assertValueEqual(drone.getTargetMode(), DroneEntity.TARGET_HOSTILE, "padrão: hostis");
        // The default TARGET_HOSTILE mode must pick the spider, since it is the only hostile mob.
        h.assertTrue(drone.findTarget(h.getLevel(), player) == spider, "hostis: a aranha");

        // o botão percorre os modos de alvo
        drone.handleButton(3);
        h.assertValueEqual(drone.getTargetMode(), DroneEntity.TARGET_PASSIVE, "botão troca para não hostis");
        h.assertTrue(drone.findTarget(h.getLevel(), player) == cow, "não hostis: a vaca (sem nome, adulta), não o aldeão");
        // Button 3 steps through HOSTILE, PASSIVE, BOTH and OFF in turn. Four presses in all bring
        // the mode back to HOSTILE.
        drone.handleButton(3);
        h.assertValueEqual(drone.getTargetMode(), DroneEntity.TARGET_BOTH, "todos");
        final LivingEntity any = drone.findTarget(h.getLevel(), player);
        h.assertTrue(any == spider || any == cow, "todos: aranha ou vaca");
        drone.handleButton(3);
        h.assertValueEqual(drone.getTargetMode(), DroneEntity.TARGET_OFF, "desligado");
        h.assertTrue(drone.findTarget(h.getLevel(), player) == null, "desligado: nenhum alvo");

        // volta para hostis; o Combate dobra o dano
        drone.handleButton(3);
        h.assertValueEqual(drone.getTargetMode(), DroneEntity.TARGET_HOSTILE, "volta para hostis");
        // The Combat module makes shotDamage exactly twice the stats damage, with no other
        // modifiers.
        h.assertValueEqual(drone.shotDamage(), drone.stats().damage() * 2.0F,
                "o módulo Combate dobra o dano");

        final float spiderHealth = spider.getHealth();
        // One manual tick must spawn exactly two bolts owned by the drone. They are counted inside
        // the drone's bounding box grown by 4 blocks.
        drone.tick(); // dispara os dois projéteis
        h.assertValueEqual((int) h.getLevel().getEntitiesOfClass(PlasmaBoltEntity.class,
                drone.getBoundingBox().inflate(4)).stream().filter(b -> b.getOwner() == drone).count(),
                2, "disparou dois projéteis de plasma");
        // succeedWhen reruns the block until the asserts pass. The mode change and recall come
        // after them, so they only run once the hit is confirmed. The chosen TARGET_PASSIVE must
        // then be stored under "Target" in the item data.
        h.succeedWhen(() -> {
            h.assertTrue(spider.getHealth() < spiderHealth || spider.isDeadOrDying(), "o plasma acertou a aranha");
            h.assertValueEqual(player.getHealth(), player.getMaxHealth(), "o tiro não acerta o dono");
            // a escolha de alvo volta para o item
            drone.setTargetMode(DroneEntity.TARGET_PASSIVE);
            drone.returnToItem();
            h.assertValueEqual(DroneItem.data(stack).getInt("Target"), DroneEntity.TARGET_PASSIVE, "a escolha volta para o item");
        });
    }

    /**
     * Creates a gauntlet of the given material with the given energy. It replaces whatever the
     * player held in the main hand and returns that same stack.
     */
    private static ItemStack gauntlet(final ServerPlayer player, final PoeMaterial material, final int energy) {
        final ItemStack stack = new ItemStack(ModItems.GAUNTLETS.get(material).get());
        stack.set(ModDataComponents.ENERGY.get(), energy);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Vira o jogador para o leste. */
    private static void lookEast(final ServerPlayer player) {
        // A yaw of -90 faces positive X. Setting the head rotation too keeps the aim direction
        // consistent for shots fired from the look vector.
        player.setYRot(-90.0F);
        player.setXRot(0.0F);
        player.yHeadRot = -90.0F;
    }

    /**
     * A single rapid shot must cost exactly rapidCost energy and deal exactly rapidDamage to a cow
     * four blocks east on the same row.
     */
    @GameTest(template = "platform", timeoutTicks = 60)
    public static void gauntletRapidShot(final GameTestHelper h) {
        final ServerPlayer player = player(h, new BlockPos(1, 2, 4));
        lookEast(player);
        final ItemStack stack = gauntlet(player, PoeMaterial.VOLTIUM, 10000);
        final Cow target = h.spawnWithNoFreeWill(EntityType.COW, new BlockPos(5, 2, 4));
        final float start = target.getHealth();

        final PlasmaGauntletItem item = (PlasmaGauntletItem) stack.getItem();
        // A power fraction of 1.0 means a full shot. fire returns true only when a shot was made.
        h.assertTrue(item.fire(h.getLevel(), player, stack, PlasmaGauntletItem.MODE_RAPID, 1.0), "atirou");
        h.assertValueEqual(PlasmaGauntletItem.getEnergy(stack), 10000 - item.getStats().rapidCost(), "FE do tiro");
        // The health lost must equal rapidDamage exactly. For example, a cow starting at 10 health
        // would need to drop to 10 minus rapidDamage.
        h.succeedWhen(() -> h.assertValueEqual(start - target.getHealth(),
                item.getStats().rapidDamage(), "dano do Tiro Rápido"));
    }

    /**
     * An area blast must hurt two zombies standing side by side. With mining off, the stone wall
     * behind them must survive.
     */
    @GameTest(template = "platform", timeoutTicks = 60)
    public static void gauntletAreaBlast(final GameTestHelper h) {
        final ServerPlayer player = player(h, new BlockPos(1, 2, 4));
        lookEast(player);
        final ItemStack stack = gauntlet(player, PoeMaterial.VOLTIUM, 10000);
        // mineração desligada: o muro de pedra tem que ficar de pé
        stack.set(ModDataComponents.GAUNTLET_MINING.get(), false);

        // muro de pedra atrás dos zumbis
        for (int z = 2; z <= 6; z++) {
            for (int y = 2; y <= 4; y++) {
                h.setBlock(new BlockPos(7, y, z), Blocks.STONE);
            }
        }
        final Zombie a = h.spawnWithNoFreeWill(EntityType.ZOMBIE, new BlockPos(6, 2, 3));
        final Zombie b = h.spawnWithNoFreeWill(EntityType.ZOMBIE, new BlockPos(6, 2, 5));

        // disparo em área: atinge os dois zumbis
        final PlasmaGauntletItem item = (PlasmaGauntletItem) stack.getItem();
        // MODE_AREA at full power. The asserts only need both zombies to have taken some damage.
        h.assertTrue(item.fire(h.getLevel(), player, stack, PlasmaGauntletItem.MODE_AREA, 1.0), "lançou");
        h.succeedWhen(() -> {
            h.assertTrue(a.getHealth() < a.getMaxHealth(), "zumbi A atingido");
            h.assertTrue(b.getHealth() < b.getMaxHealth(), "zumbi B atingido");
            h.assertBlockPresent(Blocks.STONE, new BlockPos(7, 3, 4));
        });
    }

    /**
     * Checks four things: an empty gauntlet does not fire; charged damage scales with charge;
     * Infinity halves cost; Power changes bolt damage.
     */
    @GameTest(template = "platform")
    public static void gauntletEnergyChargeAndEnchants(final GameTestHelper h) {
        final ServerPlayer player = player(h, new BlockPos(4, 2, 4));
        // Zero energy, so the first fire must fail.
        final ItemStack stack = gauntlet(player, PoeMaterial.PYRIUM, 0);
        final PlasmaGauntletItem item = (PlasmaGauntletItem) stack.getItem();

        // sem energia não atira
        final int bolts = h.getLevel().getEntitiesOfClass(PlasmaBoltEntity.class,
                player.getBoundingBox().inflate(16)).size();
        // The bolt count within 16 blocks must not change, which proves nothing spawned even
        // though fire returned false.
        h.assertFalse(item.fire(h.getLevel(), player, stack, PlasmaGauntletItem.MODE_RAPID, 1.0), "sem energia não atira");
        h.assertValueEqual(h.getLevel().getEntitiesOfClass(PlasmaBoltEntity.class,
                player.getBoundingBox().inflate(16)).size(), bolts, "nenhum projétil");

        // o dano acompanha a fração da carga
        final GauntletStats stats = item.getStats();
        // Full charge gives chargedDamage exactly. Half of chargeTicks, passed through
        // GauntletStats.charge, must yield 0.625 of it; for example 8 charged damage gives 5 at
        // half charge.
        h.assertValueEqual(item.damage(PlasmaGauntletItem.MODE_CHARGED, 1.0), stats.chargedDamage(), "carga cheia");
        h.assertValueEqual(item.damage(PlasmaGauntletItem.MODE_CHARGED, GauntletStats.charge(stats.chargeTicks() / 2, stats.chargeTicks())),
                stats.chargedDamage() * 0.625F, "meia carga");

        // Infinidade corta o custo pela metade; Força aumenta o dano do projétil
        final Holder<Enchantment> infinity = h.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.INFINITY);
        stack.enchant(infinity, 1);
        h.assertValueEqual(item.cost(h.getLevel(), stack, PlasmaGauntletItem.MODE_RAPID, 1.0), stats.rapidCost() / 2, "Infinidade");
        // Refills energy from zero so the Power V shot below can actually fire.
        stack.set(ModDataComponents.ENERGY.get(), 100000);
        final Holder<Enchantment> power = h.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.POWER);
        // Power V must make the spawned bolt carry exactly GauntletStats.withPower(rapidDamage,
        // 5). The bolt is found as the first one near the player whose owner is the player.
        stack.enchant(power, 5);
        h.assertTrue(item.fire(h.getLevel(), player, stack, PlasmaGauntletItem.MODE_RAPID, 1.0), "com energia atira");
        final PlasmaBoltEntity bolt = h.getLevel().getEntitiesOfClass(PlasmaBoltEntity.class,
                player.getBoundingBox().inflate(16)).stream()
                .filter(b -> b.getOwner() == player).findFirst().orElseThrow();
        h.assertValueEqual(bolt.getDamage(), GauntletStats.withPower(stats.rapidDamage(), 5), "Força V no dano");
        bolt.discard();
        h.succeed();
    }

    /**
     * A rapid shot with a Smelter card must break only the ore block at shot height and drop an
     * iron ingot there. It must charge the per-block mining cost on top of the shot.
     */
    @GameTest(template = "platform", timeoutTicks = 60)
    public static void gauntletBreaksBlocks(final GameTestHelper h) {
        final ServerPlayer player = player(h, new BlockPos(1, 2, 4));
        lookEast(player);
        final ItemStack stack = gauntlet(player, PoeMaterial.PYRIUM, 100000);
        // Saves one Smelter card (first tier in the card list) into the gauntlet's card slots.
        GauntletCards.save(stack, List.of(new ItemStack(ModItems.CARDS.get(CardType.SMELTER).get(0).get())));
        // minério de ferro no caminho do primeiro tiro
        for (int y = 2; y <= 4; y++) {
            // A three-high iron ore column at x = 5 in the player's row. Only the middle block (y
            // = 3) is expected to be hit.
            h.setBlock(new BlockPos(5, y, 4), Blocks.IRON_ORE);
        }

        final PlasmaGauntletItem item = (PlasmaGauntletItem) stack.getItem();
        // No mining component was set, so mining must default to on.
        h.assertTrue(GauntletMining.isEnabled(stack), "mineração ligada por padrão");
        h.assertTrue(item.fire(h.getLevel(), player, stack, PlasmaGauntletItem.MODE_RAPID, 1.0), "atirou");
        // Energy is read after the shot cost is paid. The later equality then isolates exactly one
        // GAUNTLET_BLOCK_COST for the single broken block.
        final int afterShot = PlasmaGauntletItem.getEnergy(stack);
        h.succeedWhen(() -> {
            // só o bloco na altura do tiro quebra
            h.assertBlockNotPresent(Blocks.IRON_ORE, new BlockPos(5, 3, 4));
            h.assertBlockPresent(Blocks.IRON_ORE, new BlockPos(5, 2, 4));
            // o Fundidor derreteu o minério ali mesmo
            h.assertItemEntityPresent(Items.IRON_INGOT, new BlockPos(5, 3, 4), 2.0);
            // e a mineração cobrou FE por bloco em cima do custo do tiro
            h.assertValueEqual(PlasmaGauntletItem.getEnergy(stack),
                    afterShot - PoeConfig.GAUNTLET_BLOCK_COST.get(), "FE por bloco");
        });
    }

    /**
     * Saves three cards into a gauntlet of this material. Only the first two slots take effect, so
     * Speed and Efficiency change the numbers and Fortune does not. It then checks canAccept's
     * rules for duplicates, wrong card types and exclusive pairs.
     */
    @GameTest(template = "platform")
    public static void gauntletCardsApply(final GameTestHelper h) {
        final ServerPlayer player = player(h, new BlockPos(4, 2, 4));
        final ItemStack stack = gauntlet(player, PoeMaterial.RESONITE, 100000);
        final PlasmaGauntletItem item = (PlasmaGauntletItem) stack.getItem();
        // Cost with no cards, saved as the baseline for the Efficiency comparison.
        final int baseCost = item.cost(h.getLevel(), stack, PlasmaGauntletItem.MODE_RAPID, 1.0);

        // só dois cards em manopla T2: o terceiro slot fica trancado. Fortuna instalada
        // à mão não conta.
        final ItemStack speed = new ItemStack(ModItems.CARDS.get(CardType.SPEED).get(2).get());
        // Speed and Efficiency use tier index 2, Fortune tier index 0; Fortune is saved third,
        // into the locked slot.
        final ItemStack efficiency = new ItemStack(ModItems.CARDS.get(CardType.EFFICIENCY).get(2).get());
        final ItemStack fortune = new ItemStack(ModItems.CARDS.get(CardType.FORTUNE).get(0).get());
        GauntletCards.save(stack, List.of(speed, efficiency, fortune));
        // The rapid interval must fall below 5 and the charge time below the stats value, both
        // from the Speed card.
        h.assertTrue(PlasmaGauntletItem.rapidInterval(stack) < 5, "Velocidade: tiros mais rápidos");
        h.assertTrue(item.chargeTicks(stack) < item.getStats().chargeTicks(), "Velocidade: carga mais curta");
        h.assertTrue(item.cost(h.getLevel(), stack, PlasmaGauntletItem.MODE_RAPID, 1.0) < baseCost, "Eficiência: menos FE");
        // fortune() must stay 0 even though a Fortune card was saved, because it sits in the
        // locked third slot.
        h.assertValueEqual(GauntletCards.of(stack).fortune(), 0, "3º slot trancado no T2: Fortuna não conta");

        // não repete o tipo nem encaixa Pilha na manopla
        final List<ItemStack> current = List.of(speed, ItemStack.EMPTY);
        // Slot 1 is empty but slot 0 already holds Speed, so another Speed card is refused.
        h.assertFalse(GauntletCards.canAccept(current, 1, speed.copy()), "não repete o tipo");
        h.assertFalse(GauntletCards.canAccept(current, 1,
                new ItemStack(ModItems.CARDS.get(CardType.STACK).get(0).get())), "Stack não serve na manopla");
        // Fortuna e Toque Suave são excludentes
        h.assertFalse(GauntletCards.canAccept(List.of(fortune, ItemStack.EMPTY), 1,
                new ItemStack(ModItems.CARDS.get(CardType.SILK_TOUCH).get(0).get())), "Fortuna x Toque Suave");
        // Efficiency is a new type and not excluded by Speed, so slot 1 accepts it.
        h.assertTrue(GauntletCards.canAccept(current, 1, efficiency.copy()), "Eficiência aceita");
        h.succeed();
    }

    /**
     * Checks that a drone without modules picks up loot lying beside it and has BASE_SLOTS usable
     * slots. It also checks that store() leaves a remainder when those slots are full and a
     * Collector drone still has room beyond them.
     */
    @GameTest(template = "platform")
    public static void droneInventoryAndCollector(final GameTestHelper h) {
        final ServerPlayer player = player(h, new BlockPos(2, 2, 2));
        final ItemStack stack = drone(player, PoeMaterial.VOLTIUM, 50000);
        ((DroneItem) stack.getItem()).useServer(h.getLevel(), player, stack);
        final DroneEntity drone = deployed(h, stack);
        // fica parado: o teste é o inventário, não a caçada
        drone.setMode(DroneEntity.MODE_STAY);

        // sem módulos ele guarda as esmeraldas do chão
        final ItemEntity loot = new ItemEntity(h.getLevel(), drone.getX(), drone.getY(), drone.getZ(),
                new ItemStack(Items.EMERALD, 5));
        // The emeralds spawn on the drone's own position with no velocity, so four ticks are
        // enough for it to collect them.
        loot.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        h.getLevel().addFreshEntity(loot);
        for (int i = 0; i < 4; i++) {
            drone.tick();
        }
        h.assertTrue(drone.items().stream().anyMatch(s -> s.is(Items.EMERALD) && s.getCount() == 5),
                "guardou as esmeraldas sem módulos");
        // usableSlots must equal BASE_SLOTS when no Collector is installed.
        h.assertValueEqual(drone.usableSlots(), DroneEntity.BASE_SLOTS, "27 slots sem a Coleta");

        // cheio: enche os 27 com lixo e o diamante não tem para onde ir
        for (int i = 0; i < DroneEntity.BASE_SLOTS; i++) {
            // Full stacks of 64 in every base slot leave no room, so store must return a non-empty
            // remainder for the diamond.
            drone.getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
        }
        h.assertFalse(drone.store(new ItemStack(Items.DIAMOND)).isEmpty(), "cheio sem a Coleta");
        drone.returnToItem();

        // com a Coleta são 54 slots
        final ServerPlayer other = player(h, new BlockPos(6, 2, 6));
        // The second drone is deployed for a different player standing at (6, 2, 6), with the
        // Collector module.
        final ItemStack big = drone(other, PoeMaterial.ZENITHIUM, 1000000, DroneModule.COLLECTOR);
        ((DroneItem) big.getItem()).useServer(h.getLevel(), other, big);
        final DroneEntity collector = deployed(h, big);
        // With the Collector, usableSlots must equal the full INVENTORY_SIZE.
        h.assertValueEqual(collector.usableSlots(), DroneEntity.INVENTORY_SIZE, "54 slots com a Coleta");
        for (int i = 0; i < DroneEntity.BASE_SLOTS; i++) {
            collector.getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
        }
        // The same base slots are filled, but store must now place the diamond in a slot above
        // BASE_SLOTS and return an empty remainder.
        h.assertTrue(collector.store(new ItemStack(Items.DIAMOND)).isEmpty(), "a Coleta guarda além dos 27");
        collector.returnToItem();
        h.succeed();
    }
}
