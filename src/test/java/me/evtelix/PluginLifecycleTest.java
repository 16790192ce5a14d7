/*
 * Covers the plugin's start and stop, and how it recovers from a broken config. On enable it
 * writes the default config, registers one shaped recipe for each of the six types and sets up its
 * commands; shutdown removes the recipes. A reload of an unreadable config keeps the bad file
 * under a new name and restores the defaults.
 */
package me.evtelix;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import me.evtelix.util.ItemUtil;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PluginLifecycleTest extends ServerTestBase {

    @Test
    void enableWritesConfigRegistersRecipesAndCommands_disableRemovesRecipes() throws Exception {
        assertTrue(Files.readString(configFile().toPath()).contains("cap_reached"));
        // Six recipes, one per rod type.
        assertEquals(6, server.getRecipes().size());
        ShapedRecipe nuke = server.getRecipe(new NamespacedKey(plugin, "orbital_nuke"));
        // Each string is one row of the 3x3 crafting grid, and each letter stands for an
        // ingredient.
        assertArrayEquals(new String[] {"TNT", "NFN", "SRS"}, nuke.getShape());
        assertEquals(Material.NETHERITE_INGOT, nuke.getIngredientMap().get('N'));
        assertEquals("nuke", ItemUtil.getOrbitalType(plugin, nuke.getResult()));

        alex.performCommand("orbital");
        assertTrue(last(alex.getMessages()).startsWith("[EvteLix] Usage: /orbital <nuke|stab"));
        run("orbitala");
        // /orbitala with no arguments opens an inventory, so the console is refused.
        assertEquals("[EvteLix] Only a player can do that.", last(console.getMessages()));

        server.shutdown();
        assertTrue(server.getRecipes().isEmpty());
    }

    @Test
    void brokenConfigIsKeptAsideAndTheDefaultRestored() throws Exception {
        // The YAML has an unclosed list, so it cannot be parsed.
        Files.writeString(configFile().toPath(), "messages: [unclosed\n  prefix: x");
        run("orbital reload");

        // The broken file is kept unchanged next to config.yml, with a name starting
        // config.yml.broken-.
        File[] broken = configFile().getParentFile().listFiles((d, n) -> n.startsWith("config.yml.broken-"));
        assertEquals(1, broken.length, Arrays.toString(broken));
        assertEquals("messages: [unclosed\n  prefix: x", Files.readString(broken[0].toPath()));
        assertEquals("[EvteLix] Configuration reloaded.", last(console.getMessages()));
        // Reloading from the restored default registers all six recipes again.
        assertEquals(6, server.getRecipes().size());
    }
}
