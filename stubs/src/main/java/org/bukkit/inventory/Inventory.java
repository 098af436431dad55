// Stand-in for the Bukkit API, not the real one (see README): a chest inventory made by Server.createInventory.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class Inventory {

	private final Player holder;
	private final String name;
	private final ItemStack[] items;

	public Inventory(Player holder, int size, String name) {
		this.holder = holder;
		this.name = name;
		this.items = new ItemStack[size];
	}

	public Player getHolder() {
		return holder;
	}

	/** The title. */
	public String getName() {
		return name;
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack item) {
		items[slot] = item;
	}
}
