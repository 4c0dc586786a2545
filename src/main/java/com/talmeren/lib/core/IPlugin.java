/*
 * PluginManager.addPlugin calls setId first and then initialize, once the plugin is stored.
 */
package com.talmeren.lib.core;

/**
 * A plugin that the activity registers with the PluginManager under an id.
 */
public interface IPlugin {
	void setId(String id);

	void initialize();
}
