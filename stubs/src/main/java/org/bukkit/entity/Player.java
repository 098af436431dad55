// Stand-in for the Bukkit API, not the real one (see README): a player typing at the stand-in server's console.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Player implements CommandSender {

	private final String name;
	private final Set<String> permissions;
	private final PrintStream out;
	private Inventory openInventory;

	public Player(String name, Set<String> permissions, PrintStream out) {
		this.name = name;
		this.permissions = permissions;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	/** True only for the permissions the player joined with. */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	/** Prints the line as this player receives it. */
	@Override
	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	/** Shows the inventory's title and each filled slot to the player. */
	public void openInventory(Inventory inventory) {
		openInventory = inventory;
		sendMessage("* inventory '" + inventory.getName() + "' opened");
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			ItemStack item = inventory.getItem(slot);
			if (item != null) {
				ItemMeta meta = item.getItemMeta();
				sendMessage("* slot " + slot + ": " + item.getType() + " '" + meta.getDisplayName() + "' " + meta.getLore());
			}
		}
	}

	public void closeInventory() {
		if (openInventory != null) {
			openInventory = null;
			sendMessage("* inventory closed");
		}
	}

	/** The inventory open before the player, or null. */
	public Inventory getOpenInventory() {
		return openInventory;
	}
}
