// Stand-in for the Paper server/API: the meta of a player head.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

public class SkullMeta extends ItemMeta {

    private Player owner;

    public Player getOwningPlayer() { return owner; }

    public boolean setOwningPlayer(Player owner) {
        this.owner = owner;
        return true;
    }
}
