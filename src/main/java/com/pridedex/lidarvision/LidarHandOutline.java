/*
 * Captures the first-person hand into an offscreen color and depth target, then draws that target
 * over the HUD through the "hand_outline" shader. registerShader loads the shader. beginFrame
 * clears the per-frame capture flag and frees the target when the scanner is off or there is no
 * level. captureHand creates the target on first use, renders each hand into it through a
 * redirecting buffer source, and cancels vanilla hand rendering. render draws the target as a
 * full-screen quad, but only if a hand was captured this frame, so calls must follow the order
 * beginFrame, captureHand, render.
 */
package com.pridedex.lidarvision;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Matrix4f;

/** Renders the first-person hand into an offscreen target and draws its contour over the HUD. */
public final class LidarHandOutline {
    private static ShaderInstance shader;
    private static TextureTarget target;
    private static ByteBufferBuilder memory;
    private static MultiBufferSource.BufferSource buffers;
    /**
     * Set after the first successful hand capture of a frame. It makes only that first hand clear
     * the target, so a second hand draws on top, and it gates render.
     */
    private static boolean captured;

    /**
     * Identity map from each requested vanilla RenderType to its capture twin, so each type is
     * wrapped only once until release clears it.
     */
    private static final Map<RenderType, RenderType> TYPES = new IdentityHashMap<>();
    /**
     * Dedicated builders per capture type, filled lazily in getBuffer and closed in release.
     */
    private static final LinkedHashMap<RenderType, ByteBufferBuilder> FIXED_BUFFERS = new LinkedHashMap<>();

    private LidarHandOutline() {}

    public static void registerShader(RegisterShadersEvent event) {
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("lidarvision", "hand_outline"),
                    DefaultVertexFormat.POSITION_TEX), loaded -> {
                // A shader reload drops the target and every buffer; the next captureHand rebuilds
                // them.
                if (target != null) release();
                shader = loaded;
            });
        } catch (IOException exception) {
            // Wrapped as unchecked so the method needs no throws clause.
            throw new UncheckedIOException("Could not load SONARIS hand contour shader", exception);
        }
    }

    public static void beginFrame(RenderFrameEvent.Pre event) {
        captured = false;
        Minecraft mc = Minecraft.getInstance();
        // GPU target and buffers are freed while unused; ensureTarget recreates them on demand.
        if ((!LidarVisionClient.scannerEnabled || mc.level == null) && target != null) release();
    }

    public static void captureHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // If any of these hold, the event is left uncancelled and vanilla draws the hand as usual.
        if (!LidarVisionClient.scannerEnabled || shader == null || mc.player == null || mc.screen != null) return;
        if (event.getMultiBufferSource() instanceof MultiBufferSource.BufferSource vanillaBuffers) {
            // Flush pending vanilla geometry before the hand is redirected into the capture target.
            vanillaBuffers.endBatch();
        }
        ensureTarget(mc);
        // The Minecraft.ON_OSX flag is passed through as the clear call's error-check argument.
        if (!captured) target.clear(Minecraft.ON_OSX);
        target.bindWrite(true);
        // The push/pop pair keeps transforms applied by renderArmWithItem from leaking into the
        // event's pose stack.
        event.getPoseStack().pushPose();
        try {
            mc.gameRenderer.itemInHandRenderer.renderArmWithItem(mc.player, event.getPartialTick(), event.getInterpolatedPitch(),
                    event.getHand(), event.getSwingProgress(), event.getItemStack(), event.getEquipProgress(),
                    event.getPoseStack(), buffers, LightTexture.FULL_BRIGHT);
            // Flushes the capture types now, while their setup still binds the capture target.
            buffers.endBatch();
            captured = true;
            // Cancelling happens only after a successful render; if rendering throws, vanilla
            // still draws the hand.
            event.setCanceled(true);
        } finally {
            event.getPoseStack().popPose();
            // Restores the main target so everything drawn afterwards reaches the screen.
            mc.getMainRenderTarget().bindWrite(true);
        }
    }

    /**
     * Sizes the target to the main render target, with a depth buffer, and builds a 262144-byte (1
     * << 18) shared builder. Its buffer source swaps every requested type for a capture type with
     * its own builder, clamped between 256 and 262144 bytes. For example, a bufferSize of 1536
     * gets 1536 bytes and 786432 gets 262144. A later window resize only resizes the target.
     */
    private static void ensureTarget(Minecraft mc) {
        int width = mc.getMainRenderTarget().width;
        int height = mc.getMainRenderTarget().height;
        if (target == null) {
            target = new TextureTarget(width, height, true, Minecraft.ON_OSX);
            // A fully transparent clear leaves every pixel the hand did not cover at alpha zero.
            target.setClearColor(0f, 0f, 0f, 0f);
            memory = new ByteBufferBuilder(1 << 18);
            buffers = new MultiBufferSource.BufferSource(memory, FIXED_BUFFERS) {
                @Override public VertexConsumer getBuffer(RenderType type) {
                    RenderType capture = TYPES.computeIfAbsent(type, LidarHandOutline::captureType);
                    FIXED_BUFFERS.computeIfAbsent(capture, ignored ->
                            new ByteBufferBuilder(Math.min(1 << 18, Math.max(256, type.bufferSize()))));
                    return super.getBuffer(capture);
                }
            };
        } else if (target.width != width || target.height != height) {
            target.resize(width, height, Minecraft.ON_OSX);
        }
    }

    /**
     * Copies the original type's format, mode, size, crumbling and sorting flags. Both setup and
     * clear rebind the capture target after the original state runs, so draws land in it even if
     * that state bound another target; false keeps the viewport unchanged.
     */
    private static RenderType captureType(RenderType original) {
        return new RenderType("sonaris_hand_capture", original.format(), original.mode(), original.bufferSize(),
                original.affectsCrumbling(), original.sortOnUpload(),
                () -> { original.setupRenderState(); target.bindWrite(false); },
                () -> { original.clearRenderState(); target.bindWrite(false); }) {};
    }

    public static void render(GuiGraphics graphics) {
        if (!captured || target == null || shader == null) return;
        // Pending GUI geometry is flushed first, so it stays beneath the overlay.
        graphics.flush();
        // The texture and shader are saved so the finally block can restore them.
        int previousTexture = RenderSystem.getShaderTexture(0);
        ShaderInstance previousShader = RenderSystem.getShader();
        RenderSystem.setShaderTexture(0, target.getColorTextureId());
        // One texel in UV units; a 1920x1080 target gives about 0.00052 by 0.00093.
        shader.safeGetUniform("TexelSize").set(1f / target.width, 1f / target.height);
        // Edge width follows the GUI scale, for example 3.0 at scale 3.
        shader.safeGetUniform("EdgeWidth").set((float) Minecraft.getInstance().getWindow().getGuiScale());
        RenderSystem.setShader(() -> shader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // With depth testing off, HUD depth cannot reject the overlay.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        try {
            Matrix4f pose = graphics.pose().last().pose();
            BufferBuilder vertices = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
            // V is flipped, so the top edge samples v = 1, because framebuffer textures have a
            // bottom-left origin.
            vertices.addVertex(pose, 0f, 0f, 0f).setUv(0f, 1f);
            vertices.addVertex(pose, 0f, graphics.guiHeight(), 0f).setUv(0f, 0f);
            vertices.addVertex(pose, graphics.guiWidth(), graphics.guiHeight(), 0f).setUv(1f, 0f);
            vertices.addVertex(pose, graphics.guiWidth(), 0f, 0f).setUv(1f, 1f);
            BufferUploader.drawWithShader(vertices.buildOrThrow());
        } finally {
            RenderSystem.setShaderTexture(0, previousTexture);
            RenderSystem.setShader(() -> previousShader);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Frees the target and the shared builder, and closes every fixed builder. The type cache is
     * cleared as well, so capture types and their buffers are rebuilt together.
     */
    private static void release() {
        target.destroyBuffers();
        target = null;
        memory.close();
        memory = null;
        buffers = null;
        FIXED_BUFFERS.values().forEach(ByteBufferBuilder::close);
        FIXED_BUFFERS.clear();
        TYPES.clear();
    }
}
