/*
 * Builds a 54-slot chest menu for one admin. The top row holds global strike controls, the second
 * row is a glass spacer, and from slot 18 there is one head per online player listing that
 * player's orbital counts. open() creates and fills the inventory, registers this instance as a
 * listener, then shows the menu. A click on a control slot changes a config flag or resets the
 * active counter, then repopulates the same inventory in place; a click on a head hands off to
 * AdminPlayerGui. Closing the view unregisters the listener, so this instance only handles events
 * while its menu is open.
 */
package me.evtelix.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.evtelix.EvteLix;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Global admin dashboard.
 * Shows all online players with their orbital counts,
 * plus controls for global disable/cap/reset.
 */
public class AdminDashboardGui implements Listener {

    private final EvteLix plugin;
    private final Player admin;
    /**
     * Stays null until open() runs, so populate() and onClick() depend on open() being called
     * first.
     */
    private Inventory inv;

    /**
     * Events are matched on this title, so any view with the same title passes the first check;
     * the admin UUID check narrows it down.
     */
    private static final String TITLE = ChatColor.DARK_RED + "" + ChatColor.BOLD + "EvteLix Dashboard";

    public AdminDashboardGui(EvteLix plugin, Player admin) {
        this.plugin = plugin;
        this.admin = admin;
    }

    public void open() {
        inv = Bukkit.createInventory(null, 54, TITLE);
        populate();
        // Each open() registers this instance separately, and only this instance's close handler
        // removes it again.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        admin.openInventory(inv);
    }

    private void populate() {
        // Clearing first matters because populate() is called again after every control click;
        // without it, heads of players who have since logged off would stay behind.
        inv.clear();

        // Top row: global controls
        ItemStack status = buildItem(Material.BEACON,
            plugin.cfg().color("&aGlobal Status"),
            Arrays.asList(
                plugin.cfg().color("&7Strikes disabled: &f" + plugin.cfg().isGlobalDisabled()),
                plugin.cfg().color("&7Cap enabled: &f" + plugin.cfg().isCapEnabled()),
                plugin.cfg().color("&7Global cap: &f" + plugin.cfg().getGlobalCap()),
                plugin.cfg().color("&7Active strikes: &f" + plugin.getOrbitalCapManager().getActive()),
                plugin.cfg().color(""),
                plugin.cfg().color("&eClick to toggle global disable")
            ));
        // Slots 4, 7 and 8 must match the raw-slot checks in onClick(), so moving a button means
        // changing both places.
        inv.setItem(4, status);

        ItemStack capToggle = buildItem(Material.BARRIER,
            plugin.cfg().color("&cToggle Cap"),
            Arrays.asList(
                plugin.cfg().color("&7Cap currently: " + (plugin.cfg().isCapEnabled() ? "&2ON" : "&cOFF")),
                plugin.cfg().color("&eClick to toggle")
            ));
        inv.setItem(8, capToggle);

        ItemStack resetCap = buildItem(Material.REDSTONE,
            plugin.cfg().color("&cReset Active Counter"),
            Arrays.asList(
                plugin.cfg().color("&7Resets active orbital counter to 0.")
            ));
        inv.setItem(7, resetCap);

        // Player heads row (slots 18-53)
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Heads fill slots 18 to 53, which leaves room for 36 players. The break below silently
        // skips any extra players.
        int slot = 18;
        for (Player p : online) {
            if (slot >= 54) break;
            // Called for each player before getAll(), so the lore is built after that player's
            // data has been synced.
            plugin.getPlayerOrbitalManager().sync(p);
            Map<String, Integer> orbs = plugin.getPlayerOrbitalManager().getAll(p);

            List<String> lore = new ArrayList<>();
            lore.add(plugin.cfg().color("&7Orbitals:"));
            if (orbs.isEmpty()) {
                lore.add(plugin.cfg().color("  &8None"));
            } else {
                for (Map.Entry<String, Integer> e : orbs.entrySet())
                    lore.add(plugin.cfg().color("  &f" + e.getKey() + " &7x&f" + e.getValue()));
            }
            lore.add("");
            lore.add(plugin.cfg().color("&eClick to view/manage player"));

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta sm = (SkullMeta) head.getItemMeta();
            if (sm != null) {
                sm.setOwningPlayer(p);
                sm.setDisplayName(plugin.cfg().color("&b" + p.getName()));
                sm.setLore(lore);
                head.setItemMeta(sm);
            }
            inv.setItem(slot++, head);
        }

        // Fill empty top row with glass (except used slots)
        for (int i = 0; i < 9; i++) {
            // Only empty slots are filled, so the buttons already placed at 4, 7 and 8 keep their
            // items.
            if (inv.getItem(i) == null)
                inv.setItem(i, buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", Collections.emptyList()));
        }
        // Spacer row
        for (int i = 9; i < 18; i++) {
            inv.setItem(i, buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", Collections.emptyList()));
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals(TITLE)) return;
        if (!event.getWhoClicked().getUniqueId().equals(admin.getUniqueId())) return;
        // Cancelling stops the admin from taking items. Because it happens for every raw slot in a
        // matching view, clicks in the admin's own inventory are blocked too.
        event.setCancelled(true);
        // Raw slots 0 to 53 belong to this chest, so the slot numbers below map directly onto what
        // populate() placed.
        int slot = event.getRawSlot();

        if (slot == 4) { plugin.cfg().setGlobalDisabled(!plugin.cfg().isGlobalDisabled()); populate(); return; }
        if (slot == 8) { plugin.cfg().setCapEnabled(!plugin.cfg().isCapEnabled()); populate(); return; }
        if (slot == 7) { plugin.getOrbitalCapManager().reset(); populate(); return; }

        if (slot >= 18 && slot < 54) {
            ItemStack clicked = inv.getItem(slot);
            if (clicked == null || clicked.getType() == Material.GRAY_STAINED_GLASS_PANE) return;
            if (!(clicked.getItemMeta() instanceof SkullMeta sm)) return;
            if (sm.getOwningPlayer() == null) return;

            // Resolves the head's owner to an online player. If that player logged off after the
            // menu was drawn, the lookup gives null and the click does nothing.
            Player target = Bukkit.getPlayer(sm.getOwningPlayer().getUniqueId());
            if (target == null) return;
            // Closing fires onClose(), which unregisters this dashboard before the player GUI
            // opens.
            admin.closeInventory();
            new AdminPlayerGui(plugin, admin, target).open();
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!event.getView().getTitle().equals(TITLE)) return;
        if (!event.getPlayer().getUniqueId().equals(admin.getUniqueId())) return;
        // Removes only this instance's handlers; other open dashboards keep their own.
        HandlerList.unregisterAll(this);
    }

    private ItemStack buildItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // If no meta is available, the item is returned as a plain item with no name or lore.
        if (meta != null) { meta.setDisplayName(name); meta.setLore(lore); item.setItemMeta(meta); }
        return item;
    }
}
