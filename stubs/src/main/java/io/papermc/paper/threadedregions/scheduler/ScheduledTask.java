// Stand-in for the Paper server/API: a task handed to a Folia scheduler.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
}
