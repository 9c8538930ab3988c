/*
 * Counts stored enchanted copies by enchantment id and then by level, both kept sorted by TreeMap.
 * It also keeps a running total of copies and a version that increases on each change. add and
 * removeOne keep the total in step and never leave a zero count or an empty level map behind. load
 * rebuilds everything through add, so saved entries with a malformed id, or a level or count that
 * is not positive, are dropped.
 */
package brinotro.infuser;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * Biblioteca de encantamentos do Infusor Arcano: contagem de cópias por encantamento e nível,
 * salva e carregada como lista NBT.
 */
public class EnchantLibrary {

    /**
     * Sorted maps make save write entries ordered by id and then by level.
     */
    private final TreeMap<ResourceLocation, TreeMap<Integer, Integer>> entries = new TreeMap<>();
    /**
     * Equals the sum of all counts only while entries is changed through add, removeOne and load.
     */
    private int total;
    /**
     * Bumped by every add, every successful removeOne and every load, so comparing it with an
     * earlier value shows whether the library changed.
     */
    private int version;

    public int version() {
        return version;
    }

    /**
     * Returns the live map, not a copy; editing it directly bypasses total and version.
     */
    public Map<ResourceLocation, TreeMap<Integer, Integer>> entries() {
        return entries;
    }

    public int total() {
        return total;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public void add(ResourceLocation id, int level, int count) {
        // Non-positive counts or levels are ignored, so add(id, 3, 0) changes nothing, not even
        // the version.
        if (count <= 0 || level <= 0) {
            return;
        }
        // merge sums counts; for example, adding 2 copies at level 3 to an existing 1 leaves 3.
        entries.computeIfAbsent(id, key -> new TreeMap<>()).merge(level, count, Integer::sum);
        total += count;
        version++;
    }

    /** Nível máximo armazenado (0 se o encantamento não está na biblioteca). */
    public int maxLevel(ResourceLocation id) {
        TreeMap<Integer, Integer> levels = entries.get(id);
        return levels == null || levels.isEmpty() ? 0 : levels.lastKey();
    }

    /** Cópias armazenadas exatamente no nível pedido. */
    public int count(ResourceLocation id, int level) {
        TreeMap<Integer, Integer> levels = entries.get(id);
        return levels == null ? 0 : levels.getOrDefault(level, 0);
    }

    /** Menor nível armazenado >= nível pedido (0 se não houver). */
    public int copyFor(ResourceLocation id, int level) {
        TreeMap<Integer, Integer> levels = entries.get(id);
        // With levels {1, 4}, copyFor(id, 2) returns 4, while copyFor(id, 5) returns 0.
        Integer found = levels == null ? null : levels.ceilingKey(level);
        return found == null ? 0 : found;
    }

    /** Remove uma cópia exatamente no nível pedido. */
    public boolean removeOne(ResourceLocation id, int level) {
        TreeMap<Integer, Integer> levels = entries.get(id);
        Integer count = levels == null ? null : levels.get(level);
        if (count == null || count <= 0) {
            return false;
        }
        // Removing the last copy removes the level, and then the id once no level remains, so
        // maxLevel and isEmpty stay accurate.
        if (count == 1) {
            levels.remove(level);
            if (levels.isEmpty()) {
                entries.remove(id);
            }
        } else {
            levels.put(level, count - 1);
        }
        total--;
        version++;
        return true;
    }

    public ListTag save() {
        ListTag list = new ListTag();
        // One compound is written per id and level pair, using the keys Id, Level and Count.
        entries.forEach((id, levels) -> levels.forEach((level, count) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", id.toString());
            entry.putInt("Level", level);
            entry.putInt("Count", count);
            list.add(entry);
        }));
        return list;
    }

    public void load(ListTag list) {
        entries.clear();
        total = 0;
        // The version changes even when the list is empty, and each add below bumps it again.
        version++;
        for (Tag tag : list) {
            // Every element is cast to a compound, and a missing Level or Count reads as 0, which
            // add then rejects.
            CompoundTag entry = (CompoundTag) tag;
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("Id"));
            if (id != null) {
                add(id, entry.getInt("Level"), entry.getInt("Count"));
            }
        }
    }
}
