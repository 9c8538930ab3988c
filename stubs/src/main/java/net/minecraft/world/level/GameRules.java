// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<Key<?>, Supplier<? extends Value<?>>> DEFAULTS = new LinkedHashMap<>();
    public static final Key<IntegerValue> RULE_RANDOMTICKING = integer("randomTickSpeed", 3);
    // as regras que os comandos da mod mudam (/gamerule)
    public static final Key<BooleanValue> RULE_DAYLIGHT = bool("doDaylightCycle");
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = bool("doWeatherCycle");
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = bool("doMobSpawning");
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = bool("sendCommandFeedback");

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() { DEFAULTS.forEach((k, s) -> rules.put(k, s.get())); }

    private static Key<IntegerValue> integer(String id, int def) { Key<IntegerValue> k = new Key<>(id); DEFAULTS.put(k, () -> new IntegerValue(def)); return k; }

    private static Key<BooleanValue> bool(String id) { Key<BooleanValue> k = new Key<>(id); DEFAULTS.put(k, () -> new BooleanValue(true)); return k; }

    public int getInt(Key<IntegerValue> key) { return ((IntegerValue) rules.get(key)).get(); }
    public boolean getBoolean(Key<BooleanValue> key) { return ((BooleanValue) rules.get(key)).get(); }

    // host: a regra pelo nome (comando /gamerule), ou null
    public Value<?> getRule(String id) {
        for (var e : rules.entrySet()) if (e.getKey().id.equals(id)) return e.getValue();
        return null;
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        Key(String id) { this.id = id; }
        @Override public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {}

    public static class IntegerValue extends Value<IntegerValue> {
        /**
         * Final with no setter, unlike Minecraft's IntegerValue, which /gamerule can change.
         */
        private final int value;
        public IntegerValue(int value) { this.value = value; }
        public int get() { return value; }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;
        public BooleanValue(boolean value) { this.value = value; }
        public boolean get() { return value; }
        /**
         * Takes no server and calls nothing back, unlike Minecraft's set(boolean,
         * MinecraftServer), which runs the rule's change callback.
         */
        public void set(boolean value) { this.value = value; }
    }
}
