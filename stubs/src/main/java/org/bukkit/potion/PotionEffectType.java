// Stand-in for the Paper server/API: kinds of potion effect.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PotionEffectType {

    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    /**
     * Only these three types exist here, so getByName gives null for Paper's other effect types.
     */
    public static final PotionEffectType SPEED        = register("SPEED");
    public static final PotionEffectType STRENGTH     = register("STRENGTH");
    public static final PotionEffectType REGENERATION = register("REGENERATION");

    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    private static PotionEffectType register(String name) {
        PotionEffectType type = new PotionEffectType(name);
        BY_NAME.put(name, type);
        return type;
    }

    /** The type of that name, or null. */
    public static PotionEffectType getByName(String name) { return BY_NAME.get(name); }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
