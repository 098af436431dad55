// Stand-in for the Bukkit server, not the real one (see README): loads a plug-in jar by its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public class PluginClassLoader extends URLClassLoader {

	final File dataFolder;
	final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
	private final String mainClass;

	/** Reads the plugin.yml of the jar (or classes folder); its data folder is pluginsFolder/NAME. */
	@SuppressWarnings("unchecked")
	public PluginClassLoader(File jar, File pluginsFolder) throws IOException {
		// Only org.bukkit and SnakeYAML classes come from the server here; Bukkit's plug-in loader
		// has the server's loader as parent.
		super(new URL[] { jar.toURI().toURL() }, ClassLoader.getPlatformClassLoader());
		Map<String, Object> description;
		try (InputStream in = getResourceAsStream("plugin.yml")) {
			if (in == null) {
				throw new IOException("no plugin.yml in " + jar);
			}
			description = new Yaml().load(in);
		}
		mainClass = (String) description.get("main");
		dataFolder = new File(pluginsFolder, (String) description.get("name"));
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		if (declared != null) {
			declared.forEach((name, entry) -> commands.put(name,
					new PluginCommand(name, entry != null ? (String) entry.get("usage") : null)));
		}
	}

	/** The server's API and libraries come from the server; everything else from the plug-in. */
	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (name.startsWith("org.bukkit.") || name.startsWith("org.yaml.snakeyaml.")) {
			return JavaPlugin.class.getClassLoader().loadClass(name);
		}
		return super.loadClass(name, resolve);
	}

	/** Creates the main class that plugin.yml names. */
	public JavaPlugin load() throws ReflectiveOperationException {
		return Class.forName(mainClass, true, this).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
	}
}
