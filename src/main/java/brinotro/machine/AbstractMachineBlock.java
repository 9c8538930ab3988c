package brinotro.machine;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import brinotro.client.MachineLoopSound;
import brinotro.perf.PerfMonitor;

/**
 * Base dos blocos de máquina: frente horizontal virada para quem coloca, o estado ACTIVE que o
 * BE liga enquanto trabalha, a tela aberta com a posição do bloco nos dados extras e o ticker.
 *
 * <p>No servidor o ticker roda {@link ServerTickable#serverTick} pelo {@link #tickMachine}; no
 * cliente toca a loop da máquina ({@link #loopSound}) e roda {@link #clientTick}. A subclasse dá o
 * codec e o BE.
 */
public abstract class AbstractMachineBlock extends BaseEntityBlock {

    /** A mesma propriedade dos blocos direcionais do vanilla, que os lados configuráveis leem. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Ligado enquanto a máquina trabalha: luz, modelo e loop de som. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    /**
     * The constructor fixes both properties, so a state made without the placement context faces
     * north and is idle.
     */
    protected AbstractMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here. Otherwise setValue in the constructor and in
        // tickMachine would throw.
        builder.add(FACING, ACTIVE);
    }

    /** A frente olha para quem coloca. */
    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking north places the block with its front facing south, toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock draws nothing by default. MODEL makes the block model render.
        return RenderShape.MODEL;
    }

    /** Abre a tela do BE; o cliente lê a posição do bloco nos dados extras. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The menu opens only on the server. The position written here is what the client-side
        // menu constructors read back with readBlockPos.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof MenuProvider menu) {
            serverPlayer.openMenu(menu, buf -> buf.writeBlockPos(pos));
        }
        // This still returns success when no menu was opened: SUCCESS on the client (arm swing)
        // and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** Loop tocada enquanto a máquina está ativa; null = sem loop. */
    @Nullable
    public SoundEvent loopSound(BlockState state) {
        return null;
    }

    public float loopVolume(BlockState state) {
        return 1.0F;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The client ticker never runs tickMachine. Machine state reaches the client only through
        // block state and menu syncs.
        if (level.isClientSide()) {
            return (l, pos, s, be) -> {
                MachineLoopSound.clientTick(be);
                clientTick(be);
            };
        }
        // Only the server branch reaches this lambda, so the level is a ServerLevel.
        return (l, pos, s, be) -> tickMachine((ServerLevel) l, be);
    }

    /** Tick de cliente próprio da máquina (animação entre as sincronias); nada por padrão. */
    protected void clientTick(BlockEntity be) {
    }

    /**
     * Um tick de servidor da máquina. Se o controle (liga/desliga e redstone) não deixa rodar,
     * a máquina não trabalha: é avisada por {@link ControllableMachine#onHalted} e apaga o ACTIVE.
     */
    public static void tickMachine(ServerLevel level, BlockEntity be) {
        // A block entity that is not ServerTickable gets a ticker that does nothing.
        if (!(be instanceof ServerTickable tickable)) {
            return;
        }
        // When gatedByControl is false, the control check is skipped and the machine runs whatever
        // the redstone state.
        if (be instanceof ControllableMachine machine && machine.gatedByControl()
                && !machine.canRun(level, be.getBlockPos())) {
            machine.onHalted();
            BlockState state = be.getBlockState();
            // This method is static and may receive entities of blocks without ACTIVE, hence
            // hasProperty. Writing only when ACTIVE is on avoids a block update on every halted
            // tick.
            if (state.hasProperty(ACTIVE) && state.getValue(ACTIVE)) {
                // UPDATE_CLIENTS sends the change to clients without notifying neighbours.
                level.setBlock(be.getBlockPos(), state.setValue(ACTIVE, false), Block.UPDATE_CLIENTS);
            }
            return;
        }
        // Timing happens only while the monitor is active, so nanoTime is not called otherwise.
        if (PerfMonitor.isActive()) {
            // Custo do tick da máquina, para o monitor de desempenho.
            Block block = be.getBlockState().getBlock();
            long start = System.nanoTime();
            tickable.serverTick(level);
            PerfMonitor.record(block, System.nanoTime() - start);
        } else {
            tickable.serverTick(level);
        }
    }
}
