/*
 * Handles five chat commands for in-game players: opening a one-row GUI with clear and mute
 * buttons, toggling a global chat mute, clearing chat with blank lines, reloading the config, and
 * a timed mute. Every state change goes to static fields of Events, the mute flag and the pending
 * temp-mute task, which the click and chat listeners there also read and write. Message texts come
 * from the plugin's config, with & color codes translated and %player% replaced by the sender's
 * name.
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
     * Set only by the Main constructor, which is the one onEnable uses; every branch reads the
     * config through it.
     */
    Main plugin;
    Events gui;

    public Commands(Events instance) {
        gui = instance;
    }

    public Commands(Main instance) {
        plugin = instance;
    }

    /**
     * Returns true once a command is handled, permission denials included, and for console senders
     * after telling them to use it in-game. Returns false for unknown names and for a tempmute
     * without a valid number, which makes Bukkit print the command's usage.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Use ChatHelper in-game!");
            return true;
        }
        Player p = (Player)sender;
        if (cmd.getName().equalsIgnoreCase("chatgui")) {
                if (!p.hasPermission("chat.open")) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("no-permission")));
                    return true;
                }
                // Events.inv reads the title from Events.plugin, which onEnable sets by building
                // the listener before it registers these executors.
                Inventory inv = Events.inv(p);
                // Button names and materials come from config keys that onInvClick compares
                // against, both name and material, to recognise these items as buttons.
                ItemStack clearchatitem = new ItemStack(Material.getMaterial(plugin.getConfig().getString("inventory.clear-chat-item")));
                ItemMeta clearchatmeta = clearchatitem.getItemMeta();
                clearchatmeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("clear-chat.inv-name")));
                ArrayList<String> clearchatlore = new ArrayList<>();
                clearchatlore.add(ChatColor.GRAY + "Click here to clear chat!");
                clearchatmeta.setLore(clearchatlore);
                clearchatitem.setItemMeta(clearchatmeta);
                ItemStack mutechatitem = new ItemStack(Material.getMaterial(plugin.getConfig().getString("inventory.mute-chat-item")));
                ItemMeta mutechatmeta = clearchatitem.getItemMeta();
                // Name and lore show the mute state at the moment the GUI opens; they do not
                // change while the GUI stays open.
                if (!Events.globalmute) {
                    mutechatmeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("mute-chat.inv-unmuted-name")));
                }
                else if (Events.globalmute) {
                    mutechatmeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("mute-chat.inv-muted-name")));
                }
                ArrayList<String> mutechatlore = new ArrayList<>();
                mutechatlore.add(ChatColor.GRAY + "Chat is currently unmuted!");
                ArrayList<String> unmutechatlore = new ArrayList<>();
                unmutechatlore.add(ChatColor.GRAY + "Chat is currently muted!");
                if (!Events.globalmute) {
                    mutechatmeta.setLore(mutechatlore);
                    mutechatitem.setItemMeta(mutechatmeta);
                }
                else if (Events.globalmute) {
                    mutechatmeta.setLore(unmutechatlore);
                    mutechatitem.setItemMeta(mutechatmeta);
                }
                // In the nine-slot row the buttons go to the fourth and sixth slots, with an empty
                // slot between them.
                inv.setItem(3, clearchatitem);
                inv.setItem(5, mutechatitem);
                p.openInventory(inv);
            }
            else if (cmd.getName().equalsIgnoreCase("mutechat")) {
                if (p.hasPermission("chat.mute")) {
                    if (!Events.globalmute) {
                        // Muting broadcasts first, then sets the flag and clears tempMuteTask, so
                        // a pending temp-mute timer finds itself replaced and leaves this mute in
                        // place.
                        String muteChatBroadcast = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("mute-chat.mute-broadcast"));
                        muteChatBroadcast = muteChatBroadcast.replaceAll("%player%", p.getName());
                        // With send-to-console on, broadcastMessage reaches the console as well as
                        // all players; otherwise the loop sends the text only to online players.
                        if (plugin.getConfig().getBoolean("send-to-console")) {
                            Bukkit.broadcastMessage(muteChatBroadcast);
                        }
                        else {
                            for (Player player : Bukkit.getOnlinePlayers()) {
                                player.sendMessage(muteChatBroadcast);
                            }
                        }
                        Events.globalmute = true;
                        Events.tempMuteTask = null;
                    }
                    else if (Events.globalmute) {
                        String unmuteChatBroadcast = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("mute-chat.unmute-broadcast"));
                        unmuteChatBroadcast = unmuteChatBroadcast.replaceAll("%player%", p.getName());
                        if (plugin.getConfig().getBoolean("send-to-console")) {
                            Bukkit.broadcastMessage(unmuteChatBroadcast);
                        }
                        else {
                            for (Player player : Bukkit.getOnlinePlayers()) {
                                player.sendMessage(unmuteChatBroadcast);
                            }
                        }
                        Events.globalmute = false;
                        return true;
                    }
                }
                else {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("no-permission")));
                }
            }
        else if (cmd.getName().equalsIgnoreCase("clearchat")) {
            if (!p.hasPermission("chat.clear")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("no-permission")));
                return true;
            }
            // Each online player gets 100 blank lines, pushing older messages out of view, and
            // then the broadcast, so the notice sits at the bottom of the cleared chat.
            for (Player player : Bukkit.getOnlinePlayers()) {
                for (int i = 0; i < 100; i++) {
                    player.sendMessage(" ");
                }
            }
            String clearChatBroadcast = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("clear-chat.broadcast"));
            clearChatBroadcast = clearChatBroadcast.replaceAll("%player%", p.getName());
            if (plugin.getConfig().getBoolean("send-to-console")) {
                Bukkit.broadcastMessage(clearChatBroadcast);
            }
            else {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    player.sendMessage(clearChatBroadcast);
                }
            }
        }
        else if (cmd.getName().equalsIgnoreCase("chatreload")) {
            if (p.hasPermission("chat.reload")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("reload-message")));
                // The reload message is read before reloadConfig, so it comes from the old values;
                // saveConfig then writes the reloaded values back to the file.
                plugin.reloadConfig();
                plugin.saveConfig();
                return true;
            }
            p.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("no-permission")));
        }

        else if (cmd.getName().equalsIgnoreCase("tempmute")) {
            if (p.hasPermission("chat.temp-mute")) {
                // A temp mute is refused while any mute is on, so it never shortens or replaces a
                // running mute.
                if (Events.globalmute) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("temp-mute.chat-already-muted")));
                    return true;
                }
                // no duration given: let Bukkit show the usage
                if (args.length == 0) {
                    return false;
                }
                String time = args[0];
                // Input that is not a number gets a hint, and false makes Bukkit print the usage.
                long timeLong;
                try {
                    timeLong = Long.parseLong(time);
                }
                catch (NumberFormatException exception) {
                    p.sendMessage(ChatColor.DARK_RED + "Please enter a number!");
                    return false;
                }
                // %time% receives the argument exactly as typed, so an input of 010 shows as 010
                // while the timer uses 10.
                String tempMuteBroadcast = ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("temp-mute.broadcast")).replaceAll("%time%", time).replaceAll("%player%", p.getName());
                final String tempMuteEnd = ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("temp-mute.broadcast-finish")).replaceAll("%time%", time).replaceAll("%player%",p.getName());
                if (plugin.getConfig().getBoolean("send-to-console")) {
                    Bukkit.broadcastMessage(tempMuteBroadcast);
                }
                else {
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        player.sendMessage(tempMuteBroadcast);
                    }
                }

                // The temp mute reuses the same flag as mutechat. A manual unmute before the timer
                // runs out does not cancel the task; a later mute or tempmute replaces it, and the
                // replaced task then does nothing.
                Events.globalmute = true;

                //count down to turn chat back on
                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, Events.tempMuteTask = new Runnable() {
                    @Override
                    public void run() {
                        // Only the latest temp mute may end the mute; since it started, a
                        // /mutechat, a GUI mute or a newer tempmute may have cleared or replaced
                        // tempMuteTask.
                        if (Events.tempMuteTask != this) {
                            return;
                        }
                        if (plugin.getConfig().getBoolean("send-to-console")) {
                            Bukkit.broadcastMessage(tempMuteEnd);
                        }
                        else {
                            for (Player player : Bukkit.getOnlinePlayers()) {
                                player.sendMessage(tempMuteEnd);
                            }
                        }
                        Events.globalmute = false;
                    }
                },timeLong*20L);
                return true;
            }
            p.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("no-permission")));
            return true;
        }
        else {
            return false;
        }
        return true;
    }
}
