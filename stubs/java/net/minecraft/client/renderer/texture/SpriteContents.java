// Stand-in for Minecraft's net.minecraft.client.renderer.texture.SpriteContents; see README.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A sprite's pixels. Art is not loaded: a sprite is a plain opaque white image. */
public class SpriteContents {
    private final NativeImage image;

    public SpriteContents(int width, int height) {
        image = new NativeImage(width, height, true);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setPixelRGBA(x, y, -1);
    }

    public int width() {
        return image.getWidth();
    }

    public int height() {
        return image.getHeight();
    }

    public NativeImage getOriginalImage() {
        return image;
    }
}
