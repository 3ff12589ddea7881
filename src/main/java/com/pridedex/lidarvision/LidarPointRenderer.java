/*
 * Collects 2D lidar samples into a native vertex buffer and draws them as OpenGL points with a
 * custom shader on top of the GUI. Callers run begin, then point once per sample, then render or
 * draw on the render thread. The draw uploads the buffer to a VBO only when its bytes differ from
 * the last upload, sets uniforms including the sweep front and storm values, and restores every GL
 * state it touched. The singleton owns the GL objects and native buffers, and close frees them
 * when the shader reloads, the scanner is off or there is no level.
 */
package com.pridedex.lidarvision;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL32;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;

public final class LidarPointRenderer implements AutoCloseable {
	public static final LidarPointRenderer INSTANCE = new LidarPointRenderer();
	public static final float POINT_SIZE_PIXELS = 3.0F;

	/**
	 * Each vertex is 24 bytes: x, y and intensity floats at 0, four colour bytes at 12, and seed
	 * and depth floats at 16.
	 */
	private static final int STRIDE = 24;
	private static final int AUX_OFFSET = 16;
	/**
	 * Multiplies elapsed seconds after a sweep ends, so the trailing front advances 1.5 units per
	 * second.
	 */
	private static final float SWEEP_TAIL_SPEED = 1.5F;
	/**
	 * Origin of the Time uniform, so the shader gets seconds since this class loaded.
	 */
	private static final long START_NANOS = System.nanoTime();
	/**
	 * Set by the reload callback and null while the linked program is missing or failed, which
	 * makes draw do nothing.
	 */
	private static ShaderInstance shader;

	private int vao;
	private int vbo;
	private int count;
	/**
	 * -1 means no bytes are mirrored, so the next draw always uploads.
	 */
	private int uploadedBytes = -1;
	private ByteBuffer vertices;
	/**
	 * Copy of the bytes last sent to the VBO, compared each draw so unchanged data is not uploaded
	 * again.
	 */
	private ByteBuffer uploaded;
	private float minPointSize;
	private float maxPointSize;
	private int uploadCount;
	private int gpuCapacity;
	/**
	 * Program whose uniform locations are cached; -1 forces a fresh lookup.
	 */
	private int uniformProgram = -1;
	private int guiMatLoc, guiSizeLoc, pointSizeLoc;
	private int timeLoc = -1;
	private int sweepLoc = -1;
	private int farLoc = -1;
	private int maxSizeLoc = -1;
	private int auxLoc = -1;
	private int stormLoc = -1;
	private int stormSeedLoc = -1;
	private int flashLoc = -1;
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Set after any GL setup or allocation failure; draw returns at once until close clears it.
	 */
	private boolean gpuDisabled;
	private boolean firstDrawLogged;
	/**
	 * Clamped to the driver's point-size range during draw; render passes it on, so draws before
	 * the range is read use 3.
	 */
	private float effectivePointSize = POINT_SIZE_PIXELS;
	private float farDistance = 48.0F;
	private boolean sweepActive;
	private float sweepProgress;
	/**
	 * Zero means no trailing sweep is running.
	 */
	private long sweepEndNanos;

	/**
	 * The reload callback closes the singleton first because its VAO and Aux attribute location
	 * were bound against the previous program; a failed link leaves shader null so nothing draws.
	 */
	public static void registerShader(RegisterShadersEvent event) {
		try {
			event.registerShader(new ShaderInstance(event.getResourceProvider(),
					ResourceLocation.fromNamespaceAndPath("lidarvision", "lidar_points"),
					DefaultVertexFormat.POSITION_COLOR), instance -> {
						INSTANCE.close();
						int program = instance.getId();
						if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
							LOGGER.error("Lidar point shader link failed: {}", GL20.glGetProgramInfoLog(program));
							shader = null;
						} else {
							shader = instance;
							LOGGER.info("Lidar point shader linked (program={})", program);
						}
					});
		} catch (IOException exception) {
			throw new UncheckedIOException("Cannot load lidar GL_POINTS shader", exception);
		}
	}

	/**
	 * Releases GL objects and native memory whenever the scanner is disabled or no level is
	 * loaded, so a later begin rebuilds them.
	 */
	public static void beginFrame(RenderFrameEvent.Pre event) {
		if (!LidarVisionClient.scannerEnabled || Minecraft.getInstance().level == null)
			INSTANCE.close();
	}

	static boolean shaderReady() {
		return shader != null;
	}

	int uploadCount() {
		return uploadCount;
	}

	boolean hasData() {
		return vertices != null;
	}

	public void setFarDistance(float distance) {
		farDistance = Math.max(1.0F, distance);
	}

	/**
	 * Only the change from active to inactive records an end time; repeated inactive calls do not
	 * restart the tail.
	 */
	public void setSweep(boolean active, double progress) {
		if (active) {
			sweepActive = true;
			sweepProgress = (float) Math.max(0.0, Math.min(1.0, progress));
			sweepEndNanos = 0L;
		} else if (sweepActive) {
			sweepActive = false;
			sweepEndNanos = System.nanoTime();
		}
	}

	/**
	 * Returns the progress while active, -1 when no sweep shows, otherwise a front past 1.
	 * Example: 0.5 s after the end, age is 0.75 and the front is 1.75; past age 1.6, about 1.07 s,
	 * the tail is cleared.
	 */
	private float sweepFront(long now) {
		if (sweepActive)
			return sweepProgress;
		if (sweepEndNanos == 0L)
			return -1.0F;

		float age = (now - sweepEndNanos) / 1_000_000_000F * SWEEP_TAIL_SPEED;
		if (age > 1.6F) {
			sweepEndNanos = 0L;
			return -1.0F;
		}
		return 1.0F + age;
	}

	/**
	 * A maxPoints of zero or less is treated as 1, and multiplyExact throws ArithmeticException on
	 * overflow; 1000 points need 24000 bytes. Existing storage is kept and only rewound.
	 */
	public void begin(int maxPoints) {
		RenderSystem.assertOnRenderThread();
		int bytes = Math.multiplyExact(Math.max(1, maxPoints), STRIDE);
		if (vertices == null || vertices.capacity() < bytes)
			grow(bytes);
		vertices.clear();
		count = 0;
	}

	public void point(float x, float y, int rgb) {
		point(x, y, rgb, 1.0F);
	}

	public void point(float x, float y, int rgb, float intensity) {
		point(x, y, rgb, intensity, 0.0F, 0.0F, false);
	}

	/**
	 * Requires begin to have been called so vertices exists; writing past the estimate grows the
	 * buffer instead of failing.
	 */
	public void point(float x, float y, int rgb, float intensity, float seed,
			float depth, boolean edge) {
		if (vertices.remaining() < STRIDE)
			grow(Math.addExact(vertices.position(), STRIDE));
		vertices.putFloat(x).putFloat(y).putFloat(intensity);
		// Packed ARGB is stored as R, G, B, A bytes, so an rgb given as 0xRRGGBB carries alpha 0.
		vertices.put((byte) (rgb >> 16)).put((byte) (rgb >> 8)).put((byte) rgb)
				.put((byte) (rgb >> 24));
		// Edge points are flagged by offsetting the clamped depth by 2.
		float clamped = Math.max(0.0F, Math.min(0.999999F, depth));
		// Depth 0.5 stores 0.5, or 2.5 on an edge; clamping below 1 keeps the two ranges apart.
		vertices.putFloat(seed).putFloat(edge ? clamped + 2.0F : clamped);
		count++;
	}

	/**
	 * Capacity at least doubles with a 4096-byte floor: a full 4096 buffer needing 4120 bytes
	 * becomes 8192. The mirror is reallocated to match and marked empty, forcing the next draw to
	 * upload.
	 */
	private void grow(int requested) {
		int capacity = Math.max(requested, vertices == null ? 4096
				: Math.multiplyExact(vertices.capacity(), 2));
		ByteBuffer next = MemoryUtil.memAlloc(capacity);
		if (vertices != null) {
			// Copies only the bytes written so far without moving the old buffer's position, so a
			// mid-frame grow keeps earlier points.
			next.put(vertices.duplicate().flip());
			MemoryUtil.memFree(vertices);
		}
		if (uploaded != null)
			MemoryUtil.memFree(uploaded);
		vertices = next;
		uploaded = MemoryUtil.memAlloc(capacity);
		uploadedBytes = -1;
	}

	/**
	 * Flushes the pending GUI batch first so the points land on top of it, and uses the current
	 * pose matrix as the transform.
	 */
	public void render(GuiGraphics graphics, int framebufferWidth, int framebufferHeight) {
		graphics.flush();
		draw(graphics.pose().last().pose(), framebufferWidth, framebufferHeight,
				effectivePointSize);
	}

	void draw(Matrix4f transform, int framebufferWidth, int framebufferHeight,
			float requestedPointSize) {
		RenderSystem.assertOnRenderThread();
		if (gpuDisabled || shader == null || count == 0
				|| framebufferWidth <= 0 || framebufferHeight <= 0)
			return;

		// All state read here is put back in the finally block, even on the early returns inside
		// it.
		int previousProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
		int previousVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
		int previousBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
		boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
		boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
		boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
		boolean programPointSize = GL11.glIsEnabled(GL32.GL_PROGRAM_POINT_SIZE);
		int srcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
		int dstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
		int srcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
		int dstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
		int eqRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
		int eqAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);

		try (MemoryStack stack = MemoryStack.stackPush()) {
			ByteBuffer colorMask = stack.malloc(4);
			GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colorMask);
			try {
				// The first call creates the VAO and VBO and reads the point-size range; failure
				// disables drawing.
				if (!ensureBuffers(stack))
					return;
				if (!Float.isFinite(minPointSize) || !Float.isFinite(maxPointSize)
						|| maxPointSize <= 0.0F) {
					LOGGER.error("Invalid GL point size range [{}..{}]; disabling GPU point renderer",
							minPointSize, maxPointSize);
					gpuDisabled = true;
					return;
				}
				// Example: a driver range of 1..2 gives an effective size of 2. The warning
				// repeats each draw until one succeeds.
				effectivePointSize = Math.max(minPointSize,
						Math.min(POINT_SIZE_PIXELS, maxPointSize));
				if (!firstDrawLogged && maxPointSize < POINT_SIZE_PIXELS) {
					LOGGER.warn("GL point size {} exceeds range [{}..{}]; using {}",
							POINT_SIZE_PIXELS, minPointSize, maxPointSize,
							effectivePointSize);
				}

				GL30.glBindVertexArray(vao);
				GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
				ByteBuffer written = vertices.duplicate().flip();
				// mismatch returns -1 when the bytes are equal; the max with 0 keeps the limit
				// valid while uploadedBytes is -1.
				if (uploadedBytes != written.remaining() || written.mismatch(uploaded
						.duplicate().position(0).limit(Math.max(0, uploadedBytes))) != -1) {
					boolean reallocated = false;
					// GPU storage grows geometrically with a 4096-byte floor, so it is reallocated
					// less often than the data written.
					if (gpuCapacity < written.remaining()) {
						gpuCapacity = Math.max(written.remaining(),
								Math.max(4096, gpuCapacity * 2));
						reallocated = true;
					}
					// glGetError is queried only on the first draw and after a reallocation.
					boolean checkAllocation = !firstDrawLogged || reallocated;
					// Each upload respecifies the whole store at gpuCapacity, then glBufferSubData
					// fills the written prefix.
					GL15.glBufferData(GL15.GL_ARRAY_BUFFER, gpuCapacity,
							GL15.GL_STREAM_DRAW);
					if (checkAllocation) {
						int allocationError = GL11.glGetError();
						if (allocationError == GL11.GL_OUT_OF_MEMORY) {
							// On out-of-memory the retry halves the capacity but never below the
							// data: 16384 needed for 9000 bytes retries with 9000.
							gpuCapacity = Math.max(written.remaining(),
									Math.max(4096, gpuCapacity / 2));
							LOGGER.warn("VBO allocation out of memory; retrying with {} bytes",
									gpuCapacity);
							GL15.glBufferData(GL15.GL_ARRAY_BUFFER, gpuCapacity,
									GL15.GL_STREAM_DRAW);
							allocationError = GL11.glGetError();
						}
						if (allocationError != GL11.GL_NO_ERROR) {
							LOGGER.error("glBufferData failed: 0x{}",
									Integer.toHexString(allocationError));
							gpuDisabled = true;
							return;
						}
					}
					GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, 0L, written);
					if (checkAllocation) {
						int uploadError = GL11.glGetError();
						if (uploadError != GL11.GL_NO_ERROR) {
							LOGGER.error("glBufferSubData failed: 0x{}",
									Integer.toHexString(uploadError));
							gpuDisabled = true;
							return;
						}
						LOGGER.info("Lidar point VBO upload complete: {} bytes",
								written.remaining());
					}
					uploaded.clear();
					uploaded.put(written.duplicate());
					uploadedBytes = written.remaining();
					uploadCount++;
				}

				GL20.glUseProgram(shader.getId());
				// Locations are looked up only when the program id changes; a missing uniform
				// yields -1, which glUniform ignores.
				if (uniformProgram != shader.getId()) {
					uniformProgram = shader.getId();
					guiMatLoc = GL20.glGetUniformLocation(uniformProgram, "GuiMat");
					guiSizeLoc = GL20.glGetUniformLocation(uniformProgram, "GuiSize");
					pointSizeLoc = GL20.glGetUniformLocation(uniformProgram, "PointSize");
					timeLoc = GL20.glGetUniformLocation(uniformProgram, "Time");
					sweepLoc = GL20.glGetUniformLocation(uniformProgram, "Sweep");
					farLoc = GL20.glGetUniformLocation(uniformProgram, "FarDistance");
					maxSizeLoc = GL20.glGetUniformLocation(uniformProgram, "MaxPointSize");
					stormLoc = GL20.glGetUniformLocation(uniformProgram, "StormIntensity");
					stormSeedLoc = GL20.glGetUniformLocation(uniformProgram, "StormSeed");
					flashLoc = GL20.glGetUniformLocation(uniformProgram, "StormFlash");
				}
				long now = System.nanoTime();
				GL20.glUniformMatrix4fv(guiMatLoc, false, transform.get(stack.mallocFloat(16)));
				GL20.glUniform2f(guiSizeLoc, framebufferWidth, framebufferHeight);
				GL20.glUniform1f(pointSizeLoc, requestedPointSize);
				GL20.glUniform1f(timeLoc, (now - START_NANOS) / 1_000_000_000F);
				GL20.glUniform1f(sweepLoc, sweepFront(now));
				GL20.glUniform1f(farLoc, farDistance);
				GL20.glUniform1f(maxSizeLoc, maxPointSize);
				// A storm above 0.001 draws every point as two instances.
				float storm = EchoStormClient.intensity();
				GL20.glUniform1f(stormLoc, storm);
				GL20.glUniform1f(stormSeedLoc, EchoStormClient.seed());
				GL20.glUniform1f(flashLoc, EchoStormClient.flash());

				// Depth is off and colour blends additively weighted by source alpha, so
				// overlapping points brighten.
				GL11.glDisable(GL11.GL_DEPTH_TEST);
				GL11.glDepthMask(false);
				GL11.glEnable(GL11.GL_BLEND);
				GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE,
						GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
				GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_FUNC_ADD);
				GL11.glColorMask(true, true, true, true);
				GL11.glEnable(GL32.GL_PROGRAM_POINT_SIZE);
				if (storm > 0.001F)
					GL31.glDrawArraysInstanced(GL11.GL_POINTS, 0, count, 2);
				else
					GL11.glDrawArrays(GL11.GL_POINTS, 0, count);
				// An error here keeps firstDrawLogged false, so the next draw checks again.
				if (!firstDrawLogged) {
					int status = GL11.glGetError();
					if (status != GL11.GL_NO_ERROR)
						LOGGER.error("Lidar point draw failed: 0x{}", Integer.toHexString(status));
					else {
						firstDrawLogged = true;
						LOGGER.info("First Lidar GL_POINTS draw succeeded ({} points)",
								count);
					}
				}
			} finally {
				// The colour mask bytes read earlier are turned back into booleans.
				GL11.glColorMask(colorMask.get(0) != 0, colorMask.get(1) != 0,
						colorMask.get(2) != 0, colorMask.get(3) != 0);
				GL20.glBlendEquationSeparate(eqRgb, eqAlpha);
				GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
				enabled(GL11.GL_BLEND, blend);
				enabled(GL11.GL_DEPTH_TEST, depthTest);
				GL11.glDepthMask(depthMask);
				enabled(GL32.GL_PROGRAM_POINT_SIZE, programPointSize);
				GL20.glUseProgram(previousProgram);
				GL30.glBindVertexArray(previousVao);
				GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, previousBuffer);
			}
		}
	}

	/**
	 * One-time setup marked by a non-zero vao: attribute 0 reads position and intensity, attribute
	 * 1 reads four normalised colour bytes, and Aux reads seed and depth at the location the
	 * shader reports. It relies on draw having checked that shader is non-null.
	 */
	private boolean ensureBuffers(MemoryStack stack) {
		if (vao != 0)
			return true;

		LOGGER.info("Lidar OpenGL context: vendor={}, renderer={}, version={}, glsl={}",
				GL11.glGetString(GL11.GL_VENDOR), GL11.glGetString(GL11.GL_RENDERER),
				GL11.glGetString(GL11.GL_VERSION),
				GL11.glGetString(GL20.GL_SHADING_LANGUAGE_VERSION));
		LOGGER.info("Lidar OpenGL limits: maxVertexAttribs={}, maxTextureSize={}",
				GL11.glGetInteger(GL20.GL_MAX_VERTEX_ATTRIBS),
				GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE));

		FloatBuffer range = stack.mallocFloat(2);
		// The aliased range bounds gl_PointSize; draw validates it and clamps the requested size
		// to it.
		GL11.glGetFloatv(GL12.GL_ALIASED_POINT_SIZE_RANGE, range);
		minPointSize = range.get(0);
		maxPointSize = range.get(1);
		LOGGER.info("Lidar GL_POINTS supported size: {}..{} physical pixels",
				minPointSize, maxPointSize);

		vao = GL30.glGenVertexArrays();
		vbo = GL15.glGenBuffers();
		if (vao == 0 || vbo == 0) {
			LOGGER.error("Failed to create Lidar VAO/VBO (vao={}, vbo={})", vao, vbo);
			gpuDisabled = true;
			return false;
		}
		LOGGER.info("Lidar VAO/VBO created: vao={}, vbo={}", vao, vbo);

		GL30.glBindVertexArray(vao);
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
		GL20.glEnableVertexAttribArray(0);
		GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, STRIDE, 0L);
		GL20.glEnableVertexAttribArray(1);
		GL20.glVertexAttribPointer(1, 4, GL11.GL_UNSIGNED_BYTE, true, STRIDE, 12L);
		auxLoc = GL20.glGetAttribLocation(shader.getId(), "Aux");
		if (auxLoc >= 0) {
			GL20.glEnableVertexAttribArray(auxLoc);
			GL20.glVertexAttribPointer(auxLoc, 2, GL11.GL_FLOAT, false, STRIDE,
					AUX_OFFSET);
		} else {
			LOGGER.warn("Lidar point shader has no active Aux attribute; depth, seed and edge data are unused");
		}
		// Any error from the attribute setup disables drawing until close.
		int setupError = GL11.glGetError();
		if (setupError != GL11.GL_NO_ERROR) {
			LOGGER.error("Lidar vertex attribute setup failed: 0x{}",
					Integer.toHexString(setupError));
			gpuDisabled = true;
			return false;
		}
		GL11.glEnable(GL32.GL_PROGRAM_POINT_SIZE);
		int programPointError = GL11.glGetError();
		if (programPointError != GL11.GL_NO_ERROR) {
			LOGGER.error("GL_PROGRAM_POINT_SIZE unavailable: 0x{}",
					Integer.toHexString(programPointError));
			gpuDisabled = true;
			return false;
		}

		return true;
	}

	private static void enabled(int capability, boolean enabled) {
		if (enabled)
			GL11.glEnable(capability);
		else
			GL11.glDisable(capability);
	}

	@Override
	public void close() {
		RenderSystem.assertOnRenderThread();
		if (vbo != 0)
			GL15.glDeleteBuffers(vbo);
		if (vao != 0)
			GL30.glDeleteVertexArrays(vao);
		if (vertices != null)
			MemoryUtil.memFree(vertices);
		if (uploaded != null)
			MemoryUtil.memFree(uploaded);
		count = 0;
		vao = 0;
		vbo = 0;
		uploaded = null;
		vertices = null;
		uploadedBytes = -1;
		gpuCapacity = 0;
		uniformProgram = -1;
		auxLoc = -1;
		sweepActive = false;
		sweepEndNanos = 0L;
		gpuDisabled = false;
		firstDrawLogged = false;
		effectivePointSize = POINT_SIZE_PIXELS;
	}
}
