// Stand-in for the Paper server/API: a 16x16 column of a world.
package org.bukkit;

/** A chunk, named by its chunk coordinates (block coordinates >> 4). */
public class Chunk {

    private final int x;
    private final int z;

    public Chunk(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int getX() { return x; }
    public int getZ() { return z; }
}
