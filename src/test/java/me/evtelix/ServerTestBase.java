package me.evtelix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import me.evtelix.util.ItemUtil;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertTrue;

// ---------------------------------------------------------------------------
// Starts the stand-in server in a temporary folder, loads EvteLix from plugin.yml
// as the start does, and lets an operator "Alex" join.
// ---------------------------------------------------------------------------

abstract class ServerTestBase {

    /**
     * A new temp folder per test, so config edits never leak into the next test.
     */
    @TempDir Path dir;

    Server               server;
    EvteLix              plugin;
    World                world;
    ConsoleCommandSender console;
    Player               alex;

    @BeforeEach
    void start() throws Exception {
        server  = new Server(dir.toFile(), null);
        world   = server.createWorld("world");
        plugin  = (EvteLix) server.loadPlugin();
        console = server.getConsoleSender();
        // Alex joins as an operator and holds every permission. Other tests add Bob as a
        // non-operator.
        alex    = server.join("Alex", true);
    }

    @AfterEach
    void stop() { server.shutdown(); }

    // --- Acting as a user ---------------------------------------------------

    /** A console command, typed without its slash. */
    void run(String line) { server.dispatchCommand(console, line); }

    /** The player right-clicks the air with the item in slot {@code slot}. */
    void use(Player p, int slot) {
        // The slot is selected first so that getItemInMainHand returns that slot's item.
        p.getInventory().setHeldItemSlot(slot);
        server.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR,
                p.getInventory().getItemInMainHand(), EquipmentSlot.HAND));
    }

    void click(Player p, int slot, ClickType click) {
        // The slot is an index into the inventory view Alex has open.
        server.getPluginManager().callEvent(new InventoryClickEvent(p.getOpenInventory(), slot, click));
    }

    void ticks(int n) {
        // One tick at a time, so tasks scheduled for each tick run in order.
        for (int i = 0; i < n; i++) server.tick();
    }

    /** Replaces text in config.yml on disk, then runs /orbital reload. */
    void editConfig(String from, String to) throws IOException {
        Path cfg = configFile().toPath();
        String text = Files.readString(cfg);
        // Fails loudly if the default text has changed, since the replace would otherwise do
        // nothing. Every occurrence of from is replaced.
        assertTrue(text.contains(from), from);
        Files.writeString(cfg, text.replace(from, to));
        run("orbital reload");
    }

    // --- Reading what came back ---------------------------------------------

    File configFile() { return new File(dir.toFile(), "plugins/EvteLix/config.yml"); }

    static String last(List<String> messages) {
        // An empty list throws here. Colour codes are stripped so tests compare plain text.
        return ChatColor.stripColor(messages.get(messages.size() - 1));
    }

    static List<String> plain(List<String> messages) {
        return messages.stream().map(ChatColor::stripColor).collect(Collectors.toList());
    }

    /** How many orbital rods of the type the player holds. */
    int rods(Player p, String type) {
        int n = 0;
        for (ItemStack item : p.getInventory().getContents()) {
            // type comes first, so a null result from getOrbitalType counts as no match.
            if (type.equals(ItemUtil.getOrbitalType(plugin, item))) n += item.getAmount();
        }
        return n;
    }

    String title(Player p) { return ChatColor.stripColor(p.getOpenInventory().getTitle()); }
}
