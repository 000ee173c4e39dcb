/*
 * Plugin entry point: on enable it logs a colored console message and registers the boss listener,
 * passing itself as owner; on disable it logs again.
 */
package de.rallatia.mobboss;

import org.bukkit.plugin.java.JavaPlugin;

public class MobBoss extends JavaPlugin {
	
	public void onEnable() {
		getServer().getConsoleSender().sendMessage("§7[§3§lBossMob§7-§f§LSystem§7], §7wurde §aerfoglreich §7geladen.");
		getServer().getPluginManager().registerEvents(new ZombiePigManBoss(this), this);
	}
	
	public void onDisable() {
		getServer().getConsoleSender().sendMessage("§7[§3§lBossMob§7-§f§LSystem§7], §7wurde §aerfoglreich §7entladen.");
	}

}
