// Stand-in for the Bukkit API, not the real one (see README).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

	private final Material type;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this.type = type;
	}

	public Material getType() {
		return type;
	}

	public boolean hasItemMeta() {
		return meta != null;
	}

	/** A copy of the item's meta, which changes the item only when handed back to setItemMeta. */
	public ItemMeta getItemMeta() {
		// Never null in this stub, while Bukkit gives null for air.
		return meta != null ? meta.copy() : new ItemMeta();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta.copy();
		return true;
	}
}
