// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

public class ReloadableServerRegistries {
    // Tabelas de loot carregadas dos dados (vazias até o host carregar); chave ausente dá LootTable.EMPTY.
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();
        private final List<IGlobalLootModifier> lootModifiers = new ArrayList<>();

        public LootTable getLootTable(ResourceKey<LootTable> key) { return lootTables.getOrDefault(key, LootTable.EMPTY); }
        public void putLootTable(ResourceKey<LootTable> key, LootTable table) { table.setLootTableId(key.location()); lootTables.put(key, table); }
        // Modificadores globais de loot (NeoForge), na ordem em que o host os carrega; aplicados em LootTable.getRandomItems.
        public List<IGlobalLootModifier> getLootModifiers() { return lootModifiers; }
        // Host: esvazia antes de carregar os dados de novo.
        public void clear() { lootTables.clear(); lootModifiers.clear(); }
    }
}
