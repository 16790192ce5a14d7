/*
 * Loads the plugin's YAML config, replaces a file that fails to parse with the bundled default,
 * and caches three global flags that are read often. load() must run before the cached getters
 * mean anything, and reload() repeats it in full. The cached setters change the memory value and
 * the config together, then write the file at once. The message and weapon helpers read config
 * paths on each call; the message helpers turn '&' codes into chat colours.
 */
package me.evtelix.managers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.evtelix.EvteLix;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

// ---------------------------------------------------------------------------
// Config Manager
//  Config parse-error recovery:
//    - Logs SEVERE warning with details
//    - Backs up the broken file as config.yml.broken-<date>
//    - Copies a fresh default config from the jar
// ---------------------------------------------------------------------------

public class ConfigManager {

    private final EvteLix plugin;

    // cached hot-path values
    private boolean globalDisabled;
    /**
     * Stays false when global.cap.enabled is absent.
     */
    private boolean capEnabled;
    /**
     * Falls back to 1 when global.cap.max is missing.
     */
    private int     globalCap;

    public ConfigManager(EvteLix plugin) { this.plugin = plugin; }

    // -----------------------------------------------------------------------
    // Load / reload
    // -----------------------------------------------------------------------
    public void load() {
        // The data folder must exist before the default config can be written into it.
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        // Writes the bundled config.yml only when no file is present yet, so an existing file is
        // kept.
        plugin.saveDefaultConfig();

        try {
            // A separate YamlConfiguration parses the file first so that a syntax error throws
            // here and reaches the recovery branch.
            new YamlConfiguration().load(new File(plugin.getDataFolder(), "config.yml"));
            plugin.reloadConfig();
        } catch (Throwable t) {
            // Config parse failed — back up the bad file and restore the default
            plugin.getLogger().severe("config.yml parse error: " + t.getMessage() + " – restoring default.");
            // The broken file is renamed before saveResource with replace set to true writes a
            // fresh copy, so the bad contents stay on disk for inspection.
            File cfg    = new File(plugin.getDataFolder(), "config.yml");
            if (cfg.exists()) {
                // The timestamp in yyyyMMdd-HHmmss form keeps each backup name apart from earlier
                // ones.
                String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
                cfg.renameTo(new File(plugin.getDataFolder(), "config.yml.broken-" + stamp));
            }
            plugin.saveResource("config.yml", true);
            plugin.reloadConfig();
        }

        // Cache frequently-used values
        globalDisabled = plugin.getConfig().getBoolean("global.disabled", false);
        // These fields are read only after the try or catch block, so they hold values from the
        // final loaded config.
        capEnabled     = plugin.getConfig().getBoolean("global.cap.enabled", false);
        globalCap      = plugin.getConfig().getInt("global.cap.max", 1);
    }

    /**
     * Reload runs the same steps as the first load, including backup and re-caching.
     */
    public void reload() { load(); }

    // -----------------------------------------------------------------------
    // Raw config access
    // -----------------------------------------------------------------------
    public FileConfiguration raw() { return plugin.getConfig(); }

    // -----------------------------------------------------------------------
    // Message helpers
    // -----------------------------------------------------------------------

    /** Get a message key with the prefix prepended, apply color codes. */
    public String msg(String key) {
        // The prefix has a default, so a missing prefix key still gives a tagged message.
        String prefix = color(raw().getString("messages.prefix", "&7[&cEvteLix&7]&r "));
        // A missing key yields a visible "Missing message" line instead of null.
        String val    = raw().getString("messages." + key, "&c[EvteLix] Missing message: " + key);
        return color(prefix + val);
    }

    /** Get a message key WITHOUT prefix, apply color codes. */
    public String msgRaw(String key) {
        // Same lookup as msg, but the result is returned without the prefix.
        return color(raw().getString("messages." + key,
                "&c[EvteLix] Missing message: " + key));
    }

    /**
     * Get a message with %weapon% replaced.
     * If the key is not found in config, falls back to an empty string.
     */
    public String msgWeapon(String weapon, String key) {
        // The empty default means a missing key produces an empty string after the replace.
        String val = raw().getString("messages." + key, "");
        return color(val.replace("%weapon%", weapon));
    }

    public String color(String s) {
        // Each '&' followed by a valid colour or format code becomes a Minecraft colour sequence.
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    // -----------------------------------------------------------------------
    // Cached hot-path values
    // -----------------------------------------------------------------------
    public boolean isGlobalDisabled() { return globalDisabled; }
    /**
     * The cached field, the in-memory config and the file on disk are all updated, so each call
     * writes config.yml.
     */
    public void setGlobalDisabled(boolean v) {
        globalDisabled = v;
        plugin.getConfig().set("global.disabled", v);
        plugin.saveConfig();
    }

    public boolean isCapEnabled() { return capEnabled; }
    public void setCapEnabled(boolean v) {
        capEnabled = v;
        plugin.getConfig().set("global.cap.enabled", v);
        plugin.saveConfig();
    }

    public int getGlobalCap() { return globalCap; }
    public void setGlobalCap(int v) {
        globalCap = v;
        plugin.getConfig().set("global.cap.max", v);
        plugin.saveConfig();
    }

    // -----------------------------------------------------------------------
    // Convenience shortcuts
    // -----------------------------------------------------------------------
    public List<String> getAllowedWorlds() {
        // Bukkit returns an empty list when the path is absent.
        return raw().getStringList("global.allowed-worlds");
    }

    public int getCooldown(String type) {
        // A cooldown type with no entry reads as 0.
        return raw().getInt("cooldowns." + type, 0);
    }

    public int getWeaponInt(String weapon, String key, int def) {
        // Each weapon helper reads the path weapons.<weapon>.<key>, so the weapon "nuke" with the
        // key "radius" reads weapons.nuke.radius.
        return raw().getInt("weapons." + weapon + "." + key, def);
    }

    public double getWeaponDouble(String weapon, String key, double def) {
        return raw().getDouble("weapons." + weapon + "." + key, def);
    }

    public String getWeaponStr(String weapon, String key, String def) {
        return raw().getString("weapons." + weapon + "." + key, def);
    }

    public boolean getWeaponBool(String weapon, String key, boolean def) {
        return raw().getBoolean("weapons." + weapon + "." + key, def);
    }

    public List<String> getWeaponLore(String weapon) {
        return raw().getStringList("weapons." + weapon + ".lore");
    }

    public String getWeaponName(String weapon) {
        // A weapon with no name entry shows its own key as the name.
        return color(raw().getString("weapons." + weapon + ".name", weapon));
    }
}
