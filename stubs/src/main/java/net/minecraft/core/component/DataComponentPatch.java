// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    // Mapa "id" -> valor; "!id" marca um componente removido.
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                DataComponentType type = e.getKey();
                if (type.isTransient()) continue;
                String id = String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
                if (e.getValue().isEmpty()) {
                    out.put(ops.createString("!" + id), ops.emptyMap());
                    continue;
                }
                DataResult<T> value = type.codecOrThrow().encodeStart(ops, e.getValue().get());
                if (value.isError()) return DataResult.error(() -> "Cannot encode component " + id);
                out.put(ops.createString(id), value.getOrThrow());
            }
            return ops.mergeToMap(prefix, out);
        }

        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringMap(input).flatMap(m -> {
                Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : m.entrySet()) {
                    boolean removed = e.getKey().startsWith("!");
                    String id = removed ? e.getKey().substring(1) : e.getKey();
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(id));
                    if (type == null || type.isTransient()) return DataResult.error(() -> "Unknown component " + id);
                    if (removed) {
                        map.put(type, Optional.empty());
                        continue;
                    }
                    DataResult<?> value = type.codecOrThrow().parse(ops, e.getValue());
                    if (value.isError()) return DataResult.error(() -> "Bad value for component " + id);
                    map.put(type, Optional.of(value.getOrThrow()));
                }
                return DataResult.success(Pair.of(map.isEmpty() ? EMPTY : new DataComponentPatch(map), ops.empty()));
            });
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = StreamCodec.of(
            (buf, patch) -> {
                // Writes one count and then a presence flag per entry. Minecraft writes a count of
                // set components and a count of removed ones, then the set entries, then the
                // removed types, so the byte layouts differ.
                buf.writeVarInt(patch.map.size());
                for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                    buf.writeVarInt(BuiltInRegistries.DATA_COMPONENT_TYPE.getId(e.getKey()));
                    buf.writeBoolean(e.getValue().isPresent());
                    if (e.getValue().isPresent()) encodeValue(buf, e.getKey(), e.getValue().get());
                }
            },
            buf -> {
                int n = buf.readVarInt();
                if (n == 0) return EMPTY;
                Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();
                for (int i = 0; i < n; i++) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(buf.readVarInt());
                    map.put(type, buf.readBoolean() ? Optional.of(type.streamCodec().decode(buf)) : Optional.empty());
                }
                return new DataComponentPatch(map);
            });
    private final Map<DataComponentType<?>, Optional<?>> map;

    @SuppressWarnings("unchecked")
    private static <T> void encodeValue(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        ((StreamCodec<RegistryFriendlyByteBuf, T>) type.streamCodec()).encode(buf, (T) value);
    }

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableSet(map.entrySet());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch p && map.equals(p.map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }

    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        /**
         * Only set exists here. Minecraft's builder can also mark a component removed, so patches
         * with removals arise here only from the decoders.
         */
        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map));
        }
    }
}
