/*
 * Turns a broken sponge into a boss fight in three stages that hand off through entity metadata
 * tags. Breaking the block spawns a pig tagged "Angry". A player hitting that pig replaces it,
 * under a lightning strike, with an armored angry pig zombie. A repeating task then spawns baby
 * pig zombies tagged "ExplodingZombie" that target that player. Whenever a tagged zombie damages a
 * player, onDamageEntity sets off an explosion.
 */
package de.rallatia.mobboss;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Pig;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class ZombiePigManBoss implements Listener {

	/**
	 * Owner for the metadata values and for the scheduled minion task.
	 */
	private MobBoss plugin;
	
	public ZombiePigManBoss(MobBoss mobBoss) {
		this.plugin = mobBoss;
	}
	
	
	@EventHandler
	public void onBreakBlock(BlockBreakEvent event) {
		if(event.getBlock().getType().equals(Material.SPONGE)) { //Beispielblock zum spawnen sponge
			// Adding 0.5 on x and z puts the pig at the block's center rather than its corner.
			Pig piggy = (Pig) event.getBlock().getWorld().spawnEntity(event.getBlock().getLocation().add(0.5, 0, 0.5), EntityType.PIG);
			piggy.setCustomName(ChatColor.translateAlternateColorCodes('&', "&f&lHit me!"));
			// Only the key's presence is checked later; the stored value is never read.
			piggy.setMetadata("Angry", new FixedMetadataValue(plugin, "angry"));
		}
	}
	
	@EventHandler
	public void onDamageEntity(EntityDamageByEntityEvent event) {
		if((event.getEntity() instanceof Pig) && (event.getDamager() instanceof Player)) {
			if(event.getEntity().hasMetadata("Angry")) {
				// Location is captured before removal so the lightning and the boss land where the
				// pig stood.
				Location location = event.getEntity().getLocation();
				event.getEntity().remove();
				event.getEntity().getWorld().strikeLightning(location);
				PigZombie pigZombie = (PigZombie) location.getWorld().spawnEntity(location, EntityType.PIG_ZOMBIE);
				pigZombie.getEquipment().setHelmet(new ItemStack(Material.DIAMOND_HELMET));
				pigZombie.getEquipment().setBoots(new ItemStack(Material.DIAMOND_BOOTS));
				pigZombie.getEquipment().setChestplate(new ItemStack(Material.GOLD_CHESTPLATE));
				pigZombie.getEquipment().setLeggings(new ItemStack(Material.GOLD_LEGGINGS));
				pigZombie.getEquipment().setItemInHand(new ItemStack(Material.WOOD_AXE));
				pigZombie.setAngry(true);
				startMinionSpawn(pigZombie, (Player) event.getDamager());
			}
		}
		// Checked independently of the pig branch, so it applies to any tagged pig zombie hitting
		// a player.
		if((event.getDamager() instanceof PigZombie) && (event.getEntity() instanceof Player)) {
			if (event.getDamager().hasMetadata("ExplodingZombie")) {
				// Power 3.0 with the fire flag set; it fires again on every hit that minion lands.
				event.getDamager().getWorld().createExplosion(event.getDamager().getLocation(), 3.0F, true);
			}
		}
	}

	
	private void startMinionSpawn(PigZombie pigZombie, Player damager) { // Task to create minions
		// First run after 50 ticks, then every 50 ticks (2.5 seconds at 20 ticks per second), one
		// minion per run.
		new BukkitRunnable() { // Anonymous Class

			@Override
			public void run() {
				// Stops once the boss is dead or removed, or the targeted player has left.
				if(!pigZombie.isValid() || !damager.isOnline()) {
					cancel();
					return;
				}
				
				// Spawned at the boss's current position, so minions follow it as it moves.
				PigZombie babyzombie = (PigZombie) pigZombie.getLocation().getWorld().spawnEntity(pigZombie.getLocation(), EntityType.PIG_ZOMBIE);
				babyzombie.setAngry(true);
				babyzombie.setBaby(true);
				
				babyzombie.getEquipment().setHelmet(new ItemStack(Material.TNT));
				babyzombie.getEquipment().setBoots(new ItemStack(Material.GOLD_BOOTS));
				babyzombie.getEquipment().setItemInHand(new ItemStack(Material.WOOD_AXE));
				
				// This tag is what triggers the explosion branch in onDamageEntity.
				babyzombie.setMetadata("ExplodingZombie", new FixedMetadataValue(plugin, "explodingzombie"));
				babyzombie.setTarget(damager);
			}
			
		}.runTaskTimer(plugin, 50, 50);
	}
	
	
}
