// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.stats;

import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;

import java.util.IdentityHashMap;
import java.util.Map;

public class StatType<T> {
    private final Registry<T> registry;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();
    private final Component displayName;

    public StatType(Registry<T> registry, Component displayName) {
        this.registry = registry;
        this.displayName = displayName;
    }

    public Registry<T> getRegistry() { return registry; }
    public Component getDisplayName() { return displayName; }
    public boolean contains(T value) { return stats.containsKey(value); }
    public Stat<T> get(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }
}
