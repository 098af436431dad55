package com.pelnovia.chathelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;

/**
 * Listener for the chat GUI clicks and for chat while muted or while a temp-mute duration is
 * awaited.
 */
public class Events implements Listener {
	/**
	 * Static so the static inv method and Commands can reach the config; it is set when Main
	 * registers this listener.
	 */
	static Main plugin;
	static Commands commands;

	public Events(Commands instance) {
		commands = instance;
	}
	
	public Events(Main instance) {
		plugin = instance;
	}

	/**
	 * Shared mute state read by both classes; while true, players without chat.mute.override
	 * cannot chat.
	 */
	public static volatile boolean globalmute = false;
	/**
	 * The task that ends the latest temp mute; a mute set since then clears it, and a task that is
	 * no longer this one leaves chat as it is.
	 */
	static volatile Runnable tempMuteTask;
	/**
	 * Names of players who clicked the temp-mute button and whose next chat line is taken as the
	 * duration. Chat handlers run off the main thread, so the set is synchronized.
	 */
	private Set<String> players = Collections.synchronizedSet(new HashSet<String>());

	public static Inventory inv(Player p) {
		return Bukkit.getServer().createInventory(p, 9, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("inventory.name")));
	}

	@EventHandler
	public void onInvClick(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();
		// the GUI is created by inv(p) with the viewing player as its holder
		if (e.getInventory().getHolder() == p
				&& e.getInventory().getName().equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("inventory.name")))) {
			// empty slots and unnamed items are none of the GUI buttons, but the click is still
			// cancelled so no item is put into the GUI and lost when it closes
			if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()
					|| !e.getCurrentItem().getItemMeta().hasDisplayName()) {
				e.setCancelled(true);
				return;
			}
			// A button is matched by both its display name and its material, so an item with the
			// same name but a different type does nothing.
			if (e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("clear-chat.inv-name")))
					&& e.getCurrentItem().getType().equals(Material.getMaterial(plugin.getConfig().getString("inventory.clear-chat-item")))) {
				for (Player player : Bukkit.getOnlinePlayers()) {
					// This loop sends 99 blank lines, one fewer than the clearchat command.
					for (int i = 0; i < 99; i++) {
						player.sendMessage(" ");
					}
				}
				String clearChatBroadcast = ChatColor.translateAlternateColorCodes('&',
						plugin.getConfig().getString("clear-chat.broadcast"));
				clearChatBroadcast = clearChatBroadcast.replace("%player%", p.getName());
				if (plugin.getConfig().getBoolean("send-to-console")) {
					Bukkit.broadcastMessage(clearChatBroadcast);
				} else {
					for (Player player : Bukkit.getOnlinePlayers()) {
						player.sendMessage(clearChatBroadcast);
					}
				}
				e.setCancelled(true);
				p.closeInventory();
			} else if ((e.getCurrentItem().getItemMeta().getDisplayName()
					.equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("mute-chat.inv-muted-name")))
					|| e.getCurrentItem().getItemMeta().getDisplayName()
							.equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("mute-chat.inv-unmuted-name"))))
							&& e.getCurrentItem().getType().equals(Material.getMaterial(plugin.getConfig().getString("inventory.mute-chat-item")))) {
				if (!globalmute) {
					String muteChatBroadcast = ChatColor.translateAlternateColorCodes('&',
							plugin.getConfig().getString("mute-chat.mute-broadcast"));
					muteChatBroadcast = muteChatBroadcast.replaceAll("%player%", p.getName());
					if (plugin.getConfig().getBoolean("send-to-console")) {
						Bukkit.broadcastMessage(muteChatBroadcast);
					} else {
						for (Player player : Bukkit.getOnlinePlayers()) {
							player.sendMessage(muteChatBroadcast);
						}
					}
					e.setCancelled(true);
					p.closeInventory();
					globalmute = true;
					tempMuteTask = null;
				} else if (globalmute) {
					String unmuteChatBroadcast = ChatColor.translateAlternateColorCodes('&',
							plugin.getConfig().getString("mute-chat.unmute-broadcast"));
					unmuteChatBroadcast = unmuteChatBroadcast.replaceAll("%player%", p.getName());
					if (plugin.getConfig().getBoolean("send-to-console")) {
						Bukkit.broadcastMessage(unmuteChatBroadcast);
					} else {
						for (Player player : Bukkit.getOnlinePlayers()) {
							player.sendMessage(unmuteChatBroadcast);
						}
					}
					e.setCancelled(true);
					p.closeInventory();
					globalmute = false;
				}
				e.setCancelled(true);
			} else if (e.getCurrentItem().getItemMeta().getDisplayName()
					.equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("temp-mute.inv-name")))
					&& e.getCurrentItem().getType().equals(Material.getMaterial(plugin.getConfig().getString("inventory.temp-mute-item")))) {
				// When chat is already muted the click only reports it and never queues the player
				// for a duration.
				if (globalmute) {
					e.setCancelled(true);
					p.closeInventory();
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("temp-mute.chat-already-muted")));
					return;
				}
				// A player is queued at most once, so one answer ends the wait.
				players.add(p.getName());
				e.setCancelled(true);
				p.closeInventory();
				p.sendMessage(
						ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("temp-mute.specify-seconds")));
			}
		}
	}

	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		final String time = e.getMessage();
		// Both texts are built for every chat line with the whole message as %time%, though they
		// are only used in the duration branch.
		String tempMuteBroadcast = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("temp-mute.broadcast"))
				.replace("%time%", time).replaceAll("%player%", p.getName());
		final String tempMuteEnd = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("temp-mute.broadcast-finish")).replace("%time%", time)
				.replaceAll("%player%", p.getName());
		// A muted chat blocks the line before the duration check, so a queued player without the
		// override cannot answer until the mute ends.
		if (globalmute && !p.hasPermission("chat.mute.override")) {
			e.setCancelled(true);
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("mute-chat.chat-denied")));
			return;
		} else if (players.contains(p.getName())) {
			// the player was asked for the temp-mute duration in seconds
			e.setCancelled(true);
			// chat muted since the click gets the button's already-muted reply, and the wait ends
			if (globalmute) {
				players.remove(p.getName());
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("temp-mute.chat-already-muted")));
				return;
			}
			try {
				Long.parseLong(time);
			} catch (NumberFormatException exception) {
				p.sendMessage(ChatColor.DARK_RED + "Please enter a number!");
				// On a non-number the player stays queued and their next line is tried again.
				return;
			}

			if (plugin.getConfig().getBoolean("send-to-console")) {
				Bukkit.broadcastMessage(tempMuteBroadcast);
			} else {
				for (Player player : Bukkit.getOnlinePlayers()) {
					player.sendMessage(tempMuteBroadcast);
				}
			}
			players.remove(p.getName());

			globalmute = true;

			final long timeLong = Long.parseLong(time);
			// delay is given in ticks (20 per second)
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, tempMuteTask = new Runnable() {

				@Override
				public void run() {
					if (tempMuteTask != this) {
						return;
					}
					if (plugin.getConfig().getBoolean("send-to-console")) {
						Bukkit.broadcastMessage(tempMuteEnd);
					} else {
						for (Player player : Bukkit.getOnlinePlayers()) {
							player.sendMessage(tempMuteEnd);
						}
					}
					Events.globalmute = false;
				}
			}, timeLong * 20);
			return;
		}
	}
}
