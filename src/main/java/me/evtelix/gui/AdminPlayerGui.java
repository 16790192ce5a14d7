/*
 * Builds a 54-slot chest view in which an admin edits one target player's orbital items. open()
 * creates the view, fills it through populate(), registers this object as an event listener and
 * shows the view to the admin. onClick accepts only clicks from that admin in a view with this
 * title, cancels them, and chooses an action from the raw slot. Each action changes the target's
 * real inventory and the PlayerOrbitalManager counts, then repaints with populate(). onClose
 * unregisters the listener, so each instance handles only one open session.
 */
package me.evtelix.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.evtelix.EvteLix;
import me.evtelix.managers.PlayerOrbitalManager;
import me.evtelix.util.ItemUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Per-player editor GUI. Shows the player's current orbital inventory
 * and allows the admin to add/remove orbitals or clear all.
 */
public class AdminPlayerGui implements Listener {

    private final EvteLix plugin;
    private final Player      admin;
    private final Player      target;
    /**
     * Stays null until open() runs, and populate() writes into it, so open() must come before any
     * repaint.
     */
    private Inventory         inv;

    public AdminPlayerGui(EvteLix plugin, Player admin, Player target) {
        this.plugin = plugin;
        this.admin  = admin;
        this.target = target;
    }

    private String getTitle() {
        // The click and close handlers match on this string, so two views for targets with the
        // same name have the same title; only the admin UUID check tells their sessions apart.
        return ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "Player: " + target.getName();
    }

    public void open() {
        inv = Bukkit.createInventory(null, 54, getTitle());
        populate();
        // Registration happens per instance and is undone only in onClose, so each open() call
        // adds a listener that lives as long as the view.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        admin.openInventory(inv);
    }

    private void populate() {
        inv.clear();
        // sync is called before getAll, so the counts shown are the ones read after syncing.
        plugin.getPlayerOrbitalManager().sync(target);
        Map<String, Integer> orbs = plugin.getPlayerOrbitalManager().getAll(target);

        // Top row: section divider
        for (int i = 0; i < 9; i++) {
            inv.setItem(i, buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", Collections.emptyList()));
        }

        // One item per weapon type showing the player's orb item, starting at slot 10
        List<String> types = PlayerOrbitalManager.ALL_TYPES;
        // Both loops use the type's index in PlayerOrbitalManager.ALL_TYPES to place items two
        // slots apart. onClick uses the same formulas to map a slot back to a type, so the two
        // must stay in step. For example, the second type goes to slot 12 here and to slot 39 for
        // its clear button.
        int col = 0;
        for (String type : types) {
            int count = orbs.getOrDefault(type, 0);
            ItemStack rod = ItemUtil.buildOrbital(plugin, type);
            ItemMeta meta = rod.getItemMeta();
            if (meta != null) {
                // The lore is copied into a new list so the usage lines can be appended without
                // changing the list the item meta returned.
                List<String> lore = new ArrayList<>(meta.getLore() != null ? meta.getLore() : new ArrayList<>());
                lore.add("");
                lore.add(plugin.cfg().color("&7In inventory: &f" + count));
                lore.add(plugin.cfg().color("&eLeft-click &7to give +1"));
                lore.add(plugin.cfg().color("&cRight-click &7to remove -1"));
                lore.add(plugin.cfg().color("&6Shift+Left &7to give +5"));
                lore.add(plugin.cfg().color("&6Shift+Right &7to remove all of this type"));
                meta.setLore(lore);
                rod.setItemMeta(meta);
            }
            inv.setItem(10 + col * 2, rod);
            col++;
        }

        // "Clear specific" action buttons, starting at slot 37
        col = 0;
        for (String type : types) {
            int count = orbs.getOrDefault(type, 0);
            // The dye colour only signals whether the target has any of this type; the slot acts
            // the same either way.
            Material dye = count > 0 ? Material.RED_DYE : Material.GRAY_DYE;
            String typeName = plugin.cfg().getWeaponName(type);
            ItemStack removeBtn = buildItem(dye,
                plugin.cfg().color("&c✕ Clear " + typeName),
                Arrays.asList(
                    plugin.cfg().color("&7Currently: &f" + count),
                    "",
                    plugin.cfg().color("&eLeft-click &7to remove 1"),
                    plugin.cfg().color("&cRight-click &7to remove all")
                )
            );
            inv.setItem(37 + col * 2, removeBtn);
            col++;
        }

        // Total active strikes info
        String capStr = plugin.cfg().isCapEnabled() ? plugin.cfg().getGlobalCap() + " (cap ON)" : "∞ (cap OFF)";
        ItemStack info = buildItem(Material.BOOK,
            plugin.cfg().color("&bStatus Info"),
            Arrays.asList(
                plugin.cfg().color("&7Player: &f" + target.getName()),
                plugin.cfg().color("&7Online: &f" + target.isOnline()),
                plugin.cfg().color("&7World: &f" + target.getWorld().getName()),
                plugin.cfg().color("&7Active strikes: &f" + plugin.getOrbitalCapManager().getActive()),
                plugin.cfg().color("&7World cap: &f" + capStr)
            )
        );
        inv.setItem(31, info);

        // Back button
        ItemStack back = buildItem(Material.ARROW,
            plugin.cfg().color("&7← Back to Dashboard"),
            Collections.emptyList()
        );
        inv.setItem(45, back);

        // Clear all button
        ItemStack clearAll = buildItem(Material.LAVA_BUCKET,
            plugin.cfg().color("&c&lRemove ALL Orbitals"),
            Arrays.asList(
                plugin.cfg().color("&7Removes every orbital rod"),
                plugin.cfg().color("&7from this player's inventory."),
                "",
                plugin.cfg().color("&eClick to confirm")
            )
        );
        inv.setItem(53, clearAll);

        // Selective clear info
        ItemStack clearSpecific = buildItem(Material.HOPPER,
            plugin.cfg().color("&6Selective Clear Info"),
            Arrays.asList(
                plugin.cfg().color("&7Use the &cred dye buttons &7below"),
                plugin.cfg().color("&7each weapon to remove specific types."),
                "",
                plugin.cfg().color("&7Or use: &f/orbital remove <player> <type> [amount]")
            )
        );
        inv.setItem(49, clearSpecific);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals(getTitle())) return;
        if (!event.getWhoClicked().getUniqueId().equals(admin.getUniqueId())) return;
        // The click is cancelled on every slot, including empty or decorative ones, so the admin
        // cannot take or place items in this view.
        event.setCancelled(true);

        int slot = event.getRawSlot();

        // Back button
        if (slot == 45) {
            // Closing the view fires the close event and unregisters this listener before the
            // dashboard opens.
            admin.closeInventory();
            new AdminDashboardGui(plugin, admin).open();
            return;
        }

        // Clear all
        if (slot == 53) {
            // Remove all orbital items from target inventory
            for (ItemStack item : target.getInventory().getContents()) {
                // This zeroes every stack the item utility recognizes as an orbital of any type.
                // The manager's record is then cleared as a whole by UUID, not adjusted per type.
                if (ItemUtil.getOrbitalType(plugin, item) != null) item.setAmount(0);
            }
            plugin.getPlayerOrbitalManager().clear(target.getUniqueId());
            admin.sendMessage(plugin.cfg().color(plugin.cfg().raw().getString("messages.prefix", "") + "&aRemoved all orbitals from &f" + target.getName()));
            populate();
            return;
        }

        // Weapon slots (from 10, even only)
        List<String> types = PlayerOrbitalManager.ALL_TYPES;
        for (int i = 0; i < types.size(); i++) {
            if (slot == 10 + i * 2) {
                String type = types.get(i);
                ClickType click = event.getClick();
                if (click == ClickType.LEFT) {
                    // Give 1
                    int given = target.getInventory().addItem(ItemUtil.buildOrbital(plugin, type)).isEmpty() ? 1 : 0;
                    plugin.getPlayerOrbitalManager().give(target, type, given);
                    admin.sendMessage(plugin.cfg().color(plugin.cfg().raw().getString("messages.prefix", "") + "&aGave " + given + "x " + plugin.cfg().getWeaponName(type) + " &ato &f" + target.getName()));
                } else if (click == ClickType.RIGHT) {
                    // Remove 1
                    int removed = removeSpecific(target, type, 1);
                    admin.sendMessage(plugin.cfg().color(plugin.cfg().raw().getString("messages.prefix", "") + "&cRemoved " + removed + "x " + plugin.cfg().getWeaponName(type) + " &cfrom &f" + target.getName()));
                } else if (click == ClickType.SHIFT_LEFT) {
                    // Give 5
                    int given = 0;
                    while (given < 5 && target.getInventory().addItem(ItemUtil.buildOrbital(plugin, type)).isEmpty()) given++;
                    plugin.getPlayerOrbitalManager().give(target, type, given);
                    admin.sendMessage(plugin.cfg().color(plugin.cfg().raw().getString("messages.prefix", "") + "&aGave " + given + "x " + plugin.cfg().getWeaponName(type) + " &ato &f" + target.getName()));
                } else if (click == ClickType.SHIFT_RIGHT) {
                    // Remove all of type
                    int removed = removeAllOfType(target, type);
                    admin.sendMessage(plugin.cfg().color(plugin.cfg().raw().getString("messages.prefix", "") + "&cRemoved " + removed + "x " + plugin.cfg().getWeaponName(type) + " &cfrom &f" + target.getName()));
                }
                // Repainting after each action refreshes the counts, lore and dye colours from the
                // updated state.
                populate();
                return;
            }
            // Clear specific buttons (from 37, odd only)
            if (slot == 37 + i * 2) {
                String type = types.get(i);
                ClickType click = event.getClick();
                // Plain and shift left clicks do the same thing on these buttons, and so do plain
                // and shift right clicks. Other click types change nothing but still trigger a
                // repaint.
                if (click == ClickType.LEFT || click == ClickType.SHIFT_LEFT) {
                    // Remove 1
                    int removed = removeSpecific(target, type, 1);
                    admin.sendMessage(plugin.cfg().color(plugin.cfg().raw().getString("messages.prefix", "") + "&cRemoved " + removed + "x " + plugin.cfg().getWeaponName(type) + " &cfrom &f" + target.getName()));
                } else if (click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT) {
                    // Remove all
                    int removed = removeAllOfType(target, type);
                    admin.sendMessage(plugin.cfg().color(plugin.cfg().raw().getString("messages.prefix", "") + "&cRemoved " + removed + "x " + plugin.cfg().getWeaponName(type) + " &cfrom &f" + target.getName()));
                }
                populate();
                return;
            }
        }
    }

    /**
     * The inventory is walked in slot order. Each matching slot has its whole stack set to 0 and
     * counts as one, until amount slots have been handled. With amount 1 and a matching stack of 3
     * in the first slot, all 3 items go and removed is 1. The manager is then told about removed,
     * which can be 0 if nothing matched.
     */
    private int removeSpecific(Player p, String type, int amount) {
        int removed = 0;
        for (ItemStack item : p.getInventory().getContents()) {
            if (removed >= amount) break;
            if (type.equals(ItemUtil.getOrbitalType(plugin, item))) { item.setAmount(0); removed++; }
        }
        plugin.getPlayerOrbitalManager().remove(p, type, removed);
        return removed;
    }

    /**
     * This uses the same per-slot counting as removeSpecific but without the limit, so the return
     * value is the number of matching slots, not the number of items.
     */
    private int removeAllOfType(Player p, String type) {
        int removed = 0;
        for (ItemStack item : p.getInventory().getContents()) {
            if (type.equals(ItemUtil.getOrbitalType(plugin, item))) { item.setAmount(0); removed++; }
        }
        plugin.getPlayerOrbitalManager().remove(p, type, removed);
        return removed;
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!event.getView().getTitle().equals(getTitle())) return;
        if (!event.getPlayer().getUniqueId().equals(admin.getUniqueId())) return;
        // This removes every handler of this instance, including onClick, so later clicks in a
        // reopened view need a new instance.
        HandlerList.unregisterAll(this);
    }

    private ItemStack buildItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // The name and lore are set only when the item returns non-null meta; otherwise the plain
        // item is returned.
        if (meta != null) { meta.setDisplayName(name); meta.setLore(lore); item.setItemMeta(meta); }
        return item;
    }
}
