/*
 * Server-side tracking of LIDAR scans and the jams that block them, keyed by player UUID. openScan
 * records where and how far a scan reaches and returns a token. hit checks a client-reported echo
 * against that recorded volume, and if the echo lands on an EchoEaterEntity it swaps the scan for
 * a timed jam. tick drops stale scans and starts a jam when a LIDAR holder stands in an
 * interference zone. It lifts the jam once the player is outside any zone and the jam's end time
 * has passed, then applies a recovery cooldown. Logout, death and server stop clear these shared
 * maps.
 */
package com.pridedex.lidarvision;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

final class EchoInterference {
    /**
     * Length of the client's charge drain, sent with each jam-start message; an Echo Eater jam
     * lasts this plus a 100–200 tick hold, so 110–210 ticks in total.
     */
    static final int DRAIN_TICKS = 10;
    /**
     * Scan fixes origin, normalized look direction, fluid mode and range when the scan opens, so
     * later hits are judged against that pose. For a Jam, until is the game time after which it
     * may lift (0 for zone jams), recovery is the cooldown applied on lifting, and zone records
     * whether the player was in a zone last tick.
     */
    private record Scan(long token, long deadline, ServerLevel level, Item item, ScannerProfile profile, Vec3 origin, Vec3 forward, ClipContext.Fluid fluid, boolean focused, double distance) {}
    private record Jam(ServerPlayer player, ServerLevel level, Item item, long until, int recovery, boolean zone) {}
    /**
     * Each player holds at most one scan and one jam, and a new scan replaces the old one, so its
     * token stops validating. sequence only grows, so tokens never repeat within a server run.
     */
    private static final Map<UUID, Scan> SCANS = new HashMap<>(); private static final Map<UUID, Jam> JAMS = new HashMap<>(); private static long sequence;
    private EchoInterference() {}
    /**
     * Since && binds tighter than ||, a player is blocked either by a recorded jam or by standing
     * alive, non-spectating and LIDAR-equipped inside a zone, even before tick has recorded a zone
     * jam.
     */
    static boolean blocked(ServerPlayer p) { return JAMS.containsKey(p.getUUID()) || p.isAlive() && !p.isSpectator() && LidarEquipmentSlot.isLidar(LidarEquipmentSlot.equipped(p)) && InterferenceZones.contains(p.serverLevel(), p.position()); }
    /**
     * Shorthand for an unfocused scan.
     */
    static long openScan(ServerPlayer p, int prof) { return openScan(p, prof, false); }
    /**
     * prof indexes ScannerProfile.values(), so an out-of-range value throws. Non-basic profiles
     * with eyes under water ignore fluids so rays pass through water. The deadline adds a 40-tick
     * grace to the profile duration, e.g. 3 seconds gives now + 100. A focused, boosted scan
     * reaches 20% further, e.g. 32 becomes 38.4.
     */
    static long openScan(ServerPlayer p, int prof, boolean focused) { ScannerProfile profile = ScannerProfile.values()[prof]; long token = ++sequence; ClipContext.Fluid fluid = profile != ScannerProfile.BASIC && p.isEyeInFluid(FluidTags.WATER) ? ClipContext.Fluid.NONE : ClipContext.Fluid.ANY; SCANS.put(p.getUUID(), new Scan(token, p.serverLevel().getGameTime() + profile.scanDurationSeconds * 20L + 40L, p.serverLevel(), LidarEquipmentSlot.equipped(p).getItem(), profile, p.getEyePosition(), p.getLookAngle().normalize(), fluid, focused, profile.maxDistance * (focused && LidarOverload.boosted(p) ? 1.2D : 1.0D))); return token; }
    // Validates a client-reported echo hit against the open scan volume; an Echo Eater hit jams the scanner.
    static boolean hit(ServerPlayer p, long token, int id, Vec3 end) { Scan s = SCANS.get(p.getUUID()); if (s == null || s.token != token || s.level != p.level() || LidarOverload.broken(p) || blocked(p) || s.deadline < s.level.getGameTime() || !p.isAlive() || p.isSpectator() || !LidarEquipmentSlot.equipped(p).is(s.item) || !Double.isFinite(end.x) || !Double.isFinite(end.y) || !Double.isFinite(end.z)) return false; Vec3 delta = end.subtract(s.origin); double half = (s.profile == ScannerProfile.BASIC ? 6.0D : s.profile == ScannerProfile.IMPROVED ? 11.0D : 16.0D) * (s.focused ? s.distance / s.profile.maxDistance : 1.0D); Vec3 right = new Vec3(-s.forward.z, 0.0D, s.forward.x).normalize(); Vec3 up = right.cross(s.forward).normalize(); double depth = delta.dot(s.forward); if (s.focused && !FocusedScan.inside(s.profile, depth, delta.dot(right), delta.dot(up), s.distance)) return false; if (depth < 0.0D || depth > s.distance + 0.01D || Math.abs(delta.dot(right)) > half + 0.01D || Math.abs(delta.dot(up)) > half + 0.01D || delta.lengthSqr() > s.distance * s.distance + 2.0D * half * half + 1.0D) return false; BlockHitResult block = s.level.clip(new ClipContext(s.origin, end, ClipContext.Block.COLLIDER, s.fluid, p)); List<LivingEntity> candidates = s.level.getEntitiesOfClass(LivingEntity.class, new AABB(s.origin, end).inflate(0.001D), e -> e != p && e.isAlive() && !e.isSpectator()); LivingEntity first = EchoRayHit.first(s.origin, block.getLocation(), candidates); ScanWraithHitDonor.check(first, p, id); if (!(first instanceof EchoEaterEntity e) || e.getId() != id) return false; SCANS.remove(p.getUUID()); int hold = 100 + p.getRandom().nextInt(101); int recovery = Math.max(LidarEquipmentSlot.cooldown(LidarEquipmentSlot.equipped(p)), s.profile.scanDurationSeconds * 20); JAMS.put(p.getUUID(), new Jam(p, s.level, s.item, s.level.getGameTime() + DRAIN_TICKS + hold, recovery, false)); p.getCooldowns().removeCooldown(s.item); PacketDistributor.sendToPlayer(p, new LidarScanNetwork.Interference(0, DRAIN_TICKS)); e.scanned(p); return true; }
    /**
     * Order matters here. Stale scans go first, then a jam is cleared if the player object, life,
     * level or LIDAR changed. Recovery is the larger of the item cooldown and 60/40/20 ticks by
     * scanner tier. Entering a zone with no jam creates one with until 0, cancels the scan and
     * sends kind 0. Swapping LIDARs moves the jam to the new item inside a zone (kind 3) but
     * clears it outside. A jam lifts only outside zones once until passes, adding the cooldown and
     * sending kind 1.
     */
    static void tick(PlayerTickEvent.Post ev) { if (!(ev.getEntity() instanceof ServerPlayer p)) return; Scan scan = SCANS.get(p.getUUID()); if (scan != null && (scan.level != p.level() || scan.deadline < scan.level.getGameTime())) SCANS.remove(p.getUUID()); Jam j = JAMS.get(p.getUUID()); ItemStack stack = LidarEquipmentSlot.equipped(p); if (j != null && (j.player != p || !p.isAlive() || p.isSpectator() || j.level != p.level() || !LidarEquipmentSlot.isLidar(stack))) { clear(p, true); j = null; } if (!p.isAlive() || p.isSpectator() || !LidarEquipmentSlot.isLidar(stack)) return; boolean inside = InterferenceZones.contains(p.serverLevel(), p.position()); int recovery = Math.max(LidarEquipmentSlot.cooldown(stack), (stack.is(LidarVision.LIDAR_SCANNER.get()) ? 3 : stack.is(LidarVision.LIDAR_SCANNER_IMPROVED.get()) ? 2 : 1) * 20); if (j == null && inside) { j = new Jam(p, p.serverLevel(), stack.getItem(), 0L, recovery, true); JAMS.put(p.getUUID(), j); SCANS.remove(p.getUUID()); p.getCooldowns().removeCooldown(stack.getItem()); PacketDistributor.sendToPlayer(p, new LidarScanNetwork.Interference(0, DRAIN_TICKS)); } if (j == null) return; if (!stack.is(j.item)) { if (inside) { p.getCooldowns().removeCooldown(j.item); j = new Jam(p, p.serverLevel(), stack.getItem(), j.until, recovery, true); JAMS.put(p.getUUID(), j); p.getCooldowns().removeCooldown(stack.getItem()); PacketDistributor.sendToPlayer(p, new LidarScanNetwork.Interference(3, 0)); } else { clear(p, true); return; } } if (inside != j.zone) { j = new Jam(p, j.level, j.item, j.until, j.recovery, inside); JAMS.put(p.getUUID(), j); } if (!inside && j.level.getGameTime() >= j.until) { JAMS.remove(p.getUUID()); p.getCooldowns().addCooldown(j.item, j.recovery); PacketDistributor.sendToPlayer(p, new LidarScanNetwork.Interference(1, j.recovery)); } }
    /**
     * No notification, since the client is leaving.
     */
    static void logout(PlayerEvent.PlayerLoggedOutEvent ev) { if (ev.getEntity() instanceof ServerPlayer p) clear(p, false); }
    /**
     * Dying clears the jam and tells the client with kind 2.
     */
    static void death(LivingDeathEvent ev) { if (ev.getEntity() instanceof ServerPlayer p) clear(p, true); }
    /**
     * Empties both static maps so no player or level reference outlives the stopped server.
     */
    static void stopped(ServerStoppedEvent ev) { SCANS.clear(); JAMS.clear(); }
    /**
     * The jammed item's cooldown is removed, and kind 2 sent, only if a jam actually existed.
     */
    private static void clear(ServerPlayer p, boolean notify) { SCANS.remove(p.getUUID()); Jam j = JAMS.remove(p.getUUID()); if (j != null) { j.player.getCooldowns().removeCooldown(j.item); if (notify) PacketDistributor.sendToPlayer(p, new LidarScanNetwork.Interference(2, 0)); } }
}
