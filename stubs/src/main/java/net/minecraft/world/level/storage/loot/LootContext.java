// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private ResourceLocation queriedLootTableId;

    public LootContext(LootParams params, RandomSource random) { this.params = params; this.random = random; }

    public <T> T getParamOrNull(LootContextParam<T> p) { return params.getParamOrNull(p); }
    public RandomSource getRandom() { return random; }
    public float getLuck() { return params.getLuck(); }
    public ServerLevel getLevel() { return params.getLevel(); }
    public ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }
    public void setQueriedLootTableId(ResourceLocation id) { queriedLootTableId = id; }

    public static class Builder {
        private final LootParams params;

        public Builder(LootParams params) { this.params = params; }

        /**
         * The sequence argument is ignored and the level's random is always used; Minecraft draws
         * from the named random sequence when one is given.
         */
        public LootContext create(Optional<ResourceLocation> sequence) { return new LootContext(params, params.getLevel().getRandom()); }
    }
}
