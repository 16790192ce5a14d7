// Stand-in for the Paper server/API: a row of item slots.
package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Item slots holding live stacks: a stack changed by its holder changes here, and a
 * stack set to amount 0 counts as empty.
 */
public class Inventory {

    private final ItemStack[] slots;
    final String              title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return slots.length; }

    public ItemStack getItem(int slot) {
        ItemStack item = slots[slot];
        return item == null || item.getAmount() <= 0 ? null : item;
    }

    public void setItem(int slot, ItemStack item) { slots[slot] = item; }

    /** The stacks themselves, null where a slot is empty. */
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) contents[i] = getItem(i);
        return contents;
    }

    /**
     * Puts each stack in the first empty slot; what finds no room is returned, keyed
     * by its place among the arguments.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            leftover.put(n, items[n]);
            for (int i = 0; i < slots.length; i++) {
                // Bukkit first tops up matching partial stacks; this stub only puts each whole
                // stack into an empty slot.
                if (getItem(i) == null) { slots[i] = items[n]; leftover.remove(n); break; }
            }
        }
        return leftover;
    }

    public void clear() {
        for (int i = 0; i < slots.length; i++) slots[i] = null;
    }
}
