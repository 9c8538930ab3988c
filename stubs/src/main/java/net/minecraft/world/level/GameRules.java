// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<Key<?>, Supplier<? extends Value<?>>> DEFAULTS = new LinkedHashMap<>();
    public static final Key<IntegerValue> RULE_RANDOMTICKING = integer("randomTickSpeed", 3);

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() { DEFAULTS.forEach((k, s) -> rules.put(k, s.get())); }

    private static Key<IntegerValue> integer(String id, int def) { Key<IntegerValue> k = new Key<>(id); DEFAULTS.put(k, () -> new IntegerValue(def)); return k; }

    public int getInt(Key<IntegerValue> key) { return ((IntegerValue) rules.get(key)).get(); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        Key(String id) { this.id = id; }
        @Override public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {}

    public static class IntegerValue extends Value<IntegerValue> {
        private final int value;
        public IntegerValue(int value) { this.value = value; }
        public int get() { return value; }
    }
}
