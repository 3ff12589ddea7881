/*
 * Holds per-level anomaly bookkeeping that must survive restarts: per-player homes, two city maps
 * keyed by a long, colonies keyed by their bed value, martyr altars keyed by their cross, and sets
 * of players and chunks. get fetches or creates the single instance in the level's data storage
 * under a fixed name, using load when saved data exists. load rebuilds every collection from NBT
 * lists and clamps or floors numeric fields into range. save writes the same keys back, so the two
 * must change together when a field is added.
 */
package com.pridedex.lidarvision;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The collections are package-visible and mutated directly by callers; no method here calls
 * setDirty, which SavedData needs before it writes changes.
 */
final class WorldAnomalyState extends SavedData {
	/**
	 * Pairs the empty constructor for new worlds with load for existing data.
	 */
	private static final Factory<WorldAnomalyState> FACTORY = new Factory<>(
			WorldAnomalyState::new, WorldAnomalyState::load);
	final Map<UUID, Home> homes = new HashMap<>();
	final Map<Long, City> cities = new HashMap<>();
	final Map<Long, City> heartCities = new HashMap<>();
	final Map<Long, Colony> colonies = new HashMap<>();
	final Set<UUID> bedEventPlayers = new HashSet<>();
	final Set<Long> naturalHeartChunks = new HashSet<>();
	final Set<UUID> martyrPlayers = new HashSet<>();
	final Map<Long, Altar> martyrAltars = new HashMap<>();

	static WorldAnomalyState get(ServerLevel level) {
		// Returns the cached instance for this level, so all callers share and mutate the same
		// object.
		return level.getDataStorage().computeIfAbsent(FACTORY, "lidarvision_world_anomalies");
	}

	static WorldAnomalyState load(CompoundTag tag, HolderLookup.Provider registries) {
		var state = new WorldAnomalyState();
		// Missing keys read as empty arrays or lists, so a partial save loads as empty collections
		// rather than failing.
		for (var chunk : tag.getLongArray("NaturalHeartChunks"))
			state.naturalHeartChunks.add(chunk);
		var homes = tag.getList("Homes", Tag.TAG_COMPOUND);
		for (var i = 0; i < homes.size(); i++) {
			var item = homes.getCompound(i);
			// Entries without a player UUID are dropped; stage is clamped to 0..3, so a saved 7
			// becomes 3.
			if (item.hasUUID("Player")) {
				var home = new Home(item.getLong("Bed"));
				home.stage = Math.clamp(item.getInt("Stage"), 0, 3);
				home.nextStage = item.getLong("NextStage");
				state.homes.put(item.getUUID("Player"), home);
			}
		}
		var cities = tag.getList("Cities", Tag.TAG_COMPOUND);
		for (var i = 0; i < cities.size(); i++) {
			var item = cities.getCompound(i);
			// Desired is clamped to 3 or 4 and spawned to 0..desired; an entry missing both reads
			// 0 and becomes desired 3, spawned 0.
			var desired = Math.clamp(item.getInt("Desired"), 3, 4);
			state.cities.put(item.getLong("Key"), new City(desired, Math.clamp(item.getInt("Spawned"), 0, desired)));
		}
		var heartCities = tag.getList("HeartCities", Tag.TAG_COMPOUND);
		for (var i = 0; i < heartCities.size(); i++) {
			var item = heartCities.getCompound(i);
			var desired = Math.clamp(item.getInt("Desired"), 3, 4);
			state.heartCities.put(item.getLong("Key"), new City(desired, Math.clamp(item.getInt("Spawned"), 0, desired)));
		}
		var colonies = tag.getList("Colonies", Tag.TAG_COMPOUND);
		for (var i = 0; i < colonies.size(); i++) {
			var item = colonies.getCompound(i);
			var colony = new Colony(item.getLong("Bed"), item.getLong("NextGrowth"), item.getLong("Heart"));
			colony.nextThreat = item.getLong("NextThreat");
			// A negative growth count is raised to zero.
			colony.growthSinceHeart = Math.max(0, item.getInt("GrowthSinceHeart"));
			colony.rootless = item.getBoolean("Rootless");
			// Duplicate block values are dropped while keeping the order of first occurrence.
			for (var block : item.getLongArray("Blocks"))
				if (!colony.blocks.contains(block))
					colony.blocks.add(block);
			// Colonies are keyed by bed, so two saved colonies with the same bed leave only the
			// later one.
			state.colonies.put(colony.bed, colony);
		}
		var players = tag.getList("BedPlayers", Tag.TAG_COMPOUND);
		// Entries without an Id UUID are skipped, here and for martyr players below.
		for (var i = 0; i < players.size(); i++)
			if (players.getCompound(i).hasUUID("Id"))
				state.bedEventPlayers.add(players.getCompound(i).getUUID("Id"));
		var martyrs = tag.getList("MartyrPlayers", Tag.TAG_COMPOUND);
		for (var i = 0; i < martyrs.size(); i++)
			if (martyrs.getCompound(i).hasUUID("Id"))
				state.martyrPlayers.add(martyrs.getCompound(i).getUUID("Id"));
		var altars = tag.getList("MartyrAltars", Tag.TAG_COMPOUND);
		for (var i = 0; i < altars.size(); i++) {
			var item = altars.getCompound(i);
			// Altars are keyed by their cross, like colonies by their bed.
			var altar = new Altar(item.getLong("Cross"), item.getLong("NextGrowth"), Math.max(0, item.getInt("Planted")));
			// A later altar with the same cross replaces an earlier one; planted is floored at
			// zero above.
			state.martyrAltars.put(altar.cross, altar);
		}
		return state;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		// Values are written without clamping, so an out-of-range value in memory is corrected
		// only on the next load.
		tag.putLongArray("NaturalHeartChunks", naturalHeartChunks.stream().mapToLong(Long::longValue).toArray());
		var homes = new ListTag();
		this.homes.forEach((player, home) -> {
			var item = new CompoundTag();
			item.putUUID("Player", player);
			item.putLong("Bed", home.bed);
			item.putInt("Stage", home.stage);
			item.putLong("NextStage", home.nextStage);
			homes.add(item);
		});
		tag.put("Homes", homes);
		var cities = new ListTag();
		this.cities.forEach((key, city) -> {
			var item = new CompoundTag();
			// The map key is stored beside the city so load can rebuild the map from the list.
			item.putLong("Key", key);
			item.putInt("Desired", city.desired);
			item.putInt("Spawned", city.spawned);
			cities.add(item);
		});
		tag.put("Cities", cities);
		var heartCities = new ListTag();
		this.heartCities.forEach((key, city) -> {
			var item = new CompoundTag();
			item.putLong("Key", key);
			item.putInt("Desired", city.desired);
			item.putInt("Spawned", city.spawned);
			heartCities.add(item);
		});
		tag.put("HeartCities", heartCities);
		var colonies = new ListTag();
		// Only values are written, and load keys each colony by its own bed, so one held under a
		// different key returns under its bed.
		this.colonies.values().forEach(colony -> {
			var item = new CompoundTag();
			item.putLong("Bed", colony.bed);
			item.putLong("NextGrowth", colony.nextGrowth);
			item.putLong("Heart", colony.heart);
			item.putLong("NextThreat", colony.nextThreat);
			item.putInt("GrowthSinceHeart", colony.growthSinceHeart);
			item.putBoolean("Rootless", colony.rootless);
			item.putLongArray("Blocks", colony.blocks.stream().mapToLong(Long::longValue).toArray());
			colonies.add(item);
		});
		tag.put("Colonies", colonies);
		var players = new ListTag();
		bedEventPlayers.forEach(player -> {
			var item = new CompoundTag();
			item.putUUID("Id", player);
			players.add(item);
		});
		tag.put("BedPlayers", players);
		var martyrs = new ListTag();
		martyrPlayers.forEach(player -> {
			var item = new CompoundTag();
			item.putUUID("Id", player);
			martyrs.add(item);
		});
		tag.put("MartyrPlayers", martyrs);
		var altars = new ListTag();
		// As with colonies, load rekeys each altar by its cross field.
		martyrAltars.values().forEach(altar -> {
			var item = new CompoundTag();
			item.putLong("Cross", altar.cross);
			item.putLong("NextGrowth", altar.nextGrowth);
			item.putInt("Planted", altar.planted);
			altars.add(item);
		});
		tag.put("MartyrAltars", altars);
		return tag;
	}

	/**
	 * Per-player entry; load clamps stage into 0..3, while nextStage and bed are kept as read.
	 */
	static final class Home {
		int stage;
		long nextStage;
		long bed;

		Home(long bed) {
			this.bed = bed;
		}
	}

	/**
	 * A target count and how many have spawned; load keeps desired at 3 or 4 and spawned between 0
	 * and desired.
	 */
	static final class City {
		int desired;
		int spawned;

		City(int desired, int spawned) {
			this.desired = desired;
			this.spawned = spawned;
		}
	}

	static final class Altar {
		long cross;
		long nextGrowth;
		int planted;

		Altar(long cross, long nextGrowth, int planted) {
			this.cross = cross;
			this.nextGrowth = nextGrowth;
			this.planted = planted;
		}
	}

	static final class Colony {
		long bed;
		long nextGrowth;
		long heart;
		long nextThreat;
		/**
		 * -1 stands for maturity not yet set; save never writes it, so every loaded colony starts
		 * at -1.
		 */
		int maturity = -1;
		int growthSinceHeart;
		boolean rootless;
		/**
		 * Holds block values in insertion order; load removes duplicates, but adding at runtime
		 * does not check.
		 */
		final ArrayList<Long> blocks = new ArrayList<>();

		Colony(long bed, long nextGrowth) {
			// A colony created without a heart gets 0 for it.
			this(bed, nextGrowth, 0);
		}

		Colony(long bed, long nextGrowth, long heart) {
			this.bed = bed;
			this.nextGrowth = nextGrowth;
			this.heart = heart;
		}
	}
}
