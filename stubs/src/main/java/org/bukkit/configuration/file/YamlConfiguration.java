// Stand-in for the Paper server/API: the YAML settings that a plug-in loads itself.
package org.bukkit.configuration.file;

public class YamlConfiguration extends FileConfiguration {
}
