// Stand-in for the Paper server/API: enchantments.
package org.bukkit.enchantments;

public enum Enchantment {
    LUCK_OF_THE_SEA
}
