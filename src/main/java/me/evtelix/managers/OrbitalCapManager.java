package me.evtelix.managers;

import java.util.concurrent.atomic.AtomicInteger;

import me.evtelix.EvteLix;

// ---------------------------------------------------------------------------
// Orbital Cap Manager  — global concurrent strike limiter
// ---------------------------------------------------------------------------

public class OrbitalCapManager {

    private final EvteLix plugin;
    private final AtomicInteger activeStrikes = new AtomicInteger(0);

    public OrbitalCapManager(EvteLix plugin) { this.plugin = plugin; }

    /** Returns true if a new strike is allowed; false if the cap is reached. */
    public boolean tryAcquire() {
        if (!plugin.cfg().isCapEnabled()) return true;
        int cap = plugin.cfg().getGlobalCap();
        int cur = activeStrikes.get();
        if (cur >= cap) return false;
        activeStrikes.incrementAndGet();
        return true;
    }

    /** Call when a strike finishes. */
    public void release() {
        if (activeStrikes.get() > 0) activeStrikes.decrementAndGet();
    }

    public int getActive() { return activeStrikes.get(); }

    public void reset() { activeStrikes.set(0); }
}
