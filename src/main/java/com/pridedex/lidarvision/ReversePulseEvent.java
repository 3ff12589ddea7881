package com.pridedex.lidarvision;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sometimes a scan in the dark is answered: a pulse comes back to the scanner a few seconds later.
 * At most one answer per cooldown, kept in the player's persistent data.
 */
final class ReversePulseEvent {
    private static final String LAST = "SonarisReversePulseTime";
    /** Five minutes of game time between answers. */
    private static final long COOLDOWN = 6_000L;
    /** One scan in eight is answered once the cooldown is over. */
    private static final int CHANCE = 8;

    private ReversePulseEvent() {
    }

    static void afterScan(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Only scans away from the open sky are answered.
        if (level.canSeeSky(player.blockPosition().above())) return;
        CompoundTag data = player.getPersistentData();
        long now = level.getGameTime();
        // A stored time in the future does not block, like the other Sonaris timestamps.
        if (data.contains(LAST) && now >= data.getLong(LAST) && now - data.getLong(LAST) < COOLDOWN) return;
        if (level.random.nextInt(CHANCE) != 0) return;
        data.putLong(LAST, now);
        // The answer arrives 40 to 100 ticks later, after the sweep has died down.
        PacketDistributor.sendToPlayer(player, new LidarScanNetwork.ReversePulse(40 + level.random.nextInt(61)));
    }
}
