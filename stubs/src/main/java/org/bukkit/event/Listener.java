// Stand-in for the Bukkit API, not the real one (see README).
package org.bukkit.event;

public interface Listener {
}
