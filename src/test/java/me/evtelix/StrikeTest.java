/*
 * Fires each of the six strike types from a fresh rod, then ticks the server and checks what each
 * leaves in the world: where its TNT, skulls and wolves are and what state they are in, and how
 * many explosions it made and where. fire() runs the prime-then-fire sequence that every test
 * shares.
 */
package me.evtelix;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World.Explosion;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.WitherSkull;
import org.bukkit.entity.Wolf;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

// ---------------------------------------------------------------------------
// Each strike fired by Alex, standing at 0.5, 64, 0.5 and looking down: the
// target is the top of the ground, 0, 64, 0.
// ---------------------------------------------------------------------------

class StrikeTest extends ServerTestBase {

    /** Right-clicks a fresh rod twice: primed, then it fires and breaks. */
    private void fire(String type) {
        // Alex starts with an empty inventory, so the new rod lands in slot 0.
        alex.performCommand("orbital " + type);
        use(alex, 0);
        assertEquals("[EvteLix] Rod primed. Right-click again to fire.", last(alex.getMessages()));
        use(alex, 0);
        // Firing uses the rod up, leaving slot 0 empty.
        assertNull(alex.getInventory().getItem(0));
    }

    private <T extends Entity> List<T> entities(Class<T> kind) {
        return world.getEntities().stream().filter(kind::isInstance).map(kind::cast).collect(Collectors.toList());
    }

    /**
     * The horizontal distance from the target column at x 0, z 0.
     */
    private static double flatDistance(Location loc) { return Math.hypot(loc.getX(), loc.getZ()); }

    @Test
    void nukeDropsTntInRingsThenExplodes() {
        fire("nuke");
        ticks(22);
        List<TNTPrimed> tnt = entities(TNTPrimed.class);
        // Five rings of 40, 42, 44, 46 and 48 TNT plus one in the centre make 221.
        assertEquals(40 + 42 + 44 + 46 + 48 + 1, tnt.size());
        // All the TNT is 30 blocks above the target at y 64, with an 80-tick fuse.
        assertTrue(tnt.stream().allMatch(t -> t.getLocation().getY() == 94 && t.getFuseTicks() == 80));
        // The 48 TNT exactly 40 blocks out form the outer ring.
        assertEquals(48, tnt.stream().filter(t -> Math.abs(flatDistance(t.getLocation()) - 40) < 1e-6).count());
        assertTrue(world.getExplosions().isEmpty());

        // Once the 80-tick fuse has run out, all 221 explode at power 10.
        ticks(80);
        assertEquals(221, world.getExplosions().size());
        assertTrue(world.getExplosions().stream().allMatch(e -> e.power() == 10f));
    }

    @Test
    void stabDrivesAColumnOfExplosionsDownToTheWorldBottom() {
        fire("stab");
        ticks(11);
        List<Explosion> column = world.getExplosions();
        // One explosion per block from y 264, which is 200 above the target, down to y -64: 264 -
        // (-64) + 1 = 329.
        assertEquals(329, column.size());
        assertTrue(column.stream().allMatch(e -> e.location().getX() == 0 && e.location().getZ() == 0));
        assertEquals(264, column.get(0).location().getY());
        assertEquals(-64, column.get(328).location().getY());
    }

    @Test
    void bombMakesAMainBlastAndCraters() {
        fire("bomb");
        ticks(40);
        List<Explosion> blasts = world.getExplosions();
        assertEquals(21, blasts.size());
        // The first blast is the main one, exactly at the target.
        assertEquals(new Location(world, 0, 64, 0).toString(), blasts.get(0).location().toString());
        assertEquals(12f, blasts.get(0).power());
        // The other 20 are craters of power 8, each 6 to 20 blocks from the target.
        assertTrue(blasts.subList(1, 21).stream().allMatch(e -> e.power() == 8f
                && flatDistance(e.location()) >= 6 - 1e-6 && flatDistance(e.location()) <= 20 + 1e-6));
    }

    @Test
    void dogsAreTamedAngryArmouredAndBuffed() throws Exception {
        // Adds an effects line below the wolves' lore; "SPEED:3" shows up as amplifier 2, one
        // below the configured level.
        editConfig("      - \"&7Calls down a pack of angry wolves.\"",
                   "      - \"&7Calls down a pack of angry wolves.\"\n    effects: [\"SPEED:3\"]");
        fire("dogs");
        ticks(1);
        List<Wolf> wolves = entities(Wolf.class);
        assertEquals(20, wolves.size());
        for (Wolf wolf : wolves) {
            assertTrue(wolf.isTamed() && wolf.isAngry());
            assertEquals(alex, wolf.getOwner());
            assertEquals(Material.WOLF_ARMOR, wolf.getEquipment().getItem(EquipmentSlot.BODY).getType());
            // Each wolf has strength, speed and regeneration, each lasting 6000 ticks.
            assertEquals(List.of("STRENGTH 0 6000", "SPEED 2 6000", "REGENERATION 0 6000"),
                    wolf.getActivePotionEffects().stream()
                        .map(e -> e.getType() + " " + e.getAmplifier() + " " + e.getDuration())
                        .collect(Collectors.toList()));
            assertTrue(flatDistance(wolf.getLocation()) <= 5);
        }
    }

    @Test
    void chunkIsEmptiedDownToItsBedrock() {
        fire("chunk");
        ticks(30);
        // Blocks are sampled every 5th x and every 7th y, from -63 to 319, along z = 15 - x across
        // the chunk at 0..15.
        for (int x = 0; x < 16; x += 5) {
            for (int y = -63; y < 320; y += 7) {
                assertEquals(Material.AIR, world.getBlockAt(x, y, 15 - x).getType(), x + " " + y);
            }
            assertEquals(Material.BEDROCK, world.getBlockAt(x, -64, x).getType());
        }
        // x 16 is in the next chunk, which is left as stone.
        assertEquals(Material.STONE, world.getBlockAt(16, 60, 0).getType());
        // 128 * 6 = 768 explosions.
        assertEquals(128 * 6, world.getExplosions().size());
    }

    @Test
    void witherSpawnsSkullsAboveTheTargetThenDetonatesThem() {
        fire("wither");
        ticks(21);
        List<WitherSkull> skulls = entities(WitherSkull.class);
        assertEquals(1, skulls.size());
        WitherSkull skull = skulls.get(0);
        assertTrue(skull.isCharged() && !skull.isIncendiary() && skull.getYield() == 4f);
        // The skull is about 40 blocks above the target (104), within 2 blocks.
        assertEquals(104, skull.getLocation().getY(), 2);

        ticks(400);
        assertTrue(entities(WitherSkull.class).isEmpty());
        // Within 400 ticks every skull has gone off: 12 + 16 + 20 + 3 = 51 explosions, all at the
        // skull yield of 4.
        assertEquals(12 + 16 + 20 + 3, world.getExplosions().size());
        assertTrue(world.getExplosions().stream().allMatch(e -> e.power() == 4f));
    }
}
