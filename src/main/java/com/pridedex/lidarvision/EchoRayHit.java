/*
 * Finds the living entity that a segment from start to end hits first, skipping dead entities and
 * spectators. For each candidate, the hit point is start itself when start lies inside the box,
 * otherwise the point where the segment clips the box. The hit nearest to start wins, and null
 * comes back when there is none.
 */
package com.pridedex.lidarvision;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

final class EchoRayHit {
  private EchoRayHit() {
  }

  static LivingEntity first(final Vec3 start, final Vec3 end, final List<? extends LivingEntity> candidates) {
    LivingEntity closest = null;
    // Comparing squared distances against the whole segment's length keeps only hits strictly
    // closer than end.
    var closestDistance = start.distanceToSqr(end);
    for (final var entity : candidates) {
      if (!entity.isAlive() || entity.isSpectator()) {
        continue;
      }
      final var box = entity.getBoundingBox();
      final var hit = box.contains(start) ? Optional.of(start) : box.clip(start, end);
      if (hit.isEmpty()) {
        continue;
      }
      final var distance = start.distanceToSqr(hit.get());
      if (distance < closestDistance) {
        closest = entity;
        closestDistance = distance;
      }
    }
    return closest;
  }
}
