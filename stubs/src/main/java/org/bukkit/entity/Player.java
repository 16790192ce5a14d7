// Stand-in for the Paper server/API: a player online in a world.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A player: a 36-slot inventory, the messages received, the inventory open on screen,
 * and permissions (all of them when op, else those granted).
 */
public class Player extends Entity implements CommandSender {

    private final Server          server;
    private final String          name;
    private final PlayerInventory inventory   = new PlayerInventory();
    private final List<String>    messages    = new ArrayList<>();
    private final Set<String>     permissions = new HashSet<>();
    private boolean               op;
    private InventoryView         openView;

    public Player(Server server, String name, Location location) {
        super(location);
        this.server = server;
        this.name   = name;
    }

    @Override
    public String getName() { return name; }

    public boolean isOnline() { return server.getPlayer(getUniqueId()) == this; }

    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    public PlayerInventory getInventory() { return inventory; }

    // --- Chat, commands and permissions ---------------------------------------

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + name + "] " + message);
    }

    /** Every message received, oldest first. */
    public List<String> getMessages() { return messages; }

    /** The player types {@code /line}. */
    public boolean performCommand(String line) { return server.dispatchCommand(this, line); }

    @Override
    public boolean hasPermission(String permission) { return op || permissions.contains(permission); }

    public void setOp(boolean op) { this.op = op; }

    /** Grants ({@code value} true) or takes back a permission. */
    public void addAttachment(JavaPlugin plugin, String permission, boolean value) {
        if (value) permissions.add(permission);
        else       permissions.remove(permission);
    }

    // --- Inventory on screen ---------------------------------------------------

    /** Opens the inventory on screen, closing the one that was open. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, this);
        return openView;
    }

    /** Closes the inventory on screen, if any, and tells the listeners. */
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        openView = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    /** The inventory open on screen, or null. */
    public InventoryView getOpenInventory() { return openView; }
}
