/*
 * Draws a point cloud from LidarMapData as a 3D view inside a GUI rectangle, in two passes. The
 * first pass caches each point chunk that passes a frustum test as a static vertex buffer with one
 * four-vertex quad per point. Each buffer is rebuilt when the chunk's revision or the settings
 * mask changes. These buffers are drawn into an off-screen colour and depth target sized in
 * physical pixels. The second pass blends that target onto the GUI through the post shader, or the
 * plain position-texture shader if it is missing, clipped by a scissor. Nothing is drawn until
 * registerShader has set the point shader; close frees the buffers and target, and render calls it
 * itself whenever it is given a different data object.
 */
package com.pridedex.lidarvision;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;

public final class LidarMap3DRenderer implements AutoCloseable {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final float SPLAT_WORLD_RADIUS = 0.07f;
    private static final float SPLAT_MAX_SCALE = 2.5f;
    /**
     * Sets the height gradient span: HeightScale is 1 / max(20, distance * 0.6), so a camera
     * distance of 100 gives 1/60 and any distance under about 34 gives 1/20.
     */
    private static final double HEIGHT_RANGE_FACTOR = 0.6;
    // The post-process resolves colours + depth from the off-screen target with Eye-Dome Lighting.
    private static final boolean POST_PROCESS = true;
    /**
     * The composite also receives this value, so the depth it reads is interpreted with the same
     * near and far planes as the projection.
     */
    private static final float NEAR_PLANE = 0.05f;

    /**
     * Static slots filled by the shader registration callbacks and shared by every renderer
     * instance; while shader is null, render returns without drawing.
     */
    private static ShaderInstance shader;
    private static ShaderInstance post;

    /**
     * Keyed by object identity, so a chunk replaced by an equal but new object gets a fresh batch;
     * entries are removed only by close.
     */
    private final Map<LidarMapData.PointChunk, Batch> batches = new IdentityHashMap<>();
    /**
     * The data object the cached batches and target belong to; it is compared by reference in
     * render.
     */
    private LidarMapData source;
    private TextureTarget target;
    /**
     * Counts points from the most recent pass that reached the draw loop; an early return in
     * render leaves the previous value.
     */
    private int drawnPoints;

    /**
     * A failure to load the point shader throws and aborts registration, but a failure to load the
     * post shader is only logged.
     */
    public static void registerShader(RegisterShadersEvent event) {
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("lidarvision", "map_points"),
                    DefaultVertexFormat.POSITION_TEX_COLOR), loaded -> shader = loaded);
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot load SONARIS 3D map shader", exception);
        }
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("lidarvision", "map_post"),
                    DefaultVertexFormat.POSITION_TEX), loaded -> post = loaded);
        } catch (IOException | RuntimeException exception) {
            // The composite shader is optional: without it the off-screen target is drawn as a plain texture.
            post = null;
            LOGGER.error("Cannot load SONARIS 3D map post-process shader; using the plain composite", exception);
        }
    }

    public int drawnPoints() {
        return drawnPoints;
    }

    static boolean shaderReady() {
        return shader != null;
    }

    public void render(GuiGraphics graphics, LidarMapData data, LidarMap3DCamera camera,
                       int left, int top, int width, int height) {
        if (shader == null || width < 1 || height < 1) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // A new data object makes every cached batch useless, so all of them are released along
        // with the target before drawing.
        if (source != data) {
            close();
            source = data;
            // Closing drops the old off-screen target; rebind the main framebuffer.
            mc.getMainRenderTarget().bindWrite(true);
        }
        double guiScale = mc.getWindow().getGuiScale();
        // The GUI size is converted to framebuffer pixels, e.g. width 200 at scale 1.5 becomes
        // 300; at least one pixel is kept.
        int pixelWidth = Math.max(1, (int) Math.ceil(width * guiScale));
        int pixelHeight = Math.max(1, (int) Math.ceil(height * guiScale));
        // The far plane grows with the orbit distance: distance 100 stays at 2048, distance 500
        // gives 4000.
        float far = (float) Math.max(2048.0, camera.distance * 8.0);
        int background = LidarMapSettings.INSTANCE.theme.background;
        int accent = LidarMapSettings.INSTANCE.theme.accent;

        // Everything the GUI pipeline left in its own buffers is drawn before the cloud, and all
        // GL state the pass touches is saved here and restored afterwards.
        graphics.flush();

        // The current state is read directly from GL so the finally blocks can put back exactly
        // what the caller had.
        boolean wasDepthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean wasBlend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean wasCull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean wasDepthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int wasDepthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        try {
            // The target is created lazily and only resized when the pixel size changes, so most
            // frames reuse it as it is.
            if (target == null) {
                target = new TextureTarget(pixelWidth, pixelHeight, true, Minecraft.ON_OSX);
            } else if (target.width != pixelWidth || target.height != pixelHeight) {
                target.resize(pixelWidth, pixelHeight, Minecraft.ON_OSX);
            }
            // The background is packed as 0xRRGGBB; each byte is scaled to 0..1, so 0x204060 gives
            // red 32/255.
            target.setClearColor(((background >> 16) & 255) / 255.0f,
                    ((background >> 8) & 255) / 255.0f, (background & 255) / 255.0f, 1.0f);
            // A depth clear is masked by the depth write mask, so writes must be enabled before
            // clearing or stale depth would survive.
            RenderSystem.depthMask(true);
            target.clear(Minecraft.ON_OSX);

            target.bindWrite(true);
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.disableBlend();
            // Culling is turned off so the point quads are drawn whatever their winding turns out
            // to be.
            RenderSystem.disableCull();

            Matrix4f projection = new Matrix4f().perspective(
                    (float) LidarMap3DCamera.FOV,
                    pixelWidth / (float) pixelHeight,
                    NEAR_PLANE,
                    far);
            // The view orbits the camera's target point: rotate by yaw, then pitch, then move back
            // by distance; world offsets from camera.x/y/z are added per chunk.
            Matrix4f view = new Matrix4f()
                    .translation(0.0f, 0.0f, (float) -camera.distance)
                    .rotateX((float) Math.toRadians(camera.pitch))
                    .rotateY((float) Math.toRadians(camera.yaw));
            // The boxes tested against this frustum are given relative to the camera target,
            // matching the view matrix.
            FrustumIntersection frustum = new FrustumIntersection(new Matrix4f(projection).mul(view));

            shader.safeGetUniform("ViewportSize").set(pixelWidth, pixelHeight);
            shader.safeGetUniform("PointRadius").set((float) (0.91 * guiScale));
            shader.safeGetUniform("DepthScale").set((float) (1.0 / (camera.distance * 4.0)));
            shader.safeGetUniform("BackgroundColor").set(
                    ((background >> 16) & 255) / 255.0f, ((background >> 8) & 255) / 255.0f, (background & 255) / 255.0f);
            shader.safeGetUniform("HeightScale").set((float) (1.0 / Math.max(20.0, camera.distance * HEIGHT_RANGE_FACTOR)));
            shader.safeGetUniform("SplatWorldRadius").set(SPLAT_WORLD_RADIUS);
            shader.safeGetUniform("SplatMaxScale").set(SPLAT_MAX_SCALE);
            int filter = filterMask();
            drawnPoints = 0;
            data.forEachPointChunk(chunk -> {
                // The chunk box spans 16 blocks plus a one-block margin on each side, e.g. chunk.x
                // 2 with camera.x 40 tests x from -9 to 9.
                if (!frustum.testAab((float) (chunk.x * 16.0 - camera.x - 1.0),
                        (float) (chunk.minY - camera.y - 1.0),
                        (float) (chunk.z * 16.0 - camera.z - 1.0),
                        (float) (chunk.x * 16.0 + 17.0 - camera.x),
                        (float) (chunk.maxY - camera.y + 1.0),
                        (float) (chunk.z * 16.0 + 17.0 - camera.z))) {
                    return;
                }
                // A new batch starts with filter -1, which no mask from filterMask can equal, so
                // it is always built on first sight.
                Batch batch = batches.computeIfAbsent(chunk, ignored -> new Batch());
                if (batch.revision != chunk.revision || batch.filter != filter) {
                    rebuild(chunk, batch, filter);
                }
                // A chunk with no visible points keeps a null buffer and adds nothing to the
                // count.
                if (batch.buffer == null) {
                    return;
                }
                // Vertices are stored relative to the chunk corner and originY, so this matrix
                // moves them back to camera-relative space.
                Matrix4f localView = new Matrix4f(view).translate(
                        (float) (chunk.x * 16.0 - camera.x),
                        (float) (batch.originY - camera.y),
                        (float) (chunk.z * 16.0 - camera.z));
                // Heights are relative to the chunk's own height base so big world heights keep
                // float precision.
                shader.safeGetUniform("HeightOffset").set((float) (batch.originY - camera.y));
                batch.buffer.bind();
                batch.buffer.drawWithShader(localView, projection, shader);
                drawnPoints += batch.count;
            });
        } finally {
            VertexBuffer.unbind();
            mc.getMainRenderTarget().bindWrite(true);
            RenderSystem.depthFunc(wasDepthFunc);
            RenderSystem.depthMask(wasDepthMask);
            if (wasDepthTest) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
            if (wasBlend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
            if (wasCull) RenderSystem.enableCull(); else RenderSystem.disableCull();
        }

        // The second pass changes the active shader and texture unit 0, so both are saved for the
        // finally block below.
        ShaderInstance previousShader = RenderSystem.getShader();
        int previousTexture = RenderSystem.getShaderTexture(0);
        graphics.enableScissor(left, top, left + width, top + height);
        try {
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            ShaderInstance composite = POST_PROCESS ? post : null;
            if (composite != null) {
                composite.setSampler("DiffuseSampler", target.getColorTextureId());
                composite.setSampler("DepthSampler", target.getDepthTextureId());
                composite.safeGetUniform("TexelSize").set(1.0f / pixelWidth, 1.0f / pixelHeight);
                composite.safeGetUniform("NearFar").set(NEAR_PLANE, far);
                composite.safeGetUniform("CameraDistance").set((float) camera.distance);
                composite.safeGetUniform("EdlScale").set((float) guiScale);
                composite.safeGetUniform("BackgroundColor").set(
                        ((background >> 16) & 255) / 255.0f, ((background >> 8) & 255) / 255.0f, (background & 255) / 255.0f);
                composite.safeGetUniform("AccentColor").set(
                        ((accent >> 16) & 255) / 255.0f, ((accent >> 8) & 255) / 255.0f, (accent & 255) / 255.0f);
                RenderSystem.setShader(() -> composite);
            } else {
                RenderSystem.setShader(GameRenderer::getPositionTexShader);
                RenderSystem.setShaderTexture(0, target.getColorTextureId());
            }
            // The V coordinate is 0 at the rectangle's bottom edge because texture rows start at
            // the bottom, which keeps the image upright.
            BufferBuilder vertices = Tesselator.getInstance().begin(
                    VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
            Matrix4f pose = graphics.pose().last().pose();
            vertices.addVertex(pose, left, top + height, 0.0f).setUv(0.0f, 0.0f);
            vertices.addVertex(pose, left + width, top + height, 0.0f).setUv(1.0f, 0.0f);
            vertices.addVertex(pose, left + width, top, 0.0f).setUv(1.0f, 1.0f);
            vertices.addVertex(pose, left, top, 0.0f).setUv(0.0f, 1.0f);
            BufferUploader.drawWithShader(vertices.buildOrThrow());
        } finally {
            graphics.disableScissor();
            RenderSystem.setShaderTexture(0, previousTexture);
            RenderSystem.setShader(() -> previousShader);
            RenderSystem.depthMask(wasDepthMask);
            if (wasDepthTest) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
        }

        // Death marker drawn on top of the cloud, clipped to the map viewport.
        LidarDeathMarker.render3D(graphics, camera, left, top, width, height);
    }

    @Override
    public void close() {
        // Frees every GPU buffer and the target; a later render call creates them again from
        // scratch.
        batches.values().forEach(Batch::release);
        batches.clear();
        if (target != null) {
            target.destroyBuffers();
            target = null;
        }
        source = null;
    }

    /**
     * Packs the four visibility toggles into bits 1, 2, 4 and 8, e.g. fluids plus entities gives
     * 5; batches built under another mask are rebuilt.
     */
    private static int filterMask() {
        LidarMapSettings settings = LidarMapSettings.INSTANCE;
        return (settings.showFluids ? 1 : 0)
                | (settings.showResources ? 2 : 0)
                | (settings.showEntities ? 4 : 0)
                | (settings.showStructures ? 8 : 0);
    }

    private static void rebuild(LidarMapData.PointChunk chunk, Batch batch, int filter) {
        batch.release();
        batch.count = 0;
        // Puts the height base at the chunk's vertical midpoint, rounded down to a multiple of 16,
        // e.g. minY -64 and maxY 320 give 128.
        batch.originY = Math.floor((chunk.minY + chunk.maxY) / 32.0) * 16.0;
        // The builder's memory is freed when this block ends, so the upload has to happen inside
        // it.
        try (ByteBufferBuilder memory = new ByteBufferBuilder(4096)) {
            BufferBuilder builder = new BufferBuilder(memory, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
            for (LidarMapData.PointSample point : chunk.samples()) {
                // Points are kept or skipped by LidarMapRenderer.isVisibleCategory; the mask
                // passed in only records which settings the batch was built with.
                if (!LidarMapRenderer.isVisibleCategory(point.type())) {
                    continue;
                }
                float x = (float) (point.x() - chunk.x * 16.0);
                float y = (float) (point.y() - batch.originY);
                float z = (float) (point.z() - chunk.z * 16.0);
                // Items get a larger splat than other points.
                float size = point.type() == ScanPointType.ITEM ? 2.5f : 1.0f;
                // All four vertices share the point's position and differ only in their UV corner
                // of plus or minus size, so the shader can spread them into a square; items use
                // 2.5 instead of 1.
                builder.addVertex(x, y, z).setUv(-size, -size).setColor(point.color());
                builder.addVertex(x, y, z).setUv(size, -size).setColor(point.color());
                builder.addVertex(x, y, z).setUv(size, size).setColor(point.color());
                builder.addVertex(x, y, z).setUv(-size, size).setColor(point.color());
                batch.count++;
            }
            // No buffer is created for an empty chunk; the release at the start has already left
            // buffer null.
            if (batch.count > 0) {
                batch.buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
                batch.buffer.bind();
                batch.buffer.upload(builder.buildOrThrow());
                VertexBuffer.unbind();
            }
        }
        // The revision and mask are recorded even when nothing was uploaded, so an empty chunk is
        // not rebuilt on every frame.
        batch.revision = chunk.revision;
        batch.filter = filter;
    }

    /**
     * Cached GPU data for one point chunk, along with the revision, mask and height base it was
     * built from.
     */
    private static final class Batch {
        VertexBuffer buffer;
        long revision = -1L;
        int filter = -1;
        int count;
        double originY;

        void release() {
            if (buffer != null) {
                buffer.close();
                buffer = null;
            }
        }
    }
}
