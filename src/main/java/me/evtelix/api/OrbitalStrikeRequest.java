/*
 * Turns a strike request (a type name, a target location and an optional player) into scheduled
 * world effects. fire() picks one trigger method by type, and each trigger reads its weapon's
 * settings from plugin.cfg(), plays a sound and particles at the target, then queues explosions,
 * spawns and cleanup through plugin.runLater with tick delays. Every branch, including an unknown
 * type, schedules exactly one release() on the OrbitalCapManager, timed after the last effect of
 * that strike. Ring attacks place points on circles by angle and radius around clones of the
 * target. The wither strike shares a synchronized skull list and a skull-to-destination map
 * between spawn tasks, repeating guidance tasks and a final forced detonation.
 */
package me.evtelix.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.evtelix.EvteLix;
import me.evtelix.managers.ConfigManager;
import me.evtelix.managers.OrbitalCapManager;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.WitherSkull;
import org.bukkit.entity.Wolf;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Motor de ataques orbitales.
 *
 * <p>Cada ataque es un {@link Runnable} programado via el scheduler del plugin
 * (compatible con Folia PER-REGION y Spigot GLOBAL).
 *
 * <p>Tipos de ataque:
 * <ul>
 *   <li>{@code nuke}   – Lluvia de TNT desde el cielo</li>
 *   <li>{@code stab}   – Columna de explosiones de arriba hacia abajo</li>
 *   <li>{@code bomb}   – Explosión masiva + cráteres secundarios</li>
 *   <li>{@code dogs}   – Invocar lobos agresivos alrededor del objetivo</li>
 *   <li>{@code chunk}  – Explosiones a todas las alturas del chunk</li>
 *   <li>{@code wither} – Lluvia de wither skulls</li>
 * </ul>
 */
public class OrbitalStrikeRequest {

    /**
     * Supplies the weapon config via cfg(), the OrbitalCapManager and the runLater scheduler used
     * by every attack.
     */
    private final EvteLix plugin;
    private final String      type;
    /**
     * Shared origin of every attack; every offset is computed on a clone, because Location.add
     * changes the instance in place and would otherwise shift all later points.
     */
    private final Location    target;
    /**
     * May be null; only the dogs attack reads it, to tame the wolves to this player.
     */
    private final Player      player;

    /**
     * Stores the request only; nothing is spawned or released until fire() is called.
     */
    public OrbitalStrikeRequest(EvteLix plugin, String type,
                                Location target, Player player) {
        this.plugin = plugin;
        this.type   = type;
        this.target = target;
        this.player = player;
    }

    // =========================================================================
    //  Entry point
    // =========================================================================

    /** Ejecuta el ataque según {@link #type}; un tipo desconocido solo libera el slot. */
    public void fire() {
        OrbitalCapManager cap = plugin.getOrbitalCapManager();
        // A null type throws NullPointerException here, since a Java switch on a String
        // dereferences it; any unmatched name falls to default and frees the slot at once.
        switch (type) {
            case "nuke"   -> triggerNuke(cap);
            case "stab"   -> triggerStab(cap);
            case "bomb"   -> triggerBomb(cap);
            case "dogs"   -> triggerDogs(cap);
            case "chunk"  -> triggerChunk(cap);
            case "wither" -> triggerWither(cap);
            default       -> cap.release();
        }
    }

    // =========================================================================
    //  Helpers
    // =========================================================================

    private void playEffects(String weapon) {
        // Both names come from the weapon's config section with defaults; the sound is passed as a
        // raw key string, while the particle name is upper-cased to match a Particle enum
        // constant.
        String particleName = plugin.cfg().getWeaponStr(weapon, "particles", "flame");
        String soundName    = plugin.cfg().getWeaponStr(weapon, "sound", "entity.generic.explode");
        // Sound and particle sit in separate try blocks so a bad sound key does not stop the
        // particles, and the reverse; failures are silently dropped.
        try {
            target.getWorld().playSound(target, soundName, 1f, 1f);
        } catch (Exception ignored) {}
        try {
            // Particle.valueOf throws IllegalArgumentException for a name that is not an enum
            // constant, which the catch swallows.
            Particle p = Particle.valueOf(particleName.toUpperCase());
            // 50 particles spread 0.5 blocks on each axis around the target, with extra data 0.
            target.getWorld().spawnParticle(p, target, 50, 0.5, 0.5, 0.5, 0);
        } catch (Exception ignored) {}
    }

    /**
     * Spawns a primed TNT and supplies its blast separately with createExplosion, fire off and
     * block breaking on.
     */
    private void spawnTnt(Location loc, int fuseTicks, float power) {
        TNTPrimed tnt = loc.getWorld().spawn(loc, TNTPrimed.class);
        tnt.setFuseTicks(fuseTicks);
        tnt.setYield(0f); // only the explosion below does damage
        // Queued with the same delay as the fuse, and tnt.getLocation() is read when the task
        // runs, so the blast happens wherever the falling TNT has got to by then.
        plugin.runLater(loc, () -> loc.getWorld().createExplosion(
                tnt.getLocation(), power, false, true), fuseTicks);
    }

    // =========================================================================
    //  NUKE — Lluvia de TNT desde el cielo
    // =========================================================================

    private void triggerNuke(OrbitalCapManager cap) {
        // Power, height and ring count are read now; per-ring counts, fuse and radius are read
        // later inside the delayed task.
        ConfigManager cfg    = plugin.cfg();
        int   height         = cfg.getWeaponInt("nuke", "height", 30);
        int   prepDelay      = cfg.getWeaponInt("nuke", "delay", 20);
        float power          = (float) cfg.getWeaponDouble("nuke", "explosion-power", 10.0);
        int   rings          = cfg.getWeaponInt("nuke", "rings", 5);

        playEffects("nuke");

        // Everything below waits prepDelay ticks, so the sound and particles play before any TNT
        // appears.
        plugin.runLater(target, () -> {
            int baseCount         = cfg.getWeaponInt("nuke", "tnt-per-ring-base", 40);
            int increment         = cfg.getWeaponInt("nuke", "tnt-per-ring-increase", 2);
            boolean centerTnt     = cfg.getWeaponBool("nuke", "center-tnt", true);
            int fuseTicks         = cfg.getWeaponInt("nuke", "fuse-ticks", 80);
            double maxRadius      = cfg.getWeaponDouble("nuke", "radius", 40.0);

            for (int ring = 0; ring < rings; ring++) {
                // With defaults (base 40, increase 2, 5 rings) the rings hold 40, 42, 44, 46 and
                // 48 TNT, plus one centre TNT, 221 in all.
                int   tntCount   = baseCount + increment * ring;
                // Rings are evenly spaced out to maxRadius: with 5 rings and radius 40 they sit at
                // 8, 16, 24, 32 and 40 blocks; the division is never reached when rings is 0
                // because the loop does not run.
                double ringRadius = maxRadius * ((ring + 1.0) / rings);

                for (int i = 0; i < tntCount; i++) {
                    // Even angular spacing of i/tntCount of a full turn, so 40 TNT sit 9 degrees
                    // apart.
                    double angle = 2 * Math.PI * i / tntCount;
                    double dx = Math.cos(angle) * ringRadius;
                    double dz = Math.sin(angle) * ringRadius;
                    // height lifts each spawn above the target so the TNT falls during its fuse.
                    Location spawnLoc = target.clone().add(dx, height, dz);
                    // Each spawn is queued with delay 0 against its own location rather than the
                    // target.
                    plugin.runLater(spawnLoc,
                            () -> spawnTnt(spawnLoc, fuseTicks, power), 0L);
                }
            }

            if (centerTnt) {
                Location center = target.clone().add(0, height, 0);
                plugin.runLater(center, () -> spawnTnt(center, fuseTicks, power), 0L);
            }

            // Liberar slot después de que exploten todos los TNT
            long totalDuration = (long) rings * 10 + fuseTicks + 20;
            // With defaults this waits 5*10 + 80 + 20 = 150 ticks after the prep delay; since
            // every TNT is spawned at delay 0, that is past every fuse.
            plugin.runLater(target, cap::release, totalDuration);
        }, prepDelay);
    }

    // =========================================================================
    //  STAB — Columna de explosiones desde la altura hasta el fondo del mundo
    // =========================================================================

    private void triggerStab(OrbitalCapManager cap) {
        ConfigManager cfg    = plugin.cfg();
        // height is the first offset above the target; each following explosion drops step blocks
        // lower until the world's minimum height.
        int   height         = cfg.getWeaponInt("stab", "height", 200);
        int   step           = cfg.getWeaponInt("stab", "step", 1);
        int   delayBetween   = cfg.getWeaponInt("stab", "delay", 0);
        float power          = (float) cfg.getWeaponDouble("stab", "explosion-power", 3.0);
        int   prepDelay      = cfg.getWeaponInt("stab", "prep-delay", 10);

        playEffects("stab");

        plugin.runLater(target, () -> {
            int minY;
            try {
                // Any exception from getMinHeight falls back to a floor of 0.
                minY = target.getWorld().getMinHeight();
            } catch (Exception ignored) {
                minY = 0;
            }

            // count tracks how many explosions are queued; the slot is then released after
            // count*delayBetween + 20 ticks, which is 20 ticks after the prep delay when delay is
            // 0.
            int y     = height;
            int count = 0;
            // Target Y plus offset must stay at or above minY: with target Y 64, minY -64, height
            // 200 and step 1, offsets run from 200 down to -128, giving 329 explosions. The loop
            // only ends when step is positive.
            while (target.getBlockY() + y >= minY) {
                // Copy of y for the lambda, since y keeps changing in the loop.
                final int cy = y;
                // Explosion n waits n*delayBetween ticks; with the default 0 the whole column goes
                // off in one tick.
                long delay   = (long) delayBetween * count;
                plugin.runLater(target, () -> {
                    Location boom = target.clone().add(0, cy, 0);
                    boom.getWorld().createExplosion(boom, power, false, true);
                }, delay);
                y     -= step;
                count++;
            }

            // Liberar slot después de que termine la columna
            plugin.runLater(target, cap::release, (long) delayBetween * count + 20L);
        }, prepDelay);
    }

    // =========================================================================
    //  BOMB — Explosión principal + cráteres secundarios
    // =========================================================================

    private void triggerBomb(OrbitalCapManager cap) {
        ConfigManager cfg    = plugin.cfg();
        float power          = (float) cfg.getWeaponDouble("bomb", "explosion-power", 12.0);
        int   count          = cfg.getWeaponInt("bomb", "crater-count", 20);
        double radius        = cfg.getWeaponDouble("bomb", "crater-radius", 20.0);
        float  secPower      = (float) cfg.getWeaponDouble("bomb", "crater-power", 8.0);
        int    prepDelay     = cfg.getWeaponInt("bomb", "prep-delay", 0);

        playEffects("bomb");

        plugin.runLater(target, () -> {
            // Explosión principal
            target.getWorld().createExplosion(target, power, false, true);

            // Cráteres secundarios alrededor del objetivo
            for (int i = 0; i < count; i++) {
                // Craters are spread evenly by angle; the division by count is only reached when
                // count is at least 1.
                double angle = 2 * Math.PI * i / count;
                // Distance is random between 30% and 100% of the radius, e.g. from 6 up to just
                // under 20 blocks with radius 20, so no crater lands right on the main blast.
                double dist  = radius * (0.3 + Math.random() * 0.7);
                double dx    = Math.cos(angle) * dist;
                double dz    = Math.sin(angle) * dist;
                // Craters stay at the target's Y; only X and Z are offset.
                Location loc = target.clone().add(dx, 0, dz);
                // Crater i waits 2*i ticks, so 20 craters go off over 38 ticks, and the release at
                // 20*2 + 40 = 80 ticks leaves 42 ticks of margin.
                plugin.runLater(loc,
                        () -> loc.getWorld().createExplosion(loc, secPower, false, true),
                        (long) i * 2);
            }

            // Liberar después de que terminen los cráteres secundarios
            // (count × 2 ticks de escalada + 40 de margen)
            plugin.runLater(target, cap::release, (long) count * 2 + 40);
        }, prepDelay);
    }

    // =========================================================================
    //  DOGS — Invocación de lobos agresivos alrededor del objetivo
    // =========================================================================

    private void triggerDogs(OrbitalCapManager cap) {
        ConfigManager cfg    = plugin.cfg();
        // -1 marks wolf-count as unset so the count key, default 20, is read instead; an explicit
        // wolf-count of 0 spawns no wolves.
        int    count         = cfg.getWeaponInt("dogs", "wolf-count", -1);
        if (count < 0) count = cfg.getWeaponInt("dogs", "count", 20);
        double radius        = cfg.getWeaponDouble("dogs", "radius", 5.0);
        // Potion duration in ticks; 6000 is 5 minutes at 20 ticks per second.
        int    duration      = cfg.getWeaponInt("dogs", "effect-duration", 6000);
        boolean armor        = cfg.getWeaponBool("dogs", "armor", true);

        playEffects("dogs");

        // Unlike the other attacks, dogs have no prep delay: each wolf is queued at delay 0
        // straight away, and the slot is released after 40 ticks whatever the wolves do.
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / Math.max(1, count);
            // Even angle per wolf but a random distance up to radius, so wolves land inside a disc
            // rather than on a ring.
            double dist  = Math.random() * radius;
            double dx    = Math.cos(angle) * dist;
            double dz    = Math.sin(angle) * dist;
            Location spawn = target.clone().add(dx, 0, dz);

            plugin.runLater(spawn, () -> {
                Wolf wolf = spawn.getWorld().spawn(spawn, Wolf.class);
                // With no player the wolves stay untamed; with one they are owned by and tamed to
                // that player.
                if (player != null) {
                    wolf.setOwner(player);
                    wolf.setTamed(true);
                }
                // Set angry in both cases.
                wolf.setAngry(true);

                // La armadura de lobo se equipa en EquipmentSlot.BODY
                if (armor) {
                    // The try keeps any failure while equipping from skipping the potion effects
                    // below.
                    try {
                        EntityEquipment eq = wolf.getEquipment();
                        if (eq != null) {
                            // Material buscado por nombre; si no existe en esta versión se ignora
                            eq.setItem(EquipmentSlot.BODY,
                                    new ItemStack(Material.valueOf("WOLF_ARMOR")));
                        }
                    } catch (Exception ignored) {}
                }

                // Amplifier 0 is level I; ambient true and particles false keep the effects
                // visually quiet.
                wolf.addPotionEffect(new PotionEffect(
                        PotionEffectType.STRENGTH,     duration, 0, true, false));
                wolf.addPotionEffect(new PotionEffect(
                        PotionEffectType.SPEED,        duration, 0, true, false));
                wolf.addPotionEffect(new PotionEffect(
                        PotionEffectType.REGENERATION, duration, 0, true, false));
            }, 0L);
        }

        // Liberar slot a los 2 segundos
        plugin.runLater(target, cap::release, 40L);
    }

    // =========================================================================
    //  CHUNK — Explosiones distribuidas por todas las alturas del chunk
    // =========================================================================

    private void triggerChunk(OrbitalCapManager cap) {
        ConfigManager cfg      = plugin.cfg();
        int   prepDelay        = cfg.getWeaponInt("chunk", "prep-delay", 20);
        int   step             = cfg.getWeaponInt("chunk", "step", 3);
        int   delayBetween     = cfg.getWeaponInt("chunk", "delay", 0);
        float power            = (float) cfg.getWeaponDouble("chunk", "explosion-power", 6.0);
        int   explosionsPerLayer = cfg.getWeaponInt("chunk", "explosions-per-layer", 5);

        playEffects("chunk");

        plugin.runLater(target, () -> {
            World world   = target.getWorld();
            int   maxY    = world.getMaxHeight();
            int   minY    = world.getMinHeight();
            Chunk chunk   = target.getChunk();
            // Chunk X and Z are in chunk units; times 16 gives the block coordinates of the
            // chunk's minimum corner, e.g. chunk -2 starts at block -32.
            int   originX = chunk.getX() * 16;
            int   originZ = chunk.getZ() * 16;
            // 8 blocks in from the corner on each axis is the middle of the 16x16 column.
            double centerX = originX + 8.0;
            double centerZ = originZ + 8.0;

            int layerCount = 0;
            // Layers run from the top down in step-block slices while y stays above minY: maxY
            // 320, minY -64 and step 3 give y = 320, 317 ... -61, 128 layers, so minY itself is
            // never a layer.
            for (int y = maxY; y > minY; y -= step) {
                final int currentY = y;
                // Layer n waits n*delayBetween ticks, so the default 0 sends every layer in the
                // same tick.
                long delay = (long) delayBetween * layerCount;

                plugin.runLater(target, () -> {
                    if (currentY <= minY) return;

                    // Explosiones aleatorias en esta capa
                    for (int e = 0; e < explosionsPerLayer; e++) {
                        // Math.random() is below 1, so ex and ez always stay inside the chunk's 16
                        // blocks.
                        double ex = originX + Math.random() * 16;
                        double ez = originZ + Math.random() * 16;
                        Location boom = new Location(world, ex, currentY, ez);

                        // Potencia reducida sobre bedrock o junto al fondo del mundo
                        Block below = world.getBlockAt((int) Math.floor(ex), currentY - 1, (int) Math.floor(ez));
                        float usePower = power;
                        // Over bedrock or within one block of minY, random explosions are capped
                        // at 3: power 6 becomes 3, power 2 stays 2.
                        if (below.getType() == Material.BEDROCK
                                || currentY <= minY + 1) {
                            usePower = Math.min(power, 3f);
                        }
                        world.createExplosion(boom, usePower, false, true);
                    }

                    // Explosión central siempre
                    Location centerBoom = new Location(world, centerX, currentY, centerZ);
                    // The centre blast always uses the full configured power, bedrock or not.
                    world.createExplosion(centerBoom, power, false, true);
                }, delay);

                layerCount++;
            }

            // Vaciar el chunk tras las explosiones, conservando la bedrock
            long cleanupDelay = (long) delayBetween * layerCount + 5L;
            // Runs 5 ticks after the last layer's delay, so with delay 0 it comes 5 ticks after
            // the prep delay; the slot is released 20 ticks after that.
            plugin.runLater(target, () -> {
                for (int bx = 0; bx < 16; bx++) {
                    for (int bz = 0; bz < 16; bz++) {
                        // Scans every block from minY up to maxY - 1: in a world from -64 to 320
                        // that is 16*16*384 = 98,304 lookups.
                        for (int by = minY; by < maxY; by++) {
                            Block b = world.getBlockAt(originX + bx, by, originZ + bz);
                            // Bedrock and air are left alone; setType with physics off keeps
                            // neighbouring blocks from updating on each removal.
                            if (b.getType() != Material.BEDROCK && !b.getType().isAir()) {
                                b.setType(Material.AIR, false);
                            }
                        }
                    }
                }
            }, cleanupDelay);

            // Liberar slot DESPUÉS de que terminen todas las explosiones y la limpieza
            plugin.runLater(target, cap::release, cleanupDelay + 20L);
        }, prepDelay);
    }

    // =========================================================================
    //  WITHER — Lluvia de wither skulls desde el cielo
    // =========================================================================

    private void triggerWither(OrbitalCapManager cap) {
        ConfigManager cfg     = plugin.cfg();
        int   rings           = cfg.getWeaponInt("wither", "rings", 3);
        // With defaults the rings hold 12, 16 and 20 skulls at radii 5, 10 and 15, plus 3 centre
        // skulls, 51 in all.
        int   skullsPerRingBase     = cfg.getWeaponInt("wither", "skulls-per-ring-base", 12);
        int   skullsPerRingIncrease = cfg.getWeaponInt("wither", "skulls-per-ring-increase", 4);
        int   height          = cfg.getWeaponInt("wither", "height", 40);
        double maxRadius      = cfg.getWeaponDouble("wither", "radius", 15.0);
        // Ticks between successive skull spawns, counted across all rings and the centre through
        // globalIdx.
        int   interval        = cfg.getWeaponInt("wither", "interval", 2);
        int   prepDelay       = cfg.getWeaponInt("wither", "prep-delay", 20);
        float power           = (float) cfg.getWeaponDouble("wither", "skull-power", 4.0);
        boolean charged       = cfg.getWeaponBool("wither", "charged", true);
        double  speed         = cfg.getWeaponDouble("wither", "skull-speed", 1.5);
        // When true, each ring starts 15 ticks after the previous one, on top of the per-skull
        // interval.
        boolean animated      = cfg.getWeaponBool("wither", "animated-rings", false);
        int   centerSkulls    = cfg.getWeaponInt("wither", "center-skulls", 3);
        // Cuánto tiempo (en ticks) el sistema puede "reorientar" a los skulls hacia el objetivo
        // antes de detonarlos donde estén
        int   maxLifeTicks    = cfg.getWeaponInt("wither", "max-life-ticks", 200);

        playEffects("wither");

        // Lista compartida de todos los skulls spawnados (para seguimiento)
        final List<WitherSkull> allSkulls =
                Collections.synchronizedList(new ArrayList<>());

        // Destino por skull (punto a la altura del objetivo)
        final Map<WitherSkull, Location> skullTargets =
                Collections.synchronizedMap(new HashMap<>());

        // Spawns, guidance passes and the forced detonation are all queued from this task after
        // prepDelay; the two collections above are shared by every task it queues.
        plugin.runLater(target, () -> {
            // Numbers every skull across all rings and the centre, giving each its own spawn slot
            // of interval ticks.
            int globalIdx = 0;

            for (int ring = 0; ring < rings; ring++) {
                int   skullCount  = skullsPerRingBase + skullsPerRingIncrease * ring;
                double ringRadius = maxRadius * ((ring + 1.0) / rings);
                long  ringBaseDelay = animated ? (long) ring * 15 : 0L;

                for (int s = 0; s < skullCount; s++) {
                    // Copied to a final for the lambda; skullCount and ringRadius are effectively
                    // final within one ring's iteration.
                    final int skullInRing = s;
                    // Skull n of the strike spawns at n*interval, plus the ring offset when
                    // animated; with interval 2 the 51 default skulls spawn over 100 ticks.
                    long skullDelay = ringBaseDelay + (long) globalIdx * interval;

                    plugin.runLater(target, () -> {
                        double angle = 2 * Math.PI * skullInRing / Math.max(1, skullCount);
                        double dx    = Math.cos(angle) * ringRadius;
                        double dz    = Math.sin(angle) * ringRadius;

                        // Punto de spawn: sobre el anillo, a la altura configurada
                        Location spawnLoc   = target.clone().add(dx, height, dz);
                        // Destino: el mismo punto del anillo a la altura del objetivo
                        Location groundTarget = target.clone().add(dx, 0, dz);

                        WitherSkull skull = spawnLoc.getWorld()
                                .spawn(spawnLoc, WitherSkull.class);
                        skull.setCharged(charged);
                        // Yield sets the skull's own blast; on impact the guidance task also
                        // creates an explosion of the same power itself.
                        skull.setYield(power);
                        // Sin fuego
                        skull.setIsIncendiary(false);

                        // Velocity hacia el destino
                        Vector dir = groundTarget.clone()
                                .subtract(spawnLoc).toVector()
                                .normalize().multiply(speed);
                        // spawnLoc and groundTarget share dx and dz, so the direction is straight
                        // down: height 40 gives (0,-40,0), normalised and scaled by speed 1.5 to
                        // (0,-1.5,0).
                        skull.setVelocity(dir);
                        skull.setDirection(dir);

                        // Registrar para seguimiento y corrección de dirección
                        allSkulls.add(skull);
                        // The destination sits at the target's Y; guidance reads it both to detect
                        // impact and to re-aim.
                        skullTargets.put(skull, groundTarget);
                    }, skullDelay);

                    globalIdx++;
                }
            }

            // Skulls en el centro exacto
            for (int c = 0; c < centerSkulls; c++) {
                long cDelay = (long) globalIdx * interval;
                plugin.runLater(target, () -> {
                    // Ligera variación para que no vuelen idénticos
                    double ox = (Math.random() - 0.5) * 2.0;
                    double oz = (Math.random() - 0.5) * 2.0;
                    // ox and oz each fall in [-1, 1), so centre skulls spread within a 2-block
                    // square around the target.
                    Location spawnLoc     = target.clone().add(ox, height, oz);
                    Location groundTarget = target.clone().add(ox, 0, oz);

                    WitherSkull skull = spawnLoc.getWorld()
                            .spawn(spawnLoc, WitherSkull.class);
                    skull.setCharged(charged);
                    skull.setYield(power);
                    skull.setIsIncendiary(false);

                    // Velocidad vertical pura hacia abajo
                    Vector vDown = new Vector(0, -1, 0).multiply(speed);
                    skull.setVelocity(vDown);
                    skull.setDirection(vDown);

                    allSkulls.add(skull);
                    skullTargets.put(skull, groundTarget);
                }, cDelay);
                globalIdx++;
            }

            // First guidance pass, 5 ticks after the last spawn slot: 51 skulls at interval 2 give
            // 51*2 + 5 = 107.
            long allSpawnedDelay = (long) globalIdx * interval + 5L;

            // Lógica de corrección de dirección y detección de impacto.
            // Cada 2 ticks comprobamos cada skull:
            //   • Si ya llegó al suelo (Y ≤ destino.Y + 1.0) → explotar y eliminar
            //   • Si no desciende de forma significativa
            //     → redirigirlo hacia su destino
            for (int tick = 0; tick < maxLifeTicks; tick += 2) {
                // A pass every 2 ticks for maxLifeTicks: with 200 that is 100 tasks, at 107, 109
                // ... 305.
                long guidanceDelay = allSpawnedDelay + tick;
                plugin.runLater(target, () -> {
                    // Iterating a synchronizedList needs a lock on the list itself; removals go
                    // through the iterator so entries can be dropped during the walk.
                    synchronized (allSkulls) {
                        Iterator<WitherSkull> it = allSkulls.iterator();
                        while (it.hasNext()) {
                            WitherSkull skull = it.next();
                            // Skulls that have already hit something or been removed are dropped
                            // from both collections without a second explosion.
                            if (skull.isDead() || !skull.isValid()) {
                                it.remove();
                                skullTargets.remove(skull);
                                continue;
                            }

                            Location skullLoc  = skull.getLocation();
                            Location groundTarget = skullTargets.get(skull);

                            // Impacto: el skull está a menos de 1 bloque del destino
                            if (groundTarget != null
                                    && skullLoc.getY() <= groundTarget.getY() + 1.0) {
                                // Explotar manualmente para garantizar daño correcto
                                skull.getWorld().createExplosion(
                                        skullLoc, power, false, true);
                                // Removed right after the manual blast so the skull cannot explode
                                // again on its own later.
                                skull.remove();
                                it.remove();
                                skullTargets.remove(skull);
                                continue;
                            }

                            // Corrección de dirección: si el skull vuela lateralmente
                            // o hacia arriba, redirigirlo hacia su destino
                            Vector vel = skull.getVelocity();
                            // Only skulls not falling by at least 0.1 per tick are re-aimed; ones
                            // already heading down keep their velocity. The impact check has
                            // already failed by now, so the skull is more than a block above its
                            // destination and the aim vector is never zero.
                            if (vel.getY() > (-0.1)) {
                                // Está subiendo o estancado → corregir dirección si tenemos destino
                                Vector corrected;
                                if (groundTarget != null) {
                                    corrected = groundTarget.clone()
                                            .subtract(skullLoc).toVector()
                                            .normalize().multiply(speed);
                                } else {
                                    // No stored destination: fall straight down at the configured
                                    // speed.
                                    corrected = new Vector(0, -1, 0).multiply(speed);
                                }
                                skull.setVelocity(corrected);
                                skull.setDirection(corrected);
                            }
                        }
                    }
                }, guidanceDelay);
            }

            // Detonación de seguridad: al terminar el ciclo, explotar todos los skulls
            // restantes donde estén
            long forceDetonateDelay = allSpawnedDelay + maxLifeTicks + 10L;
            // Defaults put this at 107 + 200 + 10 = 317 ticks after the prep delay, 12 ticks after
            // the last guidance pass; any skulls left explode where they are, and the slot is
            // freed 20 ticks later.
            plugin.runLater(target, () -> {
                synchronized (allSkulls) {
                    for (WitherSkull skull : allSkulls) {
                        if (!skull.isDead() && skull.isValid()) {
                            skull.getWorld().createExplosion(
                                    skull.getLocation(), power, false, true);
                            skull.remove();
                        }
                    }
                    // Clearing both collections ends all tracking of this strike's skulls.
                    allSkulls.clear();
                    skullTargets.clear();
                }
            }, forceDetonateDelay);

            // Liberar slot DESPUÉS de la detonación forzada
            plugin.runLater(target, cap::release, forceDetonateDelay + 20L);

        }, prepDelay);
    }
}
