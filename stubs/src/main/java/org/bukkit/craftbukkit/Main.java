// Stand-in for the Paper server/API: the server's console. It loads the plug-in named by
// plugin.yml on the classpath, then reads lines from standard input (see README.md).
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class Main {

    private static final List<String> ACTIONS = Arrays.asList("hold", "use", "click", "close", "inv");

    private Main() {}

    /**
     * The args are ignored in this stub, and it runs its own console loop over standard input.
     * CraftBukkit's Main, by contrast, parses command-line options and starts a real Minecraft
     * server.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("."), System.out);
        World  world  = server.createWorld("world");
        server.loadPlugin();

        Map<Player, InventoryView> shown = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                run(server, world, line.stripLeading());
            } catch (RuntimeException e) {
                System.out.println("Can't read '" + line.trim() + "': " + e.getMessage());
            }
            for (Player p : server.getOnlinePlayers()) {
                InventoryView view = p.getOpenInventory();
                if (view != null && view != shown.get(p)) printView(p, "opened");
                shown.put(p, view);
            }
        }
        server.shutdown();
    }

    private static void run(Server server, World world, String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "tab"  -> System.out.println("completions: "
                    + server.tabComplete(server.getConsoleSender(), line.substring(4)));
            case "tick" -> tick(server, world, Integer.parseInt(w[1]));
            default     -> {
                Player p = server.getPlayer(w[0]);
                boolean playerLine = w.length > 1 && (w[1].startsWith("/") || ACTIONS.contains(w[1]));
                if (p != null)       act(server, p, w, line);
                else if (playerLine) System.out.println("No player named " + w[0] + " is online.");
                else                 server.dispatchCommand(server.getConsoleSender(), line);
            }
        }
    }

    private static void act(Server server, Player p, String[] w, String line) {
        switch (w[1]) {
            case "hold"  -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "use"   -> server.getPluginManager().callEvent(new PlayerInteractEvent(p,
                    Action.RIGHT_CLICK_AIR, p.getInventory().getItemInMainHand(), EquipmentSlot.HAND));
            case "click" -> {
                InventoryView view = p.getOpenInventory();
                if (view == null) throw new IllegalStateException(p.getName() + " has no inventory open");
                ClickType click = w.length > 3 ? ClickType.valueOf(w[3].toUpperCase()) : ClickType.LEFT;
                server.getPluginManager().callEvent(new InventoryClickEvent(view, Integer.parseInt(w[2]), click));
                if (p.getOpenInventory() == view) printView(p, "now sees");
            }
            case "close" -> p.closeInventory();
            case "inv"   -> printSlots(p.getInventory());
            default      -> {
                if (!w[1].startsWith("/")) throw new IllegalArgumentException("no such player action");
                p.performCommand(line.substring(line.indexOf('/') + 1));
            }
        }
    }

    /** Runs the ticks, then prints the explosions they made and the entities the world holds. */
    private static void tick(Server server, World world, int ticks) {
        int before = world.getExplosions().size();
        for (int i = 0; i < ticks; i++) server.tick();
        Map<String, Integer> kinds = new TreeMap<>();
        for (Entity e : world.getEntities()) kinds.merge(e.getClass().getSimpleName(), 1, Integer::sum);
        System.out.println("after " + ticks + " ticks: " + (world.getExplosions().size() - before)
                + " explosions, entities " + kinds);
    }

    private static void printView(Player p, String verb) {
        System.out.println("[" + p.getName() + "] " + verb + " " + ChatColor.stripColor(p.getOpenInventory().getTitle()));
        printSlots(p.getOpenInventory().getTopInventory());
    }

    private static void printSlots(Inventory inv) {
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack item = inv.getItem(slot);
            String name = item == null ? null : item.getItemMeta().getDisplayName();
            if (item == null || name != null && name.isBlank()) continue;   // empty, or a blank filler pane
            name = name == null ? item.getType().name() : ChatColor.stripColor(name);
            System.out.println("  slot " + slot + ": " + name + " x" + item.getAmount());
        }
    }
}
