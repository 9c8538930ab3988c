/*
 * Game tests for the mod's fluid logistics: fluid pipes and their networks, tanks, the Experience
 * Distiller, XP output from the Replication Chamber and Arcane Infuser, the fluid pipe recipe and
 * the Fluid Generator multiblock. Each test places blocks on the "platform" template at relative
 * positions and puts fluid, items or energy straight into block entities. It then either asserts
 * at once and calls succeed, or lets the world run and polls through succeedWhen or a sequence.
 * The private helpers place oriented machines, lay pipe runs, read a pipe's per-side mode and
 * build filled containment spheres. Tests that need Replication Chamber XP pass immediately when
 * that config option is off.
 */
package brinotro.gametest;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.capture.ContainmentSphereItem;
import brinotro.config.PoeConfig;
import brinotro.distiller.ExperienceDistillerBlockEntity;
import brinotro.fluid.FluidCardType;
import brinotro.fluid.FluidGeneratorBlockEntity;
import brinotro.fluid.FluidTankBlockEntity;
import brinotro.infuser.ArcaneInfuserBlockEntity;
import brinotro.infuser.XpMath;
import brinotro.machine.AbstractGeneratorBlock;
import brinotro.machine.AbstractMachineBlock;
import brinotro.material.PoeMaterial;
import brinotro.multiblock.GhostBlocks;
import brinotro.pipe.FluidPipeBlock;
import brinotro.pipe.FluidPipeBlockEntity;
import brinotro.pipe.FluidPipeNetworkManager;
import brinotro.pipe.PipeSide;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;
import brinotro.replication.ReplicationChamberBlockEntity;

/** Testes da infraestrutura de líquidos: canos, extratores, tanques. */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class FluidLogisticsTests {

    /**
     * Sets the block's default state with FACING turned to the given direction, then returns the
     * new block entity cast to whatever type the caller assigns it to. The block must have the
     * AbstractMachineBlock FACING property, or setValue throws. A wrong target type only fails as
     * a ClassCastException at the caller's assignment.
     */
    private static <T extends BlockEntity> T placeFacing(GameTestHelper helper, BlockPos pos,
                                                         Block block, Direction facing) {
        helper.setBlock(pos, block.defaultBlockState().setValue(AbstractMachineBlock.FACING, facing));
        return (T) helper.getBlockEntity(pos);
    }

    /**
     * Places a default fluid pipe at each relative position, in argument order. With no positions
     * it does nothing. The side connections the tests later check come from the pipe block
     * reacting to its neighbours, not from this helper.
     */
    private static void pipes(GameTestHelper helper, BlockPos... positions) {
        for (BlockPos pos : positions) helper.setBlock(pos, ModBlocks.FLUID_PIPE.get());
    }

    /**
     * Looks up the per-direction property in FluidPipeBlock.SIDES and reads it from the current
     * state. The block at the position must be a fluid pipe, so call it only after pipes() has
     * placed one there.
     */
    private static PipeSide side(GameTestHelper helper, BlockPos pipe, Direction dir) {
        return helper.getBlockState(pipe).getValue(FluidPipeBlock.SIDES.get(dir));
    }

    // --- o cano carrega o líquido sozinho ----------------------------------------------

    @GameTest(template = "platform")
    public static void pipeKeepsFluidWhenAPipeBreaks(GameTestHelper helper) {
        // The two pipes are neighbours along x, so they join into one network that shares a single
        // buffer.
        BlockPos a = new BlockPos(3, 2, 4);
        BlockPos b = new BlockPos(4, 2, 4);
        pipes(helper, a, b);
        ((FluidPipeBlockEntity) helper.getBlockEntity(a)).getHandler()
                .fill(new FluidStack(Fluids.WATER, 500), IFluidHandler.FluidAction.EXECUTE);
        // The manager is per level and is looked up once, then reused in both iterations. It is
        // queried with absolute positions because it works in world coordinates, not the test's
        // relative ones.
        FluidPipeNetworkManager manager = FluidPipeNetworkManager.get(helper.getLevel());
        // Um cano e depois o outro: um dos dois é o primeiro membro da rede, o que guardava o líquido.
        for (BlockPos broken : List.of(a, b)) {
            // Breaking each pipe in turn covers both cases, whether the removed pipe held the
            // buffer or not. Either way the surviving pipe's network must still report the full
            // 500 mB.
            helper.setBlock(broken, Blocks.AIR);
            // Reference comparison is enough here because broken is the same object taken from
            // List.of(a, b).
            BlockPos kept = broken == a ? b : a;
            helper.assertValueEqual(manager.getNetwork(helper.absolutePos(kept)).getBuffer().getAmount(), 500,
                    "a água ficou no cano que sobrou");
            // The broken pipe is put back before the loop's next pass, so the second pass breaks b
            // while a is present again.
            pipes(helper, broken);
            // The returned network is not used; only the lookup for the restored pipe's position
            // is made before the next break.
            manager.getNetwork(helper.absolutePos(broken));
        }
        helper.succeed();
    }

    /**
     * With succeedWhen, the 200-tick timeout is the time the pipe gets to move the water.
     */
    @GameTest(template = "platform", timeoutTicks = 200)
    public static void pipeMovesWaterBetweenTanks(GameTestHelper helper) {
        // Both tanks sit at z=5 and the pipe row runs along z=4 from x=2 to x=6. The first pipe is
        // directly north of the source and the last directly north of the target, which makes the
        // target on that pipe's SOUTH side.
        FluidTankBlockEntity source = placeFacing(helper, new BlockPos(2, 2, 5),
                ModBlocks.FLUID_TANKS.get(0).get(), Direction.NORTH);
        FluidTankBlockEntity target = placeFacing(helper, new BlockPos(6, 2, 5),
                ModBlocks.FLUID_TANKS.get(0).get(), Direction.SOUTH);
        pipes(helper, new BlockPos(2, 2, 4), new BlockPos(3, 2, 4), new BlockPos(4, 2, 4),
                new BlockPos(5, 2, 4), new BlockPos(6, 2, 4));
        // The water goes straight into the source tank's handler. The test only checks that at
        // least 1000 of these 4000 mB reach the target, not that all of it does.
        source.getTank().fill(new FluidStack(Fluids.WATER, 4000), IFluidHandler.FluidAction.EXECUTE);

        // The lambda is re-run each tick until no assertion throws or the timeout expires. Both
        // the pipe's automatic MACHINE connection and the delivered amount must hold at the same
        // time.
        helper.succeedWhen(() -> {
            // A ponta do cano conectou sozinha no tanque de destino.
            helper.assertValueEqual(side(helper, new BlockPos(6, 2, 4), Direction.SOUTH),
                    PipeSide.MACHINE, "cano ligado ao tanque B");
            helper.assertTrue(target.getFluid().is(Fluids.WATER) && target.getFluid().getAmount() >= 1000,
                    "a água não chegou no tanque B: " + target.getFluid().getAmount());
        });
    }

    @GameTest(template = "platform", timeoutTicks = 200)
    public static void chamberXpThroughPipeToDistiller(GameTestHelper helper) {
        // With replication XP disabled the chamber produces no XP, so the test passes without
        // building anything.
        if (!PoeConfig.REPLICATION_XP.get()) { helper.succeed(); return; }
        // The cow is spawned only to be captured. It is saved as a passenger into an NBT snapshot,
        // put into the tier-1 sphere (list index 0), then discarded so the sphere is the only
        // copy.
        Cow cow = helper.spawnWithNoFreeWill(EntityType.COW, new BlockPos(7, 2, 7));
        CompoundTag snap = new CompoundTag(); cow.saveAsPassenger(snap);
        ItemStack sphere = ContainmentSphereItem.fill(
                new ItemStack(ModItems.CONTAINMENT_SPHERES.get(0).get()), snap, cow, 1);
        cow.discard();

        // The chamber, two pipes and distiller sit in a row along +x at y=2, z=2, so each block
        // touches the next.
        ReplicationChamberBlockEntity chamber = PoeTestUtil.place(helper, new BlockPos(2, 2, 2),
                ModBlocks.REPLICATION_CHAMBER.get());
        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_SPHERE, sphere);
        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_CORE, PoeTestUtil.core(1));
        // Cano ao lado da câmara leva o XP até o Destilador.
        pipes(helper, new BlockPos(3, 2, 2), new BlockPos(4, 2, 2));
        ExperienceDistillerBlockEntity distiller = placeFacing(helper, new BlockPos(5, 2, 2),
                ModBlocks.EXPERIENCE_DISTILLER.get(), Direction.NORTH);
        distiller.getEnergyStorage().setEnergy(0);

        // The chamber is ticked by hand for two full cycles, with its energy refilled to maximum
        // before every tick so power never stalls it. For example, a 100-tick cycle gives 200
        // manual ticks. After that, succeedWhen waits for the pipe to move the XP on.
        for (int i = 0; i < chamber.getCycleTicks() * 2; i++) {
            chamber.getEnergyStorage().setEnergy(chamber.getEnergyStorage().getMaxEnergyStored());
            chamber.serverTick(helper.getLevel());
        }

        // Any XP at all in the distiller counts as a pass, since only the path is being checked
        // here.
        helper.succeedWhen(() -> helper.assertTrue(distiller.getXpMb() > 0,
                "o XP da Câmara não chegou no Destilador"));
    }

    @GameTest(template = "platform")
    public static void chamberXpIntoAdjacentTank(GameTestHelper helper) {
        // Same setup as the pipe test, but the tank is placed directly east of the chamber with no
        // pipe between them.
        if (!PoeConfig.REPLICATION_XP.get()) { helper.succeed(); return; }
        Cow cow = helper.spawnWithNoFreeWill(EntityType.COW, new BlockPos(7, 2, 7));
        CompoundTag snap = new CompoundTag(); cow.saveAsPassenger(snap);
        ItemStack sphere = ContainmentSphereItem.fill(
                new ItemStack(ModItems.CONTAINMENT_SPHERES.get(0).get()), snap, cow, 1);
        cow.discard();

        ReplicationChamberBlockEntity chamber = PoeTestUtil.place(helper, new BlockPos(2, 2, 2),
                ModBlocks.REPLICATION_CHAMBER.get());
        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_SPHERE, sphere);
        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_CORE, PoeTestUtil.core(1));
        // Tanque logo ao lado: o XP da Câmara vai sozinho, sem cano.
        FluidTankBlockEntity tank = placeFacing(helper, new BlockPos(3, 2, 2),
                ModBlocks.FLUID_TANKS.get(0).get(), Direction.NORTH);

        // One tick more than two cycles. The assertion right after runs with no waiting, so the XP
        // must reach the adjacent tank inside these manual serverTick calls.
        for (int i = 0; i < chamber.getCycleTicks() * 2 + 1; i++) {
            chamber.getEnergyStorage().setEnergy(chamber.getEnergyStorage().getMaxEnergyStored());
            chamber.serverTick(helper.getLevel());
        }
        helper.assertTrue(tank.getFluid().is(ModFluids.EXPERIENCE.get()) && tank.getFluid().getAmount() > 0,
                "o tanque não recebeu o XP da Câmara");
        helper.succeed();
    }

    // --- extratores -------------------------------------------------------------------

    @GameTest(template = "platform", timeoutTicks = 200)
    public static void pipeSideModesAndExtract(GameTestHelper helper) {
        // The infuser, two pipes and distiller form a row along +x, and the pipe at x=3 touches
        // the infuser on its WEST side.
        ArcaneInfuserBlockEntity infuser = PoeTestUtil.place(helper, new BlockPos(2, 2, 2),
                ModBlocks.ARCANE_INFUSER.get());
        pipes(helper, new BlockPos(3, 2, 2), new BlockPos(4, 2, 2));
        ExperienceDistillerBlockEntity distiller = placeFacing(helper, new BlockPos(5, 2, 2),
                ModBlocks.EXPERIENCE_DISTILLER.get(), Direction.NORTH);
        // 2000 mB of XP is filled into the infuser's handler; the final check expects all of it to
        // move.
        distiller.getEnergyStorage().setEnergy(0);
        // XP no Infusor para ser extraído pelo cano.
        infuser.getFluidHandler().fill(new FluidStack(ModFluids.EXPERIENCE.get(), 2000),
                IFluidHandler.FluidAction.EXECUTE);

        // Normal → Extrair → Desligado → Normal, em cliques sucessivos no lado tocado.
        BlockPos pipe = new BlockPos(3, 2, 2);
        // A freshly placed pipe next to a machine connects in MACHINE mode without any click.
        helper.assertValueEqual(side(helper, pipe, Direction.WEST), PipeSide.MACHINE, "lado do Infusor começa normal");
        // The mock player's main hand is emptied so each click goes through useWithoutItem.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos abs = helper.absolutePos(pipe);
        // The hit point is 0.4 blocks west of the pipe's centre, on the WEST face. Every click
        // below reuses this hit, so each one changes only the WEST side.
        BlockHitResult westArm = new BlockHitResult(
                Vec3.atCenterOf(abs).add(-0.4, 0, 0), Direction.WEST, abs, false);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The state is read again before each click because every toggle replaces the pipe's block
        // state, and a stale state would start from the old mode.
        BlockState state = helper.getBlockState(pipe);
        state.useWithoutItem(helper.getLevel(), player, westArm);
        helper.assertValueEqual(side(helper, pipe, Direction.WEST), PipeSide.EXTRACT, "1º clique: extrair");
        helper.getBlockState(pipe).useWithoutItem(helper.getLevel(), player, westArm);
        helper.assertValueEqual(side(helper, pipe, Direction.WEST), PipeSide.NONE, "2º clique: desligado");
        helper.getBlockState(pipe).useWithoutItem(helper.getLevel(), player, westArm);
        helper.assertValueEqual(side(helper, pipe, Direction.WEST), PipeSide.MACHINE, "3º clique: normal de novo");
        // A fourth click goes MACHINE to EXTRACT again, proving the three modes cycle. It also
        // leaves extraction on for the polling below.
        helper.getBlockState(pipe).useWithoutItem(helper.getLevel(), player, westArm);
        helper.assertValueEqual(side(helper, pipe, Direction.WEST), PipeSide.EXTRACT, "extrair");

        // Cano ao lado do Infusor que extrai sozinho: o XP vai do Infusor para o Destilador.
        helper.succeedWhen(() -> {
            // Both conditions must hold together: all 2000 mB has arrived in the distiller and the
            // infuser reports zero XP points left.
            helper.assertTrue(distiller.getXpMb() >= 2000,
                    "o XP do Infusor não foi extraído para o Destilador: " + distiller.getXpMb());
            helper.assertValueEqual(infuser.xpPoints(), 0, "Infusor vazio");
        });
    }

    @GameTest(template = "platform")
    public static void distillerSidesAndFront(GameTestHelper helper) {
        // The distiller faces NORTH, so the EAST handler stands for a side and the NORTH handler
        // for the front.
        placeFacing(helper, new BlockPos(4, 2, 4), ModBlocks.EXPERIENCE_DISTILLER.get(), Direction.NORTH);
        BlockPos abs = helper.absolutePos(new BlockPos(4, 2, 4));
        IFluidHandler side = helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, abs, Direction.EAST);
        IFluidHandler front = helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, abs, Direction.NORTH);

        // O lado só recebe XP, nunca outro líquido, e não envia.
        helper.assertValueEqual(side.fill(new FluidStack(ModFluids.EXPERIENCE.get(), 1000),
                IFluidHandler.FluidAction.EXECUTE), 1000, "lado recebe XP");
        helper.assertValueEqual(side.fill(new FluidStack(Fluids.WATER, 1000),
                IFluidHandler.FluidAction.EXECUTE), 0, "lado não recebe água");
        // Draining from the side returns an empty stack even though the tank now holds XP.
        helper.assertTrue(side.drain(100, IFluidHandler.FluidAction.EXECUTE).isEmpty(), "lado não envia");

        // A frente só envia; não aceita nada.
        helper.assertValueEqual(front.fill(new FluidStack(ModFluids.EXPERIENCE.get(), 100),
                IFluidHandler.FluidAction.EXECUTE), 0, "frente não recebe");
        // The front drain of 200 mB brings the tank from 1000 to the 800 mB checked next.
        helper.assertValueEqual(front.drain(200, IFluidHandler.FluidAction.EXECUTE).getAmount(), 200, "frente envia");
        helper.assertValueEqual(((ExperienceDistillerBlockEntity)
                helper.getBlockEntity(new BlockPos(4, 2, 4))).getXpMb(), 800, "XP no tanque");
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void distillerBucketsAndBottles(GameTestHelper helper) {
        // The distiller faces NORTH at (4,2,4) and is given 3000 mB of XP. Each step below is
        // driven by a single manual serverTick.
        ExperienceDistillerBlockEntity d = placeFacing(helper, new BlockPos(4, 2, 4),
                ModBlocks.EXPERIENCE_DISTILLER.get(), Direction.NORTH);
        d.getEnergyStorage().setEnergy(0);
        d.getTank().fill(new FluidStack(ModFluids.EXPERIENCE.get(), 3000), IFluidHandler.FluidAction.EXECUTE);

        // Balde vazio → balde de XP.
        d.getContainers().setStackInSlot(ExperienceDistillerBlockEntity.SLOT_IN, new ItemStack(Items.BUCKET));
        // One tick turns the empty bucket into an XP bucket, taking 1000 mB: 3000 becomes 2000.
        d.serverTick(helper.getLevel());
        helper.assertTrue(d.getContainers().getStackInSlot(ExperienceDistillerBlockEntity.SLOT_OUT).is(ModFluids.EXPERIENCE_BUCKET.get()), "balde de XP pronto");
        helper.assertValueEqual(d.getXpMb(), 2000, "1.000 mB foram para o balde");

        // Garrafas de vidro → garrafas de encantamento (1 por tick).
        d.getContainers().setStackInSlot(ExperienceDistillerBlockEntity.SLOT_OUT, ItemStack.EMPTY);
        d.getContainers().setStackInSlot(ExperienceDistillerBlockEntity.SLOT_IN, new ItemStack(Items.GLASS_BOTTLE, 2));
        // Two ticks convert one bottle each. The tank drops by twice bottleMb(), whatever that
        // value is.
        d.serverTick(helper.getLevel()); d.serverTick(helper.getLevel());
        helper.assertValueEqual(d.getContainers().getStackInSlot(ExperienceDistillerBlockEntity.SLOT_OUT).getCount(), 2, "2 garrafas de encantamento");
        helper.assertTrue(d.getContainers().getStackInSlot(ExperienceDistillerBlockEntity.SLOT_OUT).is(Items.EXPERIENCE_BOTTLE), "garrafa de encantamento");
        helper.assertValueEqual(d.getXpMb(), 2000 - 2 * brinotro.distiller.ExperienceDistillerBlockEntity.bottleMb(),
                "XP das garrafas");

        // Balde de XP → mesmo valor de novo no tanque.
        d.getContainers().setStackInSlot(ExperienceDistillerBlockEntity.SLOT_OUT, ItemStack.EMPTY);
        // The level is captured after the bottles, so this check holds without knowing bottleMb().
        int before = d.getXpMb();
        d.getContainers().setStackInSlot(ExperienceDistillerBlockEntity.SLOT_IN, new ItemStack(ModFluids.EXPERIENCE_BUCKET.get()));
        // Emptying the XP bucket adds back exactly the 1000 mB one bucket took, and leaves the
        // empty bucket in the output.
        d.serverTick(helper.getLevel());
        helper.assertValueEqual(d.getXpMb(), before + 1000, "Balde de XP esvaziado no tanque");
        helper.assertTrue(d.getContainers().getStackInSlot(ExperienceDistillerBlockEntity.SLOT_OUT).is(Items.BUCKET), "sobra o balde vazio");

        // O clique direto no bloco ainda pega 1.000 mB com o balde vazio.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        BlockPos abs = helper.absolutePos(new BlockPos(4, 2, 4));
        int beforeClick = d.getXpMb();
        // A click with a bucket on the block's top face goes through useItemOn, the player
        // interaction path rather than the container slots, and takes 1000 mB.
        helper.getBlockState(new BlockPos(4, 2, 4)).useItemOn(player.getMainHandItem(), helper.getLevel(),
                player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(abs), Direction.UP, abs, false));
        helper.assertValueEqual(d.getXpMb(), beforeClick - 1000, "clique com balde pegou 1.000 mB");

        // Quebrado com uma garrafa na entrada e a saída vazia: a garrafa volta ao colocar de novo.
        d.getContainers().setStackInSlot(ExperienceDistillerBlockEntity.SLOT_IN, new ItemStack(Items.GLASS_BOTTLE));
        d.getContainers().setStackInSlot(ExperienceDistillerBlockEntity.SLOT_OUT, ItemStack.EMPTY);
        // Copying d's collected components onto a second distiller at (6,2,4), with an empty
        // patch, plays the part of breaking and re-placing the block. The glass bottle left in the
        // input must come back in the copy.
        ExperienceDistillerBlockEntity copy = placeFacing(helper, new BlockPos(6, 2, 4),
                ModBlocks.EXPERIENCE_DISTILLER.get(), Direction.NORTH);
        copy.applyComponents(d.collectComponents(), DataComponentPatch.EMPTY);
        helper.assertTrue(copy.getContainers().getStackInSlot(ExperienceDistillerBlockEntity.SLOT_IN).is(Items.GLASS_BOTTLE), "a garrafa da entrada voltou");
        helper.succeed();
    }

    // --- câmara alimentando o Destilador pelo cano ---------------------------------------

    private static ItemStack sphereOf(GameTestHelper helper, net.minecraft.world.entity.EntityType<? extends Mob> type,
                                      int tier) {
        // Spawns the mob at (7,2,7), saves it as a passenger and fills the sphere at index tier -
        // 1, so tier must be at least 1 and within the sphere list. The same tier is passed to
        // fill. The mob is discarded so only the sphere remains.
        Mob mob = helper.spawnWithNoFreeWill(type, new BlockPos(7, 2, 7));
        CompoundTag snap = new CompoundTag(); mob.saveAsPassenger(snap);
        ItemStack sphere = ContainmentSphereItem.fill(
                new ItemStack(ModItems.CONTAINMENT_SPHERES.get(tier - 1).get()), snap, mob, tier);
        mob.discard();
        return sphere;
    }

    @GameTest(template = "platform", timeoutTicks = 900)
    public static void playerLayoutChamberPipeDistillerTank(GameTestHelper helper) {
        if (!PoeConfig.REPLICATION_XP.get()) { helper.succeed(); return; }
        // Unlike the earlier chamber tests, there are no manual ticks here. The chamber runs on
        // its own from the single energy fill below, with 900 ticks to finish.
        ReplicationChamberBlockEntity chamber = placeFacing(helper, new BlockPos(3, 2, 3),
                ModBlocks.REPLICATION_CHAMBER.get(), Direction.EAST);
        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_SPHERE, sphereOf(helper, EntityType.COW, 1));
        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_CORE, PoeTestUtil.core(1));
        // Sem serverTick manual: a câmara roda sozinha com a energia inicial.
        chamber.getEnergyStorage().setEnergy(chamber.getEnergyStorage().getMaxEnergyStored());

        // Câmara → cano ao lado (x=2) → Destilador → tanque logo no seu lado (saída direta).
        pipes(helper, new BlockPos(2, 2, 3), new BlockPos(2, 2, 4));
        ExperienceDistillerBlockEntity distiller = placeFacing(helper, new BlockPos(3, 2, 4),
                ModBlocks.EXPERIENCE_DISTILLER.get(), Direction.EAST);
        distiller.getEnergyStorage().setEnergy(0);
        FluidTankBlockEntity tank = placeFacing(helper, new BlockPos(4, 2, 4),
                ModBlocks.FLUID_TANKS.get(1).get(), Direction.EAST);

        // The failure message reports the chamber's status and XP and the distiller's XP, to show
        // which link in the chain stopped.
        helper.succeedWhen(() -> helper.assertTrue(tank.getFluid().is(ModFluids.EXPERIENCE.get())
                        && tank.getFluid().getAmount() > 0,
                "XP não chegou no tanque (câmara " + chamber.getStatus()
                        + ", xp " + chamber.getXpMb() + ", destilador " + distiller.getXpMb() + ")"));
    }

    // --- balde em qualquer coisa que guarda XP --------------------------------------------

    @GameTest(template = "platform")
    public static void bucketsOnChamberAndTank(GameTestHelper helper) {
        // A Wither in a tier-3 sphere with a tier-5 core runs one manual cycle. When replication
        // XP is on, the chamber must then hold at least 1000 mB so one bucket can be filled.
        ReplicationChamberBlockEntity chamber = PoeTestUtil.place(helper, new BlockPos(2, 2, 2),
                ModBlocks.REPLICATION_CHAMBER.get());
        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_SPHERE, sphereOf(helper, EntityType.WITHER, 3));
        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_CORE, PoeTestUtil.core(5));
        for (int i = 0; i < chamber.getCycleTicks(); i++) {
            chamber.getEnergyStorage().setEnergy(chamber.getEnergyStorage().getMaxEnergyStored());
            chamber.serverTick(helper.getLevel());
        }
        // The chamber bucket check runs only when replication XP is on; the tank check below
        // always runs.
        if (PoeConfig.REPLICATION_XP.get()) {
            helper.assertTrue(chamber.getXpMb() >= 1000, "a câmara deveria ter pelo menos 1.000 mB de XP: "
                    + chamber.getXpMb());
            // Balde vazio tira 1.000 mB do XP prensado da Câmara.
            ServerPlayer player = helper.makeMockServerPlayerInLevel();
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
            int before = chamber.getXpMb();
            BlockPos abs = helper.absolutePos(new BlockPos(2, 2, 2));
            helper.getBlockState(new BlockPos(2, 2, 2)).useItemOn(player.getMainHandItem(), helper.getLevel(),
                    player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(abs), Direction.UP, abs, false));
            helper.assertValueEqual(chamber.getXpMb(), before - 1000, "balde pegou 1.000 mB da câmara");
        }

        // The tank starts at 2500 mB, and a bucket click on its top face must leave 1500.
        FluidTankBlockEntity tank = PoeTestUtil.place(helper, new BlockPos(6, 2, 6),
                ModBlocks.FLUID_TANKS.get(0).get());
        tank.getTank().fill(new FluidStack(ModFluids.EXPERIENCE.get(), 2500), IFluidHandler.FluidAction.EXECUTE);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        BlockPos tankAbs = helper.absolutePos(new BlockPos(6, 2, 6));
        helper.getBlockState(new BlockPos(6, 2, 6)).useItemOn(player.getMainHandItem(), helper.getLevel(),
                player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(tankAbs), Direction.UP, tankAbs, false));
        helper.assertValueEqual(tank.getFluid().getAmount(), 1500, "balde pegou 1.000 mB do tanque");
        helper.succeed();
    }

    // --- receita --------------------------------------------------------------------------

    @GameTest(template = "platform")
    public static void pipeRecipe(GameTestHelper helper) {
        // Shaped grid: three voltium ingots on the top and bottom rows, three glass in the middle
        // row. getRecipeFor returns the first crafting recipe matching this input.
        ItemStack voltiumIngot = new ItemStack(ModMaterials.get(PoeMaterial.VOLTIUM).ingot().get());
        ItemStack glass = new ItemStack(Items.GLASS);
        CraftingInput grid = CraftingInput.of(3, 3, List.of(
                voltiumIngot, voltiumIngot, voltiumIngot,
                glass, glass, glass,
                voltiumIngot, voltiumIngot, voltiumIngot));
        Optional<RecipeHolder<CraftingRecipe>> recipe =
                helper.getLevel().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid, helper.getLevel());
        helper.assertTrue(recipe.isPresent(), "receita do Cano de Líquido não encontrada");
        // The result is built with assemble and must be exactly 8 fluid pipes.
        ItemStack result = recipe.get().value().assemble(grid, helper.getLevel().registryAccess());
        helper.assertTrue(result.is(ModItems.FLUID_PIPE.get()) && result.getCount() == 8,
                "resultado: 8 Canos de Líquido, veio " + result);
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void distillerTransfersPlayerXp(GameTestHelper helper) {
        // The distiller starts with no energy, and the player starts with exactly the points for
        // level 15.
        ExperienceDistillerBlockEntity d = placeFacing(helper, new BlockPos(4, 2, 4),
                ModBlocks.EXPERIENCE_DISTILLER.get(), Direction.NORTH);
        d.getEnergyStorage().setEnergy(0);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        XpMath.setPlayerPoints(player, XpMath.pointsForLevel(15));

        // Depositing takes all of the player's points, so the level drops to 0. The tank then
        // holds MB_PER_XP mB per point.
        d.handleButton(ExperienceDistillerBlockEntity.BUTTON_DEPOSIT, player); // guardar tudo
        helper.assertValueEqual(player.experienceLevel, 0, "o jogador ficou sem XP");
        helper.assertValueEqual((long) d.getXpMb(), XpMath.pointsForLevel(15) * ModFluids.MB_PER_XP, "XP no tanque");

        // Withdrawing returns everything, bringing the player back to level 15 and the tank to
        // zero.
        d.handleButton(ExperienceDistillerBlockEntity.BUTTON_WITHDRAW, player); // tirar tudo de volta
        helper.assertValueEqual(player.experienceLevel, 15, "o XP voltou");
        helper.assertValueEqual(d.getXpMb(), 0, "tanque vazio");
        helper.succeed();
    }

    // --- Gerador de Líquidos ----------------------------------------------------------------

    @GameTest(template = "platform", timeoutTicks = 200)
    public static void fluidGeneratorFormsStructure(GameTestHelper helper) {
        // The controller is placed at (4,2,2) and PoeTestUtil builds the rest of the structure
        // around it.
        BlockPos controller = new BlockPos(4, 2, 2);
        helper.setBlock(controller, ModBlocks.FLUID_GENERATOR.get());
        PoeTestUtil.buildStructure(helper, controller);
        // One block south, then +1 on each axis: (5,3,4) in relative coordinates, the corner the
        // test watches.
        BlockPos corner = controller.south().offset(1, 1, 1); // canto traseiro

        // Steps run in order. First wait until the controller is FORMED, the corner has become a
        // ghost block and a lookup from the corner's absolute position finds the generator. Then
        // remove the opposite corner (3,1,2). Finally wait until the structure unforms and the
        // watched corner is visible again.
        helper.startSequence()
                .thenWaitUntil(() -> {
                    helper.assertTrue(helper.getBlockState(controller).getValue(AbstractGeneratorBlock.FORMED),
                            "gerador FORMED");
                    helper.assertTrue(GhostBlocks.isGhost(helper.getBlockState(corner)), "moldura invisível");
                    helper.assertTrue(GhostBlocks.findFluidGenerator(helper.getLevel(),
                            helper.absolutePos(corner)) != null, "clique na moldura acha o gerador");
                })
                .thenExecute(() -> helper.setBlock(controller.south().offset(-1, -1, -1), Blocks.AIR))
                .thenWaitUntil(() -> {
                    helper.assertFalse(helper.getBlockState(controller).getValue(AbstractGeneratorBlock.FORMED),
                            "desformou");
                    helper.assertFalse(GhostBlocks.isGhost(helper.getBlockState(corner)), "moldura reaparece");
                })
                .thenSucceed();
    }

    @GameTest(template = "platform", timeoutTicks = 200)
    public static void fluidGeneratorNeedsEnergy(GameTestHelper helper) {
        // A tier-1 core and a water card are installed with zero energy, so the only missing input
        // is power.
        BlockPos pos = new BlockPos(4, 2, 4);
        helper.setBlock(pos, ModBlocks.FLUID_GENERATOR.get());
        FluidGeneratorBlockEntity gen = (FluidGeneratorBlockEntity) helper.getBlockEntity(pos);
        gen.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CORE, new ItemStack(ModItems.TIER_CORE_1.get()));
        gen.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CARD, new ItemStack(ModItems.FLUID_CARDS.get(FluidCardType.WATER).get()));
        gen.getEnergyStorage().setEnergy(0);

        // perTick is read from config for tier 1 and water. It must be positive, or the energy
        // test below would prove nothing.
        int perTick = PoeConfig.fluidFePerTick(1, FluidCardType.WATER);
        helper.assertTrue(perTick > 0, "o T1 gasta energia");

        // Ten idle ticks with no energy must yield no fluid and NO_ENERGY status. The generator
        // then gets exactly ten ticks' worth of energy; at 5 FE per tick, for example, that is 50
        // FE.
        helper.startSequence()
                .thenIdle(10)
                .thenExecute(() -> {
                    helper.assertTrue(gen.getFluid().isEmpty(), "sem energia não gera");
                    helper.assertValueEqual(gen.getStatus(),
                            FluidGeneratorBlockEntity.Status.NO_ENERGY, "status");
                    // Só dá energia para exatamente 10 ticks de vazão.
                    gen.getEnergyStorage().setEnergy(perTick * 10);
                })
                .thenIdle(20)
                .thenExecute(() -> {
                    // The 20-tick idle is twice what the energy can pay for. An output of exactly
                    // fluidRate(1) * 10, with stored energy at 0 and NO_ENERGY status, shows the
                    // generator ran ten ticks and then stopped.
                    helper.assertValueEqual(gen.getFluid().getAmount(),
                            PoeConfig.fluidRate(1) * 10, "gerou 10 ticks de vazão");
                    helper.assertValueEqual(gen.getEnergyStorage().getEnergyStored(), 0, "gastou toda a energia");
                    helper.assertValueEqual(gen.getStatus(),
                            FluidGeneratorBlockEntity.Status.NO_ENERGY, "parou sem energia");
                })
                .thenSucceed();
    }
}
