/*
 * Checks the /orbitala admin command and its dashboard inventory. Each test sets state through
 * console commands or slot clicks, then reads it back from the plugin's config and cap manager,
 * the config file on disk, the console's last message, or the title of the open inventory. Tab
 * completion for both /orbital and /orbitala is checked at the end.
 */
package me.evtelix;

import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OrbitalAdminCommandTest extends ServerTestBase {

    @Test
    void dashboardTogglesDisableAndCap_resetsTheCounter_andOpensAPlayersEditor() {
        // Bob joins without operator rights, so the dashboard has a second player whose editor can
        // be opened from slot 19.
        server.join("Bob", false);
        run("orbitala cap on");
        alex.performCommand("orbital bomb");
        // The first right-click only primes the rod and the second fires it, which leaves one
        // strike active.
        use(alex, 0);
        use(alex, 0);
        assertEquals(1, plugin.getOrbitalCapManager().getActive());

        alex.performCommand("orbitala");
        assertEquals("EvteLix Dashboard", title(alex));
        // Slot 4 turns the global disable on, slot 8 turns the cap off because it was on, and slot
        // 7 sets the active count back to zero.
        click(alex, 4, ClickType.LEFT);
        assertTrue(plugin.cfg().isGlobalDisabled());
        click(alex, 8, ClickType.LEFT);
        assertFalse(plugin.cfg().isCapEnabled());
        click(alex, 7, ClickType.LEFT);
        assertEquals(0, plugin.getOrbitalCapManager().getActive());

        click(alex, 19, ClickType.LEFT);
        assertEquals("Player: Bob", title(alex));
    }

    @Test
    void capOnOffSetAndReset_andAStrikeRefusedWhenTheCapIsFull() {
        run("orbitala cap on");
        run("orbitala capset 1");
        assertEquals("Global cap set to 1.", last(console.getMessages()));
        // Two stab rods are given, in slots 0 and 1.
        alex.performCommand("orbital stab 2");

        use(alex, 0);
        use(alex, 0);
        // The second rod is refused because the one cap slot is still held by the first strike,
        // and the refused rod is kept.
        use(alex, 1);
        use(alex, 1);
        assertEquals("[EvteLix] Too many orbital strikes are running. Try again soon.", last(alex.getMessages()));
        assertEquals(1, rods(alex, "stab"));

        // With no argument, "cap" only reports the state: enabled, the maximum of 1 and the one
        // strike still active.
        run("orbitala cap");
        assertEquals("Cap enabled: true | Max: 1 | Active: 1", last(console.getMessages()));
        // Once the count is reset, the second rod can fire and is used up, leaving 0.
        run("orbitala capreset");
        use(alex, 1);
        use(alex, 1);
        assertEquals(0, rods(alex, "stab"));

        run("orbitala cap off");
        assertEquals("Global orbital cap disabled.", last(console.getMessages()));
        // The default of true in getBoolean means false can only come from the value that "cap
        // off" wrote.
        assertFalse(plugin.getConfig().getBoolean("global.cap.enabled", true));
    }

    @Test
    void weaponWritesBooleanIntDoubleAndTextToConfig() throws Exception {
        // Each value is stored as its own kind: true as Boolean, 2 as Integer, 10.5 as Double, and
        // any other text as a String.
        run("orbitala weapon nuke enchanted true");
        run("orbitala weapon nuke rings 2");
        run("orbitala weapon nuke radius 10.5");
        run("orbitala weapon nuke particles smoke");
        assertEquals("Set weapons.nuke.particles = smoke", last(console.getMessages()));

        // Loading the file afresh shows that the values reached disk, not just the plugin's
        // memory.
        FileConfiguration onDisk = new FileConfiguration();
        onDisk.load(configFile());
        assertEquals(Boolean.TRUE, onDisk.get("weapons.nuke.enchanted"));
        assertEquals(2, onDisk.get("weapons.nuke.rings"));
        assertEquals(10.5, onDisk.get("weapons.nuke.radius"));
        assertEquals("smoke", onDisk.get("weapons.nuke.particles"));
        alex.performCommand("orbital nuke");
        // With enchanted set to true, a new nuke rod carries LUCK_OF_THE_SEA at level 1.
        assertEquals(Map.of(Enchantment.LUCK_OF_THE_SEA, 1), alex.getInventory().getItem(0).getItemMeta().getEnchants());

        run("orbitala weapon laser rings 2");
        assertEquals("Unknown weapon: laser", last(console.getMessages()));
    }

    @Test
    void trackListsTheRodsHeld() {
        run("orbitala track Alex");
        // plain() strips colour codes so the indented line can be matched as plain text.
        assertTrue(plain(console.getMessages()).contains("  No orbital rods in inventory."));

        alex.performCommand("orbital nuke 2");
        alex.performCommand("orbital dogs");
        run("orbitala track Alex");
        List<String> out = plain(console.getMessages());
        assertTrue(out.containsAll(List.of("=== Orbital Track: Alex ===", "  nuke x2", "  dogs x1")), out.toString());
        // No strike is active, and in this setup the maximum is printed as ∞.
        assertEquals("World cap active: 0 / ∞", last(out));
    }

    @Test
    void clearRemovesSomeOfATypeOrAll() {
        Player bob = server.join("Bob", false);
        run("orbital give Bob wither 3");
        run("orbital give Bob bomb 2");

        run("orbitala clear Bob wither 2");
        assertEquals(1, rods(bob, "wither"));
        assertEquals("Cleared 2x Orbital Wither from Bob.", last(console.getMessages()));

        // The total of 3 is the 1 wither left over plus the 2 bombs.
        run("orbitala clear Bob all");
        assertEquals(0, rods(bob, "wither") + rods(bob, "bomb"));
        assertEquals("Cleared all orbitals (3) from Bob.", last(console.getMessages()));
    }

    @Test
    void tabCompletionOfBothCommands() {
        // Twelve suggestions are offered for the first argument of /orbital.
        assertEquals(12, server.tabComplete(console, "orbital ").size());
        assertEquals(List.of("Alex"), server.tabComplete(console, "orbital give A"));
        assertEquals(List.of("nuke"), server.tabComplete(console, "orbital give Alex n"));
        assertEquals(List.of("all"), server.tabComplete(console, "orbital remove Alex a"));
        // Suggestions that share the prefix come back in the order cap, capset, capreset, clear.
        assertEquals(List.of("cap", "capset", "capreset", "clear"), server.tabComplete(console, "orbitala c"));
        assertEquals(List.of("on", "off"), server.tabComplete(console, "orbitala cap "));
        assertEquals(List.of("pulls-required"), server.tabComplete(console, "orbitala weapon nuke pu"));
        // Seven suggestions are offered for the argument that follows the player's name in clear.
        assertEquals(7, server.tabComplete(console, "orbitala clear Alex ").size());
    }
}
