/*
 * Checks the rules that gate commands and rod use. Each test sets one rule through a command, a
 * permission attachment or a config edit, then checks which message is sent and whether the rod is
 * kept. The rules covered are per-command and per-type permissions, allowed worlds, cooldowns, and
 * bad input: unknown types, offline players, the console as sender, and text where a number
 * belongs.
 */
package me.evtelix;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

// ---------------------------------------------------------------------------
// The rules and error paths that the commands and the rods rest on.
// ---------------------------------------------------------------------------

class RulesTest extends ServerTestBase {

    /**
     * The text as it reads after colour codes are stripped.
     */
    private static final String NO_PERMISSION = "[EvteLix] You don't have permission to do that.";

    @Test
    void permissionsAreCheckedPerCommandAndPerType() {
        Player bob = server.join("Bob", false);
        // Bob is not an operator, so all four commands are refused.
        for (String line : new String[] {"orbital nuke", "orbital give Alex nuke", "orbital reload", "orbitala"}) {
            bob.performCommand(line);
            assertEquals(NO_PERMISSION, last(bob.getMessages()), line);
        }

        // The console can give Bob a rod, but Bob may not fire it, and the rod stays in his
        // inventory.
        run("orbital give Bob nuke");
        bob.getInventory().setHeldItemSlot(0);
        use(bob, 0);
        assertEquals(NO_PERMISSION, last(bob.getMessages()));
        assertEquals(1, rods(bob, "nuke"));

        // evtelix.stab allows stab only; bomb is still refused.
        bob.addAttachment(plugin, "evtelix.stab", true);
        bob.performCommand("orbital stab");
        assertEquals(1, rods(bob, "stab"));
        bob.performCommand("orbital bomb");
        assertEquals(NO_PERMISSION, last(bob.getMessages()));
    }

    @Test
    void rodsFireOnlyInAllowedWorlds() throws Exception {
        // With only "arena" allowed, the "world" world is refused, and the refusal uses the
        // permission message.
        editConfig("allowed-worlds: []", "allowed-worlds: [arena]");
        alex.performCommand("orbital bomb");
        use(alex, 0);
        assertEquals(NO_PERMISSION, last(alex.getMessages()));
        assertEquals(1, rods(alex, "bomb"));
    }

    @Test
    void cooldownRefusesTheNextStrikeOfThatType() throws Exception {
        // Sets a 60 second cooldown for the bomb.
        editConfig("bomb: 0", "bomb: 60");
        alex.performCommand("orbital bomb 2");

        use(alex, 0);
        assertEquals("[EvteLix] Rod primed. Right-click again to fire.", last(alex.getMessages()));
        use(alex, 0);
        assertEquals(1, rods(alex, "bomb"));
        // The second bomb rod is refused for the full 60 seconds right after the first strike, and
        // it is kept.
        use(alex, 1);
        assertEquals("[EvteLix] This weapon is cooling down: 60s left.", last(alex.getMessages()));
        assertEquals(1, rods(alex, "bomb"));
    }

    @Test
    void unknownTypeUnknownPlayerConsoleSenderAndInvalidNumber() {
        // An unknown type given through "give" lists all six types, while the self-give form falls
        // back to the usage line.
        run("orbital give Alex laser");
        assertEquals("Unknown weapon. Choose one of: nuke, stab, bomb, dogs, chunk, wither",
                last(console.getMessages()));
        alex.performCommand("orbital laser");
        assertTrue(last(alex.getMessages()).startsWith("[EvteLix] Usage: /orbital"));

        run("orbital give Nobody nuke");
        assertEquals("[EvteLix] That player is not online.", last(console.getMessages()));
        run("orbitala track Nobody");
        assertEquals("[EvteLix] That player is not online.", last(console.getMessages()));

        // Self-gives and the editor need a player, so the console is refused both.
        run("orbital nuke");
        assertEquals("[EvteLix] Only a player can do that.", last(console.getMessages()));
        run("orbital gui");
        assertEquals("[EvteLix] Only a player can do that.", last(console.getMessages()));

        run("orbitala capset many");
        assertEquals("Invalid number.", last(console.getMessages()));
        // A count that is not a number still gives one rod.
        alex.performCommand("orbital nuke some");
        assertEquals(1, rods(alex, "nuke"));
    }
}
