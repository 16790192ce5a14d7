// Stand-in for the Paper server/API: the meta of an item that wears out.
package org.bukkit.inventory.meta;

public class Damageable extends ItemMeta {

    private int damage;

    public int getDamage()           { return damage; }
    public void setDamage(int damage) { this.damage = damage; }
}
