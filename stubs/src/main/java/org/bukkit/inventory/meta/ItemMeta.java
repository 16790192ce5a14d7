// Stand-in for the Paper server/API: an item's name, lore, enchantments, flags and data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {

    private String                    displayName;
    private List<String>              lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag>             flags    = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer   data     = new PersistentDataContainer();

    public String getDisplayName()          { return displayName; }
    public void setDisplayName(String name) { displayName = name; }

    /** A copy of the lore, or null when there is none. */
    public List<String> getLore()           { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore)  { this.lore = lore == null ? null : new ArrayList<>(lore); }

    /**
     * This stub ignores the restriction flag and returns true only for a new enchantment; Paper
     * rejects out-of-range levels without the flag and also returns true when a level changes.
     */
    public boolean addEnchant(Enchantment enchant, int level, boolean ignoreLevelRestriction) {
        return enchants.put(enchant, level) == null;
    }

    public Map<Enchantment, Integer> getEnchants() { return enchants; }

    public void addItemFlags(ItemFlag... flags) { this.flags.addAll(Arrays.asList(flags)); }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore     = getLore();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags    = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            copy.data     = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
