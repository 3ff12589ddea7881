/*
 * Runs a periodic night-time storm on the overworld and saves it as world data, so its schedule
 * and any running storm survive a restart. The tick handler sets a start time a few days ahead,
 * begins the storm at night, cuts an unforced storm down to one fade when day comes, and ends it
 * by clearing the weather and scheduling the next one. While the storm is strong enough, strike
 * spawns lightning near a random player at intervals that shrink as intensity grows. Every 40
 * ticks the smoothed intensity and seed go to clients as a StormState payload, and hearingFactor
 * gives the same intensity to server code as a multiplier.
 */
package com.pridedex.lidarvision;

import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/* Серверная сторона "эхо-помех": решает, когда начинается гроза (ночью, раз в несколько
   игровых дней), ведёт погоду, бьёт визуальными молниями рядом с игроками и рассылает
   клиентам интенсивность и сид. Состояние хранится в данных мира верхнего мира. */
public final class EchoStorm extends SavedData {
	// --- настройки ---
	static final boolean ENABLED = true;
	static final int MIN_DAYS = 3; // минимум игровых дней между грозами
	static final int MAX_DAYS = 6; // максимум игровых дней между грозами
	/**
	 * 5000 to 8000 ticks is about 4 to 6.7 minutes at 20 ticks per second.
	 */
	static final int MIN_DURATION = 5000; // длительность грозы в тиках
	static final int MAX_DURATION = 8000;
	/**
	 * Used for both the fade-in and the fade-out, so a storm only reaches full strength when it
	 * lasts longer than twice this.
	 */
	static final int RAMP_TICKS = 300; // 15 сек плавного наезда/спада
	static final float HEARING_FACTOR = 0.4F; // множитель слышимости на пике грозы

	// --- погода ---
	static final boolean RAIN = true;

	// --- молнии ---
	static final int STRIKE_MIN_TICKS = 50; // базовый интервал между ударами
	static final int STRIKE_MAX_TICKS = 180;
	static final double STRIKE_MIN_DISTANCE = 25; // минимальное расстояние от игрока...
	static final double STRIKE_MAX_DISTANCE = 80; // ...и максимальное
	/**
	 * At 0.0 the check nextFloat() >= REAL_STRIKE_CHANCE always holds, because nextFloat() is
	 * never negative, so every bolt is visual-only.
	 */
	static final float REAL_STRIKE_CHANCE = 0.0F; // доля настоящих (не визуальных) молний
	// --------------------------------------------------------------------------------

	private static final long DAY = 24000L;
	/**
	 * Makes a fresh instance when nothing is saved, or rebuilds one through load.
	 */
	private static final SavedData.Factory<EchoStorm> FACTORY = new SavedData.Factory<>(EchoStorm::new, EchoStorm::load);
	/**
	 * Last intensity sent to each player, keyed by UUID. It is static and is not saved with the
	 * world.
	 */
	private static final Map<UUID, Float> SENT = new HashMap<>();

	/**
	 * -1 means not yet scheduled. The value is a day time, not a game time.
	 */
	private long nextStart = -1;
	private boolean active;
	/**
	 * A forced storm is not cut short by daylight.
	 */
	private boolean forced;
	private long startTick;
	private long endTick;
	private int seed;
	/**
	 * Not saved, so after a load it is 0 and the first tick with intensity above 0.4 strikes at
	 * once.
	 */
	private long nextStrike;

	/**
	 * A no-op by default, so payloads that arrive before a receiver is set are dropped.
	 */
	private static Consumer<StormState> clientReceiver = state -> {};

	public static void setClientReceiver(Consumer<StormState> receiver) {
		clientReceiver = receiver;
	}

	public static void registerPayload(final RegisterPayloadHandlersEvent event) {
		event.registrar("1").optional().playToClient(StormState.TYPE, StormState.CODEC, (state, ctx) -> clientReceiver.accept(state));
	}

	static EchoStorm get(ServerLevel level) {
		// Always stored on the overworld, so every dimension shares this one instance.
		return level.getServer().overworld().getDataStorage().computeIfAbsent(FACTORY, "lidarvision_echo_storm");
	}

	/** Текущая плавная сила грозы 0..1 (наезд и спад) по серверному времени. */
	float intensity(long gameTime) {
		if (!active) return 0;
		// Takes the smaller of the fade-in and fade-out fractions. For example, 150 ticks after
		// the start with 5000 left gives min(0.5, 16.7) = 0.5, and 60 ticks before the end gives
		// 0.2. Times outside the storm give negatives that clamp to 0.
		return Mth.clamp(Math.min((gameTime - startTick) / (float) RAMP_TICKS,
			(endTick - gameTime) / (float) RAMP_TICKS), 0, 1);
	}

	/** Множитель слышимости для лидара: 1 вне грозы и вне верхнего мира, до
	 * {@link #HEARING_FACTOR} на пике грозы. */
	public static float hearingFactor(Level level) {
		if (!(level instanceof ServerLevel server) || server.dimension() != Level.OVERWORLD) return 1;
		// Goes from 1 at zero intensity to HEARING_FACTOR at full strength. Intensity 0.5 gives
		// 0.7.
		return Mth.lerp(get(server).intensity(server.getGameTime()), 1, HEARING_FACTOR);
	}

	private void schedule(ServerLevel level) {
		// The day index plus 3 to 6 days, then 13500 to 15999 ticks into that day. For example,
		// day time 50000 is day 2, a roll of 0 gives day 5, and the result is 120000 + 13500 +
		// roll.
		nextStart = (Math.floorDiv(level.getDayTime(), DAY) + MIN_DAYS + level.random.nextInt(MAX_DAYS - MIN_DAYS + 1))
			* DAY + 13500L + level.random.nextInt(2500);
		setDirty();
	}

	private void begin(ServerLevel level, boolean force) {
		active = true;
		forced = force;
		startTick = level.getGameTime();
		// The duration covers MIN_DURATION to MAX_DURATION inclusive, because of the +1.
		endTick = startTick + MIN_DURATION + level.random.nextInt(MAX_DURATION - MIN_DURATION + 1);
		seed = level.random.nextInt();
		// Intensity reaches 0.4 at 120 ticks into the fade-in, so the first strike at 150 ticks
		// passes the strength check in levelTick.
		nextStrike = startTick + 150L;
		// Rain and thunder last the whole storm plus one fade, with a clear time of 0.
		if (RAIN) level.setWeatherParameters(0, (int) (endTick - startTick) + RAMP_TICKS, true, true);
		setDirty();
	}

	private void end(ServerLevel level) {
		active = false;
		forced = false;
		if (RAIN && (level.isRaining() || level.isThundering())) {
			// Clears the weather for 6000 to 17999 ticks, but only if it is still raining or
			// thundering.
			level.setWeatherParameters(6000 + level.random.nextInt(12000), 0, false, false);
		}
		// Every end schedules the next start, including a forced end.
		schedule(level);
	}

	public static void levelTick(final LevelTickEvent.Post event) {
		// Only the overworld runs the storm, which matches where get stores it.
		if (!(event.getLevel() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) return;

		long time = level.getGameTime();
		EchoStorm storm = get(level);
		// Strikes are checked every tick. The 0.4 threshold keeps them out of the faint start and
		// end of the fades.
		if (storm.active && time >= storm.nextStrike && storm.intensity(time) > 0.4F)
			storm.strike(level, time);

		// The rest runs once per second (20 ticks).
		if (time % 20 != 0) return;

		// Covers the first run, and saves that lacked NextStart.
		if (storm.nextStart < 0) storm.schedule(level);

		if (!storm.active) {
			// A start time that passes in daylight waits for night.
			if (level.getDayTime() >= storm.nextStart && level.isNight()) storm.begin(level, false);
		} else if (time >= storm.endTick) {
			storm.end(level);
		} else if (!storm.forced && level.isDay() && storm.endTick > time + RAMP_TICKS) {
			storm.endTick = time + RAMP_TICKS;
			storm.setDirty();
		}

		// Multiples of 40 are also multiples of 20, so this runs every other second.
		if (time % 40 == 0) storm.broadcast(level, time);
	}

	private void strike(ServerLevel level, long time) {
		// Only living players in this level who are not spectators can be targets.
		List<ServerPlayer> targets = level.players().stream()
			.filter(player -> player.isAlive() && !player.isSpectator())
			.toList();
		if (targets.isEmpty()) {
			// With no target, the storm tries again in 100 ticks.
			nextStrike = time + 100;
			return;
		}
		ServerPlayer target = targets.get(level.random.nextInt(targets.size()));
		double angle = level.random.nextDouble() * Math.PI * 2;
		// The distance is uniform between 25 and 80 blocks, in a random direction around the
		// player.
		double distance = STRIKE_MIN_DISTANCE + level.random.nextDouble() * (STRIKE_MAX_DISTANCE - STRIKE_MIN_DISTANCE);
		// Y is a placeholder, because the heightmap lookup below sets the surface height.
		BlockPos pos = BlockPos.containing(target.getX() + Math.cos(angle) * distance, 0,
			target.getZ() + Math.sin(angle) * distance);
		// When the chunk is not loaded the bolt is skipped, but the next strike is still
		// scheduled.
		if (level.hasChunkAt(pos)) {
			BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos);
			LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
			if (bolt != null) {
				bolt.moveTo(Vec3.atBottomCenterOf(ground));
				bolt.setVisualOnly(level.random.nextFloat() >= REAL_STRIKE_CHANCE);
				level.addFreshEntity(bolt);
			}
		}
		// Base gap of 50 to 180 ticks.
		int base = STRIKE_MIN_TICKS + level.random.nextInt(STRIKE_MAX_TICKS - STRIKE_MIN_TICKS + 1);
		// There is a 25% chance of a quick follow-up in 4 to 11 ticks. Otherwise the base gap is
		// divided by intensity, with a floor of 0.4. At full strength a base of 100 stays 100; at
		// 0.5 it becomes 200.
		nextStrike = time + (level.random.nextFloat() < 0.25F
			? 4 + level.random.nextInt(8)
			: (long) (base / Math.max(0.4F, intensity(time))));
	}

	private void broadcast(ServerLevel level, long time) {
		float intensity = intensity(time);
		for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
			// Players outside the overworld are sent 0, so their client fades out.
			float sent = player.level().dimension() == Level.OVERWORLD ? intensity : 0;
			Float prev = SENT.get(player.getUUID());
			// Skips players whose value has not changed, except on every 400th tick, when every
			// player is sent the value again.
			if (prev != null && prev == sent && time % 400 != 0) continue;
			SENT.put(player.getUUID(), sent);
			PacketDistributor.sendToPlayer(player, new StormState(sent, seed));
		}
	}

	public static void registerCommands(final RegisterCommandsEvent event) {
		// Requires permission level 2.
		event.getDispatcher().register(Commands.literal("echostorm")
			.requires(source -> source.hasPermission(2))
			.then(Commands.literal("start").executes(ctx -> command(ctx, 1)))
			.then(Commands.literal("stop").executes(ctx -> command(ctx, 2)))
			.then(Commands.literal("status").executes(ctx -> command(ctx, 0))));
	}

	/**
	 * what is 0 for status, 1 for start and 2 for stop.
	 */
	private static int command(CommandContext<CommandSourceStack> ctx, int what) {
		CommandSourceStack source = ctx.getSource();
		ServerLevel level = source.getServer().overworld();
		EchoStorm storm = get(level);
		long time = level.getGameTime();
		// Start also restarts a running storm, with a new seed and end tick.
		if (what == 1) storm.begin(level, true);
		if (what == 2 && storm.active) {
			// Stop fades out over one fade instead of ending at once.
			storm.endTick = time + RAMP_TICKS;
			storm.forced = true;
			storm.setDirty();
		}
		String msg = what == 1 ? "Echo storm started (ignores daylight)."
			: what == 2 ? "Echo storm is fading out."
			: storm.active ? "Echo storm active, intensity " + String.format(Locale.ROOT, "%.2f", storm.intensity(time))
				+ ", ends in " + Math.max(0, (storm.endTick - time) / 20) + " s."
			: "No storm. Next one after day time " + storm.nextStart + " (now " + level.getDayTime() + ").";
		source.sendSuccess(() -> Component.literal(msg), true);
		return 1;
	}

	static EchoStorm load(CompoundTag tag, HolderLookup.Provider registries) {
		EchoStorm storm = new EchoStorm();
		// A missing key gives -1, so the next tick schedules a start.
		storm.nextStart = tag.contains("NextStart") ? tag.getLong("NextStart") : -1;
		storm.active = tag.getBoolean("Active");
		storm.forced = tag.getBoolean("Forced");
		storm.startTick = tag.getLong("Start");
		storm.endTick = tag.getLong("End");
		storm.seed = tag.getInt("Seed");
		return storm;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		tag.putLong("NextStart", nextStart);
		tag.putBoolean("Active", active);
		tag.putBoolean("Forced", forced);
		tag.putLong("Start", startTick);
		tag.putLong("End", endTick);
		tag.putInt("Seed", seed);
		return tag;
	}

	public record StormState(float intensity, int seed) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<StormState> TYPE =
			new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("lidarvision", "echo_storm"));
		/**
		 * Writes the intensity and then the seed. The reader must read them in the same order.
		 */
		public static final StreamCodec<FriendlyByteBuf, StormState> CODEC = CustomPacketPayload.codec(
			(state, buf) -> {
				buf.writeFloat(state.intensity);
				buf.writeInt(state.seed);
			},
			buf -> new StormState(buf.readFloat(), buf.readInt()));

		@Override
		public Type<StormState> type() {
			return TYPE;
		}
	}
}
