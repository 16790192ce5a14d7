/*
 * Turns a right-click with a tagged fishing rod into a delayed orbital strike at the block the
 * player is looking at. onInteract runs the gates in a fixed order: rod type, global switch,
 * permission, world, per-type cooldown, multi-pull charging and finally a shared cap slot. It then
 * resolves a target and hands off to one trigger method per weapon type. Each trigger schedules
 * its effects through plugin.runLater and always schedules cap.release once its last scheduled
 * effect should have finished. The cooldowns map is the only state this listener keeps between
 * events.
 */
package me.evtelix.listeners;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.evtelix.EvteLix;
import me.evtelix.managers.ConfigManager;
import me.evtelix.managers.OrbitalCapManager;
import me.evtelix.util.ItemUtil;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.WitherSkull;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.Vector;

/**
 * Listens for rod right-clicks; all timing below is expressed as delays handed to plugin.runLater,
 * counted in ticks.
 */
public class RodListener implements Listener {

    private final EvteLix plugin;
    /**
     * Maps player UUID to weapon type to the epoch second when that type may next be used; entries
     * are only ever added or overwritten, never removed.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    public RodListener(EvteLix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Only MAIN_HAND
        if (event.getHand() == null || event.getHand() != EquipmentSlot.HAND) return;
        // Left clicks and physical actions pass through untouched.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = event.getItem();
        if (item == null || item.getType() != Material.FISHING_ROD) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        // A null type means the rod carries no orbital tag, so ordinary fishing rods keep their
        // normal behaviour.
        String type = ItemUtil.getOrbitalType(plugin, item);
        if (type == null) return;

        // Cancelled from here on, so an orbital rod never casts a bobber, even when a later check
        // refuses the strike.
        event.setCancelled(true);

        Player player = event.getPlayer();
        ConfigManager cfg = plugin.cfg();

        // Global disabled
        if (cfg.isGlobalDisabled()) {
            player.sendMessage(cfg.msg("disabled"));
            return;
        }

        // Permission
        if (!player.hasPermission("evtelix.use") && !player.hasPermission("evtelix." + type)) {
            player.sendMessage(cfg.msg("no_permission"));
            return;
        }

        // World restriction
        List<String> worlds = cfg.getAllowedWorlds();
        // An empty allowed-worlds list means every world is allowed; the refusal reuses the
        // no_permission message.
        if (!worlds.isEmpty() && !worlds.contains(player.getWorld().getName())) {
            player.sendMessage(cfg.msg("no_permission"));
            return;
        }

        // Weapon cooldown
        long now = Instant.now().getEpochSecond();
        long cdSec = cfg.getCooldown(type);
        // Makes sure the player's inner map exists so the put further down has somewhere to store
        // the next-use time.
        cooldowns.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
        Map<String, Long> pcd = cooldowns.get(player.getUniqueId());
        long nextUse = pcd.getOrDefault(type, 0L);
        // A cooldown of zero or less disables the check even if an old next-use time is still
        // stored.
        if (cdSec > 0 && now < nextUse) {
            // Whole seconds left, e.g. nextUse 1000 and now 997 gives 3, substituted into %time%.
            long remaining = nextUse - now;
            String msg = cfg.msgRaw("cooldown").replace("%time%", String.valueOf(remaining));
            // The raw message is prefixed before colouring, so colour codes in the prefix carry
            // over into the message.
            player.sendMessage(cfg.color(cfg.raw().getString("messages.prefix", "") + msg));
            return;
        }

        // --- Pulls required --- (right-click updates progress on the item itself)
        int pullsReq = ItemUtil.getPullsRequired(plugin, meta);
        int pullsProg = ItemUtil.getPullsProgress(plugin, meta);

        // With pullsReq 3 the first click moves progress 0 to 1, the second 1 to 2, and the third
        // (2 + 1 is not below 3) resets to 0 and fires. A pullsReq of 0 or 1 fires on every click.
        if (pullsReq > 1) {
            if (pullsProg + 1 < pullsReq) {
                // Still charging: increment and show progress
                ItemUtil.setPullsProgress(plugin, meta, pullsProg + 1);
                // The meta is a copy, so it must be written back to the item or the progress is
                // lost.
                item.setItemMeta(meta);
                player.sendMessage(cfg.msg("primed"));
                return; // DO NOT fire yet
            } else {
                // Reached required pulls: reset progress and fire this click
                ItemUtil.setPullsProgress(plugin, meta, 0);
                item.setItemMeta(meta);
            }
        }

        // --- Cap check ---
        OrbitalCapManager cap = plugin.getOrbitalCapManager();
        if (!cap.tryAcquire()) {
            // Puts progress back to its value before this click, so the next click fires again
            // instead of starting a new charge.
            if (pullsReq > 1) { ItemUtil.setPullsProgress(plugin, meta, pullsProg); item.setItemMeta(meta); }
            player.sendMessage(cfg.msg("cap_reached"));
            return;
        }
        // The cooldown is stored only after a cap slot is secured, so a click refused by the cap
        // does not cost the player a cooldown.
        if (cdSec > 0) pcd.put(type, now + cdSec);

            int maxRange = cfg.getWeaponInt(type, "max-range", 120);

        // With no solid block in range, the strike lands 30 blocks out from the eyes along the
        // look direction.
        Location targetLoc = getTargetBlock(player, maxRange);
        if (targetLoc == null) {
            targetLoc = player.getEyeLocation().clone()
                .add(player.getLocation().getDirection().multiply(30));
        }

        switch (type) {
            case "nuke"   -> triggerNuke(targetLoc, player, cap);
            case "stab"   -> triggerStab(targetLoc, player, cap);
            case "bomb"   -> triggerBomb(targetLoc, player, cap);
            case "dogs"   -> triggerDogs(targetLoc, player, cap);
            case "chunk"  -> triggerChunk(targetLoc, player, cap);
            case "wither" -> triggerWitherCannon(targetLoc, player, cap);
            // Unknown types never start a strike, so their slot is released at once to keep the
            // acquire/release count balanced.
            default -> cap.release();
        }

        // Runs for every type, including the default branch, so the rod is consumed even when no
        // strike was scheduled.
        plugin.getPlayerOrbitalManager().remove(player, type, 1);
        ItemUtil.breakItem(item);
    }

    // -------------------------------------------------------
    // TARGET RESOLUTION
    // -------------------------------------------------------

    private Location getTargetBlock(Player player, int maxRange) {
        // Walks blocks along the player's line of sight up to maxRange and returns the spot one
        // block above the first non-air block, so strikes land on the surface and not inside it.
        // Any exception from the iterator ends the search with null, which makes the caller use
        // its fixed-distance fallback.
        try {
            BlockIterator it = new BlockIterator(player, maxRange);
            while (it.hasNext()) {
                Block b = it.next();
                if (!b.getType().isAir()) return b.getLocation().add(0, 1, 0);
            }
        } catch (Exception ignored) {}
        return null;
    }

    // -------------------------------------------------------
    // VISUAL / AUDIO
    // -------------------------------------------------------

    private void playEffects(Location target, String weapon) {
        String particleName = plugin.cfg().getWeaponStr(weapon, "particles", "flame");
        String soundName = plugin.cfg().getWeaponStr(weapon, "sound", "entity.generic.explode");

        // The sound is played by its string key, so the config may name any namespaced sound; a
        // failure just skips the sound.
        try { target.getWorld().playSound(target, soundName, 1f, 1f); } catch (Exception ignored) {}
        try {
            // The particle name is upper-cased to match the enum constant, e.g. "flame" becomes
            // FLAME; an unknown name throws and no particles are shown.
            Particle particle = Particle.valueOf(particleName.toUpperCase());
            target.getWorld().spawnParticle(particle, target, 50, 0.5, 0.5, 0.5, 0.0);
        } catch (Exception ignored) {}
    }

    // -------------------------------------------------------
    // NUKE — Multi-ring layered strike
    // -------------------------------------------------------

    private void triggerNuke(Location target, Player player, OrbitalCapManager cap) {
        // Everything waits prepDelay ticks, then either places concentric TNT rings or falls back
        // to a pattern laid out by buildPattern when rings is zero or less.
        ConfigManager cfg = plugin.cfg();
        int height = cfg.getWeaponInt("nuke", "height", 30);
        int prepDelay = cfg.getWeaponInt("nuke", "delay", 20);
        float power = (float) cfg.getWeaponDouble("nuke", "explosion-power", 10.0);
        int rings = cfg.getWeaponInt("nuke", "rings", 5);

        playEffects(target, "nuke");

        // Wait the configured delay before the blast starts
        plugin.runLater(target, () -> {
            // Note that the ring settings are read inside the delayed task, so config changes made
            // during the delay take effect.
            if (rings > 0) {
                // Use multi-ring system
                int baseCount = cfg.getWeaponInt("nuke", "tnt-per-ring-base", 40);
                int increment = cfg.getWeaponInt("nuke", "tnt-per-ring-increase", 2);
                boolean centerTnt = cfg.getWeaponBool("nuke", "center-tnt", true);
                int fuseTicks = cfg.getWeaponInt("nuke", "fuse-ticks", 80);
                boolean animated = cfg.getWeaponBool("nuke", "animated-rings", false);
                double maxRadius = cfg.getWeaponDouble("nuke", "radius", 40.0);

                for (int ring = 0; ring < rings; ring++) {
                    int ri = ring;
                    // In animated mode, add delay per ring
                    long ringDelay = animated ? ri * 10L : 0L;

                    plugin.runLater(target, () -> {
                        // Defaults give 40, 42, 44, 46 and 48 TNT for rings 0 to 4, 220 in total
                        // plus the optional centre one.
                        int tntCount = baseCount + (increment * ri);
                        // Radii grow evenly out to maxRadius: with radius 40 and 5 rings they are
                        // 8, 16, 24, 32 and 40.
                        double ringRadius = maxRadius * ((ri + 1.0) / rings);

                        for (int i = 0; i < tntCount; i++) {
                            // Spreads the ring's TNT evenly around a full circle, all at the same
                            // height above the target.
                            double angle = 2 * Math.PI * i / tntCount;
                            double dx = Math.cos(angle) * ringRadius;
                            double dz = Math.sin(angle) * ringRadius;
                            Location spawnLoc = target.clone().add(dx, height, dz);
                            // Each TNT is spawned in its own task bound to its own location, not
                            // the target's.
                            plugin.runLater(spawnLoc, () -> spawnTnt(spawnLoc, fuseTicks, power), 0L);
                        }
                    }, ringDelay);
                }

                // Center strike
                if (centerTnt) {
                    Location center = target.clone().add(0, height, 0);
                    plugin.runLater(center, () -> spawnTnt(center, fuseTicks, power), 0L);
                }

                // Release cap after all rings + fuse settle
                long totalDuration = rings * 10 + fuseTicks + 20;
                plugin.runLater(target, cap::release, totalDuration);

            } else {
                // Pattern-based strike when no rings are configured
                int amount = cfg.getWeaponInt("nuke", "amount", 100);
                int radius = cfg.getWeaponInt("nuke", "radius", 40);
                int interval = cfg.getWeaponInt("nuke", "interval", 4);
                String pattern = cfg.getWeaponStr("nuke", "pattern", "random");

                // A pattern yielding no spots still schedules the release, 60 ticks later.
                List<Location> spots = buildPattern(target, pattern, amount, radius, height);

                for (int i = 0; i < spots.size(); i++) {
                    Location spawnLoc = spots.get(i);
                    // Drops go off one after another, interval ticks apart, in the order
                    // buildPattern produced.
                    long delay = i * (long) interval;
                    // Pattern TNT always uses a fixed 40-tick fuse instead of the fuse-ticks
                    // setting.
                    plugin.runLater(spawnLoc, () -> spawnTnt(spawnLoc, 40, power), delay);
                }

                // Defaults give 100 spots * 4 + 60 = 460 ticks, the last drop plus its 40-tick
                // fuse and a margin.
                long totalDuration = (long) spots.size() * interval + 60L;
                plugin.runLater(target, cap::release, totalDuration);
            }
        }, prepDelay);
    }

    // -------------------------------------------------------
    // STAB
    // -------------------------------------------------------

    private void triggerStab(Location target, Player player, OrbitalCapManager cap) {
        // Fires a vertical column of explosions from height blocks above the target down to the
        // world's bottom, delay ticks apart, starting after prep-delay.
        ConfigManager cfg = plugin.cfg();
        int height = cfg.getWeaponInt("stab", "height", 200);
        int step = cfg.getWeaponInt("stab", "step", 1);
        int delayBetween = cfg.getWeaponInt("stab", "delay", 0);
        float power = (float) cfg.getWeaponDouble("stab", "explosion-power", 3.0);

        // Prep delay before impacts start
        int prepDelay = cfg.getWeaponInt("stab", "prep-delay", 10);

        playEffects(target, "stab");

        // Wait prep-delay ticks before first shot
        plugin.runLater(target, () -> {
            int minY;
            // Falls back to 0 as the floor if the world cannot report its minimum height.
            try { minY = target.getWorld().getMinHeight(); } catch (Exception e) { minY = 0; }

            int y = height;
            int count = 0;
            // Counts down through relative offsets until the absolute Y would pass the floor:
            // target Y 64, height 200, step 1 and floor -64 give offsets 200 down to -128, which
            // is 329 blasts. The loop ends only when step is positive.
            while ((target.getBlockY() + y) >= minY) {
                final int cy = y;
                // With the default delay of 0, every blast is scheduled for the same tick.
                long delay = (long) delayBetween * count;
                plugin.runLater(target, () -> {
                    Location boom = target.clone().add(0, cy, 0);
                    boom.getWorld().createExplosion(boom, power, false, true);
                }, delay);
                y -= step;
                count++;
            }

            // Releases 20 ticks after the last blast's slot; count already equals the number of
            // blasts scheduled.
            plugin.runLater(target, cap::release, (long) delayBetween * count + 20L);
        }, prepDelay);
    }

    // -------------------------------------------------------
    // BOMB — Multi-crater explosions around impact site with drop delay
    // -------------------------------------------------------

    private void triggerBomb(Location target, Player player, OrbitalCapManager cap) {
        // One main blast at the target followed by a ring of weaker craters, all after prep-delay.
        ConfigManager cfg = plugin.cfg();
        float power = (float) cfg.getWeaponDouble("bomb", "explosion-power", 12.0);
        int count = cfg.getWeaponInt("bomb", "crater-count", 20);
        double radius = cfg.getWeaponDouble("bomb", "crater-radius", 20.0);
        float secPower = (float) cfg.getWeaponDouble("bomb", "crater-power", 8.0);
        int prepDelay = cfg.getWeaponInt("bomb", "prep-delay", 0);
        int dropHeight = cfg.getWeaponInt("bomb", "drop-height", 25);

        playEffects(target, "bomb");

        // Simulate bomb falling from above — delay before impact
        Location dropLoc = target.clone().add(0, dropHeight, 0);

        // The task is keyed to the point drop-height above the target, but the blasts themselves
        // happen at the target's own height.
        plugin.runLater(dropLoc, () -> {
            // Main impact
            target.getWorld().createExplosion(target, power, false, true);

            // Secondary craters scattered around
            for (int i = 0; i < count; i++) {
                // Craters are evenly spaced by angle; their distance is random between 30% and
                // 100% of crater-radius.
                double angle = 2 * Math.PI * i / count;
                double dist = radius * (0.3 + Math.random() * 0.7);
                double dx = Math.cos(angle) * dist;
                double dz = Math.sin(angle) * dist;
                Location loc = target.clone().add(dx, 0, dz);
                // Craters go off 2 ticks apart, so with 20 of them the last fires 38 ticks after
                // the main blast.
                plugin.runLater(loc, () ->
                        loc.getWorld().createExplosion(loc, secPower, false, true),
                        i * 2L);
            }

            // Defaults give 20 * 2 + 40 = 80 ticks after the main blast.
            long totalDuration = (long) count * 2L + 40L;
            plugin.runLater(target, cap::release, totalDuration);
        }, prepDelay);
    }

    // -------------------------------------------------------
    // DOGS — Tamed, armored wolves with mob effects
    // -------------------------------------------------------

    private void triggerDogs(Location target, Player player, OrbitalCapManager cap) {
        ConfigManager cfg = plugin.cfg();
        // -1 marks a missing wolf-count, so only then is the older count key used, default 20.
        int count = cfg.getWeaponInt("dogs", "wolf-count", -1);
        if (count < 0) count = cfg.getWeaponInt("dogs", "count", 20); // fallback
        double radius = cfg.getWeaponDouble("dogs", "radius", 5.0);
        int duration = cfg.getWeaponInt("dogs", "effect-duration", 6000);
        boolean armor = cfg.getWeaponBool("dogs", "armor", true);

        playEffects(target, "dogs");

        for (int i = 0; i < count; i++) {
            // Wolves are spread evenly by angle at a random distance within radius; Math.max
            // avoids dividing by zero when count is 0.
            double angle = 2 * Math.PI * i / Math.max(1, count);
            double dist = Math.random() * radius;
            double dx = Math.cos(angle) * dist;
            double dz = Math.sin(angle) * dist;
            Location spawn = target.clone().add(dx, 0, dz);

            plugin.runLater(spawn, () -> {
                Wolf wolf = spawn.getWorld().spawn(spawn, Wolf.class);
                // Each wolf is owned by the player who used the rod, is tamed and is set angry.
                wolf.setOwner(player);
                wolf.setTamed(true);
                wolf.setAngry(true);

                // Apply armor if enabled
                if (armor) {
                    applyWolfArmor(wolf);
                }

                // Apply base effects
                wolf.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, duration, 0, true, false));
                wolf.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, 0, true, false));
                wolf.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, duration, 0, true, false));

                // Load effects from config
                List<String> effectStrings = cfg.raw().getStringList("weapons.dogs.effects");
                for (String eff : effectStrings) {
                    try {
                        String[] parts = eff.split(":");
                        PotionEffectType pet = PotionEffectType.getByName(parts[0].toUpperCase());
                        int amp = parts.length >= 2 ? Integer.parseInt(parts[1]) - 1 : 0;
                        if (pet != null) {
                            wolf.addPotionEffect(new PotionEffect(pet, duration, Math.max(0, amp), true, false));
                        }
                    } catch (Exception ignored) {}
                }
            }, 0L);
        }

        // Wolves need no follow-up, so the slot is freed after a fixed 40 ticks whatever the
        // count.
        plugin.runLater(target, cap::release, 40L);
    }

    /**
     * WOLF_ARMOR is looked up by name so a server without that material fails at run time and
     * falls into the catch instead of breaking the class.
     */
    private void applyWolfArmor(Wolf wolf) {
        try {
            // Equip wolf armor through the body equipment slot
            EntityEquipment eq = wolf.getEquipment();
            if (eq != null) {
                ItemStack armor = new ItemStack(Material.valueOf("WOLF_ARMOR"));
                eq.setItem(EquipmentSlot.BODY, armor);
            }
        } catch (Exception ignored) {
            // Fallback: try setBodyArmorItem via reflection
            try {
                // Second attempt through reflection on setBodyArmorItem; any failure here leaves
                // the wolf without armour.
                wolf.getClass().getMethod("setBodyArmorItem", ItemStack.class)
                        .invoke(wolf, new ItemStack(Material.valueOf("WOLF_ARMOR")));
            } catch (Exception ignored2) {
                // Silently skip if not supported
            }
        }
    }

    // -------------------------------------------------------
    // CHUNK STRIKE — Layer-by-layer destruction of a full chunk
    // -------------------------------------------------------

    private void triggerChunk(Location target, Player player, OrbitalCapManager cap) {
        // Levels the whole 16 x 16 chunk around the target: layers of explosions from the world
        // top down, then a sweep that clears what is left above bedrock.
        ConfigManager cfg = plugin.cfg();
        int prepDelay = cfg.getWeaponInt("chunk", "prep-delay", 20);
        int step = cfg.getWeaponInt("chunk", "step", 3);
        int delayBetween = cfg.getWeaponInt("chunk", "delay", 0);
        float power = (float) cfg.getWeaponDouble("chunk", "explosion-power", 6.0);
        int explosionsPerLayer = cfg.getWeaponInt("chunk", "explosions-per-layer", 5);

        playEffects(target, "chunk");

        plugin.runLater(target, () -> {
            World world = target.getWorld();
            int maxY = world.getMaxHeight();
            int minY = world.getMinHeight();

            // Find the chunk at target
            Chunk chunk = target.getChunk();
            // Chunk coordinates times 16 give the block origin: chunk (3, -2) starts at block x
            // 48, z -32 and its centre is at 56, -24.
            int originX = chunk.getX() * 16;
            int originZ = chunk.getZ() * 16;
            double centerX = originX + 8.0;
            double centerZ = originZ + 8.0;

            world.playSound(target, Sound.ENTITY_WARDEN_SONIC_BOOM, 2f, 0.5f);

            int layerCount = 0;
            // Layers run from the top while Y stays above the floor: max 320, min -64 and step 3
            // give Y 320, 317 down to -61, 128 layers.
            for (int y = maxY; y > minY; y -= step) {
                final int currentY = y;
                long delay = (long) delayBetween * layerCount;

                plugin.runLater(target, () -> {
                    if (currentY <= minY) return;

                    // Scattered explosions across chunk at this layer
                    for (int e = 0; e < explosionsPerLayer; e++) {
                        // Explosion spots are random anywhere inside the chunk at this layer's
                        // height.
                        double ex = originX + (Math.random() * 16);
                        double ez = originZ + (Math.random() * 16);
                        Location boom = new Location(world, ex, currentY, ez);

                        // Weaken explosions directly above bedrock or near the world bottom
                        Block below = world.getBlockAt((int) Math.floor(ex), currentY - 1, (int) Math.floor(ez));
                        float usePower = power;
                        // Explosions right above bedrock or within one block of the floor are
                        // capped at power 3.
                        if (below.getType() == Material.BEDROCK || currentY <= minY + 1) {
                            usePower = Math.min(power, 3.0f);
                        }

                        world.createExplosion(boom, usePower, false, true);
                    }

                    // Center strike for this layer
                    Location centerBoom = new Location(world, centerX, currentY, centerZ);
                    world.createExplosion(centerBoom, power, false, true);

                    // Spawn explosion particles periodically
                    if (currentY % 20 == 0) {
                        try {
                            world.spawnParticle(Particle.EXPLOSION, centerX, currentY, centerZ, 5, 4.0, 1.0, 4.0, 0.0);
                        } catch (Exception ignored) {}
                    }
                }, delay);

                layerCount++;
            }

            // Clear remaining non-bedrock blocks after all layers
            long cleanupDelay = (long) delayBetween * layerCount + 5L;
            plugin.runLater(target, () -> {
                for (int bx = 0; bx < 16; bx++) {
                    for (int bz = 0; bz < 16; bz++) {
                        for (int by = minY; by < maxY; by++) {
                            Block b = world.getBlockAt(originX + bx, by, originZ + bz);
                            Material mat = b.getType();
                            if (mat != Material.BEDROCK && !mat.isAir()) {
                                // The false argument sets air without physics updates, so the
                                // column empties without neighbouring blocks reacting to each
                                // removal.
                                b.setType(Material.AIR, false);
                            }
                        }
                    }
                }
            }, cleanupDelay);

            plugin.runLater(target, cap::release, cleanupDelay + 20L);
        }, prepDelay);
    }

    // -------------------------------------------------------
    // WITHER CANNON — Multi-ring charged wither skull barrage
    // -------------------------------------------------------

    private void triggerWitherCannon(Location target, Player player, OrbitalCapManager cap) {
        // Fires rings of wither skulls from height blocks up toward the ground below their spawn
        // points, then steers them with repeating guidance passes and finally detonates any still
        // alive.
        ConfigManager cfg = plugin.cfg();
        int rings = cfg.getWeaponInt("wither", "rings", 3);
        int skullsPerRingBase = cfg.getWeaponInt("wither", "skulls-per-ring-base", 12);
        int skullsPerRingIncrease = cfg.getWeaponInt("wither", "skulls-per-ring-increase", 4);
        int height = cfg.getWeaponInt("wither", "height", 40);
        double maxRadius = cfg.getWeaponDouble("wither", "radius", 15.0);
        int interval = cfg.getWeaponInt("wither", "interval", 2);
        int prepDelay = cfg.getWeaponInt("wither", "prep-delay", 20);
        float power = (float) cfg.getWeaponDouble("wither", "skull-power", 4.0);
        boolean charged = cfg.getWeaponBool("wither", "charged", true);
        double speed = cfg.getWeaponDouble("wither", "skull-speed", 1.5);
        boolean animated = cfg.getWeaponBool("wither", "animated-rings", false);
        int centerCount = cfg.getWeaponInt("wither", "center-skulls", 3);
        int maxLifeTicks = cfg.getWeaponInt("wither", "max-life-ticks", 200);

        playEffects(target, "wither");

        // Thread-safe containers
        List<WitherSkull> allSkulls = Collections.synchronizedList(new ArrayList<>());
        Map<WitherSkull, Location> skullTargets = Collections.synchronizedMap(new HashMap<>());

        plugin.runLater(target, () -> {
            int globalIdx = 0;

            // Spawn skulls in rings
            for (int ring = 0; ring < rings; ring++) {
                // Defaults give 12, 16 and 20 skulls for rings 0 to 2.
                int skullCount = skullsPerRingBase + (skullsPerRingIncrease * ring);
                double ringRadius = maxRadius * ((ring + 1.0) / rings);

                // In animated mode, each ring fires with a delay after the previous
                long ringBaseDelay = animated ? ring * 15L : 0L;

                for (int s = 0; s < skullCount; s++) {
                    final int skullInRing = s;
                    // globalIdx runs on across rings and into the centre skulls, so each skull
                    // gets its own interval slot: with defaults 51 skulls go off 2 ticks apart.
                    long skullDelay = ringBaseDelay + (long) globalIdx * interval;

                    plugin.runLater(target, () -> {
                        // Angle and radius are worked out inside the task, using values captured
                        // from this ring.
                        double angle = 2 * Math.PI * skullInRing / Math.max(1, skullCount);
                        double dx = Math.cos(angle) * ringRadius;
                        double dz = Math.sin(angle) * ringRadius;

                        Location spawnLoc = target.clone().add(dx, height, dz);
                        Location groundTarget = target.clone().add(dx, 0, dz);

                        WitherSkull skull = spawnLoc.getWorld().spawn(spawnLoc, WitherSkull.class);
                        skull.setCharged(charged);
                        skull.setYield(power);
                        skull.setIsIncendiary(false);

                        // Aim at ground beneath spawn position
                        Vector dir = groundTarget.clone().subtract(spawnLoc)
                                .toVector().normalize().multiply(speed);
                        skull.setVelocity(dir);
                        skull.setDirection(dir);

                        allSkulls.add(skull);
                        skullTargets.put(skull, groundTarget);
                    }, skullDelay);

                    globalIdx++;
                }
            }

            // Spawn center skulls
            for (int c = 0; c < centerCount; c++) {
                long cDelay = (long) globalIdx * interval;
                plugin.runLater(target, () -> {
                    // Centre skulls get a random offset of up to one block on each horizontal axis
                    // and fall straight down.
                    double ox = (Math.random() - 0.5) * 2.0;
                    double oz = (Math.random() - 0.5) * 2.0;
                    Location spawnLoc = target.clone().add(ox, height, oz);
                    Location groundTarget = target.clone().add(ox, 0, oz);

                    WitherSkull skull = spawnLoc.getWorld().spawn(spawnLoc, WitherSkull.class);
                    skull.setCharged(charged);
                    skull.setYield(power);
                    skull.setIsIncendiary(false);

                    Vector dir = new Vector(0, -1, 0).multiply(speed);
                    skull.setVelocity(dir);
                    skull.setDirection(dir);

                    allSkulls.add(skull);
                    skullTargets.put(skull, groundTarget);
                }, cDelay);

                globalIdx++;
            }

            // With defaults 51 * 2 + 5 = 107 ticks, just after the last non-animated skull has
            // spawned.
            long allSpawnedDelay = (long) globalIdx * interval + 5L;

            // Guidance passes every 2 ticks — keep skulls heading for their targets
            for (int tick = 0; tick < maxLifeTicks; tick += 2) {
                long guidanceDelay = allSpawnedDelay + tick;
                plugin.runLater(target, () -> {
                    // Iterating a synchronized list by hand needs its lock held for the whole
                    // loop.
                    synchronized (allSkulls) {
                        Iterator<WitherSkull> it = allSkulls.iterator();
                        while (it.hasNext()) {
                            WitherSkull skull = it.next();
                            // Skulls that already hit something and died are dropped from both
                            // containers.
                            if (skull.isDead() || !skull.isValid()) {
                                it.remove();
                                skullTargets.remove(skull);
                                continue;
                            }

                            Location skullLoc = skull.getLocation();
                            Location groundTarget = skullTargets.get(skull);

                            // Skull reached ground — force detonate
                            if (groundTarget != null && skullLoc.getY() <= groundTarget.getY() + 1.0) {
                                skull.getWorld().createExplosion(skullLoc, power, false, true);
                                skull.remove();
                                it.remove();
                                skullTargets.remove(skull);
                                continue;
                            }

                            // Re-aim skulls that are no longer falling fast enough
                            Vector vel = skull.getVelocity();
                            // A skull falling slower than 0.1 per tick gets its velocity reset
                            // toward its target at the configured speed.
                            if (vel.getY() > -0.1) {
                                Vector corrected;
                                if (groundTarget != null) {
                                    corrected = groundTarget.clone().subtract(skullLoc)
                                            .toVector().normalize().multiply(speed);
                                } else {
                                    corrected = new Vector(0, -1, 0).multiply(speed);
                                }
                                skull.setVelocity(corrected);
                                skull.setDirection(corrected);
                            }
                        }
                    }
                }, guidanceDelay);
            }

            // Safety net — force-detonate any remaining skulls after max lifetime
            long forceDetonateDelay = allSpawnedDelay + maxLifeTicks + 10L;
            plugin.runLater(target, () -> {
                synchronized (allSkulls) {
                    for (WitherSkull skull : allSkulls) {
                        if (!skull.isDead() && skull.isValid()) {
                            Location loc = skull.getLocation();
                            skull.getWorld().createExplosion(loc, power, false, true);
                            skull.remove();
                        }
                    }
                    // Clearing both containers ends the strike's hold on the skulls it spawned.
                    allSkulls.clear();
                    skullTargets.clear();
                }
            }, forceDetonateDelay);

            // Release cap after everything settles
            plugin.runLater(target, cap::release, forceDetonateDelay + 20L);
        }, prepDelay);
    }

    // -------------------------------------------------------
    // HELPERS
    // -------------------------------------------------------

    private void spawnTnt(Location loc, int fuseTicks, float power) {
        // Spawns primed TNT for the visual and sound, then schedules a separate explosion with the
        // real power at wherever the TNT is after fuseTicks.
        TNTPrimed tnt = loc.getWorld().spawn(loc, TNTPrimed.class);
        tnt.setFuseTicks(fuseTicks);
        // The TNT's own blast has zero yield, so only the scheduled explosion does damage.
        tnt.setYield(0f); // only the explosion below does damage
        plugin.runLater(loc, () ->
            loc.getWorld().createExplosion(tnt.getLocation(), power, false, true), fuseTicks);
    }

    /**
     * Returns drop spots at the given height above the target; the count may differ from amount,
     * depending on the pattern.
     */
    private List<Location> buildPattern(Location target, String pattern, int amount, int radius, int height) {
        List<Location> locs = new ArrayList<>();
        switch (pattern.toLowerCase()) {
            case "circle" -> {
                for (int i = 0; i < amount; i++) {
                    // Circle spots are evenly spaced on a single ring of the given radius.
                    double angle = 2 * Math.PI * i / amount;
                    locs.add(target.clone().add(Math.cos(angle) * radius, height, Math.sin(angle) * radius));
                }
            }
            case "cross" -> {
                // Each step adds four spots, one per arm; the first step has offset 0, so four
                // spots sit on the centre. amount 100 and radius 40 give 25 steps 1.6 blocks
                // apart. When amount is below 4 one step still runs, giving 4 spots.
                int perArm = Math.max(1, amount / 4);
                double step = (double) radius / perArm;
                for (int i = 0; i < perArm && locs.size() < amount; i++) {
                    double off = step * i;
                    locs.add(target.clone().add(off, height, 0));
                    locs.add(target.clone().add(-off, height, 0));
                    locs.add(target.clone().add(0, height, off));
                    locs.add(target.clone().add(0, height, -off));
                }
            }
            case "rings" -> {
                // Three rings at one, two and three thirds of radius; amount 100 gives 33 per
                // ring, 99 spots, and an amount below 3 gives no spots at all.
                int perRing = amount / 3;
                for (int ring = 1; ring <= 3 && locs.size() < amount; ring++) {
                    double r = radius * ring / 3.0;
                    for (int i = 0; i < perRing; i++) {
                        double angle = 2 * Math.PI * i / perRing;
                        locs.add(target.clone().add(Math.cos(angle) * r, height, Math.sin(angle) * r));
                    }
                }
            }
            default -> { // random
                for (int i = 0; i < amount; i++) {
                    // Random spots fall anywhere in the square within radius of the target on both
                    // axes.
                    double dx = Math.random() * radius * 2 - radius;
                    double dz = Math.random() * radius * 2 - radius;
                    locs.add(target.clone().add(dx, height, dz));
                }
            }
        }
        return locs;
    }
}
