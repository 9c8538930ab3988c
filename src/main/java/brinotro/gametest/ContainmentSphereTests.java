/*
 * Exercises the containment sphere the way play does: a real projectile flies at a mob, and a
 * filled sphere is released by using it on a block. The helpers share one mock player whose main
 * inventory is both where captured spheres arrive and where they are counted. Tests check that
 * capture removes the mob and leaves exactly one full sphere, and that release restores it once
 * with its name and health but a new UUID. They also check that release is refused without
 * headroom, that a sphere of too low a tier falls empty, and the boss and player rules of
 * CaptureRules.
 */
package brinotro.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.capture.CaptureRules;
import brinotro.capture.ContainmentSphereEntity;
import brinotro.capture.ContainmentSphereItem;
import brinotro.config.PoeConfig;
import brinotro.registry.ModItems;

/** Capturar e soltar *de verdade* pelo projétil, não pela API dos testes. */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class ContainmentSphereTests {

    /**
     * Tiers are 1-based, so sphere(1) is the first registered sphere; a tier of 0 or above the
     * list size makes List.get throw.
     */
    private static ItemStack sphere(int tier) {
        return new ItemStack(ModItems.CONTAINMENT_SPHERES.get(tier - 1).get());
    }

    /** Atira a esfera de perto, na direção do alvo — o projétil decide o resto. */
    private static ContainmentSphereEntity throwAt(GameTestHelper h, ServerPlayer player,
                                                   ItemStack sphere, Mob target) {
        // The thrower is first parked at a fixed spot inside the test structure, converted to
        // absolute coordinates, and only then used as the projectile's owner.
        Vec3 near = h.absoluteVec(new Vec3(1.5, 2, 7.5));
        player.moveTo(near.x, near.y, near.z);
        ContainmentSphereEntity entity = new ContainmentSphereEntity(h.getLevel(), player, sphere);

        // Aims at the vertical middle of the target's bounding box; for example, a target standing
        // at y = 3 with a height of 2 gives an aim height of 4.
        Vec3 aim = target.position().add(0, target.getBbHeight() * 0.5, 0);
        // Starts 1.5 blocks toward lower x from the aim point, at the same height and z, so the
        // shot below (direction +x, speed 1, inaccuracy 0) runs straight into the target with no
        // random spread.
        entity.setPos(aim.x - 1.5, aim.y, aim.z);
        entity.shoot(1, 0, 0, 1f, 0f);
        h.getLevel().addFreshEntity(entity);
        return entity;
    }

    /**
     * Sums item counts rather than stacks, and looks only at the main inventory list, not armour
     * or offhand; two full stacks of one sphere each give 2.
     */
    private static int fullSpheres(ServerPlayer player) {
        int count = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (ContainmentSphereItem.isFull(stack)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Returns the live inventory stack itself, not a copy, so a caller that releases it sees the
     * emptying through the same reference; ItemStack.EMPTY when nothing is full.
     */
    private static ItemStack firstFull(ServerPlayer player) {
        for (ItemStack stack : player.getInventory().items) {
            if (ContainmentSphereItem.isFull(stack)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Solta como o jogador faria: mão na esfera cheia, clique no chão. */
    private static InteractionResult release(GameTestHelper h, ServerPlayer player,
                                             ItemStack stack, BlockPos floor) {
        // The stack must sit in the main hand because the use context below names that hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockPos abs = h.absolutePos(floor);
        // The block centre raised by 0.5 is the middle of the top face, and with Direction.UP the
        // click lands on top of the floor block, as a player clicking the ground would.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(abs).add(0, 0.5, 0), Direction.UP, abs, false);
        return stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    @GameTest(template = "platform", timeoutTicks = 100)
    public static void sphereCapturesAndReleasesWithoutDuplicating(GameTestHelper h) {
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        // spawnWithNoFreeWill keeps the pig from wandering out of the fixed flight path of the
        // projectile.
        Pig pig = h.spawnWithNoFreeWill(EntityType.PIG, new BlockPos(5, 2, 4));
        // A custom name and reduced health are saved so that release can be checked for restoring
        // entity data rather than spawning a default pig.
        pig.setCustomName(Component.literal("Toicinho"));
        pig.setHealth(6f);

        ContainmentSphereEntity thrown = throwAt(h, player, sphere(1), pig);

        // The wait step re-runs its assertions each tick until they all pass or the 100-tick
        // timeout fails the test; the message carries both positions to show a missed shot.
        h.startSequence()
                .thenWaitUntil(() -> {
                    h.assertTrue(pig.isRemoved(), "o porco ainda não foi capturado "
                            + "(esfera em " + thrown.position() + ", porco em " + pig.position() + ")");
                    h.assertValueEqual(fullSpheres(player), 1, "esferas cheias no inventário");
                })
                .thenExecute(() -> {
                    // Enquanto está na esfera, o porco não pode existir no mundo.
                    h.assertTrue(h.getEntities(EntityType.PIG).isEmpty(),
                            "porco duplicado no mundo após a captura");

                    // The full sphere is taken from the inventory rather than from the thrown
                    // entity, so what is released is exactly what the capture put there.
                    ItemStack full = firstFull(player);
                    InteractionResult released = release(h, player, full, new BlockPos(3, 1, 3));
                    h.assertTrue(released.consumesAction(), "soltura falhou");
                    // Checked on the same stack object that was used, so release has to empty the
                    // sphere in place.
                    h.assertFalse(ContainmentSphereItem.isFull(full), "a esfera deveria ficar vazia ao soltar");

                    // Soltar de novo a esfera já vazia não pode criar outro porco.
                    release(h, player, full, new BlockPos(6, 1, 6));

                    // After one real release and one attempted release of an empty sphere, exactly
                    // one pig must exist, which rules out duplication on either path.
                    List<Pig> pigs = h.getEntities(EntityType.PIG);
                    h.assertValueEqual(pigs.size(), 1, "porcos no mundo");
                    Pig back = pigs.get(0);
                    // A missing name is mapped to an empty string, so the check fails with a
                    // message instead of a NullPointerException.
                    h.assertValueEqual(back.getCustomName() == null ? "" : back.getCustomName().getString(), "Toicinho", "nome");
                    h.assertValueEqual(back.getHealth(), 6f, "vida");
                    // The released pig must be a new entity, not the removed one brought back.
                    h.assertFalse(back.getUUID().equals(pig.getUUID()), "UUID novo ao soltar");
                })
                .thenSucceed();
    }

    /**
     * Fills a sphere directly through ContainmentSphereItem.fill with the cow's saved data, then
     * discards the cow, so any cow found afterwards could only come from the release.
     */
    @GameTest(template = "platform")
    public static void sphereDoesNotReleaseWithoutRoom(GameTestHelper h) {
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        Cow cow = h.spawnWithNoFreeWill(EntityType.COW, new BlockPos(1, 2, 1));
        CompoundTag tag = new CompoundTag();
        cow.saveAsPassenger(tag);
        ItemStack full = ContainmentSphereItem.fill(sphere(1), tag, cow, 1);
        cow.discard();

        // Pedra logo acima do ponto de soltura: a vaca não cabe.
        h.setBlock(new BlockPos(4, 3, 4), Blocks.STONE);
        // Released on floor y = 1, the cow would stand at y = 2, and the stone placed at y = 3
        // takes the space it needs above that.
        InteractionResult result = release(h, player, full, new BlockPos(4, 1, 4));

        // A refused release must leave no trace: the action is not consumed, the sphere stays
        // full, and no cow appears.
        h.assertFalse(result.consumesAction(), "não deveria soltar sem espaço");
        h.assertTrue(ContainmentSphereItem.isFull(full), "a esfera tem que continuar cheia");
        h.assertTrue(h.getEntities(EntityType.COW).isEmpty(), "nenhuma vaca solta");
        h.succeed();
    }

    @GameTest(template = "platform", timeoutTicks = 100)
    public static void sphereWrongTierDropsEmptySphere(GameTestHelper h) {
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        // A leather helmet is put on the zombie before the rule is queried, so both tier checks
        // below see it equipped.
        Zombie zombie = h.spawnWithNoFreeWill(EntityType.ZOMBIE, new BlockPos(5, 2, 4));
        zombie.setItemSlot(EquipmentSlot.HEAD,
                new ItemStack(Items.LEATHER_HELMET));

        // A regra também vale chamada direto, fora do projétil.
        h.assertValueEqual(CaptureRules.check(1, zombie), CaptureRules.Result.TIER_TOO_LOW, "zumbi com esfera T1");
        h.assertValueEqual(CaptureRules.check(2, zombie), CaptureRules.Result.OK, "zumbi com esfera T2");

        // A esfera T1 falha e cai vazia no chão.
        throwAt(h, player, sphere(1), zombie);

        // Polls each tick until a dropped item entity holds an empty sphere while the zombie is
        // still present and the player received no full sphere.
        h.succeedWhen(() -> {
            List<ItemEntity> drops = h.getEntities(EntityType.ITEM);
            h.assertTrue(drops.stream().map(ItemEntity::getItem)
                    .anyMatch(s -> s.getItem() instanceof ContainmentSphereItem && !ContainmentSphereItem.isFull(s)),
                    "esfera vazia não caiu");
            h.assertTrue(zombie.isAlive() && !zombie.isRemoved(), "o zumbi não pode sumir");
            h.assertValueEqual(fullSpheres(player), 0, "nenhuma esfera cheia");
        });
    }

    @GameTest(template = "platform")
    public static void sphereBossRuleAndPlayers(GameTestHelper h) {
        // The boss is only queried directly and discarded before the player part of the test.
        WitherBoss wither = h.spawnWithNoFreeWill(EntityType.WITHER, new BlockPos(4, 2, 4));

        h.assertValueEqual(CaptureRules.check(2, wither), CaptureRules.Result.TIER_TOO_LOW, "boss exige T3");
        // The health checks run only when the boss rule is switched on in the config; otherwise
        // only the tier check applies.
        if (PoeConfig.CAPTURE_BOSS_RULE.get()) {
            h.assertValueEqual(CaptureRules.check(3, wither), CaptureRules.Result.BOSS_HEALTH, "boss com vida cheia");
            // Com a vida baixa, o boss passa a ser capturável.
            wither.setHealth(wither.getMaxHealth() * 0.05f);
            h.assertValueEqual(CaptureRules.check(3, wither), CaptureRules.Result.OK, "boss com 5% de vida");
        }
        wither.discard();

        // Jogador nunca, em nenhum caminho.
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        // Players are refused both by the per-entity check and by the classification of their
        // entity type.
        h.assertValueEqual(CaptureRules.check(3, player), CaptureRules.Result.NOT_A_MOB, "jogador nunca é capturado");
        h.assertTrue(CaptureRules.classify(EntityType.PLAYER).blocked(), "jogador bloqueado na classificação");
        h.succeed();
    }
}
