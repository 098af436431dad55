/*
 * Registers the listener on enable and gives each of the five commands its own executor. It then
 * adds default config values for every message, item and flag the other classes read, and saves
 * them so that missing keys appear in config.yml.
 */
package com.pelnovia.chathelper;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

     /**
      * This object is fetched when the plugin instance is built, and it is used only in onEnable.
      */
     FileConfiguration config = this.getConfig();

    public void onEnable() {
        // The Events constructor sets the static Events.plugin, which Events.inv and both event
        // handlers read.
        Bukkit.getPluginManager().registerEvents(new Events(this), this);
        // Each command gets a separate Commands instance; they share no per-instance state, since
        // the mute state is static in Events.
        getCommand("chatgui").setExecutor(new Commands(this));
        getCommand("clearchat").setExecutor(new Commands(this));
        getCommand("mutechat").setExecutor(new Commands(this));
        getCommand("chatreload").setExecutor(new Commands(this));
        getCommand("tempmute").setExecutor(new Commands(this));
        //Insert default values

        //Global key
        config.addDefault("send-to-console",false);

        //GUI
        config.addDefault("inventory.name","&8&lChat Helper GUI!");
        // Item settings are Material names, passed to Material.getMaterial both when building the
        // buttons and when matching clicks.
        config.addDefault("inventory.clear-chat-item","COMPASS");
        config.addDefault("inventory.mute-chat-item","BARRIER");

        //Clear chat
        config.addDefault("clear-chat.inv-name", "&4&lClick me to clear chat!");
        config.addDefault("clear-chat.broadcast", "&4&lChat has been cleared by %player%!");

        //Mute chat
        config.addDefault("mute-chat.inv-unmuted-name","&4&lClick me to mute chat!");
        config.addDefault("mute-chat.inv-muted-name","&4&lClick me to unmute chat!");
        config.addDefault("mute-chat.mute-broadcast","&4&lChat has been muted by %player%!");
        config.addDefault("mute-chat.unmute-broadcast","&4&lChat has been unmuted by %player%!");
        config.addDefault("mute-chat.chat-denied","&4&lYou cannot type in chat until the chat is unmuted!");

        //Timed mute
        config.addDefault("temp-mute.broadcast", "&4&l%player% has temporarily muted the chat for %time% seconds!");
        config.addDefault("temp-mute.broadcast-finish","&b&lYou can now chat freely once again!");
        config.addDefault("temp-mute.chat-already-muted","&4&lChat has already been muted!");

        //No perm and reload
        config.addDefault("no-permission","&4&lYou do not have permission to do this!");
        config.addDefault("reload-message","&b&lChatHelper has been successfully reloaded!");

        // copyDefaults fills in only keys missing from the loaded file and keeps values already
        // set there; saveConfig then writes the merged result.
        config.options().copyDefaults(true);
        saveConfig();
    }

    public void onDisable() {
        saveDefaultConfig();
    }

}
