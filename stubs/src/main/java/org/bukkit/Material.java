// Stand-in for the Paper server/API: the materials that the plug-in and its config name.
package org.bukkit;

/** Block and item kinds. */
public enum Material {
    AIR, ARROW, BARRIER, BEACON, BEDROCK, BONE, BOOK, COBBLESTONE, CRAFTING_TABLE, DIAMOND,
    FISHING_ROD(64), GRAY_DYE, GRAY_STAINED_GLASS_PANE, GUNPOWDER, HOPPER, LAVA_BUCKET,
    LIGHT_GRAY_STAINED_GLASS_PANE, NETHERITE_INGOT, OBSIDIAN, PLAYER_HEAD, RED_DYE, REDSTONE,
    REDSTONE_BLOCK, SOUL_SAND, STICK, STONE, TNT, WITHER_SKELETON_SKULL, WOLF_ARMOR(64);

    private final short maxDurability;

    Material()                  { this(0); }
    Material(int maxDurability) { this.maxDurability = (short) maxDurability; }

    public short getMaxDurability() { return maxDurability; }

    public boolean isAir() { return this == AIR; }
}
