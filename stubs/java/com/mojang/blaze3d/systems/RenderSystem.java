// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem; see README.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.system.MemoryUtil;

/**
 * Render state for drawing: the current shader, its textures and colour, the matrices. GL state calls go
 * straight to the context (nothing is cached), so raw GL calls made elsewhere never go out of step.
 */
public final class RenderSystem {
    private static Thread renderThread;
    private static ShaderInstance shader;
    private static final int[] shaderTextures = new int[12];
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static final Matrix4f modelViewMatrix = new Matrix4f();
    private static final Matrix4f projectionMatrix = new Matrix4f();
    private static int whiteTexture;

    private RenderSystem() {
    }

    /** Marks the calling thread (the one holding the GL context) as the render thread. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThread() {
        // Before initRenderThread runs, this lets every thread through, whereas the game throws on
        // any thread until one has been marked.
        if (renderThread != null && Thread.currentThread() != renderThread)
            throw new IllegalStateException("Rendersystem called from wrong thread");
    }

    public static void enableBlend() {
        // No render-thread assertion is made here or in the other state calls, unlike the game,
        // whose state calls assert the render thread first.
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void disableBlend() {
        GL11.glDisable(GL11.GL_BLEND);
    }

    public static void blendFuncSeparate(int sourceRgb, int destinationRgb, int sourceAlpha, int destinationAlpha) {
        GL14.glBlendFuncSeparate(sourceRgb, destinationRgb, sourceAlpha, destinationAlpha);
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }

    public static void enableDepthTest() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void disableDepthTest() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void depthMask(boolean write) {
        GL11.glDepthMask(write);
    }

    public static void depthFunc(int function) {
        GL11.glDepthFunc(function);
    }

    public static void enableCull() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void disableCull() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    /** Scissor box in framebuffer pixels, origin bottom-left. */
    public static void enableScissor(int x, int y, int width, int height) {
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(x, y, Math.max(0, width), Math.max(0, height));
    }

    public static void disableScissor() {
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
        GL11.glClearColor(red, green, blue, alpha);
    }

    public static void clear(int mask, boolean onOsx) {
        // The onOsx flag is ignored, while the game uses it to check for a GL error after the
        // clear.
        GL11.glClear(mask);
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        // Runs the supplier at once on any thread, while the game defers it to the render queue
        // when called off the render thread.
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderTexture(int unit, int textureId) {
        if (unit >= 0 && unit < shaderTextures.length)
            shaderTextures[unit] = textureId;
    }

    /** Art is not loaded: every texture by name is a plain white texture. */
    public static void setShaderTexture(int unit, ResourceLocation texture) {
        if (whiteTexture == 0) {
            whiteTexture = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, whiteTexture);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
            var pixel = MemoryUtil.memAlloc(4).putInt(0, -1);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, 1, 1, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
            MemoryUtil.memFree(pixel);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        }
        setShaderTexture(unit, whiteTexture);
    }

    public static int getShaderTexture(int unit) {
        return unit >= 0 && unit < shaderTextures.length ? shaderTextures[unit] : 0;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static Matrix4fStack getModelViewStack() {
        return modelViewStack;
    }

    /** Makes the top of the model-view stack the matrix shaders get. */
    public static void applyModelViewMatrix() {
        modelViewMatrix.set(modelViewStack);
    }

    public static Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public static void setProjectionMatrix(Matrix4f matrix) {
        projectionMatrix.set(matrix);
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }
}
