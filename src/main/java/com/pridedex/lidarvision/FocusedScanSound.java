/*
 * Keeps one looping scan sound alive while focused scans keep being authorized. authorized reuses
 * the shared current instance, or replaces it when the level, equipped item or profile has changed
 * or the sound has stopped, and then refreshes its timestamp. tick stops it when any required
 * condition fails or more than GRACE_TICKS pass without an authorization. stopCurrent clears the
 * shared slot, so the next authorization starts a fresh sound.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;

// Зацикленный звук фокусированного скана. Играет, пока скан подтверждается, и
// останавливается сам, если подтверждений нет дольше GRACE_TICKS, клавиша отпущена,
// сменился лидар, открыт экран или игрок мёртв/наблюдатель.
final class FocusedScanSound extends AbstractTickableSoundInstance {
	/**
	 * 40 ticks, about 2 seconds at 20 ticks per second.
	 */
	private static final int GRACE_TICKS = 40;
	/**
	 * The one playing instance, shared by authorized, stopCurrent and tick.
	 */
	private static FocusedScanSound current;

	private final ClientLevel level;
	private final Item item;
	private final ScannerProfile profile;
	private long lastAuthorization;

	private FocusedScanSound(Minecraft minecraft, ScannerProfile profile) {
		super(LidarSounds.SCAN, SoundSource.MASTER, RandomSource.create());
		level = minecraft.level;
		// Remembers the item type, so swapping to a different lidar stops the sound.
		item = LidarEquipmentSlot.equipped(minecraft.player).getItem();
		this.profile = profile;
		looping = true;
		delay = 0;
		volume = 0.63F;
		pitch = 1;
		// Relative with no attenuation, so it plays at full volume wherever the player stands.
		relative = true;
		attenuation = SoundInstance.Attenuation.NONE;
		// Starts the grace timer now, so the first tick does not stop the sound at once.
		lastAuthorization = level.getGameTime();
	}

	static void authorized(Minecraft minecraft, ScannerProfile profile) {
		if (current != null && (current.level != minecraft.level || !LidarEquipmentSlot.equipped(minecraft.player).is(current.item)
			|| current.profile != profile || current.isStopped())) stopCurrent(minecraft);
		if (current == null) {
			current = new FocusedScanSound(minecraft, profile);
			minecraft.getSoundManager().play(current);
		}
		current.lastAuthorization = minecraft.level.getGameTime();
	}

	static void stopCurrent(Minecraft minecraft) {
		if (current != null) {
			// stop() marks the instance as stopped, and the sound manager is also told to stop it
			// directly.
			current.stop();
			minecraft.getSoundManager().stop(current);
			current = null;
		}
	}

	@Override
	public void tick() {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level != level || minecraft.player == null || !minecraft.player.isAlive()
			|| minecraft.player.isSpectator() || minecraft.screen != null
			|| !LidarVisionClient.FOCUS_KEY.isDown() || !LidarVisionClient.scannerEnabled
			|| !LidarEquipmentSlot.equipped(minecraft.player).is(item)
			|| EchoInterferenceClient.blocked() || LidarScanSweep.active()
			|| level.getGameTime() - lastAuthorization > GRACE_TICKS) stopCurrent(minecraft);
	}
}
