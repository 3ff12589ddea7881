/*
 * Builds and draws the client-side point clouds produced by echo arrow impacts. receive turns each
 * Impact packet into a Cloud. frame casts each cloud's 16384 rays a few at a time under a
 * per-frame time budget and drops clouds after EchoArrowContent.LIFETIME ticks. render projects
 * every stored point onto the screen and passes the points through the density filter to the point
 * renderer. The clouds deque, renderer and world are shared by all three, and resetWorld empties
 * them whenever the client level changes so points never carry over.
 */
package com.pridedex.lidarvision;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.joml.Vector3f;

final class EchoArrowClient {
    static final int RAYS = 16384;
    static final int MAX_RENDER_POINTS = 65_536;

    private record Point(Vec3 position, ScanPointType type) {}

    private static final ArrayDeque<Cloud> clouds = new ArrayDeque<>();
    private static final LidarPointRenderer renderer = new LidarPointRenderer();
    private static final LidarPointDensityFilter density = new LidarPointDensityFilter();
    private static ClientLevel world;

    static void receive(EchoArrowContent.Impact packet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null
            || !mc.level.dimension().location().equals(packet.dimension())) return;
        resetWorld(mc);
        if (mc.player.position().distanceToSqr(packet.center()) < 24 * 24) {
            sound(mc, packet.center(), SoundEvents.WARDEN_SONIC_BOOM, 1.5F, 0.7F);
            sound(mc, packet.center(), SoundEvents.WARDEN_HEARTBEAT, 1.5F, 0.5F);
        }
        clouds.addLast(new Cloud(mc, packet));
    }

    private static void sound(Minecraft mc, Vec3 at, SoundEvent sound, float volume, float pitch) {
        mc.getSoundManager().play(new SimpleSoundInstance(sound, SoundSource.PLAYERS, volume, pitch,
            RandomSource.create(), at.x, at.y, at.z));
    }

    private static void resetWorld(Minecraft mc) {
        // Compared by identity, so any new level instance clears all clouds and closes the
        // renderer, even for the same dimension.
        if (world == mc.level) return;
        clouds.clear();
        renderer.close();
        world = mc.level;
    }

    static void frame(RenderFrameEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        resetWorld(mc);
        if (mc.level == null) return;
        long now = mc.level.getGameTime();
        // Clouds are aged by game time: with LIFETIME 200, a cloud started at tick 1000 is dropped
        // at tick 1200. Once none remain the renderer is closed.
        clouds.removeIf(cloud -> now - cloud.started >= EchoArrowContent.LIFETIME);
        if (clouds.isEmpty()) { renderer.close(); return; }
        // While paused no rays are cast, and each cloud keeps its ray index for later.
        if (mc.isPaused()) return;
        // Rays are cast incrementally with a 2 ms budget per frame.
        long deadline = System.nanoTime() + 2_000_000L;
        // Clouds fill in order, so the oldest casts all its rays before the next one starts, and
        // the ray counter keeps the place across frames. For finished clouds release runs again on
        // each later frame, which only resets fields that are already empty.
        for (Cloud cloud : clouds) {
            while (cloud.ray < RAYS) {
                cloud.cast(mc, cloud.ray++);
                if (System.nanoTime() >= deadline) return;
            }
            cloud.release();
        }
    }

    static void render(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (clouds.isEmpty() || mc.level == null || mc.player == null || mc.screen != null) return;
        Camera camera = mc.gameRenderer.getMainCamera();
        if (!camera.isInitialized() || !LidarPointRenderer.shaderReady()) return;
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        renderer.begin(MAX_RENDER_POINTS);
        EchoArrowClient.density.begin(MAX_RENDER_POINTS, width, height,
            mc.getWindow().getWidth(), mc.getWindow().getHeight());
        Vec3 origin = camera.getPosition(); Vector3f left = camera.getLeftVector(); Vector3f up = camera.getUpVector();
        // focal is the pixel distance to a screen plane that matches the vertical field of view:
        // at fov 70 and a scaled height of 240 it is 120 / tan(35°) ≈ 171.4.
        Vector3f look = camera.getLookVector(); double focal = height * 0.5 / Math.tan(Math.toRadians(mc.options.fov().get()) * 0.5);
        long key = 0;
        for (Cloud cloud : clouds) for (Point point : cloud.points) {
            Vec3 r = point.position.subtract(origin);
            double depth = r.x * look.x() + r.y * look.y() + r.z * look.z();
            // Points behind the camera or within 0.15 of its plane are skipped, which avoids
            // dividing by a near-zero depth.
            if (depth <= 0.15) continue;
            // Offsets along left and up are subtracted because screen x grows to the right and y
            // grows downward. With focal 171.4, a point 10 blocks ahead and 1 block up lands at y
            // = 120 − 17.1 ≈ 102.9.
            float x = (float) (width * 0.5 - (r.x * left.x() + r.y * left.y() + r.z * left.z()) * focal / depth);
            float y = (float) (height * 0.5 - (r.x * up.x() + r.y * up.y() + r.z * up.z()) * focal / depth);
            // key is a running index across all clouds, giving each point of this frame its own
            // id.
            EchoArrowClient.density.point(x, y, depth, point.type.color(), point.type.hasRecognitionColor(), key++);
        }
        EchoArrowClient.density.emit(renderer);
        renderer.render(event.getGuiGraphics(), width, height);
    }

    // Spreads the ray directions evenly over a sphere using a golden-angle spiral.
    static Vec3 direction(int index) {
        // The half-step offset keeps index 0 off the pole at y = 1 − 1/16384, and y then falls
        // evenly toward −1. radius is the circle width at that height, and the π(3 − √5) ≈ 2.400
        // rad step keeps neighbouring rays from lining up.
        double y = 1.0 - 2.0 * ((index + 0.5) / RAYS);
        double radius = Math.sqrt(1.0 - y * y);
        double angle = Math.PI * index * (3.0 - Math.sqrt(5.0));
        return new Vec3(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }

    /**
     * One impact's scan: points grows as rays are cast, while entities, meshes and raycast serve
     * only casting and are let go by release.
     */
    private static final class Cloud {
        final Vec3 center;
        final Vec3 origin;
        final long started;
        final ArrayList<Point> points = new ArrayList<>();
        List<LivingEntity> entities;
        final HashMap<Integer, LidarMobSurface> meshes = new HashMap<>();
        LidarRaycast raycast = new LidarRaycast();
        int ray;

        Cloud(Minecraft mc, EchoArrowContent.Impact packet) {
            // The origin is moved 0.03 off the struck surface along its normal so rays don't start
            // inside that block; ray ends are still measured from center.
            center = packet.center(); origin = center.add(packet.normal().scale(0.03));
            started = mc.level.getGameTime();
            // Targets are fixed when the cloud is made: mobs entering the 20-block cube later are
            // never scanned, and ones that have died are skipped in cast.
            entities = mc.level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(EchoArrowContent.RADIUS),
                entity -> entity.isAlive() && !entity.isSpectator());
        }

        void release() {
            entities = List.of(); meshes.clear(); raycast = null;
        }

        void cast(Minecraft mc, int index) {
            Vec3 end = center.add(direction(index).scale(EchoArrowContent.RADIUS));
            // Dragon eggs and vein blocks are traced against LidarBlockSurface's shape instead of
            // their usual outline; other blocks keep the standard outline, and fluids of any kind
            // stop the ray.
            BlockHitResult block = raycast.clip(mc.level, new ClipContext(origin, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, mc.player) {
                @Override
                public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
                    return state.is(Blocks.DRAGON_EGG) || LidarBlockSurface.isVein(state)
                        ? LidarBlockSurface.shape(state) : super.getBlockShape(state, level, pos);
                }
            });
            Vec3 nearest = block.getLocation();
            LivingEntity mob = null;
            for (LivingEntity candidate : entities) {
                // The box, grown by 0.25, is a cheap test along the segment up to the current
                // nearest hit. Only candidates that pass get a captured mesh, cached by entity id
                // so each one is captured once per cloud.
                if (!candidate.isAlive() || candidate.getBoundingBox().inflate(0.25).clip(origin, nearest).isEmpty()) continue;
                LidarMobSurface mesh = meshes.computeIfAbsent(candidate.getId(), id -> LidarMobSurface.capture(mc, candidate));
                Vec3 hit = mesh.hit(candidate.position(), origin, nearest);
                // Only a mesh hit closer than the best so far replaces it, so the ray ends at the
                // nearest of the block and every mob surface.
                if (hit != null && hit.distanceToSqr(origin) < nearest.distanceToSqr(origin)) {
                    nearest = hit; mob = candidate;
                }
            }
            if (mob != null) {
                // The instanceof order picks the colour class when a mob matches more than one;
                // other living entities fall to MOB.
                ScanPointType type = mob instanceof SnidderEntity ? ScanPointType.SNIDDER
                    : mob instanceof PhantomEntity ? ScanPointType.PHANTOM
                    : mob instanceof Player ? ScanPointType.PLAYER
                    : mob instanceof BodilessEntity ? ScanPointType.BODILESS : ScanPointType.MOB;
                points.add(new Point(nearest, type));
            } else if (block.getType() == HitResult.Type.BLOCK) {
                points.add(new Point(nearest, LidarVisionClient.echoArrowBlockType(mc.level.getBlockState(block.getBlockPos()), block.getBlockPos())));
            }
        }
    }
}
