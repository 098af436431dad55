/*
 * Enables the plugin: it registers the Events listener, gives each of the five commands its own
 * Commands executor, and fills in config defaults. The executors share mute state through static
 * fields in Events rather than through each other. The defaults cover every key read by Commands
 * and Events and are written into the config file on enable, so they can be edited there.
 */
package com.pelnovia.chathelper;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	FileConfiguration config = getConfig();

	public void onEnable() {
		// Events(Main) stores the plugin in a static field that Events.inv and the handlers need,
		// so this must run before any menu is opened.
		Bukkit.getPluginManager().registerEvents(new Events(this), this);
		getCommand("chatgui").setExecutor(new Commands(this));
		getCommand("clearchat").setExecutor(new Commands(this));
		getCommand("mutechat").setExecutor(new Commands(this));
		getCommand("chatreload").setExecutor(new Commands(this));
		getCommand("tempmute").setExecutor(new Commands(this));

		config.addDefault("send-to-console", false);

		config.addDefault("inventory.name", "&8&lChat Helper GUI!");
		config.addDefault("inventory.clear-chat-item", "COMPASS");
		config.addDefault("inventory.mute-chat-item", "BARRIER");
		config.addDefault("inventory.temp-mute-item", "BUCKET");

		config.addDefault("clear-chat.inv-name", "&4&lClick me to clear chat!");
		config.addDefault("clear-chat.broadcast", "&4&lChat has been cleared by %player%!");

		config.addDefault("mute-chat.inv-unmuted-name", "&4&lClick me to mute chat!");
		config.addDefault("mute-chat.inv-muted-name", "&4&lClick me to unmute chat!");
		config.addDefault("mute-chat.mute-broadcast", "&4&lChat has been muted by %player%!");
		config.addDefault("mute-chat.unmute-broadcast", "&4&lChat has been unmuted by %player%!");
		config.addDefault("mute-chat.chat-denied", "&4&lYou cannot type in chat until the chat is unmuted!");

		config.addDefault("temp-mute.broadcast", "&4&l%player% has temporarily muted the chat for %time% seconds!");
		config.addDefault("temp-mute.inv-name", "&4&lClick me to temporarily mute chat!");
		config.addDefault("temp-mute.broadcast-finish", "&b&lYou can now chat freely once again!");
		config.addDefault("temp-mute.specify-seconds", "&4&lHow many seconds would you like to temporarily mute chat for?");
		config.addDefault("temp-mute.chat-already-muted", "&4&lChat has already been muted!");

		config.addDefault("no-permission", "&4&lYou do not have permission to do this!");
		
		config.addDefault("reload-message", "&b&lChatHelper has been successfully reloaded!");
		
		// copyDefaults(true) copies any key missing from the loaded file into it while keeping
		// values already set, and saveConfig then writes the result to disk.
		config.options().copyDefaults(true);
		saveConfig();
	}

	public void onDisable() {
		// saveDefaultConfig writes the bundled config.yml only if no config file exists yet.
		saveDefaultConfig();
	}
}
