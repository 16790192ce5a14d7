/*
 * Handles the plugin's one command by switching on its first argument: subcommands give, remove,
 * reload, toggle the global disable flag, or open GUIs, and any other first word is tried as an
 * orbital type to give to the sender. Give and remove first change the target's real inventory and
 * then report only the count that actually moved to PlayerOrbitalManager, so the manager's tally
 * follows the inventory. Player-facing text comes from config message keys, with messages.prefix
 * prepended and colour codes translated. Tab completion offers the same subcommands, online player
 * names and orbital types, each matched by a case-insensitive prefix.
 */
package me.evtelix.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import me.evtelix.EvteLix;
import me.evtelix.gui.AdminPlayerGui;
import me.evtelix.gui.RecipeGui;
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
 * Serves as both executor and tab completer, and holds no state beyond the plugin reference, which
 * supplies config, managers and messages.
 */
public class OrbitalCommand implements CommandExecutor, TabCompleter {

    private final EvteLix plugin;

    public OrbitalCommand(EvteLix plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (args.length == 0) {
            sender.sendMessage(plugin.cfg().msg("usage"));
            return true;
        }

        // Lowercasing makes both subcommands and the type shorthand case-insensitive, so "GIVE"
        // takes the give branch.
        String sub = args[0].toLowerCase();

        switch (sub) {

            // ─── give <player> <type> [amount] ───────────────────────────────
            case "give" -> handleGive(sender, args);

            // ─── remove <player> <type> [amount] ─────────────────────────────
            case "remove" -> handleRemove(sender, args);

            // ─── reload ──────────────────────────────────────────────────────
            case "reload" -> handleReload(sender);

            // ─── disable ─────────────────────────────────────────────────────
            case "disable" -> handleDisable(sender);

            // ─── gui [player] ─────────────────────────────────────────────────
            case "gui" -> handleGui(sender, args);

            // ─── recipe ───────────────────────────────────────────────────────
            case "recipe", "recipes" -> handleRecipe(sender, args);

            // Only reached when the word matches no subcommand, so a type spelled like a
            // subcommand would never reach handleSelf.
            default -> {
                // <type> [amount]  — self-give shorthand
                if (PlayerOrbitalManager.ALL_TYPES.contains(sub)) {
                    handleSelf(sender, sub, args);
                } else {
                    sender.sendMessage(plugin.cfg().msg("usage"));
                }
            }
        }
        // Returning true on every path stops Bukkit from also printing the plugin.yml usage text,
        // since usage is sent from config instead.
        return true;
    }

    // ─── Self-give <type> [amount] ───────────────────────────────────────────
    private void handleSelf(CommandSender sender, String type, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.cfg().msg("not_player")); return;
        }
        // Either the per-type node evtelix.<type> or the general evtelix.use allows self-give.
        if (!player.hasPermission("evtelix." + type) && !player.hasPermission("evtelix.use")) {
            player.sendMessage(plugin.cfg().msg("no_permission")); return;
        }

        int amount = 1;
        if (args.length >= 2) {
            // "0" or "-3" become 1 through Math.max, and non-numeric text leaves the default of 1.
            try { amount = Math.max(1, Integer.parseInt(args[1])); }
            catch (NumberFormatException ignored) {}
        }

        // Items are added one at a time so the loop can stop at the first that does not fit,
        // because addItem returns a non-empty leftover map then. With amount 5 and room for 3, the
        // add at i = 3 fails and amount becomes 3.
        for (int i = 0; i < amount; i++) {
            ItemStack rod = ItemUtil.buildOrbital(plugin, type);
            if (!player.getInventory().addItem(rod).isEmpty()) { amount = i; break; }
        }
        // Records only the count actually placed, which is 0 if the inventory was already full,
        // and the message below reports that same number.
        plugin.getPlayerOrbitalManager().give(player, type, amount);

        String msg = plugin.cfg().msgRaw("given_weapon")
                .replace("%weapon%", plugin.cfg().getWeaponName(type))
                .replace("%amount%", String.valueOf(amount));
        // The raw prefix is joined to the message before colour translation, so codes in both
        // parts are translated.
        player.sendMessage(plugin.cfg().color(plugin.cfg().raw().getString("messages.prefix","") + msg));
    }

    // ─── Give to others: give <player> <type> [amount] ──────────────────────
    private void handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("evtelix.give")) {
            sender.sendMessage(plugin.cfg().msg("no_permission")); return;
        }
        // Arguments are give, player, type and an optional amount, so at least three are required.
        if (args.length < 3) { sender.sendMessage(plugin.cfg().msg("give_usage")); return; }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) { sender.sendMessage(plugin.cfg().msg("player_not_found")); return; }

        // An unknown type gets an error listing every valid type.
        String type = args[2].toLowerCase();
        if (!PlayerOrbitalManager.ALL_TYPES.contains(type)) {
            sender.sendMessage(plugin.cfg().msgRaw("weapon_not_found")
                    .replace("%weapons%", String.join(", ", PlayerOrbitalManager.ALL_TYPES)));
            return;
        }

        int amount = 1;
        if (args.length >= 4) {
            // A bad amount here quietly falls back to 1, whereas remove rejects it with a usage
            // message.
            try { amount = Math.max(1, Integer.parseInt(args[3])); }
            catch (NumberFormatException ignored) {}
        }

        // Same fill-until-full loop as handleSelf, so amount ends as the number actually placed.
        for (int i = 0; i < amount; i++) {
            if (!target.getInventory().addItem(ItemUtil.buildOrbital(plugin, type)).isEmpty()) { amount = i; break; }
        }
        plugin.getPlayerOrbitalManager().give(target, type, amount);

        // Notify sender
        String msgSender = plugin.cfg().msgRaw("given_weapon_other")
                .replace("%weapon%", plugin.cfg().getWeaponName(type))
                .replace("%amount%", String.valueOf(amount))
                .replace("%player%", target.getName());
        sender.sendMessage(plugin.cfg().color(plugin.cfg().raw().getString("messages.prefix","") + msgSender));

        // Notify target
        String msgTarget = plugin.cfg().msgRaw("received_weapon")
                .replace("%weapon%", plugin.cfg().getWeaponName(type))
                .replace("%amount%", String.valueOf(amount))
                .replace("%sender%", sender.getName());
        // The target is notified even when nothing fit and amount is 0.
        target.sendMessage(plugin.cfg().color(plugin.cfg().raw().getString("messages.prefix","") + msgTarget));
    }

    // ─── Remove: remove <player> <type> [amount] or <player> all ────────────
    private void handleRemove(CommandSender sender, String[] args) {
        if (!sender.hasPermission("evtelix.remove")) {
            sender.sendMessage(plugin.cfg().msg("no_permission")); return;
        }
        if (args.length < 3) { sender.sendMessage(plugin.cfg().msg("remove_usage")); return; }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) { sender.sendMessage(plugin.cfg().msg("player_not_found")); return; }

        // "all" is tested before type validation because it is not one of ALL_TYPES.
        String type = args[2].toLowerCase();

        // remove <player> all
        if (type.equals("all")) {
            int totalRemoved = 0;
            for (String t : PlayerOrbitalManager.ALL_TYPES) {
                // Integer.MAX_VALUE as the limit removes every matching slot of each type.
                totalRemoved += removeTypeFromPlayer(target, t, Integer.MAX_VALUE);
            }
            // The manager's record for this player is cleared by UUID in one step rather than
            // reduced type by type.
            plugin.getPlayerOrbitalManager().clear(target.getUniqueId());

            // This message is built inline, not from a config key, so only the prefix is
            // configurable.
            String msgSender = plugin.cfg().color(
                plugin.cfg().raw().getString("messages.prefix","") +
                "&aRemoved all orbitals (&f" + totalRemoved + " total&a) from &f" + target.getName() + "&a."
            );
            sender.sendMessage(msgSender);
            // The target hears about it only if at least one slot was removed.
            if (totalRemoved > 0) target.sendMessage(plugin.cfg().color(
                plugin.cfg().raw().getString("messages.prefix","") +
                "&cAll orbital weapons removed from your inventory by &f" + sender.getName()
            ));
            return;
        }

        if (!PlayerOrbitalManager.ALL_TYPES.contains(type)) {
            sender.sendMessage(plugin.cfg().msgRaw("weapon_not_found")
                    .replace("%weapons%", String.join(", ", PlayerOrbitalManager.ALL_TYPES) + ", all"));
            return;
        }

        // Without an amount argument, every matching slot is removed.
        int amount = Integer.MAX_VALUE;
        if (args.length >= 4) {
            // "0" becomes 1, and non-numeric text aborts the whole removal with the usage message.
            try { amount = Math.max(1, Integer.parseInt(args[3])); }
            catch (NumberFormatException e) { sender.sendMessage(plugin.cfg().msg("remove_usage")); return; }
        }

        int removed = removeTypeFromPlayer(target, type, amount);
        // The manager is reduced by the count actually removed, not by the count requested.
        plugin.getPlayerOrbitalManager().remove(target, type, removed);

        String msgSender = plugin.cfg().msgRaw("removed_weapon_other")
                .replace("%weapon%", plugin.cfg().getWeaponName(type))
                .replace("%amount%", String.valueOf(removed))
                .replace("%player%", target.getName());
        sender.sendMessage(plugin.cfg().color(plugin.cfg().raw().getString("messages.prefix","") + msgSender));

        if (removed > 0) {
            String msgTarget = plugin.cfg().msgRaw("weapon_removed")
                    .replace("%weapon%", plugin.cfg().getWeaponName(type))
                    .replace("%amount%", String.valueOf(removed))
                    .replace("%sender%", sender.getName());
            target.sendMessage(plugin.cfg().color(plugin.cfg().raw().getString("messages.prefix","") + msgTarget));
        }
    }

    /** Scans inventory and zeroes out up to `amount` items of `type` */
    private int removeTypeFromPlayer(Player p, String type, int amount) {
        int removed = 0;
        for (ItemStack item : p.getInventory().getContents()) {
            // Checked before each slot, so scanning stops once the limit is reached.
            if (removed >= amount) break;
            String t = ItemUtil.getOrbitalType(plugin, item);
            // The whole stack is zeroed but counted once, so a slot holding 3 items adds 1; the
            // limit and the returned value both count slots.
            if (type.equals(t)) { item.setAmount(0); removed++; }
        }
        return removed;
    }

    // ─── Reload ───────────────────────────────────────────────────────────────
    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("evtelix.reload")) { sender.sendMessage(plugin.cfg().msg("no_permission")); return; }
        // Config is reloaded first so the recipes registered below read the new values, and
        // removeAll drops the old recipes before registerAll adds the current ones.
        plugin.cfg().reload();
        plugin.getRecipeManager().removeAll();
        plugin.getRecipeManager().registerAll();
        sender.sendMessage(plugin.cfg().msg("reloaded"));
    }

    // ─── Toggle disable ───────────────────────────────────────────────────────
    private void handleDisable(CommandSender sender) {
        if (!sender.hasPermission("evtelix.disable")) { sender.sendMessage(plugin.cfg().msg("no_permission")); return; }
        boolean current = plugin.cfg().isGlobalDisabled();
        plugin.cfg().setGlobalDisabled(!current);
        // If the flag was off, it is now on and "disabled_toggle_off" is sent; if it was on,
        // "disabled_toggle_on" is sent.
        sender.sendMessage(plugin.cfg().msg(!current ? "disabled_toggle_off" : "disabled_toggle_on"));
    }

    // ─── GUI ──────────────────────────────────────────────────────────────────
    private void handleGui(CommandSender sender, String[] args) {
        // Permission is checked before the player check, so a console without the node gets
        // no_permission rather than not_player.
        if (!sender.hasPermission("evtelix.admin.gui")) { sender.sendMessage(plugin.cfg().msg("no_permission")); return; }
        if (!(sender instanceof Player admin)) { sender.sendMessage(plugin.cfg().msg("not_player")); return; }

        // With no name given, the admin views their own data.
        Player target = admin;
        if (args.length >= 2) {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) { admin.sendMessage(plugin.cfg().msg("player_not_found")); return; }
        }
        // Sync for the target runs before AdminPlayerGui is constructed and opened.
        plugin.getPlayerOrbitalManager().sync(target);
        new AdminPlayerGui(plugin, admin, target).open();
    }

    // ─── Recipe GUI ──────────────────────────────────────────────────────────
    private void handleRecipe(CommandSender sender, String[] args) {
        // The config switch defaults to true when the key is missing; when false, every sender
        // gets no_permission whatever nodes they hold.
        if (!plugin.cfg().raw().getBoolean("recipes.allow-recipe-command", true)) {
            sender.sendMessage(plugin.cfg().msg("no_permission")); return;
        }
        if (!sender.hasPermission("evtelix.recipe") && !sender.hasPermission("evtelix.use")) {
            sender.sendMessage(plugin.cfg().msg("no_permission")); return;
        }
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.cfg().msg("not_player")); return; }
        new RecipeGui(plugin, player).open();
    }

    // ─── Tab complete ─────────────────────────────────────────────────────────
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Copied into a new list so the subcommand names can be appended without touching
            // ALL_TYPES; the "recipes" alias is not offered.
            List<String> opts = new ArrayList<>(PlayerOrbitalManager.ALL_TYPES);
            opts.addAll(Arrays.asList("give","remove","reload","disable","gui","recipe"));
            return filter(opts, args[0]);
        }
        // The second argument of give, remove and gui is a player, so online names are suggested
        // by case-insensitive prefix.
        if (args.length == 2 && (args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("remove")
                || args[0].equalsIgnoreCase("gui"))) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            return filter(PlayerOrbitalManager.ALL_TYPES, args[2]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("remove")) {
            List<String> removeOpts = new ArrayList<>(PlayerOrbitalManager.ALL_TYPES);
            removeOpts.add("all");
            return filter(removeOpts, args[2]);
        }
        // Other positions, such as the amount, get no suggestions.
        return Collections.emptyList();
    }

    private List<String> filter(List<String> list, String prefix) {
        // Both sides are lowercased, and an empty prefix matches every entry.
        return list.stream().filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase())).collect(Collectors.toList());
    }
}
