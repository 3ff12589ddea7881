// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture; see README.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates (u = white flash, v = red hurt tint) as entity vertices carry them. */
public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
    public static final int RED_OVERLAY = 3 << 16;
}
