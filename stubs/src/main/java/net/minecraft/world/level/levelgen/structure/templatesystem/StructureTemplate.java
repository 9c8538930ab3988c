// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

// modelo de estrutura: os blocos (posição relativa + estado da paleta)
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();

    private record StructureBlockInfo(BlockPos pos, BlockState state) {}

    // formato do arquivo: palette [{Name, Properties}], blocks [{pos [x,y,z], state}]; só os blocos contam aqui
    public void load(CompoundTag tag) {
        blocks.clear();
        List<BlockState> palette = new ArrayList<>();
        ListTag entries = tag.getList("palette", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) palette.add(BlockState.CODEC.parse(NbtOps.INSTANCE, entries.getCompound(i)).getOrThrow());
        ListTag list = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag b = list.getCompound(i);
            ListTag p = b.getList("pos", Tag.TAG_INT);
            blocks.add(new StructureBlockInfo(new BlockPos(p.getInt(0), p.getInt(1), p.getInt(2)), palette.get(b.getInt("state"))));
        }
    }

    // coloca os blocos a partir de offset (o canto mínimo do modelo); pos é o pivô de rotação, sem uso aqui
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pos, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        for (StructureBlockInfo info : blocks) level.setBlock(offset.offset(info.pos()), info.state(), flags);
        return !blocks.isEmpty();
    }
}
