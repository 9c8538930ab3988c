// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) { super(pos); this.level = level; }

    private boolean inside(BlockPos pos) { return pos.getX() >> 4 == chunkPos.x && pos.getZ() >> 4 == chunkPos.z; }

    /**
     * Positions outside this chunk's columns give air here, while the game masks x and z to the
     * chunk and reads its own column.
     */
    @Override public BlockState getBlockState(BlockPos pos) { return inside(pos) ? level.getBlockState(pos) : Blocks.AIR.defaultBlockState(); }
    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return inside(pos) ? level.getBlockEntity(pos) : null; }
    public BlockEntity getBlockEntity(BlockPos pos, EntityCreationType type) {
        BlockEntity be = getBlockEntity(pos);
        if (be == null && type == EntityCreationType.IMMEDIATE && getBlockState(pos).getBlock() instanceof EntityBlock eb) {
            be = eb.newBlockEntity(pos, getBlockState(pos));
            if (be != null) level.setBlockEntity(be);
        }
        return be;
    }
    @Override public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : level.getBlockEntities()) if (inside(be.getBlockPos())) out.put(be.getBlockPos(), be);
        return out;
    }
    @Override public int getMinBuildHeight() { return level.getMinBuildHeight(); }
    @Override public int getHeight() { return level.getHeight(); }

    public enum EntityCreationType { IMMEDIATE, CHECK }
}
