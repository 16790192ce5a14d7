// Stand-in for the Paper server/API: a wither skull projectile.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class WitherSkull extends Entity {

    private boolean charged;
    private float   yield;
    private boolean incendiary = true;
    private Vector  direction;

    public WitherSkull(Location location) { super(location); }

    public boolean isCharged()                 { return charged; }
    public void setCharged(boolean charged)    { this.charged = charged; }
    public float getYield()                    { return yield; }
    public void setYield(float yield)          { this.yield = yield; }
    public boolean isIncendiary()              { return incendiary; }
    public void setIsIncendiary(boolean value) { incendiary = value; }
    /**
     * Only stored here; in Paper it steers the skull's flight, but nothing in this stub reads it.
     */
    public void setDirection(Vector direction) { this.direction = direction; }
}
