// Stand-in for the Bukkit API, not the real one (see README).
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {

	/** Has each @EventHandler method of the listener called for its event type. */
	void registerEvents(Listener listener, JavaPlugin plugin);
}
