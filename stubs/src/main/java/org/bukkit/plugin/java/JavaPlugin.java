// Stand-in for the Paper server/API: the base of a plug-in that the server loads.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A plug-in: its name, data folder, config.yml and commands, given by the server
 * through {@link #init} before {@link #onEnable()}.
 */
public abstract class JavaPlugin {

    private Server            server;
    private String            name;
    private File              dataFolder;
    private FileConfiguration config;

    /** Called by the server that loads the plug-in. */
    public final void init(Server server, String name, File dataFolder) {
        this.server     = server;
        this.name       = name;
        this.dataFolder = dataFolder;
    }

    public void onEnable()  {}
    public void onDisable() {}

    public Server getServer()    { return server; }
    public String getName()      { return name; }
    public File getDataFolder()  { return dataFolder; }
    public Logger getLogger()    { return Logger.getLogger(name); }

    /** The command of that name from plugin.yml, or null. */
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    // --- config.yml ------------------------------------------------------------

    private File configFile() { return new File(dataFolder, "config.yml"); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Reads config.yml again; as in Paper, an error is logged and leaves the settings empty. */
    public void reloadConfig() {
        // Bukkit also attaches the jar's config.yml as defaults; this stub has no defaults, so
        // unset keys stay absent.
        FileConfiguration fresh = new YamlConfiguration();
        if (configFile().exists()) {
            try {
                fresh.load(configFile());
            } catch (IOException | InvalidConfigurationException e) {
                getLogger().log(Level.SEVERE, "Cannot load " + configFile(), e);
            }
        }
        config = fresh;
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + configFile(), e);
        }
    }

    /** Copies config.yml out of the plug-in's jar unless the data folder has one. */
    public void saveDefaultConfig() {
        if (!configFile().exists()) saveResource("config.yml", false);
    }

    /** Copies a resource out of the plug-in's jar into the data folder. */
    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        // Bukkit logs a warning when the file exists; this stub returns silently.
        if (out.exists() && !replace) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("No resource " + resourcePath + " in the jar");
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + resourcePath, e);
        }
    }
}
