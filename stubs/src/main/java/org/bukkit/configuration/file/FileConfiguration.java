// Stand-in for the Bukkit API, not the real one: only what the plugin calls, written from its calls.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * A YAML config: paths are keys joined by dots, and a key missing from the values is read from
 * the defaults.
 */
public class FileConfiguration {
    private final Map<?, ?> values;
    private final Map<?, ?> defaults;
    private final Options options = new Options();

    public FileConfiguration(Map<?, ?> values, Map<?, ?> defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    /** The YAML mapping in the stream, or an empty one when the stream is null or empty. */
    public static Map<?, ?> read(InputStream in) throws IOException {
        if (in == null) {
            return Collections.emptyMap();
        }
        try {
            Map<?, ?> map = new Yaml().load(in);
            return map == null ? Collections.emptyMap() : map;
        } finally {
            in.close();
        }
    }

    /** Saving the config, where copying defaults takes effect, is not part of this stand-in. */
    public static class Options {
        public Options copyDefaults(boolean value) {
            return this;
        }
    }

    public Options options() {
        return options;
    }

    private static Object find(Map<?, ?> map, String path) {
        Object node = map;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    public Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    /** Reads whole numbers too; 0 when the value is no number. */
    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean isDouble(String path) {
        return get(path) instanceof Double;
    }

    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    /** Each item as text; empty when the value is missing or no list. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<String>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }
}
