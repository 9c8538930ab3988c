// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.registries.datamaps.builtin;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

public class NeoForgeDataMaps {
    public static final DataMapType<Item, FurnaceFuel> FURNACE_FUELS = new DataMapType<>(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("neoforge", "furnace_fuels"), FurnaceFuel.CODEC);

    // Os mapas que o servidor carrega dos dados.
    public static final List<DataMapType<?, ?>> ALL = List.of(FURNACE_FUELS);
}
