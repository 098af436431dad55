/*
 * Holds the chat mute state shared with the command executor and listens for two events: clicks in
 * the chat GUI, which act as clear-chat and mute-toggle buttons, and player chat, which is
 * cancelled while the mute is on. The GUI is recognised only by its configured title, and its
 * buttons by configured display name plus material, so Commands and this class must read the same
 * config keys. The static plugin field, set by the Main constructor, backs both handlers and the
 * static inv factory that Commands calls.
 */
package com.pelnovia.chathelper;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;

public class Events implements Listener {

    static Main plugin;

    static Commands commands;

    public Events(Commands instance) {
        commands = instance;
    }

    public Events(Main instance) {
        plugin = instance;
    }

    /**
     * The shared mute flag is written on the main thread and read in onChat, which runs
     * asynchronously. It is volatile, so onChat sees each change.
     */
    public static volatile boolean globalmute = false;

    /**
     * The task that ends the latest temp mute; a mute set since then clears it, and a task that is
     * no longer this one leaves chat as it is.
     */
    static volatile Runnable tempMuteTask;

    /**
     * Each call returns a new, empty nine-slot inventory owned by the player and titled from
     * inventory.name.
     */
    public static Inventory inv(Player p) {
        return Bukkit.getServer().createInventory(p, 9, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("inventory.name")));
    }

    @EventHandler
    public void onInvClick (InventoryClickEvent e) {
        Player p = (Player)e.getWhoClicked();
        // Only the title identifies the GUI; clicks in inventories with any other title pass
        // through untouched.
        if (e.getInventory().getName().equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("inventory.name")))) {
            // empty slots and unnamed items cannot be GUI buttons, but the click is still cancelled so
            // no item is put into the GUI and lost when it closes
            if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta() || !e.getCurrentItem().getItemMeta().hasDisplayName()) {
                e.setCancelled(true);
                return;
            }
            //Clear chat GUI
            if (e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("clear-chat.inv-name"))) && e.getCurrentItem().getType().equals(Material.getMaterial(plugin.getConfig().getString("inventory.clear-chat-item")))) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    for (int i = 0; i < 99; i++) {
                        player.sendMessage(" ");
                    }
                }
                String clearChatBroadcast = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("clear-chat.broadcast"));
                clearChatBroadcast = clearChatBroadcast.replace("%player%", p.getName());
                if (plugin.getConfig().getBoolean("send-to-console")) {
                    Bukkit.broadcastMessage(clearChatBroadcast);
                }
                else {
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        player.sendMessage(clearChatBroadcast);
                    }
                }
                e.setCancelled(true);
                p.closeInventory();
            }
            //Mute chat GUI
            else if ((e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("mute-chat.inv-muted-name"))) || e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("mute-chat.inv-unmuted-name")))) && e.getCurrentItem().getType().equals(Material.getMaterial(plugin.getConfig().getString("inventory.mute-chat-item")))) {
                if (!globalmute) {
                    String muteChatBroadcast = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("mute-chat.mute-broadcast"));
                    muteChatBroadcast = muteChatBroadcast.replaceAll("%player%", p.getName());
                    if (plugin.getConfig().getBoolean("send-to-console")) {
                        Bukkit.broadcastMessage(muteChatBroadcast);
                    }
                    else {
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            player.sendMessage(muteChatBroadcast);
                        }
                    }
                    e.setCancelled(true);
                    p.closeInventory();
                    globalmute = true;
                    // As with /mutechat, clearing tempMuteTask stops a pending temp-mute timer
                    // from ending this mute.
                    tempMuteTask = null;
                }
                else if (globalmute) {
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
                    e.setCancelled(true);
                    p.closeInventory();
                    globalmute = false;
                }
                else {
                    e.setCancelled(true);
                }
            }
        }
    }


    @EventHandler
    public void onChat (AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();

        // Runs off the main thread and reads the volatile flag; holders of chat.mute.override can
        // still talk, while any other player's message is dropped and the sender is told why.
        if (globalmute) {
            if (!p.hasPermission("chat.mute.override")) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("mute-chat.chat-denied")));
                return;
            }
        }
    }
}
