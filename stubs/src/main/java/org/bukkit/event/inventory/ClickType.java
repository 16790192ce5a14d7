// Stand-in for the Paper server/API: the ways to click an inventory slot.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT
}
