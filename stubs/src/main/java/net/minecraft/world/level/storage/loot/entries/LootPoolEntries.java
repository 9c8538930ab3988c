// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.entries;

import java.util.HashMap;
import java.util.Map;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public class LootPoolEntries {
    private static final Map<String, MapCodec<? extends LootPoolEntryContainer>> TYPES = new HashMap<>();
    /**
     * Only item and alternatives entries decode here; other vanilla entry types such as tag or
     * loot_table throw.
     */
    public static final Codec<LootPoolEntryContainer> CODEC = Codec.STRING.dispatch("type", LootPoolEntryContainer::typeName, LootPoolEntries::codecOf);

    static {
        TYPES.put("minecraft:item", LootItem.CODEC);
        TYPES.put("minecraft:alternatives", AlternativesEntry.CODEC);
    }

    private static MapCodec<? extends LootPoolEntryContainer> codecOf(String type) {
        MapCodec<? extends LootPoolEntryContainer> c = TYPES.get(type.contains(":") ? type : "minecraft:" + type);
        if (c == null) throw new IllegalArgumentException("Entrada de loot desconhecida: " + type);
        return c;
    }
}
