// Stand-in for the Paper server/API: settings loaded from and saved to a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** The root section of a YAML file, parsed by SnakeYAML. */
public class FileConfiguration extends ConfigurationSection {

    public FileConfiguration() { super(new LinkedHashMap<>()); }

    /** Replaces the contents with the file's; a YAML error is thrown to the caller. */
    public void load(File file) throws IOException, InvalidConfigurationException {
        Object root;
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            root = new Yaml().load(in);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (root != null && !(root instanceof Map)) {
            throw new InvalidConfigurationException(file.getName() + ": the top level is not a map", null);
        }
        map.clear();
        if (root != null) map.putAll(withTextKeys((Map<?, ?>) root));
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Bukkit creates missing parent folders before saving, but this stub does not, so saving
        // into a missing folder throws an IOException.
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(map, out);
        }
    }

    /** Copies the map, nested maps included, with every key as text. */
    private static Map<String, Object> withTextKeys(Map<?, ?> source) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : source.entrySet()) {
            Object v = e.getValue() instanceof Map<?, ?> m ? withTextKeys(m) : e.getValue();
            copy.put(String.valueOf(e.getKey()), v);
        }
        return copy;
    }
}
