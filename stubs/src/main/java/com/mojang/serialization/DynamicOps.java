// Substituto simples da biblioteca DataFixerUpper da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number value);
    T createString(String value);
    T createBoolean(boolean value);
    T createList(Stream<T> input);
    T createMap(Stream<Pair<T, T>> map);
    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Stream<T>> getStream(T input);
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);
    T remove(T input, String key);

    default T emptyMap() { return createMap(Stream.empty()); }
    default T createByte(byte value) { return createNumeric(value); }
    default T createShort(short value) { return createNumeric(value); }
    default T createInt(int value) { return createNumeric(value); }
    default T createLong(long value) { return createNumeric(value); }
    default T createFloat(float value) { return createNumeric(value); }
    default T createDouble(double value) { return createNumeric(value); }
    default T createMap(Map<T, T> map) { return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()))); }

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }
    default Number getNumberValue(T input, Number defaultValue) { return getNumberValue(input).result().orElse(defaultValue); }

    /** Mapa com chaves de texto, na ordem de entrada. */
    default DataResult<Map<String, T>> getStringMap(T input) {
        return getMapValues(input).flatMap(stream -> {
            Map<String, T> out = new LinkedHashMap<>();
            for (Pair<T, T> p : stream.toList()) {
                DataResult<String> key = getStringValue(p.getFirst());
                if (key.isError()) return DataResult.error(() -> "Chave não é texto: " + p.getFirst());
                out.put(key.getOrThrow(), p.getSecond());
            }
            return DataResult.success(out);
        });
    }

    default DataResult<T> get(T input, String key) {
        return getStringMap(input).flatMap(m -> m.containsKey(key) ? DataResult.success(m.get(key))
                : DataResult.error(() -> "Sem o campo " + key));
    }

    default DataResult<T> mergeToMap(T map, T key, T value) {
        return mergeToMap(map, Map.of(key, value));
    }

    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        if (map == null || map.equals(empty())) return DataResult.success(createMap(values));
        return getMapValues(map).map(s -> {
            Map<T, T> all = new LinkedHashMap<>();
            s.forEach(p -> all.put(p.getFirst(), p.getSecond()));
            all.putAll(values);
            return createMap(all);
        });
    }

    default <U> U convertTo(DynamicOps<U> out, T input) {
        if (input == null || input.equals(empty())) return out.empty();
        DataResult<Stream<Pair<T, T>>> map = getMapValues(input);
        if (map.isSuccess()) {
            return out.createMap(map.getOrThrow().map(p -> Pair.of(convertTo(out, p.getFirst()), convertTo(out, p.getSecond()))));
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) return out.createString(string.getOrThrow());
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            Number n = number.getOrThrow();
            // Gson's parser stores numbers read from text as its own lazily parsed Number type, so
            // such JSON numbers fall through to createDouble here, while the library's JsonOps
            // picks byte, short, int, long or double from the value.
            if (n instanceof Byte b) return out.createByte(b);
            if (n instanceof Short s) return out.createShort(s);
            if (n instanceof Integer i) return out.createInt(i);
            if (n instanceof Long l) return out.createLong(l);
            if (n instanceof Float f) return out.createFloat(f);
            return out.createDouble(n.doubleValue());
        }
        DataResult<Boolean> bool = getBooleanValue(input);
        if (bool.isSuccess()) return out.createBoolean(bool.getOrThrow());
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            List<U> items = list.getOrThrow().map(e -> convertTo(out, e)).toList();
            return out.createList(items.stream());
        }
        return out.empty();
    }
}
