// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import java.util.Set;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntOpenHashMap<>(), true);
    /**
     * Holders resolve only through the running server's registry, so decoding, including the
     * stream codec, fails when no server is running, such as on a client joined to a remote
     * server. Minecraft resolves them through the registries carried by the ops.
     */
    private static final Codec<Holder<Enchantment>> HOLDER_CODEC = ResourceLocation.CODEC.flatXmap(
            id -> {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server == null) return DataResult.error(() -> "No registry for enchantment " + id);
                Registry<Enchantment> registry = server.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
                return registry.getHolder(ResourceKey.create(Registries.ENCHANTMENT, id))
                        .<DataResult<Holder<Enchantment>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown enchantment " + id));
            },
            h -> h.unwrapKey().map(k -> DataResult.success(k.location()))
                    .orElseGet(() -> DataResult.error(() -> "Unregistered enchantment")));
    private static final Codec<Map<Holder<Enchantment>, Integer>> LEVELS_CODEC =
            Codec.unboundedMap(HOLDER_CODEC, Codec.intRange(0, 255));
    /**
     * Decoding always sets showInTooltip to true, and encoding writes only the level map without
     * the flag, where Minecraft's codec reads and writes show_in_tooltip.
     */
    public static final Codec<ItemEnchantments> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemEnchantments input, DynamicOps<T> ops, T prefix) {
            return LEVELS_CODEC.encode(Map.copyOf(input.enchantments), ops, prefix);
        }

        @Override
        public <T> DataResult<Pair<ItemEnchantments, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Pair<Map<Holder<Enchantment>, Integer>, T>> levels = LEVELS_CODEC.decode(ops, input);
            if (levels.isSuccess()) return levels.map(p -> Pair.of(
                    new ItemEnchantments(new Object2IntOpenHashMap<>(p.getFirst()), true), p.getSecond()));
            return ops.get(input, "levels").flatMap(l -> LEVELS_CODEC.decode(ops, l)).map(p -> Pair.of(
                    new ItemEnchantments(new Object2IntOpenHashMap<>(p.getFirst()), true), input));
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    final Object2IntOpenHashMap<Holder<Enchantment>> enchantments;
    final boolean showInTooltip;

    ItemEnchantments(Object2IntOpenHashMap<Holder<Enchantment>> enchantments, boolean showInTooltip) {
        this.enchantments = enchantments;
        this.showInTooltip = showInTooltip;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getInt(enchantment);
    }

    public Set<Holder<Enchantment>> keySet() {
        return java.util.Collections.unmodifiableSet(enchantments.keySet());
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return java.util.Collections.unmodifiableSet(enchantments.object2IntEntrySet());
    }

    public int size() {
        return enchantments.size();
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments e && showInTooltip == e.showInTooltip && enchantments.equals(e.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode() * 31 + (showInTooltip ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ItemEnchantments{" + enchantments + "}";
    }

    public static class Mutable {
        private final Object2IntOpenHashMap<Holder<Enchantment>> enchantments = new Object2IntOpenHashMap<>();
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments from) {
            this.enchantments.putAll(from.enchantments);
            this.showInTooltip = from.showInTooltip;
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) enchantments.removeInt(enchantment);
            else enchantments.put(enchantment, Math.min(level, 255));
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) enchantments.merge(enchantment, Math.min(level, 255), Integer::max);
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(new Object2IntOpenHashMap<>(enchantments), showInTooltip);
        }
    }
}
