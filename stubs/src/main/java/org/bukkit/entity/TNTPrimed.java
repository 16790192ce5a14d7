// Stand-in for the Paper server/API: lit TNT.
package org.bukkit.entity;

import org.bukkit.Location;

public class TNTPrimed extends Entity {

    /**
     * Starts at 0, unlike Paper's 80 ticks.
     */
    private int   fuseTicks;
    private float yield = 4f;

    public TNTPrimed(Location location) { super(location); }

    public int getFuseTicks()           { return fuseTicks; }
    public void setFuseTicks(int ticks) { fuseTicks = ticks; }
    public void setYield(float yield)   { this.yield = yield; }
}
