// Stand-in for the Paper server/API: Folia's per-region scheduler. There are no regions
// here, so it hands its tasks to the one main-thread scheduler.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public class RegionScheduler {

    public ScheduledTask runDelayed(JavaPlugin plugin, Location location, Consumer<ScheduledTask> task, long delay) {
        ScheduledTask handle = new ScheduledTask() {};
        Bukkit.getScheduler().runTaskLater(plugin, () -> task.accept(handle), delay);
        return handle;
    }
}
