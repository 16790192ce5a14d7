// Stand-in for the Paper server/API: sound kinds (played to no one here).
package org.bukkit;

public enum Sound {
    ENTITY_WARDEN_SONIC_BOOM
}
