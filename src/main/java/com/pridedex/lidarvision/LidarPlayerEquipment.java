/*
 * Gives each player the mod's recipes and a basic scanner when they log in or respawn. The scanner
 * goes to the first free inventory slot, or else an empty offhand, or else the last main-inventory
 * slot after dropping that slot's stack. The menu is then broadcast so the client sees the new
 * item.
 */
package com.pridedex.lidarvision;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class LidarPlayerEquipment {
	private static final List<ResourceLocation> RECIPES = List.of(
		ResourceLocation.fromNamespaceAndPath("lidarvision", "lidar_scanner"),
		ResourceLocation.fromNamespaceAndPath("lidarvision", "lidar_scanner_improved"),
		ResourceLocation.fromNamespaceAndPath("lidarvision", "lidar_scanner_advanced"),
		ResourceLocation.fromNamespaceAndPath("lidarvision", "lidar_scanner_vision"),
		ResourceLocation.fromNamespaceAndPath("lidarvision", "echo_arrow"));

	private LidarPlayerEquipment() {
	}

	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) supply(player);
	}

	public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) supply(player);
	}

	static void supply(ServerPlayer player) {
		player.awardRecipesByKey(RECIPES);
		Inventory inventory = player.getInventory();
		// The scanner is counted as present only when the basic model is found. An improved or
		// advanced scanner does not stop a basic one from being given.
		if (inventory.contains(stack -> stack.is(LidarVision.LIDAR_SCANNER.get()))
			|| LidarEquipmentSlot.equipped(player).is(LidarVision.LIDAR_SCANNER.get())) return;
		ItemStack scanner = new ItemStack(LidarVision.LIDAR_SCANNER.get());
		int slot = inventory.getFreeSlot();
		if (slot >= 0) inventory.setItem(slot, scanner);
		else if (inventory.offhand.getFirst().isEmpty()) inventory.offhand.set(0, scanner);
		else {
			int lastSlot = inventory.items.size() - 1;
			ItemStack displaced = inventory.items.get(lastSlot);
			// The displaced stack is dropped before it is overwritten. If the drop is cancelled,
			// delivery is abandoned so the existing item is not lost.
			if (player.drop(displaced.copy(), false) == null) {
				LogUtils.getLogger().warn("Starter lidar delivery blocked by cancelled item drop for {}", player.getUUID());
				return;
			}
			inventory.setItem(lastSlot, scanner);
		}
		// The inventory is marked changed and the menu broadcast so the client receives the slot
		// update without waiting for a later sync.
		inventory.setChanged();
		player.inventoryMenu.broadcastChanges();
	}
}
