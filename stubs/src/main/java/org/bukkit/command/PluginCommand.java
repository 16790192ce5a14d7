// Stand-in for the Paper server/API: a command declared in plugin.yml.
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

/** Hands a typed command to its executor, and a partial one to its tab completer. */
public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter    completer;

    public PluginCommand(String name) { super(name); }

    public void setExecutor(CommandExecutor executor)  { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? Collections.emptyList() : completer.onTabComplete(sender, this, alias, args);
    }
}
