// Stand-in for the Bukkit API, not the real one (see README).
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {

	/** Runs the task once, after delay ticks (20 a second); returns the task's id. */
	int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay);
}
