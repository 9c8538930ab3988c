package brinotro.research;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Quais donos ja concluiram quais nos da arvore de pesquisa, gravado no save.
 *
 * <p>O "dono" e o UUID do jogador a solo, ou {@code team:&lt;nome&gt;} quando a
 * pesquisa e por time. So guardamos o que aconteceu; a arvore em si (o que
 * existe e o que libera) continua no {@code research.json}, editavel sem mexer
 * no save.
 */
public class ResearchData extends SavedData {

    private static final String NAME = "brinotro_research";

    private final Map<String, Set<String>> completed = new HashMap<>();

    public static ResearchData get(MinecraftServer server) {
        // The data lives in the overworld's storage, so one copy serves every dimension. It starts
        // empty the first time.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(ResearchData::new, ResearchData::load), NAME);
    }

    public Set<String> completed(String owner) {
        // This returns a copy. Changes must go through complete, revoke or clear, which call
        // setDirty so the save gets written.
        return Set.copyOf(completed.getOrDefault(owner, Set.of()));
    }

    public boolean has(String owner, String node) {
        return completed.getOrDefault(owner, Set.of()).contains(node);
    }

    /** Marca o no como concluido. {@code false} se ja estava. */
    public boolean complete(String owner, String node) {
        boolean added = completed.computeIfAbsent(owner, k -> new HashSet<>()).add(node);
        if (added) {
            setDirty();
        }
        return added;
    }

    /** Desmarca um no. {@code false} se nao estava concluido. */
    public boolean revoke(String owner, String node) {
        Set<String> set = completed.get(owner);
        // Removing the last node leaves an empty set for the owner, which is saved as an empty
        // list. Only clear removes the owner entry.
        boolean removed = set != null && set.remove(node);
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public void clear(String owner) {
        if (completed.remove(owner) != null) {
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag owners = new CompoundTag();
        // Format: the "Owners" compound maps each owner key to a list of node id strings.
        completed.forEach((owner, nodes) -> {
            ListTag list = new ListTag();
            nodes.forEach(n -> list.add(StringTag.valueOf(n)));
            owners.put(owner, list);
        });
        tag.put("Owners", owners);
        return tag;
    }

    private static ResearchData load(CompoundTag tag, HolderLookup.Provider registries) {
        ResearchData data = new ResearchData();
        CompoundTag owners = tag.getCompound("Owners");
        for (String owner : owners.getAllKeys()) {
            Set<String> nodes = new HashSet<>();
            // If an owner's entry is not a list of strings, it reads as an empty list, so that
            // owner loads with no nodes.
            for (Tag t : owners.getList(owner, Tag.TAG_STRING)) {
                nodes.add(t.getAsString());
            }
            data.completed.put(owner, nodes);
        }
        return data;
    }
}
