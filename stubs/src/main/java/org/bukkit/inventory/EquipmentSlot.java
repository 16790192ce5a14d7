// Stand-in for the Paper server/API: hands and armour slots.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, BODY
}
