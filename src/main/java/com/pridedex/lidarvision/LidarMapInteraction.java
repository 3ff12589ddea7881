/*
 * Builds the orbit camera's projection matrix and uses it both to turn world points into screen
 * pixels and to pick the nearest point sample under the cursor. Positions are made relative to the
 * camera target before conversion to float. Picking narrows the view frustum to a small box around
 * the cursor to skip whole point chunks before projecting single samples.
 */
package com.pridedex.lidarvision;

import net.minecraft.world.phys.Vec3;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Shared 3D projection math for the map camera. */
final class LidarMapInteraction {
    record Projection(double x, double y, double depth) {}

    static Matrix4f matrix(LidarMap3DCamera camera, int width, int height) {
        // Near plane 0.05, far plane at least 2048 or eight times the orbit distance; the eye sits
        // camera.distance back from the target, turned by pitch and yaw.
        return new Matrix4f()
                .perspective((float)LidarMap3DCamera.FOV, (float)width / Math.max(1, height), 0.05F,
                        (float)Math.max(2048.0, camera.distance * 8.0))
                .translate(0, 0, (float)-camera.distance)
                .rotateX((float)Math.toRadians(camera.pitch))
                .rotateY((float)Math.toRadians(camera.yaw));
    }

    static Projection project(Matrix4f matrix, LidarMap3DCamera camera, double x, double y, double z,
                              int left, int top, int width, int height) {
        Vector4f clip = new Vector4f((float)(x - camera.x), (float)(y - camera.y), (float)(z - camera.z), 1).mul(matrix);
        // Drops points behind the eye (w ≤ 0) or beyond the near and far planes; depth is NDC z
        // from −1 to 1, smaller being nearer, and screen y is flipped because NDC y grows upward.
        if (clip.w <= 0 || Math.abs(clip.z) > clip.w) return null;
        return new Projection(left + (clip.x / clip.w + 1) * width * .5,
                top + (1 - clip.y / clip.w) * height * .5, clip.z / clip.w);
    }

    /** Returns the front-most visible point within 8 pixels of the cursor, or null if there is none. */
    static Vec3 pick(LidarMapData data, LidarMap3DCamera camera, double mx, double my,
                     int left, int top, int width, int height) {
        Matrix4f matrix = matrix(camera, width, height);
        float nx = (float)((mx - left) * 2 / width - 1), ny = (float)(1 - (my - top) * 2 / height);
        // Shifting the cursor to the origin and scaling by width/16 puts the frustum edges
        // 16/width NDC units from it, which is 8 pixels since one NDC unit spans width/2 pixels.
        FrustumIntersection pickFrustum = new FrustumIntersection(new Matrix4f()
                .scaling(width / 16.0F, height / 16.0F, 1)
                .translate(-nx, -ny, 0)
                .mul(matrix));
        LidarMapData.PointSample[] best = {null};
        double[] depth = {Double.POSITIVE_INFINITY};
        data.forEachPointChunk(chunk -> {
            // Chunk box in camera-relative blocks, padded by one block on every side.
            if (!pickFrustum.testAab((float)(chunk.x * 16.0 - camera.x - 1.0),
                    (float)(chunk.minY - camera.y - 1.0),
                    (float)(chunk.z * 16.0 - camera.z - 1.0),
                    (float)(chunk.x * 16.0 + 17.0 - camera.x),
                    (float)(chunk.maxY - camera.y + 1.0),
                    (float)(chunk.z * 16.0 + 17.0 - camera.z))) return;
            for (var point : chunk.samples()) {
                if (!LidarMapRenderer.isVisibleCategory(point.type())) continue;
                Projection p = project(matrix, camera, point.x(), point.y(), point.z(), left, top, width, height);
                if (p == null || Math.abs(p.x - mx) > 8 || Math.abs(p.y - my) > 8) continue;
                double dx = p.x - mx, dy = p.y - my;
                // Square test first, then the 8-pixel circle (8² = 64); strict < keeps the first
                // of equally deep points.
                if (dx * dx + dy * dy <= 64 && p.depth < depth[0]) {
                    depth[0] = p.depth; best[0] = point;
                }
            }
        });
        return best[0] == null ? null
                : new Vec3(best[0].x(), best[0].y(), best[0].z());
    }
}
