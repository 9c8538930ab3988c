// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Map;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public class LootContextParamSets {
    public static final LootContextParamSet EMPTY = new LootContextParamSet(Set.of());
    public static final LootContextParamSet ENTITY = new LootContextParamSet(Set.of(LootContextParams.THIS_ENTITY, LootContextParams.ORIGIN, LootContextParams.DAMAGE_SOURCE));
    public static final LootContextParamSet BLOCK = new LootContextParamSet(Set.of(LootContextParams.BLOCK_STATE, LootContextParams.ORIGIN, LootContextParams.TOOL));
    public static final LootContextParamSet CHEST = new LootContextParamSet(Set.of(LootContextParams.ORIGIN));

    // Nome do conjunto no campo "type" das tabelas de loot.
    private static final Map<String, LootContextParamSet> BY_NAME = Map.of("minecraft:empty", EMPTY, "minecraft:entity", ENTITY,
            "minecraft:block", BLOCK, "minecraft:chest", CHEST);
    public static final Codec<LootContextParamSet> CODEC = Codec.STRING.comapFlatMap(
            name -> {
                // Only these four names decode; other set names Minecraft knows, such as
                // minecraft:fishing or minecraft:gift, give an error here.
                LootContextParamSet set = BY_NAME.get(name.contains(":") ? name : "minecraft:" + name);
                return set != null ? DataResult.success(set) : DataResult.error(() -> "Conjunto de parâmetros desconhecido: " + name);
            },
            set -> BY_NAME.entrySet().stream().filter(e -> e.getValue() == set).findFirst().orElseThrow().getKey());
}
