// Stand-in for the Paper server/API: a wolf that can be tamed, angered, armoured and buffed.
package org.bukkit.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Wolf extends Entity {

    private final EntityEquipment                     equipment = new EntityEquipment();
    private final Map<PotionEffectType, PotionEffect> effects   = new LinkedHashMap<>();
    private Player  owner;
    private boolean tamed;
    private boolean angry;

    public Wolf(Location location) { super(location); }

    public Player getOwner()              { return owner; }
    public void setOwner(Player owner)    { this.owner = owner; }
    public boolean isTamed()              { return tamed; }
    public void setTamed(boolean tamed)   { this.tamed = tamed; }
    public boolean isAngry()              { return angry; }
    public void setAngry(boolean angry)   { this.angry = angry; }
    public EntityEquipment getEquipment() { return equipment; }

    /** A new effect replaces the one of the same type. */
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    /**
     * Effects never run out in this stub, unlike Paper, where they wear off as their duration
     * passes.
     */
    public Collection<PotionEffect> getActivePotionEffects() { return effects.values(); }
}
