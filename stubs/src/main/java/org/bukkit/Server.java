// Stand-in for a Bukkit server, not the real one (see README). It loads one plug-in from its jar as a
// server does and reads console lines from standard input, one at a time:
//   join NAME [PERMISSION ...]   a player joins with those permissions
//   NAME /COMMAND [ARGS ...]     the player types a command
//   NAME click SLOT              the player clicks that slot of the inventory open before them
//   NAME TEXT ...                the player chats
//   /COMMAND [ARGS ...]          the console types a command
//   wait SECONDS                 20 ticks pass for each second
// A line that a player receives prints as "[NAME] text", one the console receives as "[console] text".
// At the end of input the plug-in is disabled.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.scheduler.BukkitScheduler;

public class Server implements PluginManager, BukkitScheduler {

	private final File workFolder;
	private final CommandSender console;
	private final PrintStream out;
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<Map.Entry<Listener, Method>>();
	/** Tasks by the tick they are due at. */
	private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<Long, List<Runnable>>();
	private long tick;
	private int taskCount;
	private JavaPlugin plugin;

	/** A server whose plug-ins keep their data in workFolder/plugins, printing to out. */
	public Server(File workFolder, PrintStream out) {
		this.workFolder = workFolder;
		this.out = out;
		this.console = message -> out.println("[console] " + message);
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -jar server.jar PLUGIN.jar < console-lines");
			System.exit(2);
		}
		new Server(new File("."), System.out).run(new File(args[0]), new BufferedReader(new InputStreamReader(System.in)));
	}

	/** Loads and enables the plug-in, handles each line of input, then disables the plug-in. */
	public void run(File pluginJar, BufferedReader in) throws IOException, ReflectiveOperationException {
		plugin = new PluginClassLoader(pluginJar, new File(workFolder, "plugins")).load();
		plugin.onEnable();
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				handle(line.trim());
			} catch (RuntimeException e) {
				console.sendMessage("Could not run '" + line + "': " + e);
			}
		}
		plugin.onDisable();
	}

	private void handle(String line) {
		String[] words = line.split("\\s+");
		if (line.isEmpty()) {
			return;
		} else if (line.startsWith("/")) {
			dispatch(console, line.substring(1));
		} else if (words[0].equals("join")) {
			players.put(words[1], new Player(words[1], new HashSet<String>(Arrays.asList(words).subList(2, words.length)), out));
		} else if (words[0].equals("wait")) {
			advance(tick + Long.parseLong(words[1]) * 20);
		} else if (!players.containsKey(words[0])) {
			console.sendMessage("No player named " + words[0] + " is online");
		} else {
			Player player = players.get(words[0]);
			String rest = line.substring(words[0].length()).trim();
			if (rest.startsWith("/")) {
				dispatch(player, rest.substring(1));
			} else if (words.length == 3 && words[1].equals("click")) {
				click(player, Integer.parseInt(words[2]));
			} else {
				chat(player, rest);
			}
		}
	}

	/** Runs the command's executor; when it returns false the sender gets the command's usage. */
	private void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.split("\\s+");
		PluginCommand command = plugin.getCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command: /" + words[0]);
			return;
		}
		try {
			if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage(command.getUsage());
			}
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while running /" + words[0]);
			console.sendMessage("/" + commandLine + " failed: " + e);
		}
	}

	/** A chat line reaches every online player as "<NAME> text" unless a handler cancels it. */
	private void chat(Player player, String message) {
		// Chat events are called on the input thread, not asynchronously as on a real server.
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
		callEvent(event);
		if (!event.isCancelled()) {
			for (Player receiver : players.values()) {
				receiver.sendMessage("<" + player.getName() + "> " + message);
			}
		}
	}

	/** A click that no handler cancels takes the slot's item into the player's hand. */
	private void click(Player player, int slot) {
		Inventory inventory = player.getOpenInventory();
		if (inventory == null) {
			player.sendMessage("* no inventory open");
			return;
		}
		InventoryClickEvent event = new InventoryClickEvent(player, inventory, slot);
		callEvent(event);
		ItemStack item = inventory.getItem(slot);
		if (!event.isCancelled() && item != null) {
			inventory.setItem(slot, null);
			player.sendMessage("* took " + item.getType() + " from slot " + slot + " into hand");
		}
	}

	private void callEvent(Object event) {
		for (Map.Entry<Listener, Method> handler : handlers) {
			if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.getValue().invoke(handler.getKey(), event);
				} catch (InvocationTargetException e) {
					console.sendMessage("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Runs the tasks that fall due up to that tick, in order. */
	private void advance(long until) {
		while (!tasks.isEmpty() && tasks.firstKey() <= until) {
			Map.Entry<Long, List<Runnable>> due = tasks.pollFirstEntry();
			tick = due.getKey();
			due.getValue().forEach(Runnable::run);
		}
		tick = until;
	}

	@Override
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(Map.entry(listener, method));
			}
		}
	}

	@Override
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		// Tasks run only when a wait line advances the tick; a real server advances 20 ticks a
		// second on its own.
		tasks.computeIfAbsent(tick + delay, due -> new ArrayList<Runnable>()).add(task);
		return ++taskCount;
	}

	public Inventory createInventory(Player holder, int size, String title) {
		return new Inventory(holder, size, title);
	}

	/**
	 * Every player gets broadcasts here; Bukkit sends them only to holders of
	 * bukkit.broadcast.user.
	 */
	public void broadcastMessage(String message) {
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}
}
