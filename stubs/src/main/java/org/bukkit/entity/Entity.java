// Stand-in for the Paper server/API: something in a world that a server tick moves.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/** An entity with a place and a velocity; {@link #remove()} takes it out of its world. */
public abstract class Entity {

    private final UUID     uniqueId = UUID.randomUUID();
    private final Location location;
    private Vector         velocity = new Vector(0, 0, 0);
    private boolean        dead;

    protected Entity(Location location) { this.location = location; }

    public UUID getUniqueId()      { return uniqueId; }
    public World getWorld()        { return location.getWorld(); }
    public Location getLocation()  { return location.clone(); }
    public Vector getVelocity()    { return new Vector(velocity.getX(), velocity.getY(), velocity.getZ()); }
    public void setVelocity(Vector v) { velocity = new Vector(v.getX(), v.getY(), v.getZ()); }
    public boolean isDead()        { return dead; }
    /**
     * Bukkit also gives false once the chunk unloads; here only removal counts.
     */
    public boolean isValid()       { return !dead; }

    public void remove() {
        dead = true;
        getWorld().getEntities().remove(this);
    }

    /** One server tick: moves the entity by its velocity. */
    public void tick() { location.add(velocity); }
}
