// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderTarget; see README.
package com.mojang.blaze3d.pipeline;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/** A real framebuffer with an RGBA colour texture and, if asked, a sampleable depth texture. */
public abstract class RenderTarget {
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    public int frameBufferId = -1;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    private final float[] clearChannels = {1.0F, 1.0F, 1.0F, 0.0F};

    public RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean onOsx) {
        if (frameBufferId >= 0)
            destroyBuffers();
        createBuffers(width, height, onOsx);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    public void destroyBuffers() {
        unbindRead();
        unbindWrite();
        if (depthBufferId > -1) {
            GL11.glDeleteTextures(depthBufferId);
            depthBufferId = -1;
        }
        if (colorTextureId > -1) {
            GL11.glDeleteTextures(colorTextureId);
            colorTextureId = -1;
        }
        if (frameBufferId > -1) {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
            GL30.glDeleteFramebuffers(frameBufferId);
            frameBufferId = -1;
        }
    }

    public void createBuffers(int width, int height, boolean onOsx) {
        this.width = viewWidth = width;
        this.height = viewHeight = height;
        frameBufferId = GL30.glGenFramebuffers();
        colorTextureId = GL11.glGenTextures();
        if (useDepth) {
            depthBufferId = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthBufferId);
            parameters(GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, GL11.GL_NONE);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL14.GL_DEPTH_COMPONENT24, width, height, 0,
                    GL11.GL_DEPTH_COMPONENT, GL11.GL_UNSIGNED_INT, (ByteBuffer) null);
        }
        setFilterMode(GL11.GL_NEAREST);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTextureId, 0);
        if (useDepth)
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depthBufferId, 0);
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE)
            throw new RuntimeException("Framebuffer incomplete: 0x" + Integer.toHexString(status));
        clear(onOsx);
        unbindRead();
    }

    private static void parameters(int filter) {
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
    }

    public void setFilterMode(int filterMode) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
        parameters(filterMode);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    public void unbindRead() {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    public void bindWrite(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        if (setViewport)
            GL11.glViewport(0, 0, viewWidth, viewHeight);
    }

    public void unbindWrite() {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        clearChannels[0] = red;
        clearChannels[1] = green;
        clearChannels[2] = blue;
        clearChannels[3] = alpha;
    }

    /** Clears colour (and depth, with the current depth mask) and leaves the default framebuffer bound. */
    public void clear(boolean onOsx) {
        bindWrite(true);
        GL11.glClearColor(clearChannels[0], clearChannels[1], clearChannels[2], clearChannels[3]);
        int mask = GL11.GL_COLOR_BUFFER_BIT;
        if (useDepth) {
            GL11.glClearDepth(1.0);
            mask |= GL11.GL_DEPTH_BUFFER_BIT;
        }
        // The onOsx flag goes unused here, while the game passes it on so that a GL error check
        // follows the clear.
        GL11.glClear(mask);
        unbindWrite();
    }

    /** Copies the colour into the window's framebuffer, scaled to width x height. */
    public void blitToScreen(int width, int height) {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, frameBufferId);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
        // Copies with glBlitFramebuffer and nearest filtering, while the game draws a textured
        // quad with its blit shader; e.g. 854x480 blitted to 1708x960 just doubles each pixel.
        GL30.glBlitFramebuffer(0, 0, this.width, this.height, 0, 0, width, height, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    public int getDepthTextureId() {
        return depthBufferId;
    }
}
