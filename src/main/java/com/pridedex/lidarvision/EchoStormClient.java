/*
 * Keeps the client's copy of the storm. receive stores the server's target intensity and seed and
 * shows an overlay message at the start and end while a lidar is equipped, and tick eases the
 * shown intensity toward that target every client tick, playing random clicks. A lightning bolt
 * that joins the client world starts a flash whose strength falls with distance, and flash() turns
 * wall-clock time since then into a decaying double pulse. Logging out, or having no level or
 * player, resets the intensity to 0.
 */
package com.pridedex.lidarvision;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LightningBolt;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class EchoStormClient {
	private static final RandomSource RANDOM = RandomSource.create();

	private static float target;
	private static float current;
	private static int seed;
	private static boolean wasActive;
	/**
	 * -1 means no flash has happened yet.
	 */
	private static long flashStartMs = -1;
	private static float flashStrength;

	private EchoStormClient() {}

	/** Плавная сила помех 0..1, уже с наездом/спадом. */
	public static float intensity() {
		return current;
	}

	/** Яркость вспышки молнии - резкий импульс и повторный отблеск, быстро затухает. */
	public static float flash() {
		if (flashStartMs < 0) return 0;
		float elapsed = (Util.getMillis() - flashStartMs) / 1000F;
		// The first pulse decays from the start, and a second pulse at 60% begins at 0.13 s. The
		// larger of the two wins. With strength 1, 0.1 s gives exp(-0.9) ≈ 0.41, and 0.2 s gives
		// max(0.165, 0.6·exp(-0.7) ≈ 0.30) = 0.30.
		return Math.max(flashStrength * (float) Math.exp(-9 * elapsed),
			elapsed > 0.13F ? flashStrength * 0.6F * (float) Math.exp(-10 * (elapsed - 0.13F)) : 0);
	}

	public static void onEntityJoin(final EntityJoinLevelEvent event) {
		if (!event.getLevel().isClientSide() || !(event.getEntity() instanceof LightningBolt lightning)) return;
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null) return;
		double distance = Math.sqrt(lightning.distanceToSqr(minecraft.player));
		flashStartMs = Util.getMillis();
		// At 24 blocks the strength is 1.0, at 60 blocks it is 0.7, and beyond about 114 blocks it
		// stays at the 0.25 floor.
		flashStrength = Mth.clamp(1.2F - (float) distance / 120, 0.25F, 1);
	}

	public static float seed() {
		// Uses the low 16 bits, scaled to 0 through about 852.
		return (seed & 0xFFFF) * 0.013F;
	}

	static void receive(EchoStorm.StormState state) {
		target = state.intensity();
		seed = state.seed();
		// The start message needs more than 0.02 and the end message needs 0.001 or less. Values
		// in between leave wasActive unchanged, so the messages do not flicker.
		boolean active = target > 0.02F;
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player != null && LidarEquipmentSlot.isLidar(LidarEquipmentSlot.equipped(minecraft.player))) {
			if (active && !wasActive) {
				minecraft.gui.setOverlayMessage(Component.literal("[\u0421\u0418\u0421\u0422\u0415\u041c\u0410] \u042d\u0445\u043e-\u043f\u043e\u043c\u0435\u0445\u0438. \u041f\u043e\u043a\u0430\u0437\u0430\u043d\u0438\u044f \u043b\u0438\u0434\u0430\u0440\u0430 "
					+ "\u043d\u0435\u0434\u043e\u0441\u0442\u043e\u0432\u0435\u0440\u043d\u044b."), false);
				minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.AMBIENT_CAVE.value(), 0.6F, 1));
			} else if (target <= 0.001F && wasActive) {
				minecraft.gui.setOverlayMessage(Component.literal("[\u0421\u0418\u0421\u0422\u0415\u041c\u0410] \u041f\u043e\u043c\u0435\u0445\u0438 \u0440\u0430\u0441\u0441\u0435\u044f\u043b\u0438\u0441\u044c."), false);
			}
		}
		if (active || target <= 0.001F) wasActive = active;
	}

	public static void onLogout(final ClientPlayerNetworkEvent.LoggingOut event) {
		current = 0;
		target = 0;
		wasActive = false;
	}

	public static void tick(final ClientTickEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null || minecraft.player == null) {
			current = 0;
			target = 0;
			return;
		}
		if (minecraft.isPaused()) return;
		// Closes 8% of the gap each tick, so going from 0 toward 1 gives 0.08 after one tick. The
		// snap below stops the endless tail.
		current += (target - current) * 0.08F;
		if (Math.abs(target - current) < 0.002F) current = target;
		// The chance is 0.05 × current per tick, so at full strength there is about one click per
		// 20 ticks, at volume 0.15 × current.
		if (current > 0.2F && RANDOM.nextFloat() < 0.05F * current
			&& LidarEquipmentSlot.isLidar(LidarEquipmentSlot.equipped(minecraft.player))) {
			minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.SCULK_CLICKING,
				1.3F + RANDOM.nextFloat() * 0.6F, 0.15F * current));
		}
	}
}
