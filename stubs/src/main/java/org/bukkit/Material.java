// Stand-in for the Bukkit API, not the real one (see README): only the materials that the plug-in's config names.
package org.bukkit;

public enum Material {
	/**
	 * Three materials only; Bukkit lists all.
	 */
	COMPASS, BARRIER, BUCKET;

	/** The material of exactly that name, or null. */
	public static Material getMaterial(String name) {
		for (Material material : values()) {
			if (material.name().equals(name)) {
				return material;
			}
		}
		return null;
	}
}
