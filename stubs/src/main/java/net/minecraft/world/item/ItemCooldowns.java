// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private record Cooldown(int startTime, int endTime) {
    }

    private final Map<Item, Cooldown> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(Item item, float partialTicks) {
        Cooldown c = cooldowns.get(item);
        if (c == null) return 0.0F;
        float total = c.endTime() - c.startTime();
        float left = c.endTime() - (tickCount + partialTicks);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c.endTime() <= tickCount);
    }

    public void addCooldown(Item item, int ticks) {
        // Non-positive ticks are ignored here, keeping a running cooldown; vanilla stores them
        // anyway, replacing it.
        if (ticks > 0) cooldowns.put(item, new Cooldown(tickCount, tickCount + ticks));
    }
}
