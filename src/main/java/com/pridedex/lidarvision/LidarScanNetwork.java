/*
 * Registers the mod's custom network payloads and routes them. Server-bound handlers check the
 * sending player and equipped scanner before opening scans, and client-bound handlers pass decoded
 * values to receivers that client code installs through the static setters. A plain scan goes
 * Request, then authorize (which sets the item cooldown and emits a game event), then
 * EchoInterference.openScan, whose token returns in Response, then ReversePulseEvent and nearby
 * entities are notified. Focus scans take a similar path through authorizeFocus, which throttles
 * using timestamps kept in the player's persistent data.
 */
package com.pridedex.lidarvision;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class LidarScanNetwork {
	/**
	 * Every receiver starts as a no-op, so the client handlers never need a null check and packets
	 * arriving before a setter runs are silently dropped. Each setter replaces the single receiver
	 * for its packet type.
	 */
	private static Consumer<OverloadState> overloadReceiver = state -> {};
	private static Consumer<Boolean> boostReceiver = boost -> {};
	private static BiConsumer<Integer, Long> receiver = (profile, token) -> {};
	private static BiConsumer<Integer, Long> focusReceiver = (profile, token) -> {};
	private static BiConsumer<Integer, Integer> interferenceReceiver = (kind, ticks) -> {};
	private static IntConsumer reversePulseReceiver = delay -> {};
	private static Consumer<Vec3> colonyReceiver = pos -> {};

	/**
	 * Both receivers are installed together, but only overloadReceiver is fed by OverloadState
	 * packets; boostReceiver is fed from FocusResponse.
	 */
	public static void setOverloadReceiver(Consumer<OverloadState> overloadReceiver, Consumer<Boolean> boostReceiver) { LidarScanNetwork.overloadReceiver = overloadReceiver; LidarScanNetwork.boostReceiver = boostReceiver; }
	public static void setFocusReceiver(BiConsumer<Integer, Long> receiver) { focusReceiver = receiver; }
	public static void setColonyReceiver(Consumer<Vec3> receiver) { colonyReceiver = receiver; }

	public static void setReceiver(BiConsumer<Integer, Long> receiver) { LidarScanNetwork.receiver = receiver; }
	public static void setInterferenceReceiver(BiConsumer<Integer, Integer> receiver) { interferenceReceiver = receiver; }
	public static void setReversePulseReceiver(IntConsumer receiver) { reversePulseReceiver = receiver; }

	public static void register(RegisterPayloadHandlersEvent event) {
		// The string passed here is the protocol version attached to every payload registered
		// through this registrar.
		PayloadRegistrar registrar = event.registrar("3");
		registrar.playToServer(FocusHold.TYPE, FocusHold.CODEC, (payload, ctx) -> {
			// Called for both press and release, since the payload carries the key's current state
			// rather than a toggle.
			if (ctx.player() instanceof ServerPlayer player) LidarOverload.hold(player, payload.down());
		});
		registrar.playToClient(OverloadState.TYPE, OverloadState.CODEC, (payload, ctx) -> overloadReceiver.accept(payload));
		registrar.playToServer(FocusRequest.TYPE, FocusRequest.CODEC, (payload, ctx) -> {
			if (!(ctx.player() instanceof ServerPlayer player)) return;
			int profile = authorizeFocus(player);
			// A refused focus is answered with profile -1 and token 0, so the client learns of the
			// refusal; a refused plain Request, by contrast, gets no reply at all.
			if (profile < 0) { PacketDistributor.sendToPlayer(player, new FocusResponse(-1, 0L)); return; }
			// The boost flag is read only after authorizeFocus has succeeded, and it travels with
			// the token so the client updates boost before handling the focus result.
			PacketDistributor.sendToPlayer(player, new FocusResponse(profile, EchoInterference.openScan(player, profile, true), LidarOverload.boosted(player)));
		});
		registrar.playToClient(FocusResponse.TYPE, FocusResponse.CODEC, (payload, ctx) -> { boostReceiver.accept(payload.boost()); focusReceiver.accept(payload.profile(), payload.token()); });
		registrar.playToServer(Request.TYPE, Request.CODEC, (payload, ctx) -> {
			if (!(ctx.player() instanceof ServerPlayer player)) return;
			if (player.isSpectator() || !player.isAlive()) return;
			int profile = authorize(player);
			if (profile < 0) return;
			// A token is opened only once authorize has accepted the scan and applied its
			// cooldown; the response goes out before the pulse and listener notifications run.
			long token = EchoInterference.openScan(player, profile);
			PacketDistributor.sendToPlayer(player, new Response(profile, token));
			ReversePulseEvent.afterScan(player);
			notifyListeners(player);
		});
		registrar.playToClient(ColonyPhantom.TYPE, ColonyPhantom.CODEC, (payload, ctx) -> colonyReceiver.accept(new Vec3(payload.x(), payload.y(), payload.z())));
		registrar.playToClient(Response.TYPE, Response.CODEC, (payload, ctx) -> receiver.accept(payload.profile(), payload.token()));
		// The client-reported token, entity id and hit position are passed on as received;
		// matching them to an open scan is left to EchoInterference.hit.
		registrar.playToServer(EchoHit.TYPE, EchoHit.CODEC, (payload, ctx) -> {
			if (ctx.player() instanceof ServerPlayer player)
				EchoInterference.hit(player, payload.token(), payload.entityId(), new Vec3(payload.x(), payload.y(), payload.z()));
		});
		registrar.playToClient(Interference.TYPE, Interference.CODEC, (payload, ctx) -> interferenceReceiver.accept(payload.kind(), payload.ticks()));
		registrar.playToClient(ReversePulse.TYPE, ReversePulse.CODEC, (payload, ctx) -> reversePulseReceiver.accept(payload.delay()));
		registrar.playToServer(Activation.TYPE, Activation.CODEC, (payload, ctx) -> {
			if (ctx.player() instanceof ServerPlayer player) activation(player);
		});
	}

	/**
	 * inflate grows the player's box on every side, so mimics react within 32 blocks and eaters
	 * within 40; only living ones are selected. The wraith hook is static and is called for every
	 * scan, regardless of distance.
	 */
	private static void notifyListeners(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		level.getEntitiesOfClass(EchoMimicEntity.class, player.getBoundingBox().inflate(32.0), mimic -> mimic.isAlive())
				.forEach(mimic -> mimic.onLidarScan(player));
		level.getEntitiesOfClass(EchoEaterEntity.class, player.getBoundingBox().inflate(40.0), eater -> eater.isAlive())
				.forEach(eater -> eater.heardScan(player));
		ScanWraithEntity.onAnyScan(player);
	}

	// returns the scanner profile index (0 basic, 1 improved, 2 advanced) or -1 when refused
	static int authorize(ServerPlayer player) {
		// All refusals come before any side effect, so a refused scan neither starts the cooldown
		// nor emits the activation event. Any lidar that is neither the basic nor the improved
		// scanner maps to 2.
		ItemStack stack = LidarEquipmentSlot.equipped(player);
		if (!player.isAlive() || player.isSpectator()) return -1;
		if (LidarOverload.broken(player)) return -1;
		if (EchoInterference.blocked(player)) return -1;
		if (!LidarEquipmentSlot.isLidar(stack) || player.getCooldowns().isOnCooldown(stack.getItem())) return -1;
		if (focusRecent(player)) return -1;
		player.getCooldowns().addCooldown(stack.getItem(), LidarEquipmentSlot.cooldown(stack));
		emitActivation(player);
		return stack.is(LidarVision.LIDAR_SCANNER.get()) ? 0 : stack.is(LidarVision.LIDAR_SCANNER_IMPROVED.get()) ? 1 : 2;
	}

	/**
	 * True only while a focus interval is running. For example, with a focus stored at tick 100
	 * and interval 40, ticks 100 to 139 count as recent and 140 does not. A stored time later than
	 * now counts as not recent. Because authorize also calls this, plain scans are refused during
	 * a focus interval.
	 */
	private static boolean focusRecent(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		long now = player.serverLevel().getGameTime();
		return data.contains("SonarisFocusTime") && now >= data.getLong("SonarisFocusTime")
				&& now - data.getLong("SonarisFocusTime") < data.getInt("SonarisFocusInterval");
	}

	/**
	 * Runs the same checks as authorize but adds no item cooldown. Instead it stores the focus
	 * time and a profile-based interval, so further focus or plain scans are refused until
	 * FocusedScan.interval(profile) ticks have passed.
	 */
	static int authorizeFocus(ServerPlayer player) {
		ItemStack stack = LidarEquipmentSlot.equipped(player);
		if (!player.isAlive() || player.isSpectator()) return -1;
		if (LidarOverload.broken(player)) return -1;
		if (EchoInterference.blocked(player)) return -1;
		if (!LidarEquipmentSlot.isLidar(stack) || player.getCooldowns().isOnCooldown(stack.getItem())) return -1;
		if (focusRecent(player)) return -1;
		long now = player.serverLevel().getGameTime();
		player.getPersistentData().putLong("SonarisFocusTime", now);
		ScannerProfile profile = stack.is(LidarVision.LIDAR_SCANNER.get()) ? ScannerProfile.BASIC
				: stack.is(LidarVision.LIDAR_SCANNER_IMPROVED.get()) ? ScannerProfile.IMPROVED : ScannerProfile.ADVANCED;
		player.getPersistentData().putInt("SonarisFocusInterval", FocusedScan.interval(profile));
		// throttle the activation noise and pulse to at most once every 20 ticks
		if (!player.getPersistentData().contains("SonarisFocusNoise")
				|| now - player.getPersistentData().getLong("SonarisFocusNoise") >= 20) {
			player.getPersistentData().putLong("SonarisFocusNoise", now);
			emitActivation(player);
			ReversePulseEvent.afterScan(player);
			notifyListeners(player);
		}
		// The index comes from the same item tests as the ScannerProfile above, so the two always
		// agree.
		return stack.is(LidarVision.LIDAR_SCANNER.get()) ? 0 : stack.is(LidarVision.LIDAR_SCANNER_IMPROVED.get()) ? 1 : 2;
	}

	/**
	 * Emits only the activation game event, with no cooldown or scan, throttled to once per 20
	 * ticks. For example, with the last activation at 500, a call at 519 is ignored and one at 520
	 * emits. getLong yields 0 for a missing key, but the contains check makes the first call
	 * always pass.
	 */
	static void activation(ServerPlayer player) {
		if (!player.isAlive() || player.isSpectator()) return;
		if (LidarOverload.broken(player) || EchoInterference.blocked(player)) return;
		ItemStack stack = LidarEquipmentSlot.equipped(player);
		if (!LidarEquipmentSlot.isLidar(stack)) return;
		long now = player.serverLevel().getGameTime();
		CompoundTag data = player.getPersistentData();
		long last = data.getLong("SonarisActivationTime");
		if (data.contains("SonarisActivationTime") && now >= last && now - last < 20) return;
		data.putLong("SonarisActivationTime", now);
		emitActivation(player);
	}

	private static void emitActivation(ServerPlayer player) {
		// Raises an ENTITY_ACTION game event at the player's position with the player as source,
		// which vanilla game-event listeners such as vibration sensors can pick up.
		player.serverLevel().gameEvent(GameEvent.ENTITY_ACTION, player.position(), GameEvent.Context.of(player));
	}

	// Focus key held state (client → server)
	public record FocusHold(boolean down) implements CustomPacketPayload {
		public static final Type<FocusHold> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "focus_hold"));
		/**
		 * The payload is a single boolean, so the encoder and decoder must stay symmetric with
		 * nothing else written.
		 */
		public static final StreamCodec<FriendlyByteBuf, FocusHold> CODEC = CustomPacketPayload.codec((p, buf) -> buf.writeBoolean(p.down),
				buf -> new FocusHold(buf.readBoolean()));
		@Override public Type<FocusHold> type() { return TYPE; }
	}

	// overload heat / broken state (server → client)
	public record OverloadState(float heat, int brokenTicks, boolean boost) implements CustomPacketPayload {
		public static final Type<OverloadState> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "overload_state"));
		/**
		 * The field order (float heat, varint brokenTicks, boolean boost) must match the decoder
		 * exactly.
		 */
		public static final StreamCodec<FriendlyByteBuf, OverloadState> CODEC = CustomPacketPayload.codec((p, buf) -> {
			buf.writeFloat(p.heat); buf.writeVarInt(p.brokenTicks); buf.writeBoolean(p.boost);
		}, buf -> new OverloadState(buf.readFloat(), buf.readVarInt(), buf.readBoolean()));
		@Override public Type<OverloadState> type() { return TYPE; }
	}

	/**
	 * The payload is empty; receiving its type alone is the request, and the codec writes no
	 * bytes.
	 */
	public record FocusRequest() implements CustomPacketPayload {
		public static final Type<FocusRequest> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "focus_request"));
		public static final StreamCodec<FriendlyByteBuf, FocusRequest> CODEC = CustomPacketPayload.codec((p, buf) -> {}, buf -> new FocusRequest());
		@Override public Type<FocusRequest> type() { return TYPE; }
	}

	public record FocusResponse(int profile, long token, boolean boost) implements CustomPacketPayload {
		/**
		 * Used for refusals, where boost is always false.
		 */
		public FocusResponse(int profile, long token) { this(profile, token, false); }
		public static final Type<FocusResponse> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "focus_response"));
		public static final StreamCodec<FriendlyByteBuf, FocusResponse> CODEC = CustomPacketPayload.codec((p, buf) -> {
			// profile is a varint, so the refusal value -1 still round-trips, taking five bytes on
			// the wire.
			buf.writeVarInt(p.profile); buf.writeLong(p.token); buf.writeBoolean(p.boost);
		}, buf -> new FocusResponse(buf.readVarInt(), buf.readLong(), buf.readBoolean()));
		@Override public Type<FocusResponse> type() { return TYPE; }
	}

	/**
	 * Carries a full-precision position that the client handler rebuilds into a Vec3 for
	 * colonyReceiver.
	 */
	public record ColonyPhantom(double x, double y, double z) implements CustomPacketPayload {
		public static final Type<ColonyPhantom> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "colony_phantom"));
		public static final StreamCodec<FriendlyByteBuf, ColonyPhantom> CODEC = CustomPacketPayload.codec((p, buf) -> {
			buf.writeDouble(p.x); buf.writeDouble(p.y); buf.writeDouble(p.z);
		}, buf -> new ColonyPhantom(buf.readDouble(), buf.readDouble(), buf.readDouble()));
		@Override public Type<ColonyPhantom> type() { return TYPE; }
	}

	/**
	 * The payload is empty; the server throttles these in activation, so clients may send them
	 * freely.
	 */
	public record Activation() implements CustomPacketPayload {
		public static final Type<Activation> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "lidar_activation"));
		public static final StreamCodec<FriendlyByteBuf, Activation> CODEC = CustomPacketPayload.codec((p, buf) -> {}, buf -> new Activation());
		@Override public Type<Activation> type() { return TYPE; }
	}

	/**
	 * The payload is empty; the scan profile is derived on the server from the equipped item
	 * rather than sent by the client.
	 */
	public record Request() implements CustomPacketPayload {
		public static final Type<Request> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "scan_request"));
		public static final StreamCodec<FriendlyByteBuf, Request> CODEC = CustomPacketPayload.codec((p, buf) -> {}, buf -> new Request());
		@Override public Type<Request> type() { return TYPE; }
	}

	/**
	 * token is the value returned by EchoInterference.openScan; the client sends it back in
	 * EchoHit to tie hits to this scan.
	 */
	public record Response(int profile, long token) implements CustomPacketPayload {
		public static final Type<Response> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "scan_response"));
		public static final StreamCodec<FriendlyByteBuf, Response> CODEC = CustomPacketPayload.codec((p, buf) -> {
			buf.writeVarInt(p.profile); buf.writeLong(p.token);
		}, buf -> new Response(buf.readVarInt(), buf.readLong()));
		@Override public Type<Response> type() { return TYPE; }
	}

	/**
	 * Encoded as long token, varint entity id, then three doubles for the hit point, and decoded
	 * in the same order.
	 */
	public record EchoHit(long token, int entityId, double x, double y, double z) implements CustomPacketPayload {
		public static final Type<EchoHit> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "echo_ray_hit"));
		public static final StreamCodec<FriendlyByteBuf, EchoHit> CODEC = CustomPacketPayload.codec((p, buf) -> {
			buf.writeLong(p.token); buf.writeVarInt(p.entityId); buf.writeDouble(p.x); buf.writeDouble(p.y); buf.writeDouble(p.z);
		}, buf -> new EchoHit(buf.readLong(), buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble()));
		@Override public Type<EchoHit> type() { return TYPE; }
	}

	/**
	 * Both fields are varints, passed unchanged to interferenceReceiver as kind and tick count.
	 */
	public record Interference(int kind, int ticks) implements CustomPacketPayload {
		public static final Type<Interference> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "echo_interference"));
		public static final StreamCodec<FriendlyByteBuf, Interference> CODEC = CustomPacketPayload.codec((p, buf) -> {
			buf.writeVarInt(p.kind); buf.writeVarInt(p.ticks);
		}, buf -> new Interference(buf.readVarInt(), buf.readVarInt()));
		@Override public Type<Interference> type() { return TYPE; }
	}

	// reverse pulse with its delay (server → client)
	public record ReversePulse(int delay) implements CustomPacketPayload {
		/**
		 * The delay is a varint that is handed straight to reversePulseReceiver.
		 */
		public static final Type<ReversePulse> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "reverse_pulse"));
		public static final StreamCodec<FriendlyByteBuf, ReversePulse> CODEC = CustomPacketPayload.codec((p, buf) -> buf.writeVarInt(p.delay),
				buf -> new ReversePulse(buf.readVarInt()));
		@Override public Type<ReversePulse> type() { return TYPE; }
	}
}
