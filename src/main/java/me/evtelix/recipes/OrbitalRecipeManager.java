/*
 * Builds and registers one shaped crafting recipe for each orbital type in
 * PlayerOrbitalManager.ALL_TYPES. Each recipe takes its shape rows and its letter-to-material map
 * from the plugin config, and falls back to built-in defaults when those are missing. registerAll
 * runs the loop and checks the global and per-type enable flags. registerRecipe builds each recipe
 * from defaultShape and getIngredients, which falls back to defaultIngredients. The keys of
 * recipes that were actually added are kept in a list, so removeAll can unregister them and then
 * empty it.
 */
package me.evtelix.recipes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.evtelix.EvteLix;
import me.evtelix.managers.PlayerOrbitalManager;
import me.evtelix.util.ItemUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

// ---------------------------------------------------------------------------
// Recipe Manager  — registers all 6 orbitals as shaped crafting recipes
// ---------------------------------------------------------------------------

public class OrbitalRecipeManager {

    private final EvteLix plugin;

    // Track all registered recipe keys so we can remove them on disable
    private final List<NamespacedKey> registered = new ArrayList<>();

    public OrbitalRecipeManager(EvteLix plugin) { this.plugin = plugin; }

    // -----------------------------------------------------------------------
    // Register all 6 crafting recipes
    // -----------------------------------------------------------------------
    public void registerAll() {
        // Both enable flags default to true, so a missing config key leaves recipes switched on.
        if (!plugin.cfg().raw().getBoolean("recipes.enabled", true)) return;

        for (String type : PlayerOrbitalManager.ALL_TYPES) {
            if (!plugin.cfg().raw().getBoolean("recipes." + type + ".enabled", true)) continue;
            // A failure for one type is logged, and the loop goes on to the next type.
            try {
                registerRecipe(type);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to register recipe for " + type + ": " + e.getMessage());
            }
        }
    }

    private void registerRecipe(String type) {
        // The key is namespaced by the plugin, so type "bomb" becomes orbital_bomb in this
        // plugin's namespace.
        NamespacedKey key = new NamespacedKey(plugin, "orbital_" + type);
        // Skip if a recipe with this key is already registered (e.g., /reload)
        if (Bukkit.getRecipe(key) != null) return; // already registered

        ItemStack result = ItemUtil.buildOrbital(plugin, type);
        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // Read shape from config: a list of 1–3 strings (rows)
        List<String> shape = plugin.cfg().raw().getStringList("recipes." + type + ".shape");
        // getStringList gives an empty list when the path is absent, so a missing shape takes the
        // default, as does a list of four or more rows.
        if (shape.size() < 1 || shape.size() > 3) {
            // Fallback default shape
            shape = defaultShape(type);
        }
        recipe.shape(shape.toArray(new String[0]));

        // Read ingredient map: A: MATERIAL
        Map<String, Object> ingredients = getIngredients(type);
        for (Map.Entry<String, Object> entry : ingredients.entrySet()) {
            String ch = entry.getKey();
            // Only the first character of a key becomes the ingredient symbol, so a key "AB" maps
            // to 'A'. Empty and single-space keys are skipped.
            if (ch.equals(" ") || ch.isEmpty()) continue;
            String matName = String.valueOf(entry.getValue());
            try {
                // Upper-casing lets the config write "tnt". A name not in the Material enum throws
                // IllegalArgumentException, which is logged, and that symbol is left unset.
                Material mat = Material.valueOf(matName.toUpperCase());
                recipe.setIngredient(ch.charAt(0), mat);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Unknown material in recipe for " + type + ": " + matName);
            }
        }

        Bukkit.addRecipe(recipe);
        // The key is recorded only after addRecipe returns. A key that returned early because it
        // was already registered is never recorded, so removeAll leaves that recipe in place.
        registered.add(key);
    }

    // -----------------------------------------------------------------------
    // Default shapes per orbital type
    // Pattern key:
    //  T=TNT  N=Netherite Ingot  F=Fishing Rod  S=Soul Sand  R=Redstone Block
    //  D=Diamond  G=Gunpowder  B=Bone  O=Obsidian  W=Wither Skeleton Skull
    // -----------------------------------------------------------------------
    private List<String> defaultShape(String type) {
        // Every listed default is three rows of three with F in the centre, which matches the F
        // entry in defaultIngredients.
        switch (type) {
            case "nuke":   return Arrays.asList("TNT", "NFN", "SRS");
            case "stab":   return Arrays.asList("DDD", "SFS", "DDD");
            case "bomb":   return Arrays.asList("GGG", "GFG", "GGG");
            case "dogs":   return Arrays.asList("BBB", "BFB", "BBB");
            case "chunk":  return Arrays.asList("OOO", "OFO", "OOO");
            case "wither": return Arrays.asList("WWW", "WFW", "WWW");
            default:       return Arrays.asList("***", "*F*", "***");
        }
    }

    private Map<String, Object> getIngredients(String type) {
        // Try config first
        ConfigurationSection sec = plugin.cfg().raw().getConfigurationSection(
                "recipes." + type + ".ingredients");
        // Once an ingredients section exists in the config, it replaces the defaults entirely;
        // letters are not merged with the built-in map.
        if (sec != null) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (String key : sec.getKeys(false)) {
                // getKeys(false) returns only direct children, and the LinkedHashMap keeps them in
                // that order. COBBLESTONE is used when a key has no value.
                result.put(key, sec.getString(key, "COBBLESTONE"));
            }
            return result;
        }
        return defaultIngredients(type);
    }

    // F is always the fishing rod (anchor); rest is defined here
    private Map<String, Object> defaultIngredients(String type) {
        Map<String, Object> ingredients = new LinkedHashMap<>();
        // A type with no matching case gets an empty map, so its recipe gets no ingredients set
        // here.
        switch (type) {
            case "nuke":
                ingredients.put("T", "TNT");
                ingredients.put("N", "NETHERITE_INGOT");
                ingredients.put("F", "FISHING_ROD");
                ingredients.put("S", "SOUL_SAND");
                ingredients.put("R", "REDSTONE_BLOCK");
                break;
            case "stab":
                ingredients.put("D", "DIAMOND");
                ingredients.put("S", "STICK");
                ingredients.put("F", "FISHING_ROD");
                break;
            case "bomb":
                ingredients.put("G", "GUNPOWDER");
                ingredients.put("F", "FISHING_ROD");
                break;
            case "dogs":
                ingredients.put("B", "BONE");
                ingredients.put("F", "FISHING_ROD");
                break;
            case "chunk":
                ingredients.put("O", "OBSIDIAN");
                ingredients.put("F", "FISHING_ROD");
                break;
            case "wither":
                ingredients.put("W", "WITHER_SKELETON_SKULL");
                ingredients.put("F", "FISHING_ROD");
                break;
        }
        return ingredients;
    }

    public void removeAll() {
        // Only keys recorded by registerRecipe are removed. Clearing the list afterwards lets a
        // later registerAll start from an empty list.
        for (NamespacedKey key : registered) Bukkit.removeRecipe(key);
        registered.clear();
    }
}
