/*
 * Shows one orbital recipe per page to a single player, in a 54-slot chest inventory laid out as a
 * crafting grid. open builds the list of enabled types, fills the inventory through populate,
 * registers this object as an event listener and only then shows the inventory. populate redraws
 * every slot from currentPage and the config each time it runs. Clicks change currentPage and call
 * populate again, and closing the view unregisters the listener, so each open adds one listener
 * that lasts until that player closes the view.
 */
package me.evtelix.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.evtelix.EvteLix;
import me.evtelix.managers.PlayerOrbitalManager;
import me.evtelix.util.ItemUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI that shows craftable recipes as a visual 3×3 crafting grid.
 *
 * <pre>
 *  Slot layout (54 slots = 6 rows, filled with gray panes):
 *   4            header (recipe name, page)
 *  10,11,12      ingredient row 0
 *  19,20,21      ingredient row 1
 *  28,29,30      ingredient row 2
 *  23 = arrow (→), 25 = result
 *  bottom row: previous(45), all recipes(49), next(53)
 * </pre>
 */
public class RecipeGui implements Listener {

    /**
     * Click and close events are recognised by comparing the view title with this exact string, so
     * every RecipeGui matches every other one and the viewer check is what separates them.
     */
    private static final String TITLE =
            ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "Orbital Recipes";

    private final EvteLix plugin;
    private final Player viewer;
    /**
     * Null until open gets past its empty-list check; populate and both handlers rely on it being
     * set by then.
     */
    private Inventory inv;
    /**
     * Zero-based index into availableTypes; the header shows it plus one, so index 2 of 5 reads
     * "Page 3 of 5".
     */
    private int currentPage = 0;

    /** Ordered list of recipe-enabled orbital types. */
    private List<String> availableTypes;

    public RecipeGui(EvteLix plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
    }

    /**
     * Registration happens after the empty check, so an empty list ends with a message and leaves
     * no handler behind; this also keeps the modulo in onClick from dividing by zero.
     */
    public void open() {
        availableTypes = new ArrayList<>();
        // Page order follows ALL_TYPES, and a type with no enabled key counts as enabled because
        // of the default true.
        for (String type : PlayerOrbitalManager.ALL_TYPES) {
            // Include type only if its recipe is enabled in config
            if (plugin.cfg().raw().getBoolean("recipes." + type + ".enabled", true)) {
                availableTypes.add(type);
            }
        }
        if (availableTypes.isEmpty()) {
            viewer.sendMessage(plugin.cfg().msg("no_permission"));
            return;
        }
        inv = Bukkit.createInventory(null, 54, TITLE);
        populate();
        Bukkit.getPluginManager().registerEvents(this, plugin);
        viewer.openInventory(inv);
    }

    private void populate() {
        inv.clear();

        // ── Background border ──────────────────────────────────────────────
        ItemStack border = buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", Collections.emptyList());
        // Every slot is reset to a pane first, so arrows from the previous page vanish at the
        // first or last page; the navigation code below relies on this because it only ever sets
        // arrows, never removes them.
        for (int i = 0; i < 54; i++) inv.setItem(i, border);

        if (availableTypes.isEmpty()) return;
        // Keeps currentPage within 0 to size minus one before it indexes the list.
        if (currentPage < 0) currentPage = 0;
        if (currentPage >= availableTypes.size()) currentPage = availableTypes.size() - 1;

        String type = availableTypes.get(currentPage);
        String weaponName = plugin.cfg().getWeaponName(type);

        // ── Header label ──────────────────────────────────────────────────
        ItemStack titleItem = buildItem(Material.CRAFTING_TABLE,
                plugin.cfg().color("&e&lRecipe: " + weaponName),
                Arrays.asList(
                        plugin.cfg().color("&7Type: &f" + type),
                        plugin.cfg().color("&7Page &f" + (currentPage + 1) + " &7of &f" + availableTypes.size()),
                        "",
                        plugin.cfg().color("&8Recipe reads from config.yml")
                ));
        inv.setItem(4, titleItem);

        // ── 3×3 ingredient grid ───────────────────────────────────────────
        // Slot positions of the grid
        int[][] gridSlots = {
            {10, 11, 12},
            {19, 20, 21},
            {28, 29, 30}
        };

        // Read shape from config
        List<String> shape = plugin.cfg().raw().getStringList("recipes." + type + ".shape");
        // A configured shape of one or two rows is kept and padded below with blank rows; zero
        // rows or more than three falls back to the built-in shape.
        if (shape.isEmpty() || shape.size() > 3) shape = getDefaultShape(type);
        while (shape.size() < 3) shape.add("   ");

        // Build char→Material map from config
        Map<Character, Material> ingredientMap = new LinkedHashMap<>();
        ConfigurationSection sec = plugin.cfg().raw()
                .getConfigurationSection("recipes." + type + ".ingredients");
        if (sec != null) {
            // Only the first character of each key is used, so keys "T" and "Tnt" both map to 'T'
            // and the one read later overwrites the other.
            for (String key : sec.getKeys(false)) {
                String matName = sec.getString(key, "COBBLESTONE");
                try {
                    // Names are upper-cased, so "tnt" resolves to TNT; an unknown name shows a
                    // BARRIER instead of breaking the redraw.
                    ingredientMap.put(key.charAt(0), Material.valueOf(matName.toUpperCase()));
                } catch (IllegalArgumentException e) {
                    ingredientMap.put(key.charAt(0), Material.BARRIER);
                }
            }
        }

        for (int row = 0; row < 3; row++) {
            String rowStr = shape.get(row);
            while (rowStr.length() < 3) rowStr += " ";
            for (int col = 0; col < 3; col++) {
                char ch = rowStr.charAt(col);
                int slot = gridSlots[row][col];
                if (ch == ' ') {
                    inv.setItem(slot, buildItem(Material.LIGHT_GRAY_STAINED_GLASS_PANE,
                            plugin.cfg().color("&8Empty Slot"), Collections.emptyList()));
                } else {
                    // A shape letter with no ingredient entry also shows as BARRIER, and the
                    // lore's slot key shows which letter it was.
                    Material mat = ingredientMap.getOrDefault(ch, Material.BARRIER);
                    String matDisplayName = formatMaterialName(mat);
                    inv.setItem(slot, buildItem(mat,
                            plugin.cfg().color("&f" + matDisplayName),
                            Arrays.asList(
                                    plugin.cfg().color("&7Slot key: &e" + ch),
                                    plugin.cfg().color("&7Material: &f" + mat.name())
                            )));
                }
            }
        }

        // ── Arrow ─────────────────────────────────────────────────────────
        inv.setItem(23, buildItem(Material.ARROW,
                plugin.cfg().color("&e&l→"),
                Arrays.asList(plugin.cfg().color("&7Crafting result"))));

        // ── Result ────────────────────────────────────────────────────────
        ItemStack result = ItemUtil.buildOrbital(plugin, type);
        inv.setItem(25, result);

        // ── Navigation row (bottom) ───────────────────────────────────────
        if (currentPage > 0) {
            // Previous appears only past the first page and Next only before the last; onClick
            // checks the same conditions, so clicking the plain pane in those slots does nothing.
            inv.setItem(45, buildItem(Material.ARROW,
                    plugin.cfg().color("&a← Previous"),
                    Arrays.asList(plugin.cfg().color("&7Click to see previous recipe"))));
        }
        if (currentPage < availableTypes.size() - 1) {
            inv.setItem(53, buildItem(Material.ARROW,
                    plugin.cfg().color("&aNext →"),
                    Arrays.asList(plugin.cfg().color("&7Click to see next recipe"))));
        }

        // Quick-browse all recipes (book)
        List<String> allRecipeLore = new ArrayList<>();
        // Lists every type in page order and marks the current one with a green pointer.
        for (int i = 0; i < availableTypes.size(); i++) {
            String t = availableTypes.get(i);
            String prefix = (i == currentPage) ? "&a▶ " : "&7  ";
            allRecipeLore.add(plugin.cfg().color(prefix + plugin.cfg().getWeaponName(t)));
        }
        inv.setItem(49, buildItem(Material.BOOK,
                plugin.cfg().color("&e&lAll Recipes"),
                allRecipeLore));
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Both checks must pass before cancelling; after that every click in this view is
        // cancelled, including the player's own inventory rows, so no item can be taken or placed.
        if (!event.getView().getTitle().equals(TITLE)) return;
        if (!event.getWhoClicked().getUniqueId().equals(viewer.getUniqueId())) return;
        event.setCancelled(true);

        // Raw slots 0 to 53 belong to the chest here, so 45, 49 and 53 cannot be confused with
        // slots in the player's inventory.
        int slot = event.getRawSlot();

        if (slot == 45 && currentPage > 0) {
            currentPage--;
            populate();
        } else if (slot == 53 && currentPage < availableTypes.size() - 1) {
            currentPage++;
            populate();
        } else if (slot == 49) {
            // Cycle to the next recipe, wrapping around
            currentPage = (currentPage + 1) % availableTypes.size();
            // With four types on index 3, the step above gives (3 + 1) % 4 = 0, so the book wraps
            // back to the first recipe.
            populate();
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!event.getView().getTitle().equals(TITLE)) return;
        if (!event.getPlayer().getUniqueId().equals(viewer.getUniqueId())) return;
        // Removes only this object's handlers; without it every open would leave another listener
        // reacting to later views with the same title.
        HandlerList.unregisterAll(this);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Formats a Material enum name into a human-readable title (e.g. "CRAFTING_TABLE" → "Crafting Table"). */
    private String formatMaterialName(Material mat) {
        // Just capitalise properly
        String name = mat.name().toLowerCase().replace('_', ' ');
        StringBuilder sb = new StringBuilder();
        // After the replace, "LIGHT_GRAY_STAINED_GLASS_PANE" splits into five words and becomes
        // "Light Gray Stained Glass Pane"; the empty check skips the blanks that consecutive
        // underscores would produce.
        for (String word : name.split(" ")) {
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(" ");
            }
        }
        // Each word is followed by a space, so trim drops the trailing one.
        return sb.toString().trim();
    }

    /** Returns a hardcoded default shape if the configured shape is missing or has more than 3 rows. */
    private List<String> getDefaultShape(String type) {
        // Letters in these shapes are resolved through the same config ingredient map, so a letter
        // missing there shows as BARRIER; an unknown type gets a lone F in the centre.
        return switch (type) {
            case "nuke"   -> Arrays.asList("TNT", "NFN", "SRS");
            case "stab"   -> Arrays.asList("DDD", "SFS", "DDD");
            case "bomb"   -> Arrays.asList("GGG", "GFG", "GGG");
            case "dogs"   -> Arrays.asList("BBB", "BFB", "BBB");
            case "chunk"  -> Arrays.asList("OOO", "OFO", "OOO");
            case "wither" -> Arrays.asList("WWW", "WFW", "WWW");
            default       -> Arrays.asList("   ", " F ", "   ");
        };
    }

    private ItemStack buildItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // When getItemMeta returns null the item is returned without a name or lore.
        if (meta != null) { meta.setDisplayName(name); meta.setLore(lore); item.setItemMeta(meta); }
        return item;
    }
}
