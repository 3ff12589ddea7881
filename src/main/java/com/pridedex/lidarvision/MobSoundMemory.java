package com.pridedex.lidarvision;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Remembers recently heard mob sounds and spots recently found empty. */
final class MobSoundMemory {
	static final int EMPTY_MEMORY_TICKS = 1800;
	private static final int MAX_HEARD = 5;
	private static final int MAX_EMPTY = 8;
	private static final double SAME_SPOT = 6;

	/**
	 * Entries for empty spots use a loudness of 0.
	 */
	private record Entry(BlockPos pos, float loudness, long tick) {}
	private final List<Entry> heard = new ArrayList<>();
	private final List<Entry> empty = new ArrayList<>();

	void hear(BlockPos pos, float loudness, long tick) {
		heard.add(new Entry(pos.immutable(), loudness, tick));
		// Keeps only the 5 newest sounds, dropping the oldest first.
		if (heard.size() > MAX_HEARD) heard.remove(0);
	}

	void markEmpty(BlockPos pos, long tick) {
		// A new clear within 2 blocks (distSqr < 4) replaces the older one, so a single spot is
		// not counted twice.
		empty.removeIf(entry -> entry.pos().distSqr(pos) < 4);
		empty.add(new Entry(pos.immutable(), 0, tick));
		if (empty.size() > MAX_EMPTY) empty.remove(0);
	}

	/** Recent clears make a nearby sound less credible; none means neutral trust. */
	float credibility(BlockPos pos, long tick) {
		float factor = 1;
		for (Entry entry : empty) {
			long age = tick - entry.tick();
			// Only clears within 6 blocks (36 squared) and no older than 1800 ticks count.
			if (age > EMPTY_MEMORY_TICKS || entry.pos().distSqr(pos) > SAME_SPOT * SAME_SPOT) continue;
			// A fresh clear cuts credibility by 55%, and the cut fades linearly with age. At age
			// 900 the factor is multiplied by 0.725. The result never drops below 0.25.
			factor *= 1 - 0.55f * (1 - age / (float) EMPTY_MEMORY_TICKS);
		}
		return Math.max(0.25f, factor);
	}

	/** Horizontal direction from the oldest to the newest recent sound; null without two distinct entries. */
	Vec3 heading(long tick) {
		Entry first = null, last = null;
		for (Entry entry : heard) {
			// Only sounds from the last 200 ticks are used.
			if (tick - entry.tick() > 200) continue;
			if (first == null) first = entry;
			last = entry;
		}
		if (first == null || last == first) return null;
		Vec3 delta = Vec3.atBottomCenterOf(last.pos()).subtract(Vec3.atBottomCenterOf(first.pos()))
				.multiply(1, 0, 1);
		// Less than 2 blocks of horizontal movement gives no heading.
		return delta.lengthSqr() < 4 ? null : delta.normalize();
	}

	void clear() { heard.clear(); empty.clear(); }
}
