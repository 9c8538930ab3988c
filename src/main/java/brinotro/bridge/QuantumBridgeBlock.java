/*
 * Quantum bridge block: adds receiver, port and linked state properties on top of the machine base
 * block and creates its block entity. A side port is stored as PORT=SIDE plus the inherited
 * FACING; up or down ports are stored in PORT alone. portOf and withPort convert between that pair
 * and one Direction, and placement, shift-click cycling, setPort and particles all use them. On
 * placement the port faces the block it was placed against, with a search for a neighbouring item
 * or fluid handler as fallback. On the client, particles at the port show emitter or receiver
 * while the block is ACTIVE.
 */
package brinotro.bridge;

import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.joml.Vector3f;

import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.MachineSounds;

/** Ponte Quântica: liga inventários vizinhos entre pontes emissoras e receptoras vinculadas. */
public class QuantumBridgeBlock extends AbstractMachineBlock {

    /** Emissor ou receptor. */
    public static final BooleanProperty RECEIVER = BooleanProperty.create("receiver");

    /** Posição da porta: lateral (segue o FACING), cima ou baixo. */
    public static final EnumProperty<Port> PORT = EnumProperty.create("port", Port.class);

    /** Se a ponte está vinculada. */
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");

    /**
     * The serialized names are the blockstate values of the port property.
     */
    public enum Port implements StringRepresentable {
        SIDE("side"),
        UP("up"),
        DOWN("down");

        private final String name;

        Port(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /** Ordem do Shift+Clique: as 4 laterais em sentido horário, depois cima e baixo. */
    private static final List<Direction> CYCLE = List.of(
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST,
            Direction.UP, Direction.DOWN);

    /**
     * Orange dust, scale 0.7, for emitters. RECEIVER_DUST is a blue version for receivers.
     */
    private static final DustParticleOptions EMITTER_DUST =
            new DustParticleOptions(
                    new Vector3f(1.0f, 0.55f, 0.15f), 0.7f);
    private static final DustParticleOptions RECEIVER_DUST =
            new DustParticleOptions(
                    new Vector3f(0.25f, 0.75f, 1.0f), 0.7f);

    /**
     * A new bridge starts as an unlinked emitter with a side port.
     */
    public QuantumBridgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(RECEIVER, false)
                .setValue(PORT, Port.SIDE)
                .setValue(LINKED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(QuantumBridgeBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The FACING and ACTIVE used in this class come from the base class's definition.
        builder.add(RECEIVER, PORT, LINKED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new QuantumBridgeBlockEntity(pos, state);
    }

    /** Face da porta (FACING quando lateral, cima ou baixo nos outros casos). */
    public static Direction portOf(BlockState state) {
        // Example: SIDE with FACING=EAST gives EAST; UP gives UP whatever FACING holds.
        return switch (state.getValue(PORT)) {
            case UP -> Direction.UP;
            case DOWN -> Direction.DOWN;
            default -> state.getValue(FACING);
        };
    }

    public static BlockState withPort(BlockState state, Direction dir) {
        return switch (dir) {
            case UP -> state.setValue(PORT, Port.UP);
            case DOWN -> state.setValue(PORT, Port.DOWN);
            // A horizontal direction sets both PORT and FACING. Up or down leaves FACING as it
            // was.
            default -> state.setValue(PORT, Port.SIDE).setValue(FACING, dir);
        };
    }

    /**
     * Ao posicionar, a porta aponta para a face contra a qual foi colocada, exceto se for cima/baixo
     * sem inventário: aí procura um inventário em volta; sem nenhum, mantém o estado.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();

        // Points from the new block toward the block it was placed against. Placing on top of a
        // chest clicks its UP face, so this is DOWN.
        Direction clicked = context.getClickedFace().getOpposite();
        // A horizontal click keeps that direction even without a container. A vertical one needs a
        // container there or falls back to a search from the player's horizontal facing, keeping
        // the parent state if nothing is found.
        if (!clicked.getAxis().isHorizontal()
                && !hasContainer(level, pos.relative(clicked), clicked.getOpposite())) {
            Direction found = findContainer(level, pos, context.getHorizontalDirection());
            return found != null ? withPort(state, found) : state;
        }
        return withPort(state, clicked);
    }

    /** Primeira face com inventário encontrada a partir de {@code start} (4 horizontais e depois
     *  baixo/cima). */
    @Nullable
    public static Direction findContainer(Level level, BlockPos pos, Direction start) {
        Direction dir = start;
        // Checks start and then three clockwise turns. Example: start NORTH checks NORTH, EAST,
        // SOUTH, WEST. Then DOWN is checked before UP.
        for (int i = 0; i < 4; i++) {
            if (hasContainer(level, pos.relative(dir), dir.getOpposite())) return dir;
            dir = dir.getClockWise();
        }
        for (Direction vertical : new Direction[]{Direction.DOWN, Direction.UP}) {
            if (hasContainer(level, pos.relative(vertical), vertical.getOpposite())) return vertical;
        }
        return null;
    }

    public static boolean hasContainer(Level level, BlockPos pos, Direction side) {
        // Outra ponte nunca conta como inventário.
        if (level.getBlockState(pos).getBlock() instanceof QuantumBridgeBlock) return false;
        // An item handler or fluid handler capability on the side facing the bridge is enough.
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side) != null
                || level.getCapability(Capabilities.FluidHandler.BLOCK, pos, side) != null;
    }

    /** Shift+Clique gira a porta pelas 6 faces; clique normal segue o uso padrão da máquina. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // A plain click falls through to the usual machine interaction.
        if (!player.isShiftKeyDown()) {
            return super.useWithoutItem(state, level, pos, player, hit);
        }
        if (!level.isClientSide()) {
            // Moves to the next face in CYCLE and wraps after the last one. Example: a side port
            // facing EAST goes to SOUTH, and DOWN goes back to NORTH.
            Direction next = CYCLE.get((CYCLE.indexOf(portOf(state)) + 1) % CYCLE.size());
            setPort(level, pos, next, player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** Grava a porta, toca o som e mostra a dica ao jogador. */
    public static void setPort(Level level, BlockPos pos, Direction dir, @Nullable Player player) {
        BlockState state = level.getBlockState(pos);
        // No-op if the block is no longer a bridge or already has that port, so no sound or
        // message is produced.
        if (!(state.getBlock() instanceof QuantumBridgeBlock) || portOf(state) == dir) return;
        level.setBlock(pos, withPort(state, dir), Block.UPDATE_ALL);
        // The click sound plays only when MachineSounds.allowed accepts this block entity.
        if (MachineSounds.allowed(level.getBlockEntity(pos))) {
            level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_CLOSE,
                    SoundSource.BLOCKS, 0.5F, 1.6F);
        }
        if (player != null) {
            BlockPos target = pos.relative(dir);
            // Green action-bar hint when the new face has a handler, yellow otherwise. It names
            // the direction and the neighbouring block.
            boolean ok = hasContainer(level, target, dir.getOpposite());
            player.displayClientMessage(Component.translatable(
                            ok ? "message.brinotro.bridge.port" : "message.brinotro.bridge.port_empty",
                            Component.translatable("gui.brinotro.dir." + dir.getName()),
                            level.getBlockState(target).getBlock().getName())
                    .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.YELLOW), true);
        }
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Particles show only while the machine is ACTIVE.
        if (!state.getValue(ACTIVE)) return;

        Direction port = portOf(state);
        boolean receiver = state.getValue(RECEIVER);
        // Na borda do bloco, na face da porta; o emissor solta partículas para fora, o receptor as puxa para dentro.
        double x = pos.getX() + 0.5 + port.getStepX() * 0.52;
        double y = pos.getY() + 0.5 + port.getStepY() * 0.52;
        double z = pos.getZ() + 0.5 + port.getStepZ() * 0.52;
        // Two particles per call, each shifted randomly up to ±0.25 on every axis.
        for (int i = 0; i < 2; i++) {
            double ox = (random.nextDouble() - 0.5) * 0.5;
            double oy = (random.nextDouble() - 0.5) * 0.5;
            double oz = (random.nextDouble() - 0.5) * 0.5;
            // Empurra para longe (emite) ou para dentro (puxa).
            double speed = receiver ? -0.03 : 0.03;
            // A receiver spawns 0.4 further out with velocity -0.03 toward the block. An emitter
            // spawns at the face moving +0.03 outward. Example: receiver with port EAST spawns
            // about 1.42 east of pos x and drifts west.
            double outX = port.getStepX() * (receiver ? 0.4 : 0.0);
            double outY = port.getStepY() * (receiver ? 0.4 : 0.0);
            double outZ = port.getStepZ() * (receiver ? 0.4 : 0.0);
            level.addParticle(receiver ? RECEIVER_DUST : EMITTER_DUST,
                    x + ox + outX, y + oy + outY, z + oz + outZ,
                    port.getStepX() * speed, port.getStepY() * speed, port.getStepZ() * speed);
        }
    }
}
