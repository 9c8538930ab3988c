package brinotro.drone;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Where each drone was last seen, written to the save: the dimension, the
 * position and whether it came back as an item dropped on the ground (owner
 * offline or without the shell). Lets the shell tell the owner where the drone
 * is when it is not loaded.
 */
public class DroneRegistry extends SavedData {

    private static final String NAME = "brinotro_drones";

    /** The last known position of a drone. */
    public record Entry(ResourceLocation dimension, BlockPos pos, boolean dropped) {}

    private final Map<UUID, Entry> drones = new HashMap<>();

    public static DroneRegistry get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(DroneRegistry::new, DroneRegistry::load), NAME);
    }

    /** The drone is deployed at this position. */
    public void update(UUID id, ResourceLocation dimension, BlockPos pos) {
        put(id, new Entry(dimension, pos.immutable(), false));
    }

    /** The drone came back as an item dropped at this position. */
    public void markDropped(UUID id, ResourceLocation dimension, BlockPos pos) {
        put(id, new Entry(dimension, pos.immutable(), true));
    }

    /** The drone went back into the owner's shell: nothing left to track. */
    public void forget(UUID id) {
        if (drones.remove(id) != null) {
            setDirty();
        }
    }

    @Nullable
    public Entry where(UUID id) {
        return drones.get(id);
    }

    private void put(UUID id, Entry entry) {
        if (!entry.equals(drones.put(id, entry))) {
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag all = new CompoundTag();
        drones.forEach((id, entry) -> {
            CompoundTag e = new CompoundTag();
            e.putString("Dimension", entry.dimension().toString());
            e.putLong("Pos", entry.pos().asLong());
            e.putBoolean("Dropped", entry.dropped());
            all.put(id.toString(), e);
        });
        tag.put("Drones", all);
        return tag;
    }

    private static DroneRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        DroneRegistry registry = new DroneRegistry();
        CompoundTag all = tag.getCompound("Drones");
        for (String key : all.getAllKeys()) {
            CompoundTag e = all.getCompound(key);
            registry.drones.put(UUID.fromString(key), new Entry(ResourceLocation.parse(e.getString("Dimension")),
                    BlockPos.of(e.getLong("Pos")), e.getBoolean("Dropped")));
        }
        return registry;
    }
}
