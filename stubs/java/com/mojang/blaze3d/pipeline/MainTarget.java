// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.MainTarget; see README.
package com.mojang.blaze3d.pipeline;

/** The frame's main target: colour plus depth, blitted to the window at the end of a frame. */
public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super(true);
        resize(width, height, false);
    }
}
