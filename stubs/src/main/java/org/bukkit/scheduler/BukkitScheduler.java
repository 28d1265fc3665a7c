// Stand-in for the Bukkit API, not the real one: only what the plugin calls, written from its calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/**
 * Runs repeating tasks on the server's ticks. Task ids start at 1.
 */
public class BukkitScheduler {
    private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    private int nextId = 1;
    private long currentTick;

    private static class Task {
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long nextRun;

        Task(Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }

    /** First runs after delay ticks (0: on the next tick), then every period ticks. */
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.put(nextId, new Task(plugin, task, currentTick + delay, Math.max(period, 1)));
        return nextId++;
    }

    public void cancelTask(int id) {
        tasks.remove(id);
    }

    /** Cancels the tasks that this plugin scheduled. */
    public void cancelTasks(Plugin plugin) {
        tasks.values().removeIf(task -> task.plugin == plugin);
    }

    public void cancelAllTasks() {
        tasks.clear();
    }

    /** Runs n ticks, each running the tasks that are due. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            for (Map.Entry<Integer, Task> entry : new ArrayList<Map.Entry<Integer, Task>>(tasks.entrySet())) {
                Task task = entry.getValue();
                if (tasks.containsKey(entry.getKey()) && task.nextRun <= currentTick) {
                    task.nextRun += task.period;
                    task.runnable.run();
                }
            }
            currentTick++;
        }
    }
}
