// Stand-in for the Paper server/API: a potion effect of a type, duration and amplifier.
package org.bukkit.potion;

/** Nothing is drawn here, so {@code ambient} and {@code particles} are not kept. */
public class PotionEffect {

    private final PotionEffectType type;
    private final int              duration;
    private final int              amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type      = type;
        this.duration  = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration()          { return duration; }
    public int getAmplifier()         { return amplifier; }
}
