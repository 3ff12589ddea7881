/*
 * Captures a living entity's rendered model as quads and casts rays against them to find surface
 * points. capture renders the entity into a buffer source that sends NEW_ENTITY quad buffers to
 * Capture, which groups each four finite vertices into a Face; other buffers are discarded. Faces
 * sit relative to the entity position, so callers pass that position back in. hit tests one
 * segment, while sampleWork walks a grid over each face and keeps points that the ray from the
 * origin reaches before any other face, that is, points visible from the origin.
 */
package com.pridedex.lidarvision;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

final class LidarMobSurface {
    /**
     * Corners in order; each face is tested as triangles a-b-c and a-c-d.
     */
    record Face(Vec3 a, Vec3 b, Vec3 c, Vec3 d) {}

    /**
     * Grid cell used to drop sample targets that land almost on top of each other.
     */
    private record Cell(int x, int y, int z) {
        static Cell of(Vec3 point, double spacing) {
            return new Cell((int) Math.floor(point.x / spacing), (int) Math.floor(point.y / spacing), (int) Math.floor(point.z / spacing));
        }
    }

    static final double DENSITY_MULTIPLIER = 3.9;
    /**
     * MAX_FACES caps captured faces and, times 8, the rays per sampling run; MAX_SAMPLES caps
     * emitted points.
     */
    private static final int MAX_FACES = 4096, MAX_SAMPLES = 16384;

    private final List<Face> faces = new ArrayList<>();

    static LidarMobSurface capture(Minecraft mc, LivingEntity entity) {
        // Corpse surfaces are cached, so repeated scans skip re-rendering.
        if (entity instanceof PlayerCorpseEntity) {
            Object cached = CorpseScanCache.get(entity);
            if (cached != null) return (LidarMobSurface) cached;
        }
        var surface = new LidarMobSurface();
        EntityRenderer<? super LivingEntity> renderer = mc.getEntityRenderDispatcher().getRenderer(entity);
        // An entity without a living renderer gets an empty surface: hit returns null and sampling
        // emits nothing.
        if (!(renderer instanceof LivingEntityRenderer living)) return surface;
        PoseStack pose = new PoseStack();
        // Applying the renderer's offset aligns the captured faces with where the entity is drawn.
        Vec3 offset = renderer.getRenderOffset(entity, 1F);
        pose.translate(offset.x, offset.y, offset.z);
        var buffers = new HashMap<RenderType, Capture>();
        // Only textured entity quads are captured as faces; every other buffer is discarded.
        MultiBufferSource sink = type -> type.mode() == VertexFormat.Mode.QUADS
                && type.format() == DefaultVertexFormat.NEW_ENTITY
                ? buffers.computeIfAbsent(type, ignored -> new Capture(surface)) : DISCARD;
        // Only geometry is captured, so the light value has no effect on the faces.
        living.render(entity, entity.getYRot(), 1F, pose, sink, LightTexture.FULL_BRIGHT);
        if (entity instanceof PlayerCorpseEntity) CorpseScanCache.put(entity, surface);
        return surface;
    }

    int faceCount() { return faces.size(); }

    /**
     * The ray spans the whole segment, so t in (0,1] means a hit before the end; misses return
     * null.
     */
    Vec3 hit(Vec3 entityPosition, Vec3 origin, Vec3 end) {
        Vec3 local = origin.subtract(entityPosition), ray = end.subtract(origin);
        double t = nearestHit(local, ray);
        return t > 0 && t <= 1 ? origin.add(ray.scale(t)) : null;
    }

    /** Incremental version of sample that handles a bounded batch of points per call. */
    LidarScanWork.Step sampleWork(Vec3 entityPosition, Vec3 origin, ScannerProfile profile, Consumer<Vec3> sink) {
        return new LidarScanWork.Step() {
            // Dividing by the square root of 3.9 raises point density per area 3.9 times: about
            // 0.101 apart for ADVANCED and 0.127 otherwise.
            final double spacing = (profile == ScannerProfile.ADVANCED ? 0.20 : 0.25) / Math.sqrt(DENSITY_MULTIPLIER);
            final Vec3 localOrigin = origin.subtract(entityPosition);
            final Set<Cell> visited = new HashSet<>();
            // Counters and the grid cursor persist between advance calls.
            int emitted, rays, faceIndex, x, y, across, down;
            Face face;

            @Override public boolean advance() {
                // Each call handles at most 48 grid points and returns false to be called again;
                // true means done or a budget is spent.
                for (int attempt = 0; attempt < 48; attempt++) {
                    if (face == null) {
                        if (faceIndex >= faces.size()) return true;
                        face = faces.get(faceIndex++);
                        // Steps along each axis use the longer of the two opposite edges, clamped
                        // to 1–128, e.g. a 0.5 edge at 0.127 spacing gives ceil(3.94)=4.
                        across = Math.min(128, Math.max(1, (int) Math.ceil(Math.max(face.a.distanceTo(face.b), face.d.distanceTo(face.c)) / spacing)));
                        down = Math.min(128, Math.max(1, (int) Math.ceil(Math.max(face.a.distanceTo(face.d), face.b.distanceTo(face.c)) / spacing)));
                        x = y = 0;
                    }
                    // Bilinear position on the face; x and y run up to across and down inclusive,
                    // so the edges are sampled.
                    Vec3 left = face.a.lerp(face.d, y / (double) down);
                    Vec3 right = face.b.lerp(face.c, y / (double) down);
                    Vec3 target = left.lerp(right, x / (double) across);
                    // The cursor moves before the checks below, so a skipped point is not retried.
                    if (++x > across) {
                        x = 0;
                        if (++y > down) face = null;
                    }
                    // Cells of 0.4 spacing drop repeats, such as shared edges of adjacent faces,
                    // before they cost a ray.
                    if (!visited.add(Cell.of(target, spacing * 0.4))) continue;
                    if (++rays > MAX_FACES * 8) return true;
                    Vec3 ray = target.subtract(localOrigin);
                    // A target at the origin gives no direction to cast along.
                    if (ray.lengthSqr() < 1.0E-12) continue;
                    double t = nearestHit(localOrigin, ray);
                    // t near 1 means no face is nearer along the line to the target, so it is
                    // visible; the tolerance absorbs rounding.
                    if (t >= 0.999 && t <= 1.001) {
                        sink.accept(entityPosition.add(localOrigin.add(ray.scale(t))));
                        if (++emitted >= MAX_SAMPLES) return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Runs the same stepping to completion in one call.
     */
    void sample(Vec3 entityPosition, Vec3 origin, ScannerProfile profile, Consumer<Vec3> sink) {
        LidarScanWork.Step work = sampleWork(entityPosition, origin, profile, sink);
        while (!work.advance()) {}
    }

    /**
     * Smallest ray parameter over every triangle, or infinity; cost grows linearly with face
     * count.
     */
    private double nearestHit(Vec3 start, Vec3 ray) {
        double nearest = Double.POSITIVE_INFINITY;
        for (Face face : faces) {
            nearest = Math.min(nearest, triangleHit(start, ray, face.a, face.b, face.c));
            nearest = Math.min(nearest, triangleHit(start, ray, face.a, face.c, face.d));
        }
        return nearest;
    }

    /**
     * Möller–Trumbore test: u and v are barycentric coordinates, and small tolerances let hits on
     * shared edges count. A near-zero determinant means the ray is parallel to the triangle; t
     * must exceed 1e-7, which excludes hits at the start point.
     */
    private static double triangleHit(Vec3 s, Vec3 r, Vec3 a, Vec3 b, Vec3 c) {
        double ex = b.x - a.x, ey = b.y - a.y, ez = b.z - a.z, fx = c.x - a.x, fy = c.y - a.y, fz = c.z - a.z;
        double px = r.y * fz - r.z * fy, py = r.z * fx - r.x * fz, pz = r.x * fy - r.y * fx;
        double determinant = ex * px + ey * py + ez * pz;
        if (Math.abs(determinant) < 1.0E-10) return Double.POSITIVE_INFINITY;
        double inverse = 1 / determinant, tx = s.x - a.x, ty = s.y - a.y, tz = s.z - a.z;
        double u = (tx * px + ty * py + tz * pz) * inverse;
        if (u < -1.0E-6 || u > 1.000001) return Double.POSITIVE_INFINITY;
        double qx = ty * ez - tz * ey, qy = tz * ex - tx * ez, qz = tx * ey - ty * ex, v = (r.x * qx + r.y * qy + r.z * qz) * inverse;
        if (v < -1.0E-6 || u + v > 1.000001) return Double.POSITIVE_INFINITY;
        double t = (fx * qx + fy * qy + fz * qz) * inverse;
        return t > 1.0E-7 ? t : Double.POSITIVE_INFINITY;
    }

    private static final VertexConsumer DISCARD = new VertexConsumer() {
        @Override public VertexConsumer addVertex(float x, float y, float z) { return this; }
        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    };

    /**
     * One per render type; count carries a partial quad across calls, and a non-finite vertex
     * drops the partial quad.
     */
    private static final class Capture implements VertexConsumer {
        private final LidarMobSurface surface;
        private final Vec3[] vertices = new Vec3[4];
        private int count;

        Capture(LidarMobSurface surface) {
            this.surface = surface;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Once the shared face cap is reached, all further vertices are ignored.
            if (surface == null || surface.faces.size() >= MAX_FACES) return this;
            if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)) { count = 0; return this; }
            vertices[count++] = new Vec3(x, y, z);
            if (count == 4) {
                surface.faces.add(new Face(vertices[0], vertices[1], vertices[2], vertices[3]));
                count = 0;
            }
            return this;
        }

        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}
