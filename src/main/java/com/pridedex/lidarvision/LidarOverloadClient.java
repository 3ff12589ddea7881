/*
 * Mirrors the server's overload state on the client and drives the focus-hold packets. tick()
 * sends FocusHold whenever the pressed state changes, and repeats it while held as a heartbeat
 * that stays inside the server's 15-tick tolerance. receive() converts the server's remaining
 * ticks into a client-time deadline. Local state resets whenever the client level object changes.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client projection of the server-owned overload deadline. */
final class LidarOverloadClient {
	private static ClientLevel world;
	private static boolean held;
	private static boolean boost;
	static boolean authorizedBoost;
	private static long nextHeartbeat;
	private static long failedUntil;
	private static float heat;
	private static int receivedBrokenTicks;

	static void reset() { world = null; authorizedBoost = boost = held = false; heat = 0; receivedBrokenTicks = 0; nextHeartbeat = failedUntil = 0; }

	static void receive(LidarScanNetwork.OverloadState state) {
		var mc = Minecraft.getInstance();
		if (mc.level == null) return;
		if (world != mc.level) reset();
		world = mc.level;
		heat = state.heat();
		boost = state.boost();
		// The relative count becomes an absolute deadline, so remaining() keeps counting down
		// smoothly between the server's 5-tick updates.
		failedUntil = mc.level.getGameTime() + state.brokenTicks();
		receivedBrokenTicks = state.brokenTicks();
	}

	static void tick(Minecraft mc, boolean down) {
		if (world != mc.level) { reset(); world = mc.level; }
		// The packet is sent only when the server has registered the FocusHold channel.
		if (mc.level == null || mc.player == null || mc.getConnection() == null
			|| !mc.getConnection().hasChannel(LidarScanNetwork.FocusHold.TYPE)) return;
		// While broken, the key is treated as released, so the server sees a release rather than a
		// refused hold.
		down &= !broken();
		long now = mc.level.getGameTime();
		// Send on every change, and repeat every 10 ticks while held as a heartbeat.
		if (down != held || (down && now >= nextHeartbeat)) {
			PacketDistributor.sendToServer(new LidarScanNetwork.FocusHold(down));
			nextHeartbeat = now + 10L;
		}
		// Heat is kept during a break so that heat(float) can fade it out. Otherwise releasing the
		// key clears it at once.
		if (!down) { if (!broken()) heat = 0; boost = false; }
		held = down;
	}

	static int remaining() {
		var mc = Minecraft.getInstance();
		return world == mc.level && mc.level != null ? (int) Math.max(0, failedUntil - mc.level.getGameTime()) : 0;
	}

	static boolean broken() { return remaining() > 0; }

	static float heat() { return heat; }
	/** Fades the received heat over the remaining broken time. */
	static float heat(float partialTick) {
		// Example: heat 1.0, 400 ticks received and 200 remaining gives 0.5, and partialTick
		// smooths the value between ticks.
		if (broken() && receivedBrokenTicks > 0)
			return heat * Math.clamp((remaining() - partialTick) / receivedBrokenTicks, 0, 1);
		return heat;
	}

	static boolean boosted() { return boost; }
}
