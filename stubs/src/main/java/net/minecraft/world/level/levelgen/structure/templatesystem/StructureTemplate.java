// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

// modelo de estrutura: os blocos (posição relativa + estado da paleta)
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();

    private record StructureBlockInfo(BlockPos pos, BlockState state) {}

    // formato do arquivo: palette [{Name, Properties}], blocks [{pos [x,y,z], state}]; só os blocos contam aqui
    public void load(HolderGetter<Block> blockLookup, CompoundTag tag) {
        blocks.clear();
        List<BlockState> palette = new ArrayList<>();
        ListTag entries = tag.getList("palette", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) palette.add(state(blockLookup, entries.getCompound(i)));
        ListTag list = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag b = list.getCompound(i);
            ListTag p = b.getList("pos", Tag.TAG_INT);
            blocks.add(new StructureBlockInfo(new BlockPos(p.getInt(0), p.getInt(1), p.getInt(2)), palette.get(b.getInt("state"))));
        }
    }

    private static BlockState state(HolderGetter<Block> blockLookup, CompoundTag entry) {
        ResourceLocation id = ResourceLocation.parse(entry.getString("Name"));
        Block block = blockLookup.getOrThrow(ResourceKey.create(Registries.BLOCK, id)).value();
        BlockState state = block.defaultBlockState();
        CompoundTag props = entry.getCompound("Properties");
        for (String name : props.getAllKeys()) {
            Property<?> property = block.getStateDefinition().getProperty(name);
            if (property != null) state = with(state, property, props.getString(name));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    // coloca os blocos a partir de offset (o canto mínimo do modelo); pos é o pivô de rotação, sem uso aqui
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pos, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        for (StructureBlockInfo info : blocks) level.setBlock(offset.offset(info.pos()), info.state(), flags);
        return !blocks.isEmpty();
    }
}
