package me.evtelix.api;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.evtelix.EvteLix;
import me.evtelix.managers.PlayerOrbitalManager;
import me.evtelix.util.ItemUtil;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Public API for EvteLix.
 *
 * <pre>
 *   EvteLixAPI api = EvteLixAPI.get();
 *   api.giveOrbital(player, "nuke", 3);
 *   api.triggerStrike("bomb", location, player);
 * </pre>
 */
public class EvteLixAPI {

    /**
     * Holds the most recently constructed instance; get() returns null until the constructor has
     * run once.
     */
    private static EvteLixAPI instance;
    private final EvteLix     plugin;

    public EvteLixAPI(EvteLix plugin) {
        this.plugin = plugin;
        instance    = this;
    }

    public static EvteLixAPI get() { return instance; }

    // ── Item helpers ──────────────────────────────────────────────────────────

    /** Builds a fresh orbital rod ItemStack. Returns null if type is invalid. */
    public ItemStack buildOrbital(String type) {
        // The type must be non-null, since toLowerCase is called on it. Matching ignores case, so
        // "NUKE" and "nuke" build the same rod.
        if (!PlayerOrbitalManager.ALL_TYPES.contains(type.toLowerCase())) return null;
        return ItemUtil.buildOrbital(plugin, type.toLowerCase());
    }

    /** Returns the orbital type of the given item, or null if not an orbital. */
    public String getOrbitalType(ItemStack item) {
        return ItemUtil.getOrbitalType(plugin, item);
    }

    /**
     * True exactly when getOrbitalType finds a type for the item.
     */
    public boolean isOrbital(ItemStack item) {
        return getOrbitalType(item) != null;
    }

    // ── Player manipulation ───────────────────────────────────────────────────

    /**
     * Gives {@code amount} orbital rods of {@code type} to the player.
     * Adds the items that fit to their inventory and registers those internally.
     *
     * @return false if the type is invalid
     */
    public boolean giveOrbital(Player player, String type, int amount) {
        if (!PlayerOrbitalManager.ALL_TYPES.contains(type.toLowerCase())) return false;
        // addItem returns the leftovers that did not fit. On the first non-empty result, amount is
        // cut to the rods already added. For example, asking for 5 with room for 3 registers 3.
        // The rod that failed is not registered.
        for (int i = 0; i < amount; i++) {
            if (!player.getInventory().addItem(ItemUtil.buildOrbital(plugin, type.toLowerCase())).isEmpty()) { amount = i; break; }
        }
        // Registration follows the loop so the manager's count matches what actually reached the
        // inventory.
        plugin.getPlayerOrbitalManager().give(player, type.toLowerCase(), amount);
        return true;
    }

    /**
     * Removes up to {@code amount} orbital rods of {@code type} from the player.
     * @return how many were actually removed
     */
    public int removeOrbital(Player player, String type, int amount) {
        int removed = 0;
        // Each matching slot is emptied whole with setAmount(0) and counts as one toward amount
        // and removed, whatever its stack size.
        for (ItemStack item : player.getInventory().getContents()) {
            if (removed >= amount) break;
            // equalsIgnoreCase is called on the caller's type, so a null type throws. Items
            // without an orbital type give null and never match.
            if (type.equalsIgnoreCase(ItemUtil.getOrbitalType(plugin, item))) {
                item.setAmount(0);
                removed++;
            }
        }
        // The manager is told how many were removed, which can be fewer than requested.
        plugin.getPlayerOrbitalManager().remove(player, type.toLowerCase(), removed);
        return removed;
    }

    /** Returns the internal registered count of a player's orbitals. */
    public int getOrbitalCount(Player player, String type) {
        return plugin.getPlayerOrbitalManager().getCount(player, type.toLowerCase());
    }

    /** Syncs and returns all orbitals registered for a player. */
    public Map<String, Integer> getAllOrbitals(Player player) {
        plugin.getPlayerOrbitalManager().sync(player);
        return plugin.getPlayerOrbitalManager().getAll(player);
    }

    // ── Strike execution ──────────────────────────────────────────────────────

    /**
     * Triggers a strike without requiring the player to consume an item.
     * The strike only fires if the cap manager grants a slot.
     *
     * @return false if the type is invalid or the strike was blocked by the global cap.
     */
    public boolean triggerStrike(String type, Location location, Player player) {
        if (!PlayerOrbitalManager.ALL_TYPES.contains(type.toLowerCase())) return false;
        // A false return from tryAcquire stops the call before any request is built, so nothing
        // fires.
        if (!plugin.getOrbitalCapManager().tryAcquire()) return false;
        OrbitalStrikeRequest req = new OrbitalStrikeRequest(plugin, type.toLowerCase(), location, player);
        req.fire();
        return true;
    }

    /**
     * Forces a strike, firing even if the cap would block it.
     */
    public void forceStrike(String type, Location location, Player player) {
        if (!PlayerOrbitalManager.ALL_TYPES.contains(type.toLowerCase())) return;
        // The result is ignored, so the strike fires whether or not a slot was granted.
        plugin.getOrbitalCapManager().tryAcquire(); // still track it
        OrbitalStrikeRequest req = new OrbitalStrikeRequest(plugin, type.toLowerCase(), location, player);
        req.fire();
    }

    // ── Global controls ───────────────────────────────────────────────────────

    public boolean isDisabled() { return plugin.cfg().isGlobalDisabled(); }

    public void setDisabled(boolean disabled) { plugin.cfg().setGlobalDisabled(disabled); }

    public int getActiveStrikes() { return plugin.getOrbitalCapManager().getActive(); }

    public boolean isCapEnabled() { return plugin.cfg().isCapEnabled(); }

    public int getGlobalCap() { return plugin.cfg().getGlobalCap(); }

    /**
     * Values below 1 are raised to 1. For example, 0 or -5 stores a cap of 1.
     */
    public void setGlobalCap(int cap) { plugin.cfg().setGlobalCap(Math.max(1, cap)); }

    /** Resets the active orbital counter. */
    public void resetActiveStrikes() { plugin.getOrbitalCapManager().reset(); }

    // ── Config access ─────────────────────────────────────────────────────────

    public int    getWeaponInt(String type, String key, int def)          { return plugin.cfg().getWeaponInt(type, key, def); }
    public double getWeaponDouble(String type, String key, double def)    { return plugin.cfg().getWeaponDouble(type, key, def); }
    public String getWeaponStr(String type, String key, String def)       { return plugin.cfg().getWeaponStr(type, key, def); }
    public boolean getWeaponBool(String type, String key, boolean def)    { return plugin.cfg().getWeaponBool(type, key, def); }

    // ── Type list ─────────────────────────────────────────────────────────────

    public List<String> getAllTypes() {
        // Read-only view over ALL_TYPES. Callers cannot change the shared list through it.
        return Collections.unmodifiableList(PlayerOrbitalManager.ALL_TYPES);
    }
}
