/*
 * Handles five player commands. chatgui builds and opens a three-button menu, mutechat toggles a
 * global mute, clearchat floods every player's chat with blank lines, chatreload reloads the
 * config, and tempmute mutes chat for a number of seconds. Mute state lives in the static fields
 * Events.globalmute and Events.tempMuteTask, which the menu-click and chat handlers in Events also
 * use, so commands and menu buttons act on the same mute. Message texts, item materials and menu
 * names are read from the plugin config on each call.
 */
package com.pelnovia.chathelper;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Commands implements CommandExecutor {

	/**
	 * Gives access to the config and owns the scheduled tasks; the Commands(Main) constructor sets
	 * it.
	 */
	Main plugin;
	Events gui;

	public Commands(Events instance) {
		gui = instance;
	}

	public Commands(Main instance) {
		this.plugin = instance;
	}

	/**
	 * Returns false only for a command name it does not handle or a non-numeric tempmute argument;
	 * Bukkit then shows the usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Console and command-block senders get a short reply and nothing else, since every branch
		// below needs a Player.
		if (!(sender instanceof Player)) {
			sender.sendMessage("Use ChatHelper in-game!");
			return true;
		}

		Player p = (Player) sender;

		if (cmd.getName().equalsIgnoreCase("chatgui")) {
			if (!(p.hasPermission("chat.open"))) {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',
						plugin.getConfig().getString("no-permission")));
				return true;
			}
			// The menu is a nine-slot inventory held by p and titled from inventory.name;
			// Events.onInvClick only reacts to clicks in an inventory with that holder and title.
			Inventory inv = Events.inv(p);

			// Material.getMaterial looks up the config value by name, such as the default COMPASS.
			// Events matches a clicked button by this same material and display name, so both
			// sides must read the same keys.
			ItemStack clearchatitem = new ItemStack(Material.getMaterial(plugin.getConfig().getString("inventory.clear-chat-item")));
			ItemMeta clearchatmeta = clearchatitem.getItemMeta();
			clearchatmeta
					.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("clear-chat.inv-name")));
			ArrayList<String> clearchatlore = new ArrayList<String>();
			clearchatlore.add(ChatColor.GRAY + "Click here to clear chat!");
			clearchatmeta.setLore(clearchatlore);
			clearchatitem.setItemMeta(clearchatmeta);

			ItemStack mutechatitem = new ItemStack(Material.getMaterial(plugin.getConfig().getString("inventory.mute-chat-item")));
			ItemMeta mutechatmeta = clearchatitem.getItemMeta();
			// The mute button's name shows what a click will do: the unmuted-name while chat is
			// open and the muted-name while it is muted. Events accepts either name.
			if (!(Events.globalmute)) {
				mutechatmeta.setDisplayName(
						ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("mute-chat.inv-unmuted-name")));
			} else if (Events.globalmute) {
				mutechatmeta.setDisplayName(
						ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("mute-chat.inv-muted-name")));
			}

			ItemStack tempmuteitem = new ItemStack(Material.getMaterial(plugin.getConfig().getString("inventory.temp-mute-item")));
			ItemMeta tempmutemeta = tempmuteitem.getItemMeta();
			tempmutemeta
					.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("temp-mute.inv-name")));
			ArrayList<String> tempmutelore = new ArrayList<String>();
			tempmutelore.add(ChatColor.GRAY + "Click here to temporarily mute chat!");
			ArrayList<String> chatAlreadyMuted = new ArrayList<String>();
			chatAlreadyMuted.add(ChatColor.GRAY + "Chat is already muted!");

			// While chat is muted, the temp-mute button's lore says so, matching Events, which
			// refuses that button in this state.
			if (!Events.globalmute) {
				tempmutemeta.setLore(tempmutelore);
				tempmuteitem.setItemMeta(tempmutemeta);
			} else if (Events.globalmute) {
				tempmutemeta.setLore(chatAlreadyMuted);
				tempmuteitem.setItemMeta(tempmutemeta);
			}

			ArrayList<String> mutechatlore = new ArrayList<String>();
			mutechatlore.add(ChatColor.GRAY + "Chat is currently unmuted!");
			ArrayList<String> unmutechatlore = new ArrayList<String>();
			unmutechatlore.add(ChatColor.GRAY + "Chat is currently muted!");
			if (!Events.globalmute) {
				mutechatmeta.setLore(mutechatlore);
				mutechatitem.setItemMeta(mutechatmeta);
			} else if (Events.globalmute) {
				mutechatmeta.setLore(unmutechatlore);
				mutechatitem.setItemMeta(mutechatmeta);
			}

			// Slots 2, 4 and 6 spread the three buttons across the single row of slots 0 to 8.
			inv.setItem(2, clearchatitem);
			inv.setItem(4, tempmuteitem);
			inv.setItem(6, mutechatitem);

			p.openInventory(inv);
		} else if (cmd.getName().equalsIgnoreCase("mutechat")) {
			if (p.hasPermission("chat.mute")) {
				if (!Events.globalmute) {
					String muteChatBroadcast = ChatColor.translateAlternateColorCodes('&',
							plugin.getConfig().getString("mute-chat.mute-broadcast"));
					muteChatBroadcast = muteChatBroadcast.replaceAll("%player%", p.getName());
					// With send-to-console on, Bukkit.broadcastMessage reaches the console as well
					// as players; otherwise only online players get the text.
					if (plugin.getConfig().getBoolean("send-to-console")) {
						Bukkit.broadcastMessage(muteChatBroadcast);
					} else {
						for (Player player : Bukkit.getOnlinePlayers()) {
							player.sendMessage(muteChatBroadcast);
						}
					}
					// Clearing tempMuteTask makes any pending temp-mute task see that it is no
					// longer current, so a permanent mute is not lifted when an earlier temp mute
					// runs out.
					Events.globalmute = true;
					Events.tempMuteTask = null;
				} else if (Events.globalmute) {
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
					Events.globalmute = false;
					return true;
				}
			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',
						plugin.getConfig().getString("no-permission")));
			}
		} else if (cmd.getName().equalsIgnoreCase("clearchat")) {
			if (!(p.hasPermission("chat.clear"))) {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',
						plugin.getConfig().getString("no-permission")));
				return true;
			}

			for (Player player : Bukkit.getOnlinePlayers()) {
				// 100 blank lines per player push older messages out of view before the broadcast
				// follows.
				for (int i = 0; i < 100; i++) {
					player.sendMessage(" ");
				}
			}
			String clearChatBroadcast = ChatColor.translateAlternateColorCodes('&',
					plugin.getConfig().getString("clear-chat.broadcast"));
			clearChatBroadcast = clearChatBroadcast.replaceAll("%player%", p.getName());
			if (plugin.getConfig().getBoolean("send-to-console")) {
				Bukkit.broadcastMessage(clearChatBroadcast);
			} else {
				for (Player player : Bukkit.getOnlinePlayers()) {
					player.sendMessage(clearChatBroadcast);
				}
			}
		} else if (cmd.getName().equalsIgnoreCase("chatreload")) {
			if (p.hasPermission("chat.reload")) {
				// The message is sent before the reload, so it uses the text from the config as it
				// was before reloading.
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    plugin.getConfig().getString("reload-message")));
				// reloadConfig reads the file from disk, and saveConfig then writes that state
				// back.
				plugin.reloadConfig();
				plugin.saveConfig();
				return true;
			}
			p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("no-permission")));
		} else if (cmd.getName().equalsIgnoreCase("tempmute")) {
			if (p.hasPermission("chat.temp-mute")) {
				// A temp mute is refused while any mute is on, so it never shortens or ends an
				// existing mute.
				if (Events.globalmute) {
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("temp-mute.chat-already-muted")));
					return true;
				}

				if (args.length == 0) {
					p.sendMessage(ChatColor.DARK_RED + "Usage: /tempmute {seconds}");
					return true;
				}
				final String time = args[0];

				try {
					// This only validates the argument; any value Long.parseLong accepts passes,
					// such as "30".
					Long.parseLong(time);
				} catch (NumberFormatException exception) {
					p.sendMessage(ChatColor.DARK_RED + "Please enter a number!");
					return false;
				}
				final String tempMuteBroadcast = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("temp-mute.broadcast"))
						.replaceAll("%time%", time).replaceAll("%player%", p.getName());
				final String tempMuteEnd = ChatColor.translateAlternateColorCodes('&',
						plugin.getConfig().getString("temp-mute.broadcast-finish")).replaceAll("%time%",
								time)
						.replaceAll("%player%", p.getName());
				if (plugin.getConfig().getBoolean("send-to-console")) {
					Bukkit.broadcastMessage(tempMuteBroadcast);
				} else {
					for (Player player : Bukkit.getOnlinePlayers()) {
						player.sendMessage(tempMuteBroadcast);
					}
				}
				// The mute starts at once, and only the scheduled task ends it.
				Events.globalmute = true;

				// Seconds become ticks at 20 per second, so 30 seconds gives 600 ticks.
				final long timeLong = Long.parseLong(time);
				// delay is given in ticks (20 per second)
				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, Events.tempMuteTask = new Runnable() {

					@Override
					public void run() {
						// Only the latest temp-mute task may unmute. If /mutechat ran or a later
						// temp mute replaced tempMuteTask, this run does nothing and chat stays as
						// it is.
						if (Events.tempMuteTask != this) {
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
				return true;
			}
			p.sendMessage(ChatColor.translateAlternateColorCodes('&',
					plugin.getConfig().getString("no-permission")));
			return true;
		} else {
			return false;
		}
		// Reached by chatgui, mutechat and clearchat after handling, and by a denied chatreload;
		// returning true keeps Bukkit from printing the usage text.
		return true;
	}
}
