/*
 * Handles the orbital admin command: it checks the evtelix.admin permission, then routes on the
 * first argument to handlers. These handlers read or change the cap settings in the plugin config,
 * reset the cap manager's active counter, or write weapon values straight into the config file.
 * Others list or remove orbital rods held by an online player, or open the admin dashboard GUI for
 * a player. Removal handlers empty inventory slots and then adjust the player orbital manager's
 * counts to match. Tab completion suggests sub-commands first, then choices based on the
 * sub-command already typed.
 */
package me.evtelix.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.evtelix.EvteLix;
import me.evtelix.gui.AdminDashboardGui;
import me.evtelix.managers.PlayerOrbitalManager;
import me.evtelix.util.ItemUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Main admin command.
 *
 * Sub-commands:
 *   dashboard                                         open the admin dashboard
 *   cap                                               show cap status
 *   cap on|off                                        enable/disable cap
 *   capset <number>                                   change max concurrent cap
 *   capreset                                          reset active strike counter
 *   weapon <type> <key> <value>                       hot-edit config values
 *   track [player]                                    list orbitals held by a player
 *   clear <player> <type|all> [amount]                remove orbital items
 */
public class OrbitalAdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Shared plugin instance, used for config reads and writes, messages and the cap and player
     * orbital managers.
     */
    private final EvteLix plugin;

    public OrbitalAdminCommand(EvteLix plugin) {
        this.plugin = plugin;
    }

    /**
     * Always returns true, so Bukkit never prints its own usage text; every error goes to the
     * sender as a message. The permission check runs before any argument handling, so even the
     * bare command is refused without it.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("evtelix.admin")) {
            sender.sendMessage(plugin.cfg().msg("no_permission")); return true;
        }

        // With no arguments, a player gets the dashboard and any other sender gets the not_player
        // message.
        if (args.length == 0) {
            if (sender instanceof Player admin) { new AdminDashboardGui(plugin, admin).open(); return true; }
            sender.sendMessage(plugin.cfg().msg("not_player")); return true;
        }

        // The sub-command is lower-cased, so "CAP" and "cap" both match; an unknown word falls
        // through to the admin_usage message.
        switch (args[0].toLowerCase()) {
            case "cap"        -> handleCap(sender, args);
            case "capset"     -> handleCapSet(sender, args);
            case "capreset"   -> handleCapReset(sender);
            case "weapon"     -> handleWeapon(sender, args);
            case "track"      -> handleTrack(sender, args);
            case "dashboard"  -> handleDashboard(sender);
            case "clear"      -> handleClear(sender, args);
            default           -> sender.sendMessage(plugin.cfg().msg("admin_usage"));
        }
        return true;
    }

    // ── Sub-command handlers ──────────────────────────────────────────────────

    private void handleCap(CommandSender sender, String[] args) {
        // Only "on" or "true" (any case) enable the cap; any other second argument, such as "yes",
        // disables it.
        if (args.length >= 2) {
            boolean enable = args[1].equalsIgnoreCase("on") || args[1].equalsIgnoreCase("true");
            plugin.cfg().setCapEnabled(enable);
            sender.sendMessage(plugin.cfg().color("&aGlobal orbital cap " + (enable ? "&2enabled" : "&cdisabled") + "&a."));
        } else {
            // With no second argument the status is only shown, not changed.
            boolean cur = plugin.cfg().isCapEnabled();
            int     cap = plugin.cfg().getGlobalCap();
            int     act = plugin.getOrbitalCapManager().getActive();
            sender.sendMessage(plugin.cfg().color(
                "&7Cap enabled: &f" + cur + " &7| Max: &f" + cap + " &7| Active: &f" + act));
        }
    }

    private void handleCapSet(CommandSender sender, String[] args) {
        if (args.length < 2) { sender.sendMessage(plugin.cfg().color("&cUsage: /orbitala capset <number>")); return; }
        try {
            // Values below 1 are clamped, so "0" or "-5" sets the cap to 1. "2.5", "abc" or a
            // number beyond int range makes parseInt throw and reach the catch.
            int val = Math.max(1, Integer.parseInt(args[1]));
            plugin.cfg().setGlobalCap(val);
            sender.sendMessage(plugin.cfg().color("&aGlobal cap set to &f" + val + "&a."));
        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.cfg().color("&cInvalid number."));
        }
    }

    private void handleCapReset(CommandSender sender) {
        plugin.getOrbitalCapManager().reset();
        sender.sendMessage(plugin.cfg().color("&aActive orbital counter reset to 0."));
    }

    private void handleWeapon(CommandSender sender, String[] args) {
        // /orbitala weapon <type> <key> <value>
        if (args.length < 4) {
            sender.sendMessage(plugin.cfg().color("&cUsage: /orbitala weapon <type> <key> <value>"));
            sender.sendMessage(plugin.cfg().color("&7Keys: amount, radius, height, interval, rings, tnt-per-ring-base, tnt-per-ring-increase, explosion-power, crater-count, crater-radius, crater-power, fuse-ticks, count, skull-power, wolf-count"));
            return;
        }
        // Type and key are lower-cased, but the value keeps its case so string values are stored
        // as typed.
        String type  = args[1].toLowerCase();
        String key   = args[2].toLowerCase();
        String value = args[3];

        // Only the weapon type is validated; the key is not checked, so any key is written under
        // the type's section.
        if (!PlayerOrbitalManager.ALL_TYPES.contains(type)) {
            sender.sendMessage(plugin.cfg().color("&cUnknown weapon: " + type)); return;
        }

        // For example, type "nuke" and key "radius" give the path "weapons.nuke.radius".
        String path = "weapons." + type + "." + key;
        // Try to parse as number or boolean; fall back to string
        try {
            // Detection order is boolean literal, then any value containing a dot as double, then
            // int. "2.5" is stored as a double and "7" as an int. "abc" fails parseInt and "1.2.3"
            // fails parseDouble; both land in the catch and are stored as strings.
            if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                plugin.getConfig().set(path, Boolean.parseBoolean(value));
            } else if (value.contains(".")) {
                plugin.getConfig().set(path, Double.parseDouble(value));
            } else {
                plugin.getConfig().set(path, Integer.parseInt(value));
            }
            // The config is saved to disk right after each edit.
            plugin.saveConfig();
            sender.sendMessage(plugin.cfg().color("&aSet &f" + path + " &a= &f" + value));
        } catch (NumberFormatException e) {
            plugin.getConfig().set(path, value);
            plugin.saveConfig();
            sender.sendMessage(plugin.cfg().color("&aSet &f" + path + " &a= &f" + value));
        }
    }

    /**
     * The target is the named online player if given; otherwise it is the sender when the sender
     * is a player, and the console gets not_player.
     */
    private void handleTrack(CommandSender sender, String[] args) {
        Player target;
        if (args.length >= 2) {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) { sender.sendMessage(plugin.cfg().msg("player_not_found")); return; }
        } else if (sender instanceof Player p) {
            target = p;
        } else { sender.sendMessage(plugin.cfg().msg("not_player")); return; }

        // sync runs before getAll, as in the API's getAllOrbitals, so the listing is read after
        // the manager has been brought up to date.
        plugin.getPlayerOrbitalManager().sync(target);
        Map<String, Integer> orbitals = plugin.getPlayerOrbitalManager().getAll(target);

        sender.sendMessage(plugin.cfg().color("&7=== &fOrbital Track: " + target.getName() + " &7==="));
        if (orbitals.isEmpty()) {
            sender.sendMessage(plugin.cfg().color("  &7No orbital rods in inventory."));
        } else {
            for (Map.Entry<String, Integer> e : orbitals.entrySet()) {
                sender.sendMessage(plugin.cfg().color("  &f" + e.getKey() + " &7x&f" + e.getValue()));
            }
        }
        // With the cap disabled the maximum shows as ∞, though the active counter is still shown.
        sender.sendMessage(plugin.cfg().color("&7World cap active: &f" +
            plugin.getOrbitalCapManager().getActive() + " &7/ &f" +
            (plugin.cfg().isCapEnabled() ? plugin.cfg().getGlobalCap() : "∞")));
    }

    private void handleClear(CommandSender sender, String[] args) {
        // /orbitala clear <player> <type|all> [amount]
        if (args.length < 3) {
            sender.sendMessage(plugin.cfg().color("&cUsage: /orbitala clear <player> <type|all> [amount]"));
            sender.sendMessage(plugin.cfg().color("&7Types: " + String.join(", ", PlayerOrbitalManager.ALL_TYPES) + ", all"));
            return;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) { sender.sendMessage(plugin.cfg().msg("player_not_found")); return; }

        String typeArg = args[2].toLowerCase();

        // The "all" branch empties each slot holding any orbital by setting its amount to 0.
        // totalRemoved counts slots, not items, so a stack of 3 counts as 1. The player's whole
        // registry entry is then cleared by UUID rather than decremented.
        if (typeArg.equals("all")) {
            int totalRemoved = 0;
            for (ItemStack item : target.getInventory().getContents()) {
                if (ItemUtil.getOrbitalType(plugin, item) != null) {
                    item.setAmount(0);
                    totalRemoved++;
                }
            }
            plugin.getPlayerOrbitalManager().clear(target.getUniqueId());
            sender.sendMessage(plugin.cfg().color(
                "&aCleared all orbitals (&f" + totalRemoved + "&a) from &f" + target.getName() + "&a."
            ));
            // The target is told only when at least one slot was emptied; the prefix comes from
            // messages.prefix and is empty if that is unset.
            if (totalRemoved > 0) {
                target.sendMessage(plugin.cfg().color(
                    plugin.cfg().raw().getString("messages.prefix", "") +
                    "&cAll orbital weapons were removed from your inventory by &f" + sender.getName()
                ));
            }
            return;
        }

        if (!PlayerOrbitalManager.ALL_TYPES.contains(typeArg)) {
            sender.sendMessage(plugin.cfg().color("&cUnknown type: &f" + typeArg));
            sender.sendMessage(plugin.cfg().color("&7Valid: " + String.join(", ", PlayerOrbitalManager.ALL_TYPES) + ", all"));
            return;
        }

        // With no amount given, Integer.MAX_VALUE means every matching slot is emptied; a given
        // amount is clamped to at least 1.
        int amount = Integer.MAX_VALUE;
        if (args.length >= 4) {
            try { amount = Math.max(1, Integer.parseInt(args[3])); }
            catch (NumberFormatException e) { sender.sendMessage(plugin.cfg().color("&cInvalid number.")); return; }
        }

        int removed = 0;
        // The loop stops once removed reaches amount. For example, with amount 2 and matching rods
        // in slots 0, 4 and 7, only slots 0 and 4 are emptied. The match is exact against the
        // lower-cased type.
        for (ItemStack item : target.getInventory().getContents()) {
            if (removed >= amount) break;
            if (typeArg.equals(ItemUtil.getOrbitalType(plugin, item))) {
                item.setAmount(0);
                removed++;
            }
        }
        // The registered count is lowered by the number of slots emptied, the same count reported
        // to both players.
        plugin.getPlayerOrbitalManager().remove(target, typeArg, removed);

        String weaponName = plugin.cfg().getWeaponName(typeArg);
        sender.sendMessage(plugin.cfg().color(
            "&aCleared &f" + removed + "x " + weaponName + " &afrom &f" + target.getName() + "&a."
        ));
        if (removed > 0) {
            target.sendMessage(plugin.cfg().color(
                plugin.cfg().raw().getString("messages.prefix", "") +
                "&c" + removed + "x " + weaponName + " &cwas removed from your inventory by &f" + sender.getName()
            ));
        }
    }

    /**
     * The dashboard is a GUI, so only a player sender can open it.
     */
    private void handleDashboard(CommandSender sender) {
        if (sender instanceof Player admin) { new AdminDashboardGui(plugin, admin).open(); return; }
        sender.sendMessage(plugin.cfg().msg("not_player"));
    }

    // ── Tab completion ────────────────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions depend on how many arguments are typed: sub-commands first, then
        // per-sub-command choices for the second and third arguments.
        if (args.length == 1)
            return filter(Arrays.asList("cap", "capset", "capreset", "weapon", "track", "dashboard", "clear"), args[0]);
        if (args.length == 2) {
            if (args[0].equalsIgnoreCase("weapon"))   return filter(PlayerOrbitalManager.ALL_TYPES, args[1]);
            if (args[0].equalsIgnoreCase("cap"))      return filter(Arrays.asList("on", "off"), args[1]);
            // Online player names are matched by case-insensitive prefix.
            if (args[0].equalsIgnoreCase("track") ||
                args[0].equalsIgnoreCase("clear"))    return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName).filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase())).collect(Collectors.toList());
        }
        if (args.length == 3) {
            // These keys are only suggestions; handleWeapon accepts any key.
            if (args[0].equalsIgnoreCase("weapon"))
                return filter(Arrays.asList("amount", "radius", "height", "interval", "rings",
                    "tnt-per-ring-base", "tnt-per-ring-increase", "explosion-power",
                    "crater-count", "crater-radius", "crater-power", "fuse-ticks",
                    "count", "skull-power", "charged", "skull-speed", "prep-delay",
                    "pulls-required", "enchanted", "max-range",
                    "wolf-count", "skulls-per-ring-base", "skulls-per-ring-increase",
                    "ring-radius-multiplier", "layer-delay", "step", "drop-height"), args[2]);
            if (args[0].equalsIgnoreCase("clear")) {
                // A copy is made so that adding "all" leaves the shared ALL_TYPES list unchanged.
                List<String> clearOpts = new ArrayList<>(PlayerOrbitalManager.ALL_TYPES);
                clearOpts.add("all");
                return filter(clearOpts, args[2]);
            }
        }
        // Any other position or sub-command gets no suggestions.
        return Collections.emptyList();
    }

    /**
     * Keeps entries that start with the prefix, ignoring case and keeping list order; an empty
     * prefix keeps them all.
     */
    private List<String> filter(List<String> list, String prefix) {
        return list.stream().filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase())).collect(Collectors.toList());
    }
}
