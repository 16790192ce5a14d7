// Stand-in for the Paper server/API: the server that holds the worlds, the players and
// one plug-in, and runs them tick by tick.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * A server rooted at a base folder. {@link #loadPlugin()} reads plugin.yml from the
 * classpath, creates its main class and enables it with the data folder
 * {@code <base>/plugins/<name>/}. Messages sent to players and the console are printed
 * to {@code out}, colour codes stripped, when it is not null.
 */
public class Server {

    private final File                             base;
    private final PrintStream                      out;
    private final Map<String, World>               worlds          = new LinkedHashMap<>();
    private final Map<String, Player>              players         = new LinkedHashMap<>();
    private final Map<String, PluginCommand>       commands        = new LinkedHashMap<>();
    private final Map<NamespacedKey, ShapedRecipe> recipes         = new LinkedHashMap<>();
    private final PluginManager                    pluginManager   = new PluginManager();
    private final BukkitScheduler                  scheduler       = new BukkitScheduler();
    private final RegionScheduler                  regionScheduler = new RegionScheduler();
    private final GlobalRegionScheduler            globalScheduler = new GlobalRegionScheduler();
    private final ConsoleCommandSender             console;
    private JavaPlugin                             plugin;

    public Server(File base, PrintStream out) {
        this.base    = base;
        this.out     = out;
        this.console = new ConsoleCommandSender(this);
        Bukkit.setServer(this);
    }

    // --- Plug-in ---------------------------------------------------------------

    /** Loads and enables the plug-in that plugin.yml on the classpath names. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("No plugin.yml on the classpath");
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> m) {
            for (Object command : m.keySet()) commands.put(command.toString(), new PluginCommand(command.toString()));
        }
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(new File(base, "plugins"), name));
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plug-in. */
    public void shutdown() {
        if (plugin != null) plugin.onDisable();
        plugin = null;
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    // --- Worlds and players ------------------------------------------------------

    public World createWorld(String name) { return worlds.computeIfAbsent(name, World::new); }

    /** A player joins the first world at 0.5, 64, 0.5, looking straight down. */
    public Player join(String name, boolean op) {
        World world = worlds.values().iterator().next();
        Player player = new Player(this, name, new Location(world, 0.5, 64, 0.5, 0f, 90f));
        player.setOp(op);
        players.put(name.toLowerCase(), player);
        return player;
    }

    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }

    public Player getPlayer(UUID id) {
        for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    public Collection<Player> getOnlinePlayers() { return Collections.unmodifiableCollection(players.values()); }

    public ConsoleCommandSender getConsoleSender() { return console; }

    // --- Commands ----------------------------------------------------------------

    /** Runs a command line, typed without its slash, as the sender. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of a partly typed line; a trailing space starts a new, empty word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().split(" +", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || words.length < 2) return Collections.emptyList();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // --- Recipes -----------------------------------------------------------------

    public boolean addRecipe(ShapedRecipe recipe) {
        if (recipes.containsKey(recipe.getKey())) throw new IllegalStateException("Duplicate recipe " + recipe.getKey());
        recipes.put(recipe.getKey(), recipe);
        return true;
    }

    public ShapedRecipe getRecipe(NamespacedKey key) { return recipes.get(key); }

    public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }

    public Collection<ShapedRecipe> getRecipes() { return recipes.values(); }

    // --- Ticks -------------------------------------------------------------------

    public PluginManager getPluginManager()                { return pluginManager; }
    public BukkitScheduler getScheduler()                  { return scheduler; }
    public RegionScheduler getRegionScheduler()            { return regionScheduler; }
    public GlobalRegionScheduler getGlobalRegionScheduler() { return globalScheduler; }

    /** One tick: runs the tasks that are due, then moves each entity by its velocity. */
    public void tick() {
        scheduler.tick();
        for (World world : worlds.values()) {
            for (Entity entity : new ArrayList<>(world.getEntities())) entity.tick();
        }
    }

    /** Prints a line to {@code out}, colour codes stripped. */
    public void print(String line) {
        if (out != null) out.println(ChatColor.stripColor(line));
    }
}
