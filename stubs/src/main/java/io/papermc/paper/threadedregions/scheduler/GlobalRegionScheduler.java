// Stand-in for the Paper server/API: Folia's global scheduler, handing its tasks to the
// one main-thread scheduler.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class GlobalRegionScheduler {

    public ScheduledTask run(JavaPlugin plugin, Consumer<ScheduledTask> task) {
        ScheduledTask handle = new ScheduledTask() {};
        Bukkit.getScheduler().runTaskLater(plugin, () -> task.accept(handle), 1);
        return handle;
    }
}
