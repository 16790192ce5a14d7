// Stand-in for the Paper server/API: a flat world that keeps blocks, entities and explosions.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * A flat world: bedrock at the bottom, stone up to y 63, air above. Blocks that were
 * set are kept; explosions are recorded (place and power) and break nothing.
 */
public class World {

    /** An explosion that was asked for. */
    public record Explosion(Location location, float power) {}

    private record Pos(int x, int y, int z) {}

    private final String               name;
    private final Map<Pos, Material>   blocks     = new HashMap<>();
    private final List<Entity>         entities   = new ArrayList<>();
    private final List<Explosion>      explosions = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName()   { return name; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }

    // --- Blocks --------------------------------------------------------------

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getType(int x, int y, int z) {
        Material set = blocks.get(new Pos(x, y, z));
        if (set != null) return set;
        if (y == getMinHeight()) return Material.BEDROCK;
        if (y > getMinHeight() && y <= 63) return Material.STONE;
        return Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) { blocks.put(new Pos(x, y, z), type); }

    // --- Entities ------------------------------------------------------------

    /** Spawns an entity of the given kind; it stays in {@link #getEntities()} until removed. */
    public <T extends Entity> T spawn(Location location, Class<T> kind) {
        try {
            T entity = kind.getConstructor(Location.class).newInstance(location.clone());
            entities.add(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + kind.getSimpleName(), e);
        }
    }

    public List<Entity> getEntities() { return entities; }

    // --- Explosions, sounds, particles ---------------------------------------

    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        explosions.add(new Explosion(location.clone(), power));
        return true;
    }

    public List<Explosion> getExplosions() { return explosions; }

    public void playSound(Location location, String sound, float volume, float pitch) {}

    public void playSound(Location location, Sound sound, float volume, float pitch) {}

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {}

    public void spawnParticle(Particle particle, double x, double y, double z, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {}
}
