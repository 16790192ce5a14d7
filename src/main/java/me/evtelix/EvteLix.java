/*
 * Bukkit plugin entry point that builds the plugin's managers and API in onEnable, in a fixed
 * order: detect Folia, load config, then create the player, cap and recipe managers, register the
 * recipes, create the API, and hook up the two commands and the rod listener. onDisable
 * unregisters the recipes. runLater and runSync let other code schedule work without caring about
 * the server type: the static Folia flag set at enable time picks the region or global scheduler,
 * or a BukkitRunnable otherwise.
 */
package me.evtelix;

import me.evtelix.api.EvteLixAPI;
import me.evtelix.commands.OrbitalAdminCommand;
import me.evtelix.commands.OrbitalCommand;
import me.evtelix.listeners.RodListener;
import me.evtelix.managers.ConfigManager;
import me.evtelix.managers.OrbitalCapManager;
import me.evtelix.managers.PlayerOrbitalManager;
import me.evtelix.recipes.OrbitalRecipeManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

/**
 * EvteLix — Plugin principal.
 *
 * <p>Compatible con Spigot, Paper y Folia (detección automática de RegionizedServer).
 */
public class EvteLix extends JavaPlugin {

    /**
     * Static so isFolia() works without an instance; it stays false until onEnable runs, so
     * scheduling before enable takes the Bukkit path.
     */
    private static boolean foliaEnv;

    private ConfigManager        configManager;
    private PlayerOrbitalManager playerOrbitalManager;
    private OrbitalCapManager    orbitalCapManager;
    private OrbitalRecipeManager recipeManager;
    private EvteLixAPI       api;

    @Override
    public void onEnable() {
        // Set first, because runLater and runSync read this flag to choose a scheduler.
        foliaEnv = isFoliaPresent();

        configManager        = new ConfigManager(this);
        // Config is loaded before any manager is created, so they are built after the settings are
        // read.
        configManager.load();

        playerOrbitalManager = new PlayerOrbitalManager(this);
        orbitalCapManager    = new OrbitalCapManager(this);
        recipeManager        = new OrbitalRecipeManager(this);
        recipeManager.registerAll();

        api = new EvteLixAPI(this);

        // Registro de comandos
        OrbitalCommand      cmdExec   = new OrbitalCommand(this);
        OrbitalAdminCommand adminExec = new OrbitalAdminCommand(this);

        // getCommand returns null when the command is missing from plugin.yml; the check skips it
        // instead of throwing.
        if (getCommand("orbital") != null) {
            getCommand("orbital").setExecutor(cmdExec);
            getCommand("orbital").setTabCompleter(cmdExec);
        }
        if (getCommand("orbitala") != null) {
            getCommand("orbitala").setExecutor(adminExec);
            getCommand("orbitala").setTabCompleter(adminExec);
        }

        getServer().getPluginManager().registerEvents(new RodListener(this), this);

        getLogger().info("EvteLix enabled. Folia: " + foliaEnv);
    }

    @Override
    public void onDisable() {
        // Null when onEnable failed before the recipe manager was created, so removal is skipped.
        if (recipeManager != null) {
            recipeManager.removeAll();
        }
        getLogger().info("EvteLix disabled.");
    }

    // =========================================================================
    //  Scheduler (Spigot ↔ Folia)
    // =========================================================================

    /** Programa una tarea relativa a una ubicación (compatible Folia + Spigot). */
    public void runLater(@NotNull Location loc,
                         @NotNull Runnable task, long delay) {
        if (foliaEnv) {
            // Folia rejects delays under one tick, so 0 becomes 1 here, while the Bukkit path runs
            // a delay of 0 on the next tick.
            Bukkit.getRegionScheduler().runDelayed(this, loc,
                    t -> task.run(), Math.max(1, delay));
        } else {
            // The location is ignored here; the task runs on the main thread after the delay.
            new BukkitRunnable() {
                @Override public void run() { task.run(); }
            }.runTaskLater(this, delay);
        }
    }

    /** Ejecuta una tarea en el hilo global (compatible Folia + Spigot). */
    @SuppressWarnings("deprecation")
    public void runSync(@NotNull Runnable task) {
        if (foliaEnv) {
            // Runs on Folia's global region thread, not on a location's region.
            Bukkit.getGlobalRegionScheduler().run(this, t -> task.run());
        } else {
            new BukkitRunnable() {
                @Override public void run() { task.run(); }
            }.runTask(this);
        }
    }

    private boolean isFoliaPresent() {
        try {
            // This class exists only on Folia, so whether it loads tells which scheduler API is
            // available.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // =========================================================================
    //  Accessors
    // =========================================================================

    public static boolean isFolia()               { return foliaEnv; }
    public ConfigManager cfg()                     { return configManager; }
    public PlayerOrbitalManager getPlayerOrbitalManager() { return playerOrbitalManager; }
    public OrbitalCapManager    getOrbitalCapManager()    { return orbitalCapManager; }
    public OrbitalRecipeManager getRecipeManager()        { return recipeManager; }

    /** API pública para uso desde otros plugins. */
    public EvteLixAPI getAPI() { return api; }
}
