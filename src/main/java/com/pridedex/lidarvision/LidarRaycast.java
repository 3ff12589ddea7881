/*
 * Casts a ray through the blocks between two points, keeping in each block the nearer of its
 * block-shape and fluid-shape hits. The face direction comes from the interaction shape when that
 * shape is hit closer, and a ray starting inside a shape is reported as a hit at once. Box lists
 * are cached per shape instance.
 */
package com.pridedex.lidarvision;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

final class LidarRaycast {
	/**
	 * Keyed by object identity, so equal shapes held as separate instances get separate entries;
	 * nothing is ever evicted.
	 */
	private final Map<VoxelShape, List<AABB>> boxes = new IdentityHashMap<>();

	/**
	 * Ties between block and fluid go to the block. A ray that hits nothing returns a miss at its
	 * end point, facing the direction nearest the vector from end back to start.
	 */
	BlockHitResult clip(BlockGetter level, ClipContext context) {
		return BlockGetter.traverseBlocks(context.getFrom(), context.getTo(),
				context, (ray, position) -> {
					BlockState blockState = level.getBlockState(position);
					FluidState fluidState = level.getFluidState(position);
					Vec3 from = ray.getFrom();
					Vec3 to = ray.getTo();
					BlockHitResult blockHit = clip(ray.getBlockShape(blockState, level, position),
							from, to, position);
					if (blockHit != null) {
						BlockHitResult interactionHit = clip(
								blockState.getInteractionShape(level, position), from, to, position);
						if (interactionHit != null && interactionHit.getLocation()
								.distanceToSqr(from) < blockHit.getLocation().distanceToSqr(from))
							blockHit = blockHit.withDirection(interactionHit.getDirection());
					}
					BlockHitResult fluidHit = clip(ray.getFluidShape(fluidState, level, position),
							from, to, position);
					double blockDistance = blockHit == null ? Double.MAX_VALUE
							: from.distanceToSqr(blockHit.getLocation());
					double fluidDistance = fluidHit == null ? Double.MAX_VALUE
							: from.distanceToSqr(fluidHit.getLocation());
					return blockDistance <= fluidDistance ? blockHit : fluidHit;
				}, ray -> {
					Vec3 motion = ray.getFrom().subtract(ray.getTo());
					return BlockHitResult.miss(ray.getTo(), Direction.getNearest(motion.x, motion.y, motion.z),
							BlockPos.containing(ray.getTo()));
				});
	}

	/**
	 * Returns null for an empty shape or a ray under about 3e-4 blocks long. The inside test
	 * samples 0.1% along the ray, in coordinates relative to the block, and faces the hit against
	 * the ray's direction.
	 */
	private BlockHitResult clip(VoxelShape shape, Vec3 from, Vec3 to, BlockPos position) {
		if (shape.isEmpty())
			return null;
		Vec3 ray = to.subtract(from);
		if (ray.lengthSqr() < 1.0E-7D)
			return null;
		List<AABB> local = boxes.computeIfAbsent(shape, VoxelShape::toAabbs);
		// A ray starting inside the shape hits immediately at its entry sample.
		Vec3 startSample = from.add(ray.scale(0.001D));
		double x = startSample.x - position.getX();
		double y = startSample.y - position.getY();
		double z = startSample.z - position.getZ();
		for (AABB box : local) {
			if (box.contains(x, y, z)) {
				return new BlockHitResult(startSample,
						Direction.getNearest(ray.x, ray.y, ray.z).getOpposite(),
						position, true);
			}
		}
		// Otherwise the nearest entry point on any of the shape's boxes, or null when the ray
		// misses them all.
		return AABB.clip(local, from, to, position);
	}
}
