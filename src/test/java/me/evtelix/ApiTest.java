/*
 * Drives the EvteLixAPI singleton on the test server from ServerTestBase: it gives, removes and
 * counts rods, fires strikes that the global cap can refuse or that are forced through it, and
 * runs every strike type once. API answers are checked against the rods actually in the player's
 * inventory, counted by rods(). Strike effects are read back from the world's recorded explosions
 * and entities after the server has been ticked.
 */
package me.evtelix;

import java.util.Map;
import java.util.stream.Collectors;

import me.evtelix.api.EvteLixAPI;

import org.bukkit.Location;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ApiTest extends ServerTestBase {

    @Test
    void giveRemoveAndCountThroughTheApi() {
        EvteLixAPI api = EvteLixAPI.get();
        // The upper-case "BOMB" is later counted as "bomb", so type names match without regard to
        // case. "laser" is not a type, so giveOrbital returns false and nothing is added.
        assertTrue(api.giveOrbital(alex, "BOMB", 3));
        assertFalse(api.giveOrbital(alex, "laser", 1));
        assertEquals(3, rods(alex, "bomb"));
        assertEquals(3, api.getOrbitalCount(alex, "bomb"));

        assertEquals(2, api.removeOrbital(alex, "bomb", 2));
        assertEquals(1, rods(alex, "bomb"));
        assertEquals(Map.of("bomb", 1), api.getAllOrbitals(alex));

        // Holding 1 and asking for 40 ends at 36 rather than 41, so a give stops once the player
        // holds 36 rods of the type.
        assertTrue(api.giveOrbital(alex, "bomb", 40));
        assertEquals(36, rods(alex, "bomb"));
        assertEquals(36, api.getOrbitalCount(alex, "bomb"));
    }

    @Test
    void triggerStrikeIsRefusedByAFullCap_forceStrikeFiresAnyway() {
        EvteLixAPI api = EvteLixAPI.get();
        run("orbitala cap on");
        run("orbitala capset 1");
        Location target = new Location(world, 100, 64, 100);

        // With the cap at 1, the first strike takes the only slot and the second is refused while
        // the first still counts as active.
        assertTrue(api.triggerStrike("bomb", target, alex));
        assertFalse(api.triggerStrike("bomb", target, alex));
        // The main blast appears only after a tick, so the strike's work is scheduled rather than
        // run inside triggerStrike.
        ticks(1);
        assertEquals(1, mainBlasts(target));

        // forceStrike goes past the full cap and takes no player; the second main blast proves it
        // fired.
        api.forceStrike("bomb", target, null);
        ticks(1);
        assertEquals(2, mainBlasts(target));
    }

    @Test
    void theApiRunsEachOfTheSixStrikes() {
        EvteLixAPI api = EvteLixAPI.get();
        for (String type : api.getAllTypes()) {
            // Each type is offset along x by 1000 times its list index so the strikes cannot
            // overlap; the fifth type, chunk, lands at x 4000.
            assertTrue(api.triggerStrike(type, new Location(world, 1000 * api.getAllTypes().indexOf(type), 64, 0), alex));
        }
        ticks(500);

        // The per-type explosion counts from StrikeTest are summed: nuke 221, stab 329, bomb 21,
        // chunk 128 x 6 = 768, wither 12 + 16 + 20 + 3 = 51. The dogs add none.
        assertEquals(221 + 329 + 21 + 768 + 51, world.getExplosions().size());
        // After 500 ticks only the nuke's 221 TNT entities and the 20 wolves remain, so no wither
        // skull is left.
        assertEquals(Map.of("TNTPrimed", 221L, "Wolf", 20L), world.getEntities().stream()
                .collect(Collectors.groupingBy(e -> e.getClass().getSimpleName(), Collectors.counting())));
        // x 4000 is the chunk strike: it is emptied to air, yet the bedrock floor at y -64 stays.
        assertEquals(Material.AIR, world.getBlockAt(4000, 0, 0).getType());
        assertEquals(Material.BEDROCK, world.getBlockAt(4000, -64, 0).getType());
    }

    /** The bomb's main blasts at the target, of power 12; its craters have power 8. */
    private long mainBlasts(Location target) {
        // Locations are compared by their string form, and power 12 leaves out the power-8
        // craters.
        return world.getExplosions().stream()
                .filter(e -> e.power() == 12f && e.location().toString().equals(target.toString())).count();
    }
}
