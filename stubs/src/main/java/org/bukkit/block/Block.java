// Stand-in for the Paper server/API: one block position of a world.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** A block position; its type is read from and written to the world. */
public class Block {

    private final World world;
    private final int   x;
    private final int   y;
    private final int   z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x     = x;
        this.y     = y;
        this.z     = z;
    }

    public Material getType() { return world.getType(x, y, z); }

    /** Physics are not run here, so {@code applyPhysics} changes nothing. */
    public void setType(Material type, boolean applyPhysics) { world.setType(x, y, z, type); }

    public Location getLocation() { return new Location(world, x, y, z); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(x, y, z); }
}
