/*
 * Keeps script-made config changes in memory, in one Data bucket per Source, so each source can be
 * cleared and refilled without touching the other. add sorts a change record by its type into the
 * matching list, and remove drops a change by identity. The read accessors merge both sources into
 * a new list, KUBEJS entries first because they follow Source declaration order. count adds up all
 * seven lists across both sources.
 */
package brinotro.compat.script;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * Registro das alterações de configs feitas por scripts (KubeJS e CraftTweaker), guardadas em memória
 * separadas pela fonte ({@link Source}) que as fez.
 */
public final class ScriptOverrides {
    /** A fonte de uma alteração: o script do KubeJS ou o do CraftTweaker. */
    public enum Source { KUBEJS, CRAFTTWEAKER }

    public record PoolAdd(String pool, int tier, String id, int weight, int min, int max) {}
    public record PoolRemove(String pool, int tier, String id) {}
    public record Fuel(String id, int duration, double multiplier) {}
    public record Matter(String id, int mb) {}
    /**
     * The boxed nullable components let one change carry only some of the properties.
     */
    public record Capture(String entity, @Nullable Integer tier, @Nullable Boolean boss, @Nullable Boolean blocked) {}
    public record Coolant(String id, boolean fluid, int heat) {}
    public record Plant(String seed, @Nullable Integer growthTicks, @Nullable String soil,
                        @Nullable Boolean blocked, @Nullable Integer minTier) {}

    private static final class Data {
        final List<PoolAdd> poolAdds = new ArrayList<>();
        final List<PoolRemove> poolRemoves = new ArrayList<>();
        final List<Fuel> fuels = new ArrayList<>();
        final List<Matter> matter = new ArrayList<>();
        final List<Capture> captures = new ArrayList<>();
        final List<Coolant> coolants = new ArrayList<>();
        final List<Plant> plants = new ArrayList<>();
    }

    /**
     * The static block puts a Data in the map for every Source, so DATA.get never returns null;
     * clear replaces the bucket with a new one instead of emptying its lists.
     */
    private static final Map<Source, Data> DATA = new EnumMap<>(Source.class);
    static {
        for (Source s : Source.values()) DATA.put(s, new Data());
    }

    private ScriptOverrides() {}

    /** Limpa as alterações de uma fonte. */
    public static synchronized void clear(Source source) {
        DATA.put(source, new Data());
    }

    public static synchronized void add(Source source, Object change) {
        Data d = DATA.get(source);
        // A type-pattern switch with no case for null, so a null change throws
        // NullPointerException and any other unknown type throws IllegalArgumentException; nothing
        // is stored in either case.
        switch (change) {
            case PoolAdd c -> d.poolAdds.add(c);
            case PoolRemove c -> d.poolRemoves.add(c);
            case Fuel c -> d.fuels.add(c);
            case Matter c -> d.matter.add(c);
            case Capture c -> d.captures.add(c);
            case Coolant c -> d.coolants.add(c);
            case Plant c -> d.plants.add(c);
            default -> throw new IllegalArgumentException("Alteração desconhecida: " + change);
        }
    }

    /** Desfaz uma alteração já registrada (comparada por identidade). */
    public static synchronized void remove(Source source, Object change) {
        // Comparison is by identity: two equal records built by separate calls are different
        // objects, so only the exact instance given to add is removed. Every list is scanned, and
        // the call does nothing if the change is absent.
        Data d = DATA.get(source);
        d.poolAdds.removeIf(c -> c == change);
        d.poolRemoves.removeIf(c -> c == change);
        d.fuels.removeIf(c -> c == change);
        d.matter.removeIf(c -> c == change);
        d.captures.removeIf(c -> c == change);
        d.coolants.removeIf(c -> c == change);
        d.plants.removeIf(c -> c == change);
    }

    /**
     * Builds a new list on each call, so callers can change the result without affecting what is
     * stored.
     */
    private static synchronized <T> List<T> all(Function<Data, List<T>> field) {
        List<T> out = new ArrayList<>();
        for (Source s : Source.values()) out.addAll(field.apply(DATA.get(s)));
        return out;
    }

    public static List<PoolAdd> poolAdds() { return all(d -> d.poolAdds); }
    public static List<PoolRemove> poolRemoves() { return all(d -> d.poolRemoves); }
    public static List<Fuel> fuels() { return all(d -> d.fuels); }
    public static List<Matter> matter() { return all(d -> d.matter); }
    public static List<Capture> captures() { return all(d -> d.captures); }
    public static List<Coolant> coolants() { return all(d -> d.coolants); }
    public static List<Plant> plants() { return all(d -> d.plants); }

    /**
     * Example: two KubeJS fuels and one CraftTweaker matter entry give 2 + 1 = 3. Each accessor
     * locks separately, so the sum is taken from seven separate snapshots.
     */
    public static int count() {
        return poolAdds().size() + poolRemoves().size() + fuels().size() + matter().size()
                + captures().size() + coolants().size() + plants().size();
    }
}
