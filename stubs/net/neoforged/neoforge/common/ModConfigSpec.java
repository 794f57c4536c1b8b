// Stand-in for NeoForge's config spec, which cannot be had here. It keeps each defined key in
// order with its default, range and comment, and loads them from a TOML file with night-config:
// a missing file is written with every default and comment; a value that is missing, of the
// wrong type or outside its range gives the default.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public void load(Path file) {
        try {
            if (Files.notExists(file)) {
                CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
                for (ConfigValue<?> entry : values) {
                    config.set(entry.path, entry.defaultValue);
                    config.setComment(entry.path, " " + entry.comment);
                }
                Files.createDirectories(file.toAbsolutePath().getParent());
                new TomlWriter().write(config, file, WritingMode.REPLACE);
            }
            CommentedConfig config = new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR);
            for (ConfigValue<?> entry : values) {
                // In this stub a rejected or missing value takes its default only in memory and
                // the file is left as it is. NeoForge corrects such entries and saves the
                // corrected file.
                entry.load(config.get(entry.path));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max, comment));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, comment));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }
    }

    public abstract static class ConfigValue<T> {
        final String path;
        final T defaultValue;
        final String comment;
        T value;

        ConfigValue(String path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            // In this stub the getters return the default before any load, unlike NeoForge, whose
            // ConfigValue throws IllegalStateException until its config is loaded.
            this.value = defaultValue;
        }

        /** Returns the value read from the file, or null when it is of the wrong type or range. */
        abstract T accept(Object raw);

        void load(Object raw) {
            T accepted = accept(raw);
            value = accepted == null ? defaultValue : accepted;
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double accept(Object raw) {
            return raw instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max
                ? number.doubleValue() : null;
        }

        public double getAsDouble() {
            return value;
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer accept(Object raw) {
            return raw instanceof Integer number && number >= min && number <= max ? number : null;
        }

        public int getAsInt() {
            return value;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        Boolean accept(Object raw) {
            return raw instanceof Boolean flag ? flag : null;
        }

        public boolean getAsBoolean() {
            return value;
        }
    }
}
