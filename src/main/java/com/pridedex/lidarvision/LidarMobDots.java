/*
 * Turns entity textures into marker colours. Each texture is read once into a small cache ordered
 * by access, and from it either a brightened average colour or a single sampled texel is returned.
 * colorMode and tint then recolour the result for corpses and for certain monster types. offer and
 * take pass one colour between callers through a single static slot that take resets to zero. All
 * state is static and shared by every caller.
 */
package com.pridedex.lidarvision;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Shared helpers for deriving mob marker colours from entity textures.
 */
final class LidarMobDots {
    static final int MODE_NORMAL = 0;
    static final int MODE_CORPSE = 1;
    static final int MODE_CORPSE_INFECTED = 2;
    static final int MODE_MONSTER = 3;
    /**
     * The most textures kept in the cache; the least recently read entries are dropped beyond
     * this.
     */
    private static final int CACHE_LIMIT = 48;
    /**
     * Textures larger than 262,144 pixels are cached as missing instead of copied.
     */
    private static final int MAX_TEXTURE_PIXELS = 512 * 512;
    /**
     * The true flag orders iteration by access, so the first entry is always the least recently
     * read one, and that is the one the trimming loop evicts.
     */
    private static final LinkedHashMap<ResourceLocation, CachedTexture> TEXTURES =
            new LinkedHashMap<>(16, 0.75F, true);
    /**
     * A one-value handoff: offer overwrites any unread value, and take returns 0 if nothing was
     * offered since the last take.
     */
    private static int pendingColor;

    private LidarMobDots() {
    }

    static void offer(int color) {
        pendingColor = color;
    }

    static int take() {
        int value = pendingColor;
        pendingColor = 0;
        return value;
    }

    /**
     * Samples one opaque, brightness-corrected texel by normalized UV. Returns
     * zero when the texture is missing, too large, or that pixel is transparent.
     */
    static int textureSample(ResourceLocation texture, float u, float v) {
        CachedTexture cached = pixels(texture);
        if (cached == null || cached.pixels == null) {
            return 0;
        }
        // The first two array slots hold width and height, and the pixels follow from index 2 in
        // row-major order.
        int width = cached.pixels[0];
        int height = cached.pixels[1];
        // Coordinates are truncated and then clamped, so u = 1.0 on a 64-wide texture gives 64 and
        // is pulled back to 63, and UVs below zero map to the first column or row.
        int x = (int) (u * width);
        int y = (int) (v * height);
        if (x < 0) {
            x = 0;
        } else if (x >= width) {
            x = width - 1;
        }
        if (y < 0) {
            y = 0;
        } else if (y >= height) {
            y = height - 1;
        }
        int color = cached.pixels[2 + y * width + x];
        // Alpha below 128 counts as transparent, the same cutoff the average uses.
        if ((color >>> 24) < 128) {
            return 0;
        }
        return brighten(color);
    }

    static int entityColor(Minecraft minecraft, LivingEntity entity) {
        if (minecraft == null || entity == null) {
            return 0;
        }
        try {
            EntityRenderer<? super LivingEntity> renderer =
                    minecraft.getEntityRenderDispatcher().getRenderer(entity);
            // Any runtime failure while finding the renderer or its texture gives 0, the same as a
            // missing texture.
            return renderer == null ? 0 : entityColor(renderer.getTextureLocation(entity));
        } catch (RuntimeException ignored) {
            return 0;
        }
    }

    /**
     * Average opaque colour of the texture, brightness-corrected.
     */
    static int entityColor(ResourceLocation texture) {
        CachedTexture cached = pixels(texture);
        // A failed or oversized load is cached with null pixels, so later calls return 0 without
        // reading the file again.
        return cached == null || cached.pixels == null ? 0 : cached.average;
    }

    /**
     * Keeps the colour's hue but lifts dark colours to a minimum peak channel
     * of 150 and boosts saturation.
     */
    static int brighten(int color) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        int max = Math.max(red, Math.max(green, blue));
        // Pure black has no hue to keep and gives 0, which is fully transparent rather than opaque
        // black.
        if (max <= 0) {
            return 0;
        }
        if (max < 150) {
            // Scaling by 150/max keeps the channel ratios, so (50, 25, 0) becomes (150, 75, 0).
            // The min caps only guard the cast.
            double scale = 150.0D / max;
            red = (int) Math.min(255.0D, red * scale);
            green = (int) Math.min(255.0D, green * scale);
            blue = (int) Math.min(255.0D, blue * scale);
        }
        // Each channel is pushed 35% further from the Rec. 601 luminance. For example, (150, 75,
        // 0) has luminance about 88.9 and becomes (171, 70, 0), with blue clamped up from -31 to
        // 0.
        double luminance = 0.299D * red + 0.587D * green + 0.114D * blue;
        return 0xFF000000 | (clamp255(luminance + (red - luminance) * 1.35D) << 16)
                | (clamp255(luminance + (green - luminance) * 1.35D) << 8)
                | clamp255(luminance + (blue - luminance) * 1.35D);
    }

    static int colorMode(LivingEntity entity) {
        if (entity == null) {
            return MODE_NORMAL;
        }
        // Corpses are checked first and split by infection state. The monster types listed next
        // all share MODE_MONSTER, and anything else, including null, is MODE_NORMAL.
        if (entity instanceof PlayerCorpseEntity corpse) {
            return corpse.isInfectedState() ? MODE_CORPSE_INFECTED : MODE_CORPSE;
        }
        if (entity instanceof ScanWraithEntity
                || entity instanceof BodilessEntity
                || entity instanceof PhantomEntity
                || entity instanceof EchoEaterEntity
                || entity instanceof SnidderEntity
                || entity instanceof MartyrEntity) {
            return MODE_MONSTER;
        }
        return MODE_NORMAL;
    }

    /**
     * Tints a marker colour by mode: corpses get a red tint, infected corpses
     * a stronger red, and monsters a crimson derived from luminance. A zero
     * colour or MODE_NORMAL is returned unchanged.
     */
    static int tint(int color, int mode) {
        if (color == 0 || mode == MODE_NORMAL) {
            return color;
        }
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        double luminance = 0.299D * red + 0.587D * green + 0.114D * blue;
        int outRed;
        int outGreen;
        int outBlue;
        if (mode == MODE_CORPSE) {
            // Red is raised to at least 160 before the luminance bonus, and green and blue are cut
            // to 30%. For example, grey (100, 100, 100) becomes (180, 30, 30), so even dull
            // textures give a clearly red marker.
            outRed = clamp255(Math.max(red * 0.55D, 160.0D) + luminance * 0.20D);
            outGreen = (int) (green * 0.30D);
            outBlue = (int) (blue * 0.30D);
        } else if (mode == MODE_CORPSE_INFECTED) {
            outRed = clamp255(Math.max(red * 0.60D, 210.0D) + luminance * 0.17D);
            outGreen = (int) (green * 0.22D);
            outBlue = (int) (blue * 0.24D);
        } else {
            // MODE_MONSTER: crimson built from luminance only.
            outRed = clamp255(182.0D + luminance * 0.28D);
            // With the red line above, luminance 100 gives (210, 26, 30) and white gives (253, 66,
            // 76).
            outGreen = (int) (luminance * 0.26D);
            outBlue = (int) (luminance * 0.30D);
        }
        // Green and blue need no clamping because every factor is below one. Alpha is forced to
        // opaque.
        return 0xFF000000 | (outRed << 16) | (outGreen << 8) | outBlue;
    }

    static int accentFor(LivingEntity entity, int color) {
        return tint(color, colorMode(entity));
    }

    private static int clamp255(double value) {
        if (value < 0.0D) {
            return 0;
        }
        if (value > 255.0D) {
            return 255;
        }
        // Rounds to the nearest value, unlike the truncating casts used for green and blue in
        // tint.
        return (int) Math.round(value);
    }

    private static CachedTexture pixels(ResourceLocation texture) {
        if (texture == null) {
            return null;
        }
        CachedTexture cached = TEXTURES.get(texture);
        if (cached != null) {
            return cached;
        }

        // Both stay at these defaults when the image has no size or is too large, which caches an
        // entry with null pixels.
        int[] pixelsArgb = null;
        int averageColor = 0;
        try (InputStream inputStream =
                     Minecraft.getInstance().getResourceManager().open(texture)) {
            try (NativeImage image = NativeImage.read(inputStream)) {
                int width = image.getWidth();
                int height = image.getHeight();
                if (width > 0 && height > 0 && width * height <= MAX_TEXTURE_PIXELS) {
                    pixelsArgb = new int[2 + width * height];
                    pixelsArgb[0] = width;
                    pixelsArgb[1] = height;
                    long red = 0L;
                    long green = 0L;
                    long blue = 0L;
                    int samples = 0;
                    // NativeImage pixels are ABGR; swap red and blue to store ARGB.
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            int abgr = image.getPixelRGBA(x, y);
                            // For example, ABGR 0xFF0000FF keeps its alpha and green bytes and
                            // swaps the other two, becoming ARGB 0xFFFF0000.
                            int argb = (abgr & 0xFF00FF00)
                                    | ((abgr & 0x00FF0000) >>> 16)
                                    | ((abgr & 0x000000FF) << 16);
                            // Transparent texels are still stored so textureSample can check their
                            // alpha; they are only left out of the average.
                            pixelsArgb[2 + y * width + x] = argb;
                            if ((argb >>> 24) < 128) {
                                continue;
                            }
                            red += (argb >> 16) & 0xFF;
                            green += (argb >> 8) & 0xFF;
                            blue += argb & 0xFF;
                            samples++;
                        }
                    }
                    // The sums are longs, so large textures cannot overflow them. With no opaque
                    // texel, the average stays 0.
                    if (samples > 0) {
                        averageColor = brighten(
                                0xFF000000 | ((int) (red / samples) << 16) | ((int) (green / samples) << 8)
                                        | (int) (blue / samples));
                    }
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // Read and decode failures are cached too, as null pixels with a zero average.
            pixelsArgb = null;
            averageColor = 0;
        }

        cached = new CachedTexture(pixelsArgb, averageColor);
        TEXTURES.put(texture, cached);
        // Eviction runs after the insert, so the new entry stays and the least recently read
        // entries are removed until 48 remain.
        while (TEXTURES.size() > CACHE_LIMIT) {
            Iterator<Map.Entry<ResourceLocation, CachedTexture>> iterator = TEXTURES.entrySet().iterator();
            iterator.next();
            iterator.remove();
        }
        return cached;
    }

    /**
     * Pairs the ARGB array, prefixed with its size, with the precomputed average, so both kinds of
     * lookup share one load.
     */
    private static final class CachedTexture {
        final int[] pixels;
        final int average;

        CachedTexture(int[] pixels, int average) {
            this.pixels = pixels;
            this.average = average;
        }
    }
}
