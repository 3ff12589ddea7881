/*
 * Dims the already drawn frame behind an ordinary game screen while the scanner is on. render
 * copies the main target into source, then runs the screen_backdrop shader in two passes: a
 * horizontal step into intermediate, then a vertical step back into main at reduced Dim. Afterward
 * it restores the GL state it changed. Both offscreen targets are created lazily and resized to
 * follow the window. release frees them when a frame starts without the backdrop enabled, or when
 * the shader reloads.
 */
package com.pridedex.lidarvision;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class LidarScreenBackdrop {

    private static ShaderInstance shader;
    private static TextureTarget source;
    private static TextureTarget intermediate;

    private LidarScreenBackdrop() {
    }

    public static boolean enabled() {
        Minecraft mc = Minecraft.getInstance();
        // Needs a player, a level and an open screen, and leaves out the map, map settings and
        // waypoint screens.
        return LidarVisionClient.scannerEnabled && mc.player != null && mc.level != null && mc.screen != null
                && !(mc.screen instanceof LidarMapScreen)
                && !(mc.screen instanceof LidarMapSettingsScreen)
                && !(mc.screen instanceof LidarWaypointScreen);
    }

    public static void registerShader(RegisterShadersEvent event) {
        try {
            // When the shader loads, the old targets are freed before the new shader is stored; an
            // IOException is rethrown unchecked.
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("lidarvision", "screen_backdrop"),
                    DefaultVertexFormat.POSITION_TEX), loaded -> {
                release();
                shader = loaded;
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void beginFrame(RenderFrameEvent.Pre event) {
        // Frees the targets as soon as the backdrop stops applying, for example once the screen
        // closes.
        if (!enabled()) {
            release();
        }
    }

    public static void render(GuiGraphics graphics) {
        // shader stays null until registration has loaded it.
        if (!enabled() || shader == null) return;
        // Draws any batched GUI output first, so the copy below sees a settled main target.
        graphics.flush();
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        // These values are captured so that finally can put them back.
        int previousTexture = RenderSystem.getShaderTexture(0);
        ShaderInstance previousShader = RenderSystem.getShader();
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean mask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        try {
            // source and intermediate are always allocated and resized together, so checking
            // source covers both.
            if (source == null) {
                source = new TextureTarget(main.width, main.height, false, Minecraft.ON_OSX);
                intermediate = new TextureTarget(main.width, main.height, false, Minecraft.ON_OSX);
            } else if (source.width != main.width || source.height != main.height) {
                source.resize(main.width, main.height, Minecraft.ON_OSX);
                intermediate.resize(main.width, main.height, Minecraft.ON_OSX);
            }
            // Copies only color at equal sizes, so there is no scaling, giving the shader a
            // separate texture to read while it writes into main.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, source.frameBufferId);
            GL30.glBlitFramebuffer(0, 0, main.width, main.height, 0, 0, main.width, main.height,
                    GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
            RenderSystem.disableDepthTest();
            RenderSystem.disableBlend();
            RenderSystem.depthMask(false);
            RenderSystem.setShader(() -> shader);
            // The step equals the GUI scale in pixels, made a texture fraction by dividing by the
            // size; for example, scale 2 on a 1920-wide target gives about 0.00104.
            float radius = (float) mc.getWindow().getGuiScale();
            // First pass: source to intermediate, horizontal, at full Dim of 1.
            intermediate.bindWrite(true);
            RenderSystem.setShaderTexture(0, source.getColorTextureId());
            shader.safeGetUniform("Direction").set(radius / main.width, 0F);
            shader.safeGetUniform("Dim").set(1F);
            quad();
            // Second pass: intermediate back to main, vertical, at Dim 0.72.
            main.bindWrite(true);
            RenderSystem.setShaderTexture(0, intermediate.getColorTextureId());
            shader.safeGetUniform("Direction").set(0F, radius / main.height);
            shader.safeGetUniform("Dim").set(0.72F);
            quad();
        } finally {
            // Runs even if drawing throws, rebinding main and restoring the texture, shader, depth
            // mask, depth test and blend.
            main.bindWrite(true);
            RenderSystem.setShaderTexture(0, previousTexture);
            RenderSystem.setShader(() -> previousShader);
            RenderSystem.depthMask(mask);
            if (depth) RenderSystem.enableDepthTest();
            else RenderSystem.disableDepthTest();
            if (blend) RenderSystem.enableBlend();
            else RenderSystem.disableBlend();
        }
    }

    private static void quad() {
        // Corners span -1 to 1 with UVs 0 to 1, so one quad covers the whole texture.
        BufferBuilder b = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        b.addVertex(-1F, -1F, 0F).setUv(0F, 0F);
        b.addVertex(1F, -1F, 0F).setUv(1F, 0F);
        b.addVertex(1F, 1F, 0F).setUv(1F, 1F);
        b.addVertex(-1F, 1F, 0F).setUv(0F, 1F);
        BufferUploader.drawWithShader(b.buildOrThrow());
    }

    public static void release() {
        // Nothing is allocated yet; intermediate never exists without source.
        if (source == null) return;
        Minecraft mc = Minecraft.getInstance();
        source.destroyBuffers();
        intermediate.destroyBuffers();
        source = null;
        intermediate = null;
        // Rebinds the main target so later drawing goes to it.
        mc.getMainRenderTarget().bindWrite(true);
    }
}
