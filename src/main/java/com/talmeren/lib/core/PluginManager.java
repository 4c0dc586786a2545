/*
 * Keeps plugins in a map by id. addPlugin stores a plugin before initializing it, so getPlugin
 * finds the plugin during its own initialize, and a repeated id replaces the earlier plugin.
 */
package com.talmeren.lib.core;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
	private final Map<String, IPlugin> plugins = new HashMap<String, IPlugin>();

	/**
	 * Gives the plugin its id, keeps it under that id and initializes it.
	 */
	public void addPlugin(String id, IPlugin plugin) {
		plugin.setId(id);
		plugins.put(id, plugin);
		plugin.initialize();
	}

	public IPlugin getPlugin(String id) {
		return plugins.get(id);
	}
}
