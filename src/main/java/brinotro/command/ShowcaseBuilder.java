/*
 * Builds a fixed demo layout of the mod's blocks in front of a player and hands them a starting
 * kit. build makes one instance that records the player's level, horizontal facing, the clockwise
 * "right" direction and an origin four blocks ahead, then runs each placement step in a fixed
 * order. Every position comes from at(x, z), so the layout turns with the player. Each step that
 * powers a machine appends its position to powered, which battery later reads to link the battery
 * to all of them.
 */
package brinotro.command;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.bridge.QuantumBridgeBlockEntity;
import brinotro.capture.CaptureRules;
import brinotro.capture.ContainmentSphereItem;
import brinotro.forcefield.ForceFieldBlockEntity;
import brinotro.item.TierCoreItem;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.MachineEnergyStorage;
import brinotro.matter.PatternChipItem;
import brinotro.matter.ReplicatorBlockEntity;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModItems;

/**
 * Builds a demo area in front of the player: generators, a multiblock, a linked
 * bridge pair, the replicator with scanner and recycler, a tank, a force field,
 * a plasma battery linked to every powered machine, and a starting kit.
 */
public final class ShowcaseBuilder {

    /**
     * platform uses these bounds: x runs from -2 to 40 and z from -2 to 12, both inclusive, so the
     * floor is 43 by 15 blocks with HEIGHT layers of air above it.
     */
    private static final int WIDTH = 40;
    private static final int DEPTH = 12;
    private static final int HEIGHT = 6;

    private final ServerLevel level;
    private final ServerPlayer player;
    /**
     * look is the player's horizontal direction, right is its clockwise turn, and facing is its
     * opposite, so machine fronts point back toward the player.
     */
    private final Direction look;
    private final Direction right;
    private final Direction facing;
    private final BlockPos origin;
    /**
     * Only battery reads this list, so every step that adds to it must run before battery does.
     */
    private final List<BlockPos> powered = new ArrayList<>();

    private ShowcaseBuilder(ServerPlayer player) {
        this.player = player;
        this.level = player.serverLevel();
        this.look = player.getDirection();
        this.right = look.getClockWise();
        this.facing = look.getOpposite();
        // The origin sits four blocks ahead of the player's feet, at their own height.
        this.origin = player.blockPosition().relative(look, 4);
    }

    /** Builds the showcase and returns 1. */
    public static int build(ServerPlayer player) {
        var demo = new ShowcaseBuilder(player);
        // Clearing comes first so the later placements are not overwritten by air.
        demo.platform();
        demo.generators();
        demo.multiblock();
        demo.bridges();
        demo.matter();
        demo.tank();
        demo.forceField();
        // battery links to whatever powered holds at this moment, so any machine step added after
        // it would stay unlinked.
        demo.battery();
        demo.inventory();
        player.sendSystemMessage(Component.translatable("commands.brinotro.showcase.done"));
        return 1;
    }

    private BlockPos at(int x, int z) {
        // x counts blocks to the player's right and z counts blocks further ahead, so at(3, 4) is
        // three right and four forward of origin whichever way the player faces; negative values
        // go left or back.
        return origin.relative(right, x).relative(look, z);
    }

    /** Lays a smooth-stone floor and clears the air above it. */
    private void platform() {
        // The floor lies one block below each at(x, z). UPDATE_CLIENTS sends the change to clients
        // without triggering neighbour updates.
        for (int x = -2; x <= WIDTH; x++) {
            for (int z = -2; z <= DEPTH; z++) {
                BlockPos ground = at(x, z).below();
                level.setBlock(ground, Blocks.SMOOTH_STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = 0; y < HEIGHT; y++) {
                    // Air fills from origin height up to HEIGHT - 1 blocks above it, which clears
                    // room for the 3x3x3 frame.
                    level.setBlock(ground.above(1 + y), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    private BlockState facing(Block block) {
        BlockState state = block.defaultBlockState();
        // Blocks without the machine FACING property come back in their default state.
        return state.hasProperty(AbstractMachineBlock.FACING)
                ? state.setValue(AbstractMachineBlock.FACING, facing)
                : state;
    }

    /** Places a block facing the visitor and returns its block entity. */
    private <T extends BlockEntity> T place(BlockPos pos, Block block, Class<T> type) {
        // UPDATE_ALL lets neighbours react. The result is null when no block entity exists or it
        // has another class, and every caller skips its setup in that case.
        level.setBlock(pos, facing(block), Block.UPDATE_ALL);
        BlockEntity be = level.getBlockEntity(pos);
        return type.isInstance(be) ? type.cast(be) : null;
    }

    private static void fill(MachineEnergyStorage energy) {
        // Sets the stored energy to the storage's own maximum.
        energy.setEnergy(energy.getMaxEnergyStored());
    }

    private static ItemStack core(int tier) {
        // Any tier other than 1 to 4, including 0 or negatives, yields a tier 5 core.
        TierCoreItem item = switch (tier) {
            case 1 -> ModItems.TIER_CORE_1.get();
            case 2 -> ModItems.TIER_CORE_2.get();
            case 3 -> ModItems.TIER_CORE_3.get();
            case 4 -> ModItems.TIER_CORE_4.get();
            default -> ModItems.TIER_CORE_5.get();
        };
        return new ItemStack(item);
    }

    /** Walls off both sides and the back of a machine with stone. */
    private void surround(BlockPos pos) {
        // Stone goes on the left, on the right and behind the machine (further along look), which
        // leaves only the player-facing side open; whatever stood there is overwritten.
        for (BlockPos p : new BlockPos[]{
                pos.relative(right), pos.relative(right.getOpposite()), pos.relative(look)}) {
            level.setBlock(p, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private static Block[] generatorBlocks() {
        return new Block[]{
                ModBlocks.MINERAL_GENERATOR.get(), ModBlocks.PASTORAL_GENERATOR.get(),
                ModBlocks.SHADOW_GENERATOR.get(), ModBlocks.NUTRITIVE_GENERATOR.get()};
    }

    private void generators() {
        Block[] blocks = generatorBlocks();
        // Column 12 puts this pair to the right of the generator columns at 0, 3, 6 and 9, with x
        // 10, 11 and 13 taken by stone walls.
        int x = 12;
        // Two nutritive generators; only the front one gets a core and energy.
        for (int z : new int[]{0, 4}) {
            BlockPos pos = at(x, z);
            var ocean = place(pos, ModBlocks.NUTRITIVE_GENERATOR.get(),
                    AbstractGeneratorBlockEntity.class);
            if (ocean != null) {
                ocean.handleMenuButton(0);
                if (z == 0) {
                    ocean.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, core(3));
                    fill(ocean.getEnergyStorage());
                    powered.add(pos);
                }
            }
            surround(pos);
        }
        // Each generator sort twice: a powered one in front, an unpowered one behind.
        for (int i = 0; i < blocks.length; i++) {
            // A spacing of three leaves two columns between machines, filled by their surround
            // walls. The unpowered copy sits at z 4, beyond the front one's back wall at z 1.
            BlockPos on = at(i * 3, 0);
            var active = place(on, blocks[i], AbstractGeneratorBlockEntity.class);
            if (active != null) {
                active.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, core(3));
                fill(active.getEnergyStorage());
                powered.add(on);
            }
            surround(on);
            BlockPos off = at(i * 3, 4);
            place(off, blocks[i], AbstractGeneratorBlockEntity.class);
            surround(off);
        }
    }

    private void multiblock() {
        BlockPos controller = at(15, 1);
        BlockPos center = controller.relative(look); // middle of the 3x3x3 frame
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    // The controller sits on a face of the frame, one step toward the player from
                    // the centre, so it is skipped here and placed as a generator below.
                    if (pos.equals(controller)) {
                        continue;
                    }
                    // axes counts the non-zero offsets. For example, (0, 0, 0) gives 0 and becomes
                    // air, (0, 1, 0) gives 1 and becomes glass on a face centre, and (1, 0, -1)
                    // gives 2 and becomes casing, as do the corners with 3.
                    int axes = (dx != 0 ? 1 : 0) + (dy != 0 ? 1 : 0) + (dz != 0 ? 1 : 0);
                    Block block;
                    if (axes == 0) {
                        block = Blocks.AIR;
                    } else if (axes == 1) {
                        block = ModBlocks.STRUCTURE_GLASS.get();
                    } else {
                        block = ModBlocks.STRUCTURE_CASING.get();
                    }
                    level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        // The controller is the only powered block here, and it counts only if its block entity is
        // present.
        var gen = place(controller, ModBlocks.MINERAL_GENERATOR.get(),
                AbstractGeneratorBlockEntity.class);
        if (gen != null) {
            gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, core(3));
            fill(gen.getEnergyStorage());
            powered.add(controller);
        }
    }

    private void bridges() {
        // Emitter and receiver stand four blocks apart along the right axis at x 21 and 25.
        BlockPos emitterPos = at(21, 0);
        BlockPos receiverPos = at(25, 0);
        var emitter = place(emitterPos, ModBlocks.QUANTUM_BRIDGE.get(),
                QuantumBridgeBlockEntity.class);
        var receiver = place(receiverPos, ModBlocks.QUANTUM_BRIDGE.get(),
                QuantumBridgeBlockEntity.class);

        // Each chest sits on the player-facing side of its bridge, and only the emitter's chest is
        // stocked.
        chest(emitterPos.relative(facing), true);
        chest(receiverPos.relative(facing), false);

        // Linking needs both block entities. Only the emitter gets a core and energy and goes into
        // powered, while the receiver is flagged with setReceiver and markLinked.
        if (emitter != null && receiver != null) {
            emitter.getCore().setStackInSlot(0, core(3));
            fill(emitter.getEnergyStorage());
            receiver.setReceiver(true);
            emitter.addLink(GlobalPos.of(level.dimension(), receiverPos));
            receiver.markLinked();
            powered.add(emitterPos);
        }
    }

    private void chest(BlockPos pos, boolean filled) {
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // The pattern match stocks only a chest block entity: 64 each of cobblestone, iron ingots
        // and oak logs in slots 0 to 2.
        if (filled && level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            chest.setItem(0, new ItemStack(Items.COBBLESTONE, 64));
            chest.setItem(1, new ItemStack(Items.IRON_INGOT, 64));
            chest.setItem(2, new ItemStack(Items.OAK_LOG, 64));
        }
    }

    private void matter() {
        // The replicator at x 29 gets an iron-ingot pattern chip, a tier 5 core, 10,000 matter and
        // full energy.
        BlockPos replicatorPos = at(29, 0);
        var replicator = place(replicatorPos, ModBlocks.MATTER_REPLICATOR.get(),
                ReplicatorBlockEntity.class);
        if (replicator != null) {
            ItemStack chip = new ItemStack(ModItems.PATTERN_CHIP.get());
            PatternChipItem.setPattern(chip, Items.IRON_INGOT);
            replicator.getItems().setStackInSlot(ReplicatorBlockEntity.SLOT_CHIP, chip);
            replicator.getCore().setStackInSlot(0, core(5));
            replicator.getTank().addMatter(10_000);
            fill(replicator.getEnergyStorage());
            powered.add(replicatorPos);
        }
        // A scanner and a recycler beside the replicator.
        for (int i = 0; i < 2; i++) {
            // i = 0 places the scanner at x 32 and i = 1 places the recycler at x 35, each with a
            // tier 3 core.
            BlockPos pos = at(32 + i * 3, 0);
            var machine = place(pos,
                    i == 0 ? ModBlocks.MATTER_SCANNER.get() : ModBlocks.MATTER_RECYCLER.get(),
                    CoreMachineBlockEntity.class);
            if (machine != null) {
                machine.getCore().setStackInSlot(0, core(3));
                fill(machine.getEnergyStorage());
                powered.add(pos);
            }
        }
    }

    private void tank() {
        BlockPos pos = at(38, 0);
        // Index 2 of FLUID_TANKS is used. The tank has no energy, so it is never added to powered.
        level.setBlock(pos, facing(ModBlocks.FLUID_TANKS.get(2).get()), Block.UPDATE_ALL);
        IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        if (handler != null) {
            // The null side asks for the block's general fluid handler. The fill asks for 64,000
            // mB of water, and the amount actually taken is ignored.
            handler.fill(new FluidStack(Fluids.WATER, 64_000), IFluidHandler.FluidAction.EXECUTE);
        }
    }

    private void forceField() {
        // The force field stands in the back row at z 9 with a tier 1 core.
        BlockPos pos = at(21, 9);
        var field = place(pos, ModBlocks.FORCE_FIELD.get(), ForceFieldBlockEntity.class);
        if (field != null) {
            field.getCore().setStackInSlot(0, core(1));
            fill(field.getEnergyStorage());
            powered.add(pos);
        }
    }

    private void battery() {
        BlockPos pos = at(8, 9);
        // Index 4 of PLASMA_BATTERIES is used. If no matching block entity appears, nothing is
        // linked.
        var battery = place(pos, ModBlocks.PLASMA_BATTERIES.get(4).get(),
                PlasmaBatteryBlockEntity.class);
        if (battery == null) {
            return;
        }
        battery.getLinkCore().setStackInSlot(0, core(5));
        battery.setStored(battery.getCapacity());
        // There is one link per recorded position, up to eleven when every earlier step found its
        // block entity.
        for (BlockPos target : powered) {
            battery.addLink(GlobalPos.of(level.dimension(), target));
        }
    }

    private void inventory() {
        // setItemInHand replaces whatever the player held in either hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PLASMA_LINKER.get()));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.HOLO_TABLETS.get(0).get()));
        give(new ItemStack(ModItems.CONTAINMENT_SPHERES.get(0).get()));
        // The zombie is never added to the world. It only supplies saved data for a filled sphere
        // and is discarded afterwards.
        Mob zombie = EntityType.ZOMBIE.create(level);
        if (zombie != null) {
            CompoundTag tag = new CompoundTag();
            if (zombie.saveAsPassenger(tag)) {
                // required is at least 1. The sphere index required - 1 is clamped to the last
                // sphere, so a tier beyond the list gets the highest sphere and tier 0 gets the
                // first.
                int required = Math.max(1, CaptureRules.classify(EntityType.ZOMBIE).tier());
                ItemStack sphere = new ItemStack(ModItems.CONTAINMENT_SPHERES
                        .get(Math.min(ModItems.CONTAINMENT_SPHERES.size() - 1, required - 1)).get());
                give(ContainmentSphereItem.fill(sphere, tag, zombie, required));
            }
            zombie.discard();
        }
        // The player gets one core for each tier from 1 to 5.
        for (int tier = 1; tier <= 5; tier++) {
            give(core(tier));
        }
    }

    private void give(ItemStack stack) {
        // If add reports failure, the stack is dropped at the player.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }
}
