/*
 * Covers the player-facing /orbital command: giving to oneself and to others, removing, reloading,
 * the disable toggle, the per-player editor inventory and the recipe browser. Rod names, lore and
 * recipes all come from config.yml, so several tests edit that file through editConfig, which also
 * runs a reload. Results are read from inventories, messages with colour stripped, and the titles
 * and slots of the open inventory.
 */
package me.evtelix;

import java.nio.file.Files;
import java.util.List;

import me.evtelix.util.ItemUtil;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OrbitalCommandTest extends ServerTestBase {

    @Test
    void selfGiveStoresTheTypeWithNameAndLoreFromConfig() {
        alex.performCommand("orbital nuke 2");

        assertEquals(2, rods(alex, "nuke"));
        // The second rod is in slot 1, so each rod fills its own slot.
        ItemMeta meta = alex.getInventory().getItem(1).getItemMeta();
        // The config name "&4&lOrbital Nuke" reaches the item with its & codes turned into §
        // codes.
        assertEquals("§4§lOrbital Nuke", meta.getDisplayName());
        assertEquals(List.of("Rains rings of TNT on the target.", "Type: nuke", "Single-use — breaks on firing"),
                plain(meta.getLore()));
        // The damage is 63 out of the fishing rod's 64 durability, which leaves one point.
        assertEquals(63, ((Damageable) meta).getDamage());
        assertEquals("[EvteLix] You received 2x Orbital Nuke.", last(alex.getMessages()));

        // Holding 2 and asking for 100 ends at 36, and the message reports only the 34 actually
        // added.
        alex.performCommand("orbital nuke 100");
        assertEquals(36, rods(alex, "nuke"));
        assertEquals(36, plugin.getPlayerOrbitalManager().getCount(alex, "nuke"));
        assertEquals("[EvteLix] You received 34x Orbital Nuke.", last(alex.getMessages()));
    }

    @Test
    void giveToAnotherPlayerTellsBoth() {
        Player bob = server.join("Bob", false);
        // When the console gives, the receiver's message names the sender as CONSOLE.
        run("orbital give Bob stab 3");

        assertEquals(3, rods(bob, "stab"));
        assertEquals("[EvteLix] Gave 3x Orbital Stab to Bob.", last(console.getMessages()));
        assertEquals("[EvteLix] You received 3x Orbital Stab from CONSOLE.", last(bob.getMessages()));

        // 3 + 50 is capped at 36, so only 33 are reported as given.
        run("orbital give Bob stab 50");
        assertEquals(36, rods(bob, "stab"));
        assertEquals(36, plugin.getPlayerOrbitalManager().getCount(bob, "stab"));
        assertEquals("[EvteLix] Gave 33x Orbital Stab to Bob.", last(console.getMessages()));
    }

    @Test
    void removeTakesSomeOfATypeOrAll() {
        Player bob = server.join("Bob", false);
        run("orbital give Bob stab 3");
        // Leaving out the amount gives one rod.
        run("orbital give Bob nuke");

        run("orbital remove Bob stab 2");
        assertEquals(1, rods(bob, "stab"));
        assertEquals(1, rods(bob, "nuke"));
        assertEquals("[EvteLix] Removed 2x Orbital Stab from Bob.", last(console.getMessages()));
        // substring(10) drops the first ten characters, the width of "[EvteLix] ".
        assertEquals("2x Orbital Stab was removed from your inventory by CONSOLE.",
                last(bob.getMessages()).substring(10));

        run("orbital remove Bob all");
        assertEquals(0, rods(bob, "stab") + rods(bob, "nuke"));
        // The total of 2 is the one stab and the one nuke that were left.
        assertEquals("[EvteLix] Removed all orbitals (2 total) from Bob.", last(console.getMessages()));
    }

    @Test
    void reloadTakesAConfigChangedOnDisk() throws Exception {
        // editConfig reloads, so the next rod given carries the new name.
        editConfig("&4&lOrbital Nuke", "&aBig Nuke");
        assertEquals("[EvteLix] Configuration reloaded.", last(console.getMessages()));

        alex.performCommand("orbital nuke");
        assertEquals("§aBig Nuke", alex.getInventory().getItem(0).getItemMeta().getDisplayName());
    }

    @Test
    void disableTogglesAndARodThenRefusesToFire() throws Exception {
        alex.performCommand("orbital bomb");
        run("orbital disable");
        assertEquals("[EvteLix] Orbital strikes are now disabled.", last(console.getMessages()));
        // The toggle is written to config.yml on disk.
        assertTrue(Files.readString(configFile().toPath()).contains("disabled: true"));

        // Both right-clicks are refused while disabled, so no explosion follows even after 100
        // ticks and the rod is kept.
        use(alex, 0);
        use(alex, 0);
        ticks(100);
        assertEquals("[EvteLix] Orbital strikes are disabled right now.", last(alex.getMessages()));
        assertEquals(1, rods(alex, "bomb"));
        assertTrue(world.getExplosions().isEmpty());

        // Running the same command again turns strikes back on.
        run("orbital disable");
        assertEquals("[EvteLix] Orbital strikes are enabled again.", last(console.getMessages()));
    }

    @Test
    void playerGuiGivesRemovesClearsAndGoesBack() {
        Player bob = server.join("Bob", false);
        alex.performCommand("orbital gui Bob");
        assertEquals("Player: Bob", title(alex));

        // Slot 10 is the nuke row: a left click adds 1, a shift-left click adds 5 (1 to 6), and a
        // right click removes 1.
        click(alex, 10, ClickType.LEFT);
        assertEquals(1, rods(bob, "nuke"));
        click(alex, 10, ClickType.SHIFT_LEFT);
        assertEquals(6, rods(bob, "nuke"));
        click(alex, 10, ClickType.RIGHT);
        assertEquals(5, rods(bob, "nuke"));
        assertEquals("[EvteLix] Removed 1x Orbital Nuke from Bob", last(alex.getMessages()));
        // Slot 53 takes all the remaining nukes from Bob.
        click(alex, 53, ClickType.LEFT);
        assertEquals(0, rods(bob, "nuke"));

        // Slot 45 goes back to the dashboard.
        click(alex, 45, ClickType.LEFT);
        assertEquals("EvteLix Dashboard", title(alex));
    }

    @Test
    void recipePagesStepThroughTheSixRecipesFromConfig() throws Exception {
        // The recipe pages read their ingredients from config, so the edited ingredient shows up
        // as obsidian.
        editConfig("D: DIAMOND", "D: OBSIDIAN");
        alex.performCommand("orbital recipe");
        assertEquals("Orbital Recipes", title(alex));

        String[] names  = {"Nuke", "Stab", "Bomb", "Dogs", "Chunk", "Wither"};
        Material[] mats = {Material.TNT, Material.OBSIDIAN, Material.GUNPOWDER, Material.BONE,
                           Material.OBSIDIAN, Material.WITHER_SKELETON_SKULL};
        // On each page, slot 4 names the recipe, slot 10 holds its first ingredient, slot 20 a
        // fishing rod, and slot 25 a result rod of that type. Slot 53 moves on to the next page.
        for (int page = 0; page < 6; page++) {
            Inventory inv = alex.getOpenInventory().getTopInventory();
            assertEquals("Recipe: Orbital " + names[page], name(inv.getItem(4)));
            assertEquals(mats[page], inv.getItem(10).getType());
            assertEquals(Material.FISHING_ROD, inv.getItem(20).getType());
            assertEquals(names[page].toLowerCase(), ItemUtil.getOrbitalType(plugin, inv.getItem(25)));
            click(alex, 53, ClickType.LEFT);
        }
        // After the sixth page, slot 53 shows a gray pane, so a click there stays on the last
        // page.
        Inventory inv = alex.getOpenInventory().getTopInventory();
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, inv.getItem(53).getType());
        // inv was taken before this click and already shows the Chunk page, so the page is redrawn
        // in the same inventory rather than in a new one.
        click(alex, 45, ClickType.LEFT);
        assertEquals("Recipe: Orbital Chunk", name(inv.getItem(4)));
    }

    private static String name(ItemStack item) {
        return ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }
}
