// Stand-in for the Paper server/API: a crafting recipe laid out on a grid.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** Rows of symbols, and the material that each symbol stands for. */
public class ShapedRecipe {

    private final NamespacedKey             key;
    private final ItemStack                 result;
    private final Map<Character, Material>  ingredients = new LinkedHashMap<>();
    private String[]                        rows        = new String[0];

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key    = key;
        this.result = result;
    }

    public ShapedRecipe shape(String... rows) {
        this.rows = rows.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char symbol, Material material) {
        ingredients.put(symbol, material);
        return this;
    }

    public NamespacedKey getKey()                      { return key; }
    public ItemStack getResult()                       { return result; }
    public String[] getShape()                         { return rows.clone(); }
    public Map<Character, Material> getIngredientMap() { return ingredients; }
}
