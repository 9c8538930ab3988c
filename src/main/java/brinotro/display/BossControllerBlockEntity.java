package brinotro.display;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.registry.ModBlockEntities;

/** Holds the formed/unformed state and keeps it in sync with the structure. */
public class BossControllerBlockEntity extends SpecimenBlockEntity implements brinotro.machine.ServerTickable {

    private int check;

    public BossControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BOSS_CONTROLLER.get(), pos, state);
    }

    /** Whether the structure is currently complete. */
    public boolean isFormed() {
        return getBlockState().getValue(BossPartBlock.FORMED);
    }

    @Override
    public void serverTick(ServerLevel level) {
        // The counter starts at 0, so the first tick rechecks at once. After that, 20 ticks are
        // skipped and every 21st tick rechecks. The counter is not saved, so a reloaded controller
        // also rechecks on its first tick.
        if (check-- > 0) return;
        check = 20;
        recheck(level);
    }

    /** Recompute completeness and propagate any change to the whole structure. */
    public void recheck(ServerLevel level) {
        BlockState state = getBlockState();
        Direction facing = state.getValue(BossControllerBlock.FACING);
        boolean complete = BossStructure.isComplete(level, worldPosition, facing);
        // Blocks are written only when completeness flips, not on every pass. Flag 2 sends the
        // change to clients without neighbour updates.
        if (complete != state.getValue(BossPartBlock.FORMED)) {
            level.setBlock(worldPosition, state.setValue(BossPartBlock.FORMED, complete), 2);
            BossStructure.setFormed(level, worldPosition, facing, complete);
        }
    }
}
