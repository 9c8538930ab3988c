// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Config da mod: cada valor (seção, nome, comentário, faixa) começa no padrão; o arquivo .toml é lido e gravado com o night-config. */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private ModConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(value -> value.spec = this);
    }

    public boolean isEmpty() { return values.isEmpty(); }
    public void acceptConfig(ModConfig config) { this.config = config; }
    /** Verdadeiro depois que um ModContainer registrou esta config. */
    public boolean isLoaded() { return config != null; }

    /** Host (e a tela de configuração): os valores na ordem em que foram definidos. */
    public List<ConfigValue<?>> getValues() { return values; }

    /** Host: lê config/<arquivo>; sem arquivo, ou com um valor ausente, de tipo errado ou fora da faixa, volta ao padrão e regrava. */
    @Override
    public void load() {
        Path file = Path.of("config", config.getFileName());
        CommentedConfig toml = null;
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                toml = TomlFormat.instance().createParser().parse(in);
            } catch (IOException e) {
                throw new IllegalStateException("Config " + file + ": " + e, e);
            }
        }
        boolean correct = toml != null;
        for (ConfigValue<?> value : values) correct &= value.load(toml == null ? null : toml.get(value.path));
        if (!correct) save();
    }

    /** Grava todos os valores, com os comentários das seções e dos valores. */
    private void save() {
        CommentedConfig toml = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            toml.set(value.path, value.get() instanceof Enum<?> e ? e.name() : value.get());
            if (value.comment != null) toml.setComment(value.path, value.comment);
        }
        sectionComments.forEach(toml::setComment);
        Path file = Path.of("config", config.getFileName());
        try {
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file)) {
                TomlFormat.instance().createWriter().write(toml, out);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Config " + file + ": " + e, e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private String comment;

        /** O comentário vale para a próxima seção ou o próximo valor. */
        public Builder comment(String comment) {
            this.comment = " " + comment.replace("\n", "\n ");
            return this;
        }

        public Builder comment(String... lines) { return comment(String.join("\n", lines)); }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) sectionComments.put(List.copyOf(path), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(String name, V value, Function<Object, T> parse, String note) {
            List<String> at = new ArrayList<>(path);
            at.add(name);
            ConfigValue<T> entry = value;
            entry.path = List.copyOf(at);
            entry.comment = note == null ? comment : (comment == null ? "" : comment + "\n") + " " + note;
            entry.parse = parse;
            comment = null;
            values.add(value);
            return value;
        }

        /** O número do arquivo, se for do tipo pedido (inteiro ou não) e estiver na faixa; senão null. */
        private static Number ranged(Object raw, boolean whole, double min, double max) {
            // An out-of-range number gives null, so the value falls back to its default.
            // NeoForge's range correction clamps it to the nearer bound instead.
            return raw instanceof Number n && (!whole || n instanceof Integer || n instanceof Long)
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n : null;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue), raw -> raw instanceof Boolean b ? b : null, null);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue), raw -> ranged(raw, true, min, max) instanceof Number n ? n.intValue() : null,
                    "Range: " + min + " ~ " + max);
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(name, new LongValue(defaultValue), raw -> ranged(raw, true, min, max) instanceof Number n ? n.longValue() : null,
                    "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue), raw -> ranged(raw, false, min, max) instanceof Number n ? n.doubleValue() : null,
                    "Range: " + min + " ~ " + max);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(name, new EnumValue<>(defaultValue), raw -> {
                // Names must match exactly. NeoForge's default enum lookup ignores case.
                for (V option : defaultValue.getDeclaringClass().getEnumConstants()) if (option.name().equals(raw)) return option;
                return null;
            }, null);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Supplier<T> newElement, Predicate<Object> validator) {
            return list(name, defaultValue, validator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Supplier<T> newElement, Predicate<Object> validator) {
            return list(name, defaultValue, validator, true);
        }

        @SuppressWarnings("unchecked")
        private <T> ConfigValue<List<? extends T>> list(String name, List<? extends T> defaultValue, Predicate<Object> validator, boolean allowEmpty) {
            return add(name, new ConfigValue<>(List.copyOf(defaultValue)), raw -> raw instanceof List<?> l && (allowEmpty || !l.isEmpty())
                    && l.stream().allMatch(validator) ? (List<? extends T>) List.copyOf(l) : null, null);
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values), Map.copyOf(sectionComments)); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private T value;
        private List<String> path;
        private String comment;
        private Function<Object, T> parse;
        private ModConfigSpec spec;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T getDefault() { return defaultValue; }
        /**
         * Gives the default until load() runs, with no check that the config is loaded. NeoForge's
         * get throws IllegalStateException before loading.
         */
        public T get() { return value; }
        public void set(T value) { this.value = value; }
        /** Grava o arquivo da config com os valores atuais. */
        public void save() { spec.save(); }
        /** Seções e nome do valor no arquivo. */
        public List<String> getPath() { return path; }

        /** Valor lido do arquivo; falso se faltava ou estava errado (fica o padrão). */
        private boolean load(Object raw) {
            T read = raw == null ? null : parse.apply(raw);
            value = read == null ? defaultValue : read;
            return read != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue) { super(defaultValue); }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(long defaultValue) { super(defaultValue); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue) { super(defaultValue); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) { super(defaultValue); }
    }
}
