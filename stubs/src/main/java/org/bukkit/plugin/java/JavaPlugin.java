// Stand-in for the Bukkit API, not the real one (see README): the base of a plug-in's main class,
// with its config.yml in plugins/NAME/ and the commands of its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

	private final File dataFolder;
	private final File configFile;
	private final Map<String, PluginCommand> commands;
	private FileConfiguration config;

	/**
	 * Takes the data folder and commands from the loader that loads the subclass, so they are known
	 * before the subclass's field initialisers run.
	 */
	protected JavaPlugin() {
		PluginClassLoader loader = (PluginClassLoader) getClass().getClassLoader();
		dataFolder = loader.dataFolder;
		configFile = new File(dataFolder, "config.yml");
		commands = loader.commands;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/** Reads config.yml anew, with the jar's config.yml as its defaults. */
	public void reloadConfig() {
		try (InputStream file = configFile.exists() ? new FileInputStream(configFile) : null;
				InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			config = FileConfiguration.load(file);
			config.setDefaults(FileConfiguration.load(bundled));
		} catch (IOException e) {
			// Bukkit logs a config that cannot be loaded and goes on; this stub throws.
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			// Bukkit logs a failed save rather than throwing.
			throw new UncheckedIOException(e);
		}
	}

	/** Copies the jar's config.yml to the data folder where no config.yml is there yet. */
	public void saveDefaultConfig() {
		if (configFile.exists()) {
			return;
		}
		try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			dataFolder.mkdirs();
			Files.copy(bundled, configFile.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The command of that name in plugin.yml, or null. */
	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}
}
