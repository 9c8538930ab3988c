// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.HashMap;
import java.util.Map;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public class LootItemConditions {
    private static final Map<String, MapCodec<? extends LootItemCondition>> TYPES = new HashMap<>();
    public static final Codec<LootItemCondition> CODEC = Codec.STRING.dispatch("condition", LootItemCondition::typeName, LootItemConditions::codecOf);

    static {
        TYPES.put("minecraft:any_of", AnyOfCondition.CODEC);
        TYPES.put("minecraft:survives_explosion", ExplosionCondition.CODEC);
        TYPES.put("minecraft:block_state_property", LootItemBlockStatePropertyCondition.CODEC);
        TYPES.put("minecraft:random_chance", LootItemRandomChanceCondition.CODEC);
        TYPES.put("minecraft:match_tool", MatchTool.CODEC);
        TYPES.put("minecraft:table_bonus", BonusLevelTableCondition.CODEC);
        TYPES.put("neoforge:can_item_perform_ability", net.neoforged.neoforge.common.loot.CanItemPerformAbility.CODEC);
    }

    public static void register(String id, MapCodec<? extends LootItemCondition> codec) { TYPES.put(id, codec); }
    private static MapCodec<? extends LootItemCondition> codecOf(String type) {
        MapCodec<? extends LootItemCondition> c = TYPES.get(type.contains(":") ? type : "minecraft:" + type);
        // Unknown types throw out of decoding, where Minecraft's registry codec returns a
        // DataResult error.
        if (c == null) throw new IllegalArgumentException("Condição de loot desconhecida: " + type);
        return c;
    }
}
