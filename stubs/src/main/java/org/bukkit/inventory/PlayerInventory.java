// Stand-in for the Paper server/API: a player's 36 slots and the slot held in the main hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {

    private int heldSlot;

    public PlayerInventory() { super(36, "Inventory"); }

    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    /** The held stack, or null when that slot is empty. */
    public ItemStack getItemInMainHand() { return getItem(heldSlot); }
}
