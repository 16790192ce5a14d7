/*
 * Builds and reads single-use fishing-rod weapons whose weapon type and pull counts live in the
 * item's persistent data container, under keys namespaced to the plugin. buildOrbital writes the
 * type and required pulls taken from config, and getOrbitalType recognises such rods by that type
 * tag. The pull getters and setter work on an ItemMeta rather than the item, so a caller must
 * apply the meta back with setItemMeta for progress to stick.
 */
package me.evtelix.util;

import java.util.ArrayList;
import java.util.List;

import me.evtelix.EvteLix;
import me.evtelix.managers.ConfigManager;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ItemUtil {

    public static final String PDC_TYPE     = "uo-type";
    public static final String PDC_PULLS_REQ   = "uo-pulls-req";
    public static final String PDC_PULLS_PROG  = "uo-pulls-prog";

    /**
     * Builds a fishing rod item representing the orbital weapon of the given type.
     */
    public static ItemStack buildOrbital(EvteLix plugin, String type) {
        ConfigManager cfg = plugin.cfg();
        ItemStack item = new ItemStack(Material.FISHING_ROD);
        ItemMeta meta = item.getItemMeta();
        // Without meta the rod is returned untagged, so getOrbitalType will later return null for
        // it.
        if (meta == null) return item;

        // Display name
        meta.setDisplayName(cfg.getWeaponName(type));

        // Lore
        List<String> rawLore = cfg.getWeaponLore(type);
        List<String> lore = new ArrayList<>();
        for (String line : rawLore) {
            lore.add(cfg.color(line));
        }
        // These two lines always follow the configured lore lines.
        lore.add(cfg.color("&8Type: &7" + type));
        lore.add(cfg.color("&8Single-use &7— breaks on firing"));
        meta.setLore(lore);

        // Enchanted glint
        if (cfg.getWeaponBool(type, "enchanted", false)) {
            // The enchantment exists only for the glint; true lets it ignore level limits, and
            // HIDE_ENCHANTS keeps it out of the tooltip.
            meta.addEnchant(Enchantment.LUCK_OF_THE_SEA, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        // Hide flags
        meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ATTRIBUTES);

        // PDC
        NamespacedKey typeKey      = new NamespacedKey(plugin, PDC_TYPE);
        NamespacedKey pullsReqKey  = new NamespacedKey(plugin, PDC_PULLS_REQ);
        // Falls back to 2 when the weapon's config has no pulls-required value.
        int pullsReq = cfg.getWeaponInt(type, "pulls-required", 2);
        meta.getPersistentDataContainer().set(typeKey,     PersistentDataType.STRING,  type);
        meta.getPersistentDataContainer().set(pullsReqKey, PersistentDataType.INTEGER, pullsReq);

        // Damageable: leave a single point of durability
        if (meta instanceof Damageable d) {
            // For example, a max of 64 gives a damage of 63.
            short max = Material.FISHING_ROD.getMaxDurability();
            d.setDamage(max - 1); // one durability remaining so it breaks on use
        }

        item.setItemMeta(meta);
        return item;
    }

    /** Returns the orbital type stored in the PDC of an item, or null if not an orbital. */
    public static String getOrbitalType(EvteLix plugin, ItemStack item) {
        // The material check comes first, so non-rod items are rejected even if they carry the
        // type key.
        if (item == null || item.getType() != Material.FISHING_ROD) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        return pdc.get(new NamespacedKey(plugin, PDC_TYPE), PersistentDataType.STRING);
    }

    /** Consumes the single-use item by setting its stack amount to 0. */
    public static void breakItem(ItemStack item) {
        // Single-use, so the whole stack is removed
        item.setAmount(0);
    }

    /**
     * A missing tag yields 1, not the default of 2 used in buildOrbital; meta must be non-null.
     */
    public static int getPullsRequired(EvteLix plugin, ItemMeta meta) {
        Integer val = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, PDC_PULLS_REQ), PersistentDataType.INTEGER);
        return val != null ? val : 1;
    }

    /**
     * An item that has never had progress written reads as 0.
     */
    public static int getPullsProgress(EvteLix plugin, ItemMeta meta) {
        Integer val = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, PDC_PULLS_PROG), PersistentDataType.INTEGER);
        return val != null ? val : 0;
    }

    public static void setPullsProgress(EvteLix plugin, ItemMeta meta, int val) {
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, PDC_PULLS_PROG), PersistentDataType.INTEGER, val);
    }
}
