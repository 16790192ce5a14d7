// Stand-in for the Paper server/API: a point in a world, with a facing.
package org.bukkit;

import org.bukkit.util.Vector;

/** A mutable position: {@code add} and {@code subtract} change this location. */
public class Location implements Cloneable {

    private final World world;
    /**
     * Yaw and pitch are fixed in this stub, while Paper's Location can change them with setYaw and
     * setPitch.
     */
    private final float yaw;
    private final float pitch;
    private double      x;
    private double      y;
    private double      z;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x     = x;
        this.y     = y;
        this.z     = z;
        this.yaw   = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX()    { return x; }
    public double getY()    { return y; }
    public double getZ()    { return z; }
    public int getBlockX()  { return (int) Math.floor(x); }
    public int getBlockY()  { return (int) Math.floor(y); }
    public int getBlockZ()  { return (int) Math.floor(z); }

    public Chunk getChunk() { return new Chunk(getBlockX() >> 4, getBlockZ() >> 4); }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }

    /**
     * Paper throws when the other location's world differs or is null; this stub ignores worlds
     * and just subtracts coordinates.
     */
    public Location subtract(Location other) { return add(-other.x, -other.y, -other.z); }

    public Vector toVector() { return new Vector(x, y, z); }

    /** Unit vector that the yaw (0 = +z, clockwise) and pitch (90 = down) face. */
    public Vector getDirection() {
        double yawRad   = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double flat     = Math.cos(pitchRad);
        return new Vector(-Math.sin(yawRad) * flat, -Math.sin(pitchRad), Math.cos(yawRad) * flat);
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return String.format("%s(%.1f, %.1f, %.1f)", world == null ? "?" : world.getName(), x, y, z);
    }
}
