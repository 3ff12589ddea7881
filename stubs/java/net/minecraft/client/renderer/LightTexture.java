// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture; see README.
package net.minecraft.client.renderer;

/** Packed light coordinates; the stand-in has no light map. */
public class LightTexture {
    /** Block light 15 and sky light 15. */
    public static final int FULL_BRIGHT = 15728880;
}
