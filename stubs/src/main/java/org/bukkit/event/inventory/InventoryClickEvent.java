// Stand-in for the Paper server/API: a player clicked a slot of the inventory on screen.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event {

    private final InventoryView view;
    private final int           rawSlot;
    private final ClickType     click;
    private boolean             cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        this.view    = view;
        this.rawSlot = rawSlot;
        this.click   = click;
    }

    public InventoryView getView()  { return view; }
    public Player getWhoClicked()   { return view.getPlayer(); }
    public int getRawSlot()         { return rawSlot; }
    public ClickType getClick()     { return click; }
    /**
     * Only stored, never read; in Paper, cancelling stops the click from moving items.
     */
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
