package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API: a YAML file whose paths split on '.', read and written with
 * SnakeYAML.
 */
public class FileConfiguration {
    
    private final Yaml yaml = new Yaml();
    private final File file;
    private Map<String, Object> root = new LinkedHashMap<>();
    
    public FileConfiguration(File file) {
        this.file = file;
        try {
            if (file.exists() && yaml.load(Files.readString(file.toPath())) instanceof Map loaded)
            root = loaded;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    
    public void save() {
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.writeString(file.toPath(), yaml.dump(root));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    
    private Object get(String path) {
        Object value = root;
        for (String key: path.split("\\.")) {
            value = value instanceof Map section ? section.get(key) : null;
        }
        return value;
    }
    
    public boolean isSet(String path) {
        return get(path) != null;
    }
    
    public String getString(String path) {
        return get(path) instanceof String value ? value : null;
    }
    
    // A new list, so callers can change it and set it back.
    public List<String> getStringList(String path) {
        return get(path) instanceof List list ? new ArrayList<>(list) : new ArrayList<>();
    }
    
    // Makes the sections on the way; a null value removes the entry.
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        section.compute(keys[keys.length - 1], (key, old) -> value);
    }
}
