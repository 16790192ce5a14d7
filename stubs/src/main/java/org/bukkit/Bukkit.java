// Stand-in for the Paper server/API: the static door to the running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the current server, as plug-ins call it. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    public static Server getServer()            { return server; }
    /**
     * Paper's Bukkit refuses a second server and throws; this stub replaces it, so the newest
     * Server wins.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    /**
     * Paper also matches a name prefix; this lookup takes only the whole name, case ignored.
     */
    public static Player getPlayer(String name)            { return server.getPlayer(name); }
    public static Player getPlayer(UUID id)                { return server.getPlayer(id); }
    public static Collection<Player> getOnlinePlayers()    { return server.getOnlinePlayers(); }
    public static PluginManager getPluginManager()         { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler()           { return server.getScheduler(); }
    public static RegionScheduler getRegionScheduler()     { return server.getRegionScheduler(); }
    public static GlobalRegionScheduler getGlobalRegionScheduler() { return server.getGlobalRegionScheduler(); }

    /** The holder is not kept: GUIs here pass null. */
    public static Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(size, title);
    }

    public static boolean addRecipe(ShapedRecipe recipe)       { return server.addRecipe(recipe); }
    public static ShapedRecipe getRecipe(NamespacedKey key)    { return server.getRecipe(key); }
    public static boolean removeRecipe(NamespacedKey key)      { return server.removeRecipe(key); }
}
