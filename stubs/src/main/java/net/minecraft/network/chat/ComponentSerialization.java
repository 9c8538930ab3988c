// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Formato de texto do jogo: {"text"/"translate","with", estilo, "extra"}. */
public class ComponentSerialization {
    /**
     * Only plain-text and translatable contents are handled: other contents are written as "text"
     * with their resolved string, and click and hover events are absent, unlike Minecraft's codec.
     */
    public static final Codec<Component> CODEC = new Codec<>() {
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(write(input, ops));
        }
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(c -> Pair.of(c, ops.empty()));
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public static Component fromJson(JsonElement json) { return CODEC.parse(JsonOps.INSTANCE, json).getOrThrow(); }

    /**
     * A plain-text component with no style or siblings is still written as an object here, where
     * Minecraft collapses it to a bare string.
     */
    private static <T> T write(Component c, DynamicOps<T> ops) {
        Map<T, T> map = new LinkedHashMap<>();
        if (c.getContents() instanceof TranslatableContents t) {
            map.put(ops.createString("translate"), ops.createString(t.getKey()));
            if (t.getFallback() != null) map.put(ops.createString("fallback"), ops.createString(t.getFallback()));
            if (t.getArgs().length > 0) {
                List<T> args = new ArrayList<>();
                for (Object arg : t.getArgs()) {
                    if (arg instanceof Component a) args.add(write(a, ops));
                    else if (arg instanceof Number n) args.add(ops.createNumeric(n));
                    else if (arg instanceof Boolean b) args.add(ops.createBoolean(b));
                    else args.add(ops.createString(String.valueOf(arg)));
                }
                map.put(ops.createString("with"), ops.createList(args.stream()));
            }
        } else {
            map.put(ops.createString("text"), ops.createString(c.getContents().text()));
        }
        Style s = c.getStyle();
        if (s.color() != null) map.put(ops.createString("color"), ops.createString(s.color().serialize()));
        putFlag(map, ops, "bold", s.bold());
        putFlag(map, ops, "italic", s.italic());
        putFlag(map, ops, "underlined", s.underlined());
        putFlag(map, ops, "strikethrough", s.strikethrough());
        putFlag(map, ops, "obfuscated", s.obfuscated());
        if (s.insertion() != null) map.put(ops.createString("insertion"), ops.createString(s.insertion()));
        if (s.font() != null) map.put(ops.createString("font"), ops.createString(s.font().toString()));
        if (!c.getSiblings().isEmpty()) {
            map.put(ops.createString("extra"), ops.createList(c.getSiblings().stream().map(x -> write(x, ops))));
        }
        return ops.createMap(map);
    }

    private static <T> void putFlag(Map<T, T> map, DynamicOps<T> ops, String key, Boolean value) {
        if (value != null) map.put(ops.createString(key), ops.createBoolean(value));
    }

    private static <T> DataResult<Component> read(DynamicOps<T> ops, T input) {
        DataResult<String> plain = ops.getStringValue(input);
        if (plain.isSuccess()) return DataResult.success(Component.literal(plain.getOrThrow()));
        DataResult<java.util.stream.Stream<T>> list = ops.getStream(input);
        if (list.isSuccess()) {
            List<T> items = list.getOrThrow().toList();
            if (items.isEmpty()) return DataResult.success(Component.empty());
            MutableComponent first = null;
            for (T item : items) {
                DataResult<Component> r = read(ops, item);
                if (r.isError()) return r;
                if (first == null) first = r.getOrThrow().copy();
                else first.append(r.getOrThrow());
            }
            return DataResult.success(first);
        }
        return ops.getStringMap(input).flatMap(m -> readMap(ops, m));
    }

    private static <T> DataResult<Component> readMap(DynamicOps<T> ops, Map<String, T> m) {
        MutableComponent c;
        if (m.containsKey("translate")) {
            String key = ops.getStringValue(m.get("translate")).result().orElse("");
            String fallback = m.containsKey("fallback") ? ops.getStringValue(m.get("fallback")).result().orElse(null) : null;
            List<Object> args = new ArrayList<>();
            if (m.containsKey("with")) {
                for (T arg : ops.getStream(m.get("with")).result().map(java.util.stream.Stream::toList).orElse(List.of())) {
                    Optional<Number> n = ops.getNumberValue(arg).result();
                    // A boolean in "with" becomes an empty component here, because read accepts
                    // only strings, lists and maps, whereas Minecraft keeps numbers and booleans
                    // as primitive arguments.
                    if (n.isPresent() && ops.getStringValue(arg).isError()) args.add(n.get());
                    else args.add(read(ops, arg).result().orElse(Component.empty()));
                }
            }
            c = MutableComponent.create(new TranslatableContents(key, fallback, args.toArray()));
        } else {
            c = MutableComponent.create(PlainTextContents.create(m.containsKey("text") ? ops.getStringValue(m.get("text")).result().orElse("") : ""));
        }
        Style s = Style.EMPTY;
        // An unknown color name silently yields no color, and a malformed hex value throws
        // NumberFormatException out of the codec, where Minecraft returns an error result.
        if (m.containsKey("color")) s = s.withColor(ops.getStringValue(m.get("color")).result().map(TextColor::parseColor).orElse(null));
        s = s.withBold(flag(ops, m, "bold")).withItalic(flag(ops, m, "italic")).withUnderlined(flag(ops, m, "underlined"))
                .withStrikethrough(flag(ops, m, "strikethrough")).withObfuscated(flag(ops, m, "obfuscated"));
        if (m.containsKey("insertion")) s = s.withInsertion(ops.getStringValue(m.get("insertion")).result().orElse(null));
        if (m.containsKey("font")) s = s.withFont(ops.getStringValue(m.get("font")).result().map(ResourceLocation::tryParse).orElse(null));
        c.setStyle(s);
        if (m.containsKey("extra")) {
            for (T extra : ops.getStream(m.get("extra")).result().map(java.util.stream.Stream::toList).orElse(List.of())) {
                DataResult<Component> r = read(ops, extra);
                if (r.isError()) return r;
                c.append(r.getOrThrow());
            }
        }
        return DataResult.success(c);
    }

    private static <T> Boolean flag(DynamicOps<T> ops, Map<String, T> m, String key) {
        return m.containsKey(key) ? ops.getBooleanValue(m.get(key)).result().orElse(null) : null;
    }
}
