package me.evtelix.managers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.evtelix.EvteLix;
import me.evtelix.util.ItemUtil;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

// ---------------------------------------------------------------------------
// Player Orbital Manager
//   – tracks how many of each orbital type a player holds
//   – scans inventories to derive counts
// ---------------------------------------------------------------------------

public class PlayerOrbitalManager {

    private final EvteLix plugin;

    // playerUUID → (type → count)
    private final Map<UUID, Map<String, Integer>> playerOrbitals = new HashMap<>();

    public static final List<String> ALL_TYPES = Arrays.asList(
            "nuke", "stab", "bomb", "dogs", "chunk", "wither"
    );

    public PlayerOrbitalManager(EvteLix plugin) { this.plugin = plugin; }

    // -----------------------------------------------------------------------
    // Give / remove orbitals
    // -----------------------------------------------------------------------

    /** Add `amount` orbitals of `type` to a player's record. */
    public void give(Player player, String type, int amount) {
        playerOrbitals.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
                      .merge(type, amount, Integer::sum);
    }

    /** Remove `amount` orbitals of `type` from a player's record (floor at 0). */
    public void remove(Player player, String type, int amount) {
        Map<String, Integer> map = playerOrbitals.get(player.getUniqueId());
        if (map == null) return;
        int cur = map.getOrDefault(type, 0);
        int newVal = Math.max(0, cur - amount);
        if (newVal == 0) map.remove(type);
        else             map.put(type, newVal);
    }

    /** Get how many of `type` the player has tracked. */
    public int getCount(Player player, String type) {
        Map<String, Integer> map = playerOrbitals.get(player.getUniqueId());
        if (map == null) return 0;
        return map.getOrDefault(type, 0);
    }

    /** Get this player's orbital counts. */
    public Map<String, Integer> getAll(Player player) {
        return Collections.unmodifiableMap(
                playerOrbitals.getOrDefault(player.getUniqueId(), Collections.emptyMap()));
    }

    /** All players with any orbital tracked. */
    public Map<UUID, Map<String, Integer>> getAllPlayers() {
        return Collections.unmodifiableMap(playerOrbitals);
    }

    // -----------------------------------------------------------------------
    // Inventory-based sync (scan inventory and update the tracked count)
    // -----------------------------------------------------------------------

    /**
     * Rebuilds the tracked orbital map for a player by scanning their inventory.
     * The record is fully replaced, not accumulated, so calling repeatedly on
     * every event is safe and will never inflate counts.
     */
    public void sync(Player player) {
        Map<String, Integer> counts = new HashMap<>();
        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null) continue;
            String type = ItemUtil.getOrbitalType(plugin, item);
            if (type != null) counts.merge(type, item.getAmount(), Integer::sum);
        }
        if (counts.isEmpty()) {
            playerOrbitals.remove(player.getUniqueId());
        } else {
            playerOrbitals.put(player.getUniqueId(), counts);
        }
    }

    /** Clear all orbital data for a player (e.g., on disconnect). */
    public void clear(UUID uuid) { playerOrbitals.remove(uuid); }
}
