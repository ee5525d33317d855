/* Stand-in of Forge's ForgeConfigSpec for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.fml.config.IConfigSpec;

/**
 * The defined values with their defaults, comments and ranges. Until a file is loaded the values live in an
 * in-memory config holding the defaults; once loaded (see ModLoadingContext) they are read from and written to
 * the TOML file.
 */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ValueSpec> specs;
    private final Map<List<String>, String> levelComments;
    private CommentedConfig childConfig;

    private ForgeConfigSpec(List<ValueSpec> specs, Map<List<String>, String> levelComments) {
        this.specs = specs;
        this.levelComments = levelComments;
        CommentedConfig defaults = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        correct(defaults);
        this.childConfig = defaults;
    }

    /**
     * The config is stored as given, without the check and correction that Forge runs on a loaded
     * config. Null brings back a fresh in-memory config of defaults, whereas Forge is left with no
     * config at all.
     */
    @Override
    public void acceptConfig(CommentedConfig data) {
        this.childConfig = data;
        if (data == null) {
            CommentedConfig defaults = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
            correct(defaults);
            this.childConfig = defaults;
        }
    }

    /** Writes the config file (no-op while the values live in memory only). */
    public void save() {
        if (childConfig instanceof FileConfig file) {
            file.save();
        }
    }

    @Override
    public boolean isCorrect(CommentedConfig config) {
        for (ValueSpec spec : specs) {
            if (!spec.test(config.get(spec.path))) {
                return false;
            }
        }
        return unknownPaths(config, new ArrayList<>()).isEmpty();
    }

    @Override
    public int correct(CommentedConfig config) {
        int changed = 0;
        for (List<String> unknown : unknownPaths(config, new ArrayList<>())) {
            config.remove(unknown);
            changed++;
        }
        for (ValueSpec spec : specs) {
            Object raw = config.get(spec.path);
            if (!spec.test(raw)) {
                config.set(spec.path, storable(spec.correct(raw)));
                changed++;
            }
            if (spec.comment != null) {
                config.setComment(spec.path, spec.comment);
            }
        }
        for (Map.Entry<List<String>, String> level : levelComments.entrySet()) {
            if (config.contains(level.getKey())) {
                config.setComment(level.getKey(), level.getValue());
            }
        }
        return changed;
    }

    /** Entries of the file that no defined value or section accounts for. */
    private List<List<String>> unknownPaths(UnmodifiableConfig config, List<String> parent) {
        List<List<String>> unknown = new ArrayList<>();
        for (UnmodifiableConfig.Entry entry : config.entrySet()) {
            List<String> path = new ArrayList<>(parent);
            path.add(entry.getKey());
            if (isValuePath(path)) {
                continue;
            }
            if (isSectionPath(path) && entry.getValue() instanceof UnmodifiableConfig section) {
                unknown.addAll(unknownPaths(section, path));
            } else {
                unknown.add(path);
            }
        }
        return unknown;
    }

    private boolean isValuePath(List<String> path) {
        for (ValueSpec spec : specs) {
            if (spec.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSectionPath(List<String> path) {
        for (ValueSpec spec : specs) {
            if (spec.path.size() > path.size() && spec.path.subList(0, path.size()).equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Enums are kept by name, as the TOML file writes them. */
    private static Object storable(Object value) {
        return value instanceof Enum<?> e ? e.name() : value;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    /** One defined entry: where it lives, its default, its comment and the test its values must pass. */
    private static final class ValueSpec {
        final List<String> path;
        final Supplier<?> defaultSupplier;
        final String comment;
        final Class<?> clazz;
        final Range<?> range;
        final Predicate<Object> validator;
        final Predicate<Object> elementValidator;

        ValueSpec(List<String> path, Supplier<?> defaultSupplier, String comment, Class<?> clazz, Range<?> range,
                  Predicate<Object> validator, Predicate<Object> elementValidator) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.comment = comment;
            this.clazz = clazz;
            this.range = range;
            this.validator = validator;
            this.elementValidator = elementValidator;
        }

        boolean test(Object value) {
            if (value == null) {
                return false;
            }
            if (range != null) {
                return range.test(value);
            }
            return validator.test(value);
        }

        Object correct(Object value) {
            if (range != null) {
                return range.correct(value, defaultSupplier.get());
            }
            if (value instanceof List<?> list && elementValidator != null) {
                List<Object> kept = new ArrayList<>(list);
                kept.removeIf(o -> !elementValidator.test(o));
                return kept;
            }
            if (clazz != null && clazz.isEnum() && value instanceof String s) {
                for (Object constant : clazz.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equalsIgnoreCase(s)) {
                        return constant;
                    }
                }
            }
            return defaultSupplier.get();
        }
    }

    /** A closed range of numbers; values outside are clamped, numbers of another kind converted when exact. */
    public static class Range<V extends Comparable<? super V>> {
        private final Class<V> clazz;
        private final V min;
        private final V max;

        private Range(Class<V> clazz, V min, V max) {
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        boolean test(Object value) {
            if (!clazz.isInstance(value)) {
                return false;
            }
            V v = clazz.cast(value);
            return v.compareTo(min) >= 0 && v.compareTo(max) <= 0;
        }

        Object correct(Object value, Object def) {
            V v = convert(value);
            if (v == null) {
                return def;
            }
            if (v.compareTo(min) < 0) {
                return min;
            }
            if (v.compareTo(max) > 0) {
                return max;
            }
            return v;
        }

        private V convert(Object value) {
            if (clazz.isInstance(value)) {
                return clazz.cast(value);
            }
            if (!(value instanceof Number n)) {
                return null;
            }
            if (clazz == Double.class) {
                return clazz.cast(n.doubleValue());
            }
            double d = n.doubleValue();
            if (d != Math.rint(d)) {
                return null;
            }
            if (clazz == Integer.class) {
                return clazz.cast((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, n.longValue())));
            }
            if (clazz == Long.class) {
                return clazz.cast(n.longValue());
            }
            return null;
        }

        @Override
        public String toString() {
            if (clazz == Integer.class) {
                if (max.equals(Integer.MAX_VALUE)) {
                    return "> " + min;
                }
                if (min.equals(Integer.MIN_VALUE)) {
                    return "< " + max;
                }
            }
            return min + " ~ " + max;
        }
    }

    public static class Builder {
        private final List<ValueSpec> specs = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String[] comment;

        public Builder comment(String comment) {
            this.comment = new String[] {comment};
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), () -> defaultValue),
                    Boolean.class, null, o -> o instanceof Boolean, null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            Range<Integer> range = new Range<>(Integer.class, min, max);
            return add(new IntValue(fullPath(path), () -> defaultValue), Integer.class, range, range::test, "Range: " + range);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            Range<Double> range = new Range<>(Double.class, min, max);
            return add(new DoubleValue(fullPath(path), () -> defaultValue), Double.class, range, range::test, "Range: " + range);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return Collections.unmodifiableList(full);
        }

        private <V extends ConfigValue<?>> V add(V value, Class<?> clazz, Range<?> range, Predicate<Object> validator, String extraComment) {
            return add(value, clazz, range, validator, null, extraComment);
        }

        private <V extends ConfigValue<?>> V add(V value, Class<?> clazz, Range<?> range, Predicate<Object> validator,
                                                 Predicate<Object> elementValidator, String extraComment) {
            List<String> lines = new ArrayList<>();
            if (comment != null) {
                lines.addAll(Arrays.asList(comment));
            }
            if (extraComment != null) {
                lines.add(extraComment);
            }
            comment = null;
            for (ValueSpec existing : specs) {
                if (existing.path.equals(value.path)) {
                    throw new IllegalArgumentException("Config value " + String.join(".", value.path) + " is defined twice");
                }
            }
            specs.add(new ValueSpec(value.path, value.defaultSupplier, lines.isEmpty() ? null : String.join("\n", lines),
                    clazz, range, validator, elementValidator));
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(new ArrayList<>(specs), new LinkedHashMap<>(levelComments));
            for (ConfigValue<?> value : values) {
                value.spec = spec;
            }
            return spec;
        }
    }

    /** A defined entry; get() reads the current value (the default until the spec is built and loaded). */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final Supplier<T> defaultSupplier;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        @Override
        public T get() {
            if (spec == null) {
                throw new NullPointerException("Cannot get config value before spec is built");
            }
            Object raw = spec.childConfig.get(path);
            if (raw == null) {
                return defaultSupplier.get();
            }
            return convert(raw);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        /** Stores the value (brought into range first) and writes the file when one is loaded. */
        public void set(T value) {
            if (spec == null) {
                throw new NullPointerException("Cannot set config value before spec is built");
            }
            ValueSpec valueSpec = spec.specFor(path);
            Object stored = valueSpec.test(value) ? value : valueSpec.correct(value);
            spec.childConfig.set(path, storable(stored));
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Supplier<Boolean> defaultSupplier) {
            super(path, defaultSupplier);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Supplier<Integer> defaultSupplier) {
            super(path, defaultSupplier);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Supplier<Double> defaultSupplier) {
            super(path, defaultSupplier);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    private ValueSpec specFor(List<String> path) {
        for (ValueSpec spec : specs) {
            if (spec.path.equals(path)) {
                return spec;
            }
        }
        throw new IllegalStateException("No config value at " + String.join(".", path));
    }
}
