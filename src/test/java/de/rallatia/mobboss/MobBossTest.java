/*
 * Tests the plugin and its ZombiePigManBoss listener with Mockito mocks standing in for the Bukkit
 * server, world, player and entities. Before each test, enable() runs the real onEnable against a
 * mocked server and captures the listener it registers. The helpers then feed block-break and
 * damage events to that listener. Each test verifies the world, entity and scheduler calls that
 * result.
 */
package de.rallatia.mobboss;

import static org.bukkit.Material.*;
import static org.bukkit.entity.EntityType.*;
import static org.mockito.Mockito.*;
import static org.mockito.ArgumentMatchers.*;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Pig;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class MobBossTest {

	static {
		// The listener reaches the scheduler through the static Bukkit accessor. Deep stubs return
		// the same scheduler mock on every call, so verify(Bukkit.getScheduler()) sees the
		// listener's calls.
		Bukkit.setServer(mock(Server.class, RETURNS_DEEP_STUBS));
	}

	/**
	 * Real methods run onEnable and onDisable, while getServer is stubbed in enable() to hand back
	 * the mocked server.
	 */
	MobBoss plugin = mock(MobBoss.class, CALLS_REAL_METHODS);
	Server server = mock(Server.class, RETURNS_DEEP_STUBS);
	World world = mock(World.class);
	Location location = new Location(world, 1, 2, 3);
	Player player = mock(Player.class);
	PigZombie boss = mock(PigZombie.class, RETURNS_DEEP_STUBS);
	PigZombie baby = mock(PigZombie.class, RETURNS_DEEP_STUBS);
	ZombiePigManBoss listener;

	@Before
	public void enable() {
		doReturn(server).when(plugin).getServer();
		plugin.onEnable();
		ArgumentCaptor<ZombiePigManBoss> registered = ArgumentCaptor.forClass(ZombiePigManBoss.class);
		verify(server.getPluginManager()).registerEvents(registered.capture(), eq(plugin));
		listener = registered.getValue();
		// Consecutive stubbing makes the first PIG_ZOMBIE spawn return boss and every later one
		// return baby.
		when(world.spawnEntity(location, PIG_ZOMBIE)).thenReturn(boss, baby);
	}

	static ItemStack item(Material type) {
		// argThat registers a matcher and returns null, so this helper is only meaningful inside a
		// verify call.
		return argThat(item -> item.getType() == type);
	}

	void hit(Entity damager, Entity entity) {
		listener.onDamageEntity(new EntityDamageByEntityEvent(damager, entity, DamageCause.ENTITY_ATTACK, 1));
	}

	/**
	 * Builds a pig whose "Angry" metadata flag is fixed, then hits it as the player so the
	 * listener reacts at once.
	 */
	Pig pig(boolean angry) {
		Pig pig = mock(Pig.class);
		when(pig.hasMetadata("Angry")).thenReturn(angry);
		when(pig.getLocation()).thenReturn(location);
		when(pig.getWorld()).thenReturn(world);
		hit(player, pig);
		return pig;
	}

	@Test
	public void loadAndUnload() {
		// Enabling must already have sent the load message; the unload message must follow
		// onDisable.
		verify(server.getConsoleSender()).sendMessage("§7[§3§lBossMob§7-§f§LSystem§7], §7wurde §aerfoglreich §7geladen.");
		plugin.onDisable();
		verify(server.getConsoleSender()).sendMessage("§7[§3§lBossMob§7-§f§LSystem§7], §7wurde §aerfoglreich §7entladen.");
	}

	@Test
	public void spongeSpawnsAngryPig() {
		Block block = mock(Block.class);
		when(block.getWorld()).thenReturn(world);
		// Each call returns a fresh copy, so an offset the listener adds does not change the
		// shared location.
		when(block.getLocation()).thenAnswer(i -> location.clone());
		when(block.getType()).thenReturn(STONE);
		listener.onBreakBlock(new BlockBreakEvent(block, player));
		// Breaking a stone block must not touch the world at all.
		verifyNoInteractions(world);
		Pig pig = mock(Pig.class);
		// The expected spawn point is the block location shifted by 0.5 on x and z: 1 becomes 1.5
		// and 3 becomes 3.5.
		when(world.spawnEntity(new Location(world, 1.5, 2, 3.5), PIG)).thenReturn(pig);
		when(block.getType()).thenReturn(SPONGE);
		listener.onBreakBlock(new BlockBreakEvent(block, player));
		verify(pig).setCustomName("§f§lHit me!");
		verify(pig).setMetadata(eq("Angry"), any());
	}

	@Test
	public void hitPigSpawnsBoss() {
		// A pig without the flag is left in place. The angry pig is removed, and the first zombie
		// spawned at its location is the boss.
		verify(pig(false), never()).remove();
		verify(pig(true)).remove();
		verify(world).strikeLightning(location);
		verify(boss).setAngry(true);
		EntityEquipment equipment = boss.getEquipment();
		verify(equipment).setHelmet(item(DIAMOND_HELMET));
		verify(equipment).setBoots(item(DIAMOND_BOOTS));
		verify(equipment).setChestplate(item(GOLD_CHESTPLATE));
		verify(equipment).setLeggings(item(GOLD_LEGGINGS));
		verify(equipment).setItemInHand(item(WOOD_AXE));
	}

	@Test
	public void bossSendsMinionsWhileAlive() {
		when(boss.getLocation()).thenReturn(location);
		when(boss.isValid()).thenReturn(true);
		when(player.isOnline()).thenReturn(true);
		pig(true);
		ArgumentCaptor<Runnable> task = ArgumentCaptor.forClass(Runnable.class);
		// The minion task repeats with a 50-tick delay and a 50-tick period.
		verify(Bukkit.getScheduler()).runTaskTimer(eq(plugin), task.capture(), eq(50L), eq(50L));
		task.getValue().run();
		verify(baby).setAngry(true);
		verify(baby).setBaby(true);
		verify(baby.getEquipment()).setHelmet(item(TNT));
		verify(baby.getEquipment()).setBoots(item(GOLD_BOOTS));
		verify(baby.getEquipment()).setItemInHand(item(WOOD_AXE));
		verify(baby).setMetadata(eq("ExplodingZombie"), any());
		verify(baby).setTarget(player);
		// Neither the offline-player run nor the invalid-boss run may spawn a minion, so spawns
		// total two: boss plus one baby. The two cancelTask calls come from these runs.
		when(player.isOnline()).thenReturn(false);
		task.getValue().run();
		when(player.isOnline()).thenReturn(true);
		when(boss.isValid()).thenReturn(false);
		task.getValue().run();
		verify(world, times(2)).spawnEntity(location, PIG_ZOMBIE);
		verify(Bukkit.getScheduler(), times(2)).cancelTask(anyInt());
	}

	@Test
	public void minionExplodesOnHit() {
		when(baby.getLocation()).thenReturn(location);
		when(baby.getWorld()).thenReturn(world);
		// The first hit lacks the "ExplodingZombie" flag and must not explode; verify then expects
		// exactly one explosion.
		hit(baby, player);
		when(baby.hasMetadata("ExplodingZombie")).thenReturn(true);
		hit(baby, player);
		verify(world).createExplosion(location, 3.0F, true);
	}
}
