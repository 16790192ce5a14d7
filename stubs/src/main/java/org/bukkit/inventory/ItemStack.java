// Stand-in for the Paper server/API: a stack of items with its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** {@link #getItemMeta()} hands out a copy; {@link #setItemMeta(ItemMeta)} keeps a copy. */
public class ItemStack {

    private final Material type;
    private int            amount = 1;
    private ItemMeta       meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType()            { return type; }
    public int getAmount()               { return amount; }
    public void setAmount(int amount)    { this.amount = amount; }

    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        return switch (type) {
            case PLAYER_HEAD -> new SkullMeta();
            case FISHING_ROD -> new Damageable();
            default          -> new ItemMeta();
        };
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }
}
