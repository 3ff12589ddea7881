/*
 * Draws a contour effect over the rendered world while the scanner is switched on, equipped and
 * not blocked. After the level is drawn, renderWorld copies the main framebuffer's color and depth
 * into an offscreen target, runs the world_outline shader on it into a second, linearly filtered
 * target, then runs world_outline_smooth on that result back onto the main framebuffer. Both
 * targets are created lazily at the main framebuffer's size and resized to match it; release frees
 * them when the effect is inactive or a shader reloads. A failed framebuffer check or blit sets
 * disabled, which stops the effect until a shader links successfully again.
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
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;

public final class LidarWorldOutline {
	/**
	 * Null until loaded and linked; renderWorld skips the pass while this or smoothingShader is
	 * null.
	 */
	private static ShaderInstance shader;
	private static ShaderInstance smoothingShader;
	/**
	 * Copy of the main framebuffer's color and depth, read by the first pass.
	 */
	private static TextureTarget target;
	/**
	 * Output of the outline pass and input of the smoothing pass; it has no depth buffer.
	 */
	private static TextureTarget outlineTarget;
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Set on framebuffer or blit failure; cleared only by a successful shader link.
	 */
	private static boolean disabled;

	private LidarWorldOutline() {
	}

	/**
	 * All conditions must hold: scanner toggled on, no echo interference, a level and player
	 * present, and the scanner item in the lidar equipment slot.
	 */
	public static boolean active() {
		var minecraft = Minecraft.getInstance();
		return LidarVisionClient.scannerEnabled
				&& !EchoInterferenceClient.blocked()
				&& minecraft.level != null
				&& minecraft.player != null
				&& LidarEquipmentSlot.equipped(minecraft.player).is(LidarVision.LIDAR_SCANNER_VISION.get());
	}

	public static void registerShader(RegisterShadersEvent event) {
		try {
			event.registerShader(new ShaderInstance(
					event.getResourceProvider(),
					ResourceLocation.fromNamespaceAndPath("lidarvision", "world_outline"),
					DefaultVertexFormat.POSITION_TEX), loaded -> {
						// Targets are freed on every reload so the next frame recreates them.
						release();
						// A non-zero link status means the program linked; on failure the field is
						// nulled so renderWorld skips the effect.
						if (GL20.glGetProgrami(loaded.getId(), GL20.GL_LINK_STATUS) != 0) {
							shader = loaded;
							disabled = false;
						} else {
							LOGGER.error("World outline shader link failed: {}",
									GL20.glGetProgramInfoLog(loaded.getId()));
							shader = null;
						}
					});
			event.registerShader(new ShaderInstance(
					event.getResourceProvider(),
					ResourceLocation.fromNamespaceAndPath(
							"lidarvision", "world_outline_smooth"),
					DefaultVertexFormat.POSITION_TEX), loaded -> {
						release();
						if (GL20.glGetProgrami(loaded.getId(), GL20.GL_LINK_STATUS) != 0) {
							smoothingShader = loaded;
							disabled = false;
						} else {
							LOGGER.error("World outline smoothing shader link failed: {}",
									GL20.glGetProgramInfoLog(loaded.getId()));
							smoothingShader = null;
						}
					});
		} catch (IOException exception) {
			throw new UncheckedIOException("Could not load SONARIS world contour shader",
					exception);
		}
	}

	public static void beginFrame(RenderFrameEvent.Pre event) {
		// Frees the targets on any frame where the effect is off, so no GPU memory is held while
		// the scanner is unused.
		if (!active()) {
			release();
		}
	}

	public static void renderWorld(RenderLevelStageEvent event) {
		// Runs only once per frame, at the AFTER_LEVEL stage.
		if (disabled
				|| event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL
				|| !active()
				|| shader == null
				|| smoothingShader == null) {
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		RenderTarget main = minecraft.getMainRenderTarget();
		// Bindings, flags, textures and shader are captured so the finally block can restore them
		// on every exit, including the early returns.
		int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
		int drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
		boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
		boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
		boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
		int texture0 = RenderSystem.getShaderTexture(0);
		int texture1 = RenderSystem.getShaderTexture(1);
		ShaderInstance previousShader = RenderSystem.getShader();
		try {
			if (target == null) {
				// Created with a depth buffer because the outline pass samples the depth texture.
				target = new TextureTarget(main.width, main.height, true,
						Minecraft.ON_OSX);
				LOGGER.info("Created world outline color/depth TextureTarget {}x{}",
						main.width, main.height);
				// checkTarget has already set disabled when this returns.
				if (!checkTarget(target, "world")) return;
			} else if (target.width != main.width || target.height != main.height) {
				target.resize(main.width, main.height, Minecraft.ON_OSX);
				if (!checkTarget(target, "world-resized")) return;
			}
			if (outlineTarget == null) {
				outlineTarget = new TextureTarget(main.width, main.height, false,
						Minecraft.ON_OSX);
				LOGGER.info("Created world outline smoothing TextureTarget {}x{}",
						main.width, main.height);
				// Linear filtering lets the smoothing pass sample between texels of the outline
				// result.
				outlineTarget.setFilterMode(GL11.GL_LINEAR);
				if (!checkTarget(outlineTarget, "smoothing")) return;
			} else if (outlineTarget.width != main.width
					|| outlineTarget.height != main.height) {
				outlineTarget.resize(main.width, main.height, Minecraft.ON_OSX);
				// The filter mode is applied again after the resize.
				outlineTarget.setFilterMode(GL11.GL_LINEAR);
				if (!checkTarget(outlineTarget, "smoothing-resized")) return;
			}

			GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
			GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, target.frameBufferId);
			// Copies color and depth at equal size; if that raises a GL error, it retries with
			// color only, and a second error disables the effect.
			GL30.glBlitFramebuffer(0, 0, main.width, main.height,
					0, 0, target.width, target.height,
					GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
			int blitError = GL11.glGetError();
			if (blitError != GL11.GL_NO_ERROR) {
				LOGGER.warn("World outline depth blit failed: 0x{}; retrying color-only",
						Integer.toHexString(blitError));
				GL30.glBlitFramebuffer(0, 0, main.width, main.height,
						0, 0, target.width, target.height,
						GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
				blitError = GL11.glGetError();
				if (blitError != GL11.GL_NO_ERROR) {
					LOGGER.error("World outline color blit failed: 0x{}; disabling outline",
							Integer.toHexString(blitError));
					disabled = true;
					return;
				}
			}
			LOGGER.info("World outline framebuffer blit succeeded");
			outlineTarget.bindWrite(true);
			RenderSystem.setShaderTexture(0, target.getColorTextureId());
			RenderSystem.setShaderTexture(1, target.getDepthTextureId());
			// TexelSize is one pixel in texture coordinates, e.g. 1 / 1920 ≈ 0.00052 for a
			// 1920-wide target.
			shader.safeGetUniform("TexelSize").set(
					1.0f / target.width, 1.0f / target.height);
			// JOML's invert changes the matrix in place, so the event's projection matrix is
			// copied first.
			shader.safeGetUniform("InverseProjection").set(
					new Matrix4f(event.getProjectionMatrix()).invert());
			RenderSystem.setShader(() -> shader);
			// With blending and depth testing off, the full-screen quad overwrites every pixel of
			// outlineTarget.
			RenderSystem.disableBlend();
			RenderSystem.disableDepthTest();
			RenderSystem.depthMask(false);
			drawQuad();

			// The smoothing pass draws onto the main framebuffer with blending still off, so its
			// output replaces the scene pixels there.
			main.bindWrite(true);
			RenderSystem.setShaderTexture(0, outlineTarget.getColorTextureId());
			smoothingShader.safeGetUniform("TexelSize").set(
					1.0f / main.width, 1.0f / main.height);
			RenderSystem.setShader(() -> smoothingShader);
			drawQuad();
		} finally {
			// Restores the state captured before the try block, whether the passes finished or
			// returned early.
			RenderSystem.setShaderTexture(0, texture0);
			RenderSystem.setShaderTexture(1, texture1);
			RenderSystem.setShader(() -> previousShader);
			RenderSystem.depthMask(depthMask);
			if (depthTest) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
			if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
			GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
			GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
		}
	}

	/**
	 * Binds the target only long enough to query completeness, then restores the previous binding.
	 * An incomplete target sets disabled and returns false.
	 */
	private static boolean checkTarget(TextureTarget target, String name) {
		int previous = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, target.frameBufferId);
		int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, previous);
		LOGGER.info("World outline {} framebuffer status: 0x{}",
				name, Integer.toHexString(status));
		if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
			LOGGER.error("World outline {} framebuffer incomplete", name);
			disabled = true;
			return false;
		}
		return true;
	}

	/**
	 * Positions span -1 to 1, with UVs 0 to 1 at the matching corners.
	 */
	private static void drawQuad() {
		BufferBuilder vertices = Tesselator.getInstance().begin(
				VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
		vertices.addVertex(-1, -1, 0).setUv(0, 0);
		vertices.addVertex( 1, -1, 0).setUv(1, 0);
		vertices.addVertex( 1,  1, 0).setUv(1, 1);
		vertices.addVertex(-1,  1, 0).setUv(0, 1);
		BufferUploader.drawWithShader(vertices.buildOrThrow());
	}

	public static void release() {
		// Nothing to free when neither target exists.
		if (target == null && outlineTarget == null) return;
		int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
		int drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
		// -1 never matches a real binding, so an absent target leaves the current bindings
		// untouched.
		int destroyed = target == null ? -1 : target.frameBufferId;
		int destroyedOutline = outlineTarget == null ? -1 : outlineTarget.frameBufferId;
		if (target != null) target.destroyBuffers();
		if (outlineTarget != null) outlineTarget.destroyBuffers();
		target = null;
		outlineTarget = null;
		// A read or draw binding that pointed at a destroyed framebuffer falls back to 0; any
		// other binding is kept as it was.
		GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER,
				readFramebuffer == destroyed || readFramebuffer == destroyedOutline
				? 0 : readFramebuffer);
		GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER,
				drawFramebuffer == destroyed || drawFramebuffer == destroyedOutline
				? 0 : drawFramebuffer);
	}
}
