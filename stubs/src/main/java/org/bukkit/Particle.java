// Stand-in for the Paper server/API: particle kinds (drawn by no one here).
package org.bukkit;

/**
 * Holds only two constants; Paper's Particle enum has many more.
 */
public enum Particle {
    EXPLOSION, FLAME
}
