/*
 * Tracks, on the server, how long each player has held the scanner focus, and turns that hold into
 * a boost window and then an enforced cooldown. Focus packets call hold(), which records the held
 * item and start and heartbeat ticks in HOLDS. Each player tick drops holds that went stale or
 * invalid. Once a hold reaches breakTicks, tick() writes a recovery deadline into the player's
 * persistent data, which survives relogs and cloning. send() pushes heat, remaining cooldown and
 * boost state to the client. All timing uses overworld game time.
 */
package com.pridedex.lidarvision;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-authoritative overload state for the held scanner focus. */
public final class LidarOverload {
	private static final Map<UUID, Hold> HOLDS = new HashMap<>();
	private static final String FAILURE = "SonarisOverloadUntil";
	private static final String FAILURE_DURATION = "SonarisOverloadDuration";

	private static final class Hold {
		final Item item;
		final long start;
		long heartbeat;
		Hold(Item item, long now) { this.item = item; start = heartbeat = now; }
	}

	/**
	 * Any equipped stack that is neither the basic nor the improved scanner maps to ADVANCED.
	 */
	static ScannerProfile profile(ServerPlayer p) {
		ItemStack item = LidarEquipmentSlot.equipped(p);
		return item.is(LidarVision.LIDAR_SCANNER.get()) ? ScannerProfile.BASIC
			: item.is(LidarVision.LIDAR_SCANNER_IMPROVED.get()) ? ScannerProfile.IMPROVED : ScannerProfile.ADVANCED;
	}
	static int startTicks(ScannerProfile p) { return switch (p) { case BASIC -> 40; case IMPROVED -> 60; case ADVANCED -> 80; }; }
	static int breakTicks(ScannerProfile p) { return switch (p) { case BASIC -> 100; case IMPROVED -> 140; case ADVANCED -> 180; }; }
	static int recoveryTicks(ScannerProfile p) { return switch (p) { case BASIC -> 400; case IMPROVED -> 300; case ADVANCED -> 200; }; }

	/**
	 * Overworld time is used so that every dimension measures holds and deadlines on one clock.
	 */
	private static long now(ServerPlayer p) { return p.serverLevel().getServer().overworld().getGameTime(); }
	static int remaining(ServerPlayer p) {
		// A missing key reads as zero, so a player who never broke the focus gets 0. The upper
		// bound of 400 matches the longest recovery time.
		return Math.clamp(p.getPersistentData().getLong(FAILURE) - now(p), 0, 400);
	}
	static boolean broken(ServerPlayer p) { return remaining(p) > 0; }
	private static boolean valid(ServerPlayer p) {
		return p.isAlive() && !p.isSpectator() && LidarEquipmentSlot.isLidar(LidarEquipmentSlot.equipped(p))
			&& !EchoInterference.blocked(p) && p.containerMenu == p.inventoryMenu;
	}

	/** Fails closed unless the player is actively holding a valid, undisturbed focus. */
	static void hold(ServerPlayer p, boolean down) {
		if (!down || !valid(p) || broken(p)) {
			HOLDS.remove(p.getUUID());
			send(p);
			return;
		}
		long now = now(p);
		Hold h = HOLDS.get(p.getUUID());
		// The hold restarts when there is no record, the item changed, or more than 15 ticks
		// passed since the last heartbeat. The client repeats its packet every 10 ticks, so a live
		// hold stays under that gap and only a lapsed one resets the start tick.
		if (h == null || h.item != LidarEquipmentSlot.equipped(p).getItem() || now - h.heartbeat > 15L) {
			HOLDS.put(p.getUUID(), new Hold(LidarEquipmentSlot.equipped(p).getItem(), now));
		}
		else h.heartbeat = now;
		send(p);
	}

	static boolean boosted(ServerPlayer p) {
		Hold h = HOLDS.get(p.getUUID());
		long now = now(p);
		// Require a fresh heartbeat so a missed release packet cannot leave exposure latched on
		return h != null && valid(p) && !broken(p) && h.item == LidarEquipmentSlot.equipped(p).getItem()
			&& now - h.heartbeat <= 15L
			&& now - h.start >= startTicks(profile(p)) && now - h.start < breakTicks(profile(p));
	}

	static void tick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer p)) return;
		Hold h = HOLDS.get(p.getUUID());
		long now = now(p);
		if (h != null && (!valid(p) || h.item != LidarEquipmentSlot.equipped(p).getItem() || now - h.heartbeat > 15L)) {
			HOLDS.remove(p.getUUID());
			send(p);
			h = null;
		}
		// Example with BASIC: a hold that started at tick 1000 breaks at tick 1100 and sets
		// FAILURE to 1500, because recovery takes 400 ticks. The duration is stored as well so
		// send() can scale the fade.
		if (h != null && now - h.start >= breakTicks(profile(p))) {
			HOLDS.remove(p.getUUID());
			int duration = recoveryTicks(profile(p));
			p.getPersistentData().putInt(FAILURE_DURATION, duration);
			p.getPersistentData().putLong(FAILURE, now + duration);
			send(p);
		}
		// Resync every 5 ticks. send() runs before the keys are cleared, so the client receives
		// remaining 0 once the deadline passes.
		if ((h != null || p.getPersistentData().contains(FAILURE)) && now % 5L == 0L) {
			send(p);
			if (!broken(p)) {
				p.getPersistentData().remove(FAILURE);
				p.getPersistentData().remove(FAILURE_DURATION);
			}
		}
	}

	/**
	 * The heat ramp example for BASIC: 70 ticks into a hold gives (70 - 40) / (100 - 40) = 0.5. It
	 * is 0 before startTicks and 1 at breakTicks.
	 */
	private static void send(ServerPlayer p) {
		var h = HOLDS.get(p.getUUID());
		float heat = h == null ? 0f
			: (float) Math.clamp((double) (now(p) - h.start - startTicks(profile(p))) / (breakTicks(profile(p)) - startTicks(profile(p))), 0, 1);
		// While broken, heat becomes the fraction of recovery left. With 200 of 400 ticks
		// remaining it is 0.5, and it falls back to 400 if the duration key is absent.
		if (broken(p)) heat = (float) Math.clamp((double) remaining(p) / Math.max(1,
			p.getPersistentData().contains(FAILURE_DURATION) ? p.getPersistentData().getInt(FAILURE_DURATION) : 400), 0, 1);
		PacketDistributor.sendToPlayer(p, new LidarScanNetwork.OverloadState(heat, remaining(p), boosted(p)));
	}

	static void logout(PlayerEvent.PlayerLoggedOutEvent event) { HOLDS.remove(event.getEntity().getUUID()); }
	static void clonePlayer(PlayerEvent.Clone event) {
		// The cooldown deadline is copied onto the new player entity, so dying or changing
		// dimension does not clear an active break.
		CompoundTag old = event.getOriginal().getPersistentData();
		if (old.contains(FAILURE))
			event.getEntity().getPersistentData().putLong(FAILURE, old.getLong(FAILURE));
		if (old.contains(FAILURE_DURATION))
			event.getEntity().getPersistentData().putInt(FAILURE_DURATION, old.getInt(FAILURE_DURATION));
		HOLDS.remove(event.getEntity().getUUID());
	}
	static void stopped(ServerStoppedEvent event) { HOLDS.clear(); }
}
