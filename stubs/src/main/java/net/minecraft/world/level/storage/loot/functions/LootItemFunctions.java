// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.functions;

import java.util.HashMap;
import java.util.Map;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public class LootItemFunctions {
    private static final Map<String, MapCodec<? extends LootItemFunction>> TYPES = new HashMap<>();
    public static final Codec<LootItemFunction> CODEC = Codec.STRING.dispatch("function", LootItemFunction::typeName, LootItemFunctions::codecOf);

    static {
        TYPES.put("minecraft:copy_components", CopyComponentsFunction.CODEC);
        TYPES.put("minecraft:set_count", SetItemCountFunction.CODEC);
        TYPES.put("minecraft:apply_bonus", ApplyBonusCount.CODEC);
        TYPES.put("minecraft:explosion_decay", ApplyExplosionDecay.CODEC);
        TYPES.put("minecraft:limit_count", LimitCount.CODEC);
    }

    private static MapCodec<? extends LootItemFunction> codecOf(String type) {
        MapCodec<? extends LootItemFunction> c = TYPES.get(type.contains(":") ? type : "minecraft:" + type);
        // Only these five ids resolve, and others throw here, where the game's registry codec
        // returns a decode error.
        if (c == null) throw new IllegalArgumentException("Função de loot desconhecida: " + type);
        return c;
    }
}
