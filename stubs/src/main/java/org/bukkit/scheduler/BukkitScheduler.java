// Stand-in for the Paper server/API: the main-thread task queue, run tick by tick.
package org.bukkit.scheduler;

import java.util.PriorityQueue;

import org.bukkit.plugin.java.JavaPlugin;

/** Tasks due at a tick; a delay below 1 means the next tick. */
public class BukkitScheduler {

    private record Task(long due, long order, Runnable body) {}

    private final PriorityQueue<Task> queue = new PriorityQueue<>(
            (a, b) -> a.due() != b.due() ? Long.compare(a.due(), b.due()) : Long.compare(a.order(), b.order()));
    private long currentTick;
    private long added;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        // The plug-in is ignored; Bukkit rejects a null or disabled one.
        queue.add(new Task(currentTick + Math.max(1, delay), added++, task));
    }

    /** Advances one tick and runs the tasks due by then, in the order they were added. */
    public void tick() {
        currentTick++;
        while (!queue.isEmpty() && queue.peek().due() <= currentTick) {
            queue.poll().body().run();
        }
    }
}
