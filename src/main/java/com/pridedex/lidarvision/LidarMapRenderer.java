/*
 * Draws the map in two sizes: a corner HUD minimap, and an expanded view whose caller supplies the
 * center, scale and layer mode. renderHud gives up early when the map should not show. Otherwise
 * it picks a square size and a corner, draws the glass header, and calls renderMap centered on the
 * player. renderMap turns the view rectangle into cell bounds and sorts visible cells into five
 * layer lists, either straight from the map data or from point chunks cached in static fields. It
 * draws those lists as raw GUI quads in layer order, then adds the vignette, grid, rulers, player
 * arrow, waypoint pins and death marker on top. The chunk cache, its scratch grid and the cache
 * keys are static state shared by every renderMap call.
 */
package com.pridedex.lidarvision;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.joml.Matrix4f;

public final class LidarMapRenderer {
    /**
     * Indices into the five-element layer arrays; renderMap draws terrain, fluid, structure and
     * ore in that order, with entities last.
     */
    private static final int LAYER_TERRAIN = 0, LAYER_FLUID = 1, LAYER_STRUCTURE = 2, LAYER_ORE = 3, LAYER_ENTITY = 4;

    /**
     * A legend row: text, swatch color, whether the swatch is a diamond, and an optional palette
     * that the three-argument constructor leaves null.
     */
    record LegendEntry(String label, int color, boolean diamond, int[] palette) {
        LegendEntry(String label, int color, boolean diamond) {
            this(label, color, diamond, null);
        }
    }

    private LidarMapRenderer() {
    }

    /**
     * Gives up without drawing when the HUD is turned off, no LiDAR is equipped, any screen is
     * open, the GUI is hidden, or there is no current map data.
     */
    public static void renderHud(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LidarMapSettings settings = LidarMapSettings.INSTANCE;
        LidarMapData data = LidarVisionClient.MAP_STORAGE.currentData();
        if (!settings.hudVisible
                || !LidarVisionClient.hasEquippedLidar(minecraft)
                || minecraft.screen != null
                || minecraft.options.hideGui
                || data == null) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();

        // The square is capped by the setting, a third of the GUI width and the GUI height less
        // 100; for example, a 480×270 GUI with hudSize 128 gives min(128, 160, 170) = 128, while a
        // 100-wide GUI gives 33 and draws nothing.
        int size = Math.min(settings.hudSize, Math.min(graphics.guiWidth() / 3, graphics.guiHeight() - 100));
        if (size < 40) {
            return;
        }
        boolean right = settings.position == LidarMapSettings.Position.TOP_RIGHT
                || settings.position == LidarMapSettings.Position.BOTTOM_RIGHT;
        boolean bottom = settings.position == LidarMapSettings.Position.BOTTOM_LEFT
                || settings.position == LidarMapSettings.Position.BOTTOM_RIGHT;
        // The glass plate runs from y - 22 to y + size + 25, so a top offset of 30 keeps the
        // header 8 px below the screen edge and a bottom offset of 76 leaves 51 px under the
        // plate.
        int x = right ? graphics.guiWidth() - size - 12 : 12;
        int y = bottom ? graphics.guiHeight() - size - 76 : 30;

        long now = Util.getMillis();
        int accent = settings.theme.accent;
        // Any storage problem counts as an alert: the LED and status text turn amber and the
        // readout shows the status message instead of coordinates.
        boolean alert = LidarVisionClient.MAP_STORAGE.hasStorageError() || LidarVisionClient.MAP_STORAGE.isMemoryOnly();

        // glass plate + key cap + title + status LED
        LidarMapDesign.glass(graphics, x - 6, y - 22, size + 12, size + 47, settings.opacity);
        int keycapWidth = LidarMapDesign.keyCap(graphics, LidarVisionClient.MAP_KEY.getTranslatedKeyMessage().getString(),
                x + size, y - 18);
        String title = "S O N A R I S";
        // Scale is capped at 0.65 and otherwise shrinks the title to fit left of the key cap with
        // an 8 px gap; Math.max(1, ...) keeps an empty-width font from dividing by zero.
        float titleScale = Math.min(0.65f, (size - keycapWidth - 8f) / Math.max(1, minecraft.font.width(title)));
        int titleWidth = (int) Math.ceil(minecraft.font.width(title) * titleScale);
        LidarMapDesign.text(graphics, title, x + 1, y - 16, titleScale, accent, titleWidth + 4);
        int ledX = x + size - keycapWidth - 8;
        // The LED is skipped whenever it would overlap the title plus its 4 px margin, for example
        // on small squares or with wide key names.
        if (ledX >= x + 1 + titleWidth + 4) {
            LidarMapDesign.statusLed(graphics, ledX, y - 15, alert ? 0xFFF1BC66 : accent, alert, now);
        }
        // A faint accent rule under the header, with a brighter lead segment that is 18 px long or
        // a quarter of the size, whichever is shorter.
        graphics.fill(x, y - 5, x + size, y - 4, LidarMapDesign.alpha(accent, 45));
        graphics.fill(x, y - 5, x + Math.min(18, size / 4), y - 4, LidarMapDesign.alpha(accent, 170));

        // The player is both the view center and the arrow position, so the arrow sits at the map
        // center; layer mode 0 uses stored cells, and 63 is read only by the point-layer modes.
        renderMap(graphics, data, x, y, size, size,
                minecraft.player.getX(), minecraft.player.getZ(), settings.hudScale,
                minecraft.player.getX(), minecraft.player.getZ(), minecraft.player.getYRot(),
                settings.opacity, false, 0, 63);

        // bezel + corner marks + compass + coordinate/status readout + scale bar
        LidarMapDesign.bezel(graphics, x, y, size, size, settings.opacity);
        LidarMapDesign.corners(graphics, x, y, size, size, 5, LidarMapDesign.alpha(accent, 210));
        if (settings.compass) {
            LidarMapDesign.northNotch(graphics, x + size / 2, y + 1, accent);
            // The mini compass uses the partial-tick view yaw, while the map arrow above uses the
            // raw yaw.
            drawMiniCompass(graphics, x + size - 9, y + size + 13,
                    minecraft.player.getViewYRot(event.getPartialTick().getGameTimeDeltaPartialTick(false)));
        }
        // Coordinates are floored block positions; when they are turned off or an alert is active,
        // the storage status text is shown instead.
        String status = settings.coordinates && !alert
                ? "X " + Mth.floor(minecraft.player.getX()) + "  Z " + Mth.floor(minecraft.player.getZ())
                : status().getString();
        // When the compass is on, 22 px on the right are kept free for it.
        int statusWidth = size - (settings.compass ? 22 : 2);
        LidarMapDesign.text(graphics, status, x + 1, y + size + 6, 0.6f, alert ? 0xFFF1BC66 : LidarMapDesign.TEXT, statusWidth);
        // The scale bar is 30 percent of the size but never shorter than 12 px.
        LidarMapDesign.scaleBarInline(graphics, x + 1, y + size + 14, settings.hudScale, Math.max(12, size * 3 / 10), statusWidth);
    }

    private static void drawMiniCompass(GuiGraphics graphics, int centerX, int centerY, float playerYaw) {
        LidarMapDesign.compass(graphics, centerX, centerY, playerYaw, 8);
    }

    /**
     * Draws a generic panel: a dark shadow offset by (2, 3), a body gradient from 75 to 90 percent
     * of the clamped opacity, an accent top line, grey lines on the other three sides, and
     * L-shaped accent brackets at the top-left and bottom-right corners.
     */
    public static void drawPanel(GuiGraphics graphics, int x, int y, int width, int height, int opacity) {
        LidarMapSettings.Theme theme = LidarMapSettings.INSTANCE.theme;
        graphics.fill(x + 2, y + 3, x + width + 2, y + height + 3, 0x55000000);
        graphics.fillGradient(
                x,
                y,
                x + width,
                y + height,
                withOpacity(theme.panel, Mth.clamp(opacity, 0, 100) * 3 / 4),
                withOpacity(theme.panel, Mth.clamp(opacity, 0, 100) * 9 / 10)
        );
        graphics.fill(x, y, x + width, y + 1, withOpacity(theme.accent, opacity));
        graphics.fill(x, y + height - 1, x + width, y + height, 0x88506778);
        graphics.fill(x, y, x + 1, y + height, 0x88506778);
        graphics.fill(x + width - 1, y, x + width, y + height, 0x88506778);
        graphics.fill(x, y, x + 7, y + 2, theme.accent);
        graphics.fill(x, y, x + 2, y + 7, theme.accent);
        graphics.fill(x + width - 7, y + height - 2, x + width, y + height, theme.accent);
        graphics.fill(x + width - 2, y + height - 7, x + width, y + height, theme.accent);
    }

    /**
     * Maps a 0–100 percent value onto a 0–255 alpha and replaces any alpha already in color; 50
     * gives 127 (0x7F), and out-of-range values are clamped first.
     */
    private static int withOpacity(int color, int opacity) {
        return (Mth.clamp(opacity, 0, 100) * 255 / 100) << 24 | (color & 0x00FFFFFF);
    }

    /**
     * Priority runs storage error, then memory-only, then the key hint, so an error hides the
     * memory-only notice.
     */
    static Component status() {
        LidarMapStorage storage = LidarVisionClient.MAP_STORAGE;
        if (storage.hasStorageError()) {
            return Component.translatable("map.lidarvision.storage_error");
        }
        if (storage.isMemoryOnly()) {
            return Component.translatable("map.lidarvision.memory_only");
        }
        return Component.translatable("map.lidarvision.hint", LidarVisionClient.MAP_KEY.getTranslatedKeyMessage());
    }

    /**
     * Scales each channel down and adds a blue-leaning floor, so even white stays muted: white
     * gives (110, 129, 156) and black gives (14, 22, 34); no channel can exceed 255, and the
     * result has no alpha.
     */
    static int terrainColor(int color) {
        int red = 14 + ((color >> 16 & 255) * 38 / 100);
        int green = 22 + ((color >> 8 & 255) * 42 / 100);
        int blue = 34 + ((color & 255) * 48 / 100);
        return red << 16 | green << 8 | blue;
    }

    /**
     * Same scheme with a stronger blue bias: white gives (114, 193, 240) and black gives (12, 40,
     * 75).
     */
    static int waterColor(int color) {
        int red = 12 + ((color >> 16 & 255) * 40 / 100);
        int green = 40 + ((color >> 8 & 255) * 60 / 100);
        int blue = 75 + ((color & 255) * 65 / 100);
        return red << 16 | green << 8 | blue;
    }

    /**
     * x, y, width and height are GUI pixels; centerX and centerZ are the world position at the map
     * center; scale is pixels per block; opacity is a percentage. layerMode 0 reads stored cells,
     * 1 keeps point samples at or above layerY, and other values keep those below it. Cell drawing
     * and labels are clipped to the map by a scissor that is turned off again before returning.
     */
    public static void renderMap(GuiGraphics graphics, LidarMapData data, int x, int y, int width, int height,
                                 double centerX, double centerZ, double scale, double playerX, double playerZ,
                                 float yaw, int opacity, boolean expanded, int layerMode, int layerY) {
        LidarMapSettings settings = LidarMapSettings.INSTANCE;
        int accent = settings.theme.accent;
        int alpha = Mth.clamp(opacity, 0, 100);

        // accent outline + map surface, then clip to the map area
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, withOpacity(accent, opacity));
        LidarMapDesign.surface(graphics, x, y, width, height, opacity, expanded);
        graphics.enableScissor(x, y, x + width, y + height);
        double mapCenterX = x + width / 2.0;
        double mapCenterY = y + height / 2.0;
        // The half-extent in blocks is width / (2 × scale), converted to cells by RESOLUTION; for
        // example, width 128 at scale 2 spans 32 blocks each side, so centerX 100 gives minX =
        // floor(68 × RESOLUTION).
        int minX = Mth.floor((centerX - width / (2.0 * scale)) * LidarMapData.RESOLUTION);
        int maxX = Mth.floor((centerX + width / (2.0 * scale)) * LidarMapData.RESOLUTION);
        int minZ = Mth.floor((centerZ - height / (2.0 * scale)) * LidarMapData.RESOLUTION);
        int maxZ = Mth.floor((centerZ + height / (2.0 * scale)) * LidarMapData.RESOLUTION);
        // The current pose is captured once so the raw vertex helpers below place their vertices
        // in the same transform as the GUI fills.
        Matrix4f matrix = graphics.pose().last().pose();

        // edge shading on terrain, only on the expanded map when zoomed in and on the surface layer
        boolean shade = expanded && scale >= 3.0 && layerMode == 0;

        // sort the visible cells into the five layer lists
        ArrayList<LidarMapData.Cell>[] kinds = new ArrayList[]{new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>()};
        // Check order matters: mob and item types win over ore, ore over fluid, and anything that
        // is not plain BLOCK falls through to the structure layer.
        if (layerMode == 0) {
            data.forEachVisible(minX, minZ, maxX, maxZ, cell -> {
                if (!isVisibleCategory(cell.type())) {
                    return;
                }
                ScanPointType type = cell.type();
                if (type.isMob() || type == ScanPointType.ITEM) {
                    kinds[LAYER_ENTITY].add(cell);
                } else if (type.isOre()) {
                    kinds[LAYER_ORE].add(cell);
                } else if (type == ScanPointType.WATER || type == ScanPointType.FLUID || type == ScanPointType.LAVA) {
                    kinds[LAYER_FLUID].add(cell);
                } else if (type == ScanPointType.BLOCK) {
                    kinds[LAYER_TERRAIN].add(cell);
                } else {
                    kinds[LAYER_STRUCTURE].add(cell);
                }
            });
        } else {
            collectPointLayers(data, minX, minZ, maxX, maxZ, layerMode, layerY, kinds);
        }

        // The four cell passes batch into one GUI buffer; each flush submits the batched geometry,
        // so later fills and managed draws land on top of it.
        VertexConsumer buffer = graphics.bufferSource().getBuffer(RenderType.gui());
        drawCells(buffer, matrix, kinds[LAYER_TERRAIN], mapCenterX, mapCenterY, centerX, centerZ, scale, alpha,
                shade, data, 0);
        drawCells(buffer, matrix, kinds[LAYER_FLUID], mapCenterX, mapCenterY, centerX, centerZ, scale, alpha, false, null, 1);
        drawCells(buffer, matrix, kinds[LAYER_STRUCTURE], mapCenterX, mapCenterY, centerX, centerZ, scale, alpha, false, null, 2);
        drawCells(buffer, matrix, kinds[LAYER_ORE], mapCenterX, mapCenterY, centerX, centerZ, scale, alpha, false, null, 3);
        graphics.flush();
        // entity blips above terrain
        drawEntities(graphics, matrix, kinds[LAYER_ENTITY], mapCenterX, mapCenterY, centerX, centerZ, scale, alpha);
        graphics.flush();
        // vignette frame + optional chunk grid
        boolean minimap = !expanded;
        long now = Util.getMillis();
        if (minimap) {
            // On the minimap the vignette band is a seventh of the shorter side, capped at 12 px;
            // a 128 px map gives 18, which is capped to 12.
            LidarMapDesign.vignette(graphics, x, y, width, height, Math.min(12, Math.min(width, height) / 7),
                    settings.theme.background, 200 * opacity / 100);
        } else {
            LidarMapDesign.vignette(graphics, x, y, width, height, 16,
                    settings.theme.background, 95 * opacity / 100);
        }
        if (settings.grid) {
            double left = minX / (double) LidarMapData.RESOLUTION;
            double top = minZ / (double) LidarMapData.RESOLUTION;
            // Grid lines fall on 16-block boundaries. Dividing by RESOLUTION turns cell units back
            // into blocks.
            for (double gridX = Math.ceil(left / 16.0) * 16.0; gridX <= maxX / (double) LidarMapData.RESOLUTION; gridX += 16.0) {
                // Converts the block coordinate to a pixel column; for example, gridX 112 with
                // centerX 100 at scale 2 lands 24 px right of the map center.
                int pixel = Mth.floor(mapCenterX + (gridX - centerX) * scale);
                graphics.fill(pixel, y, pixel + 1, y + height, 0x2458A9B1);
            }
            for (double gridZ = Math.ceil(top / 16.0) * 16.0; gridZ <= maxZ / (double) LidarMapData.RESOLUTION; gridZ += 16.0) {
                int pixel = Mth.floor(mapCenterY + (gridZ - centerZ) * scale);
                graphics.fill(x, pixel, x + width, pixel + 1, 0x2458A9B1);
            }
        }
        // coordinate rulers along the top and left edges
        if (expanded) {
            rulers(graphics, x, y, width, height, centerX, centerZ, scale, accent);
        }
        // The arrow position is the player's offset from the view center, scaled to pixels; it can
        // lie outside the map on an expanded view, where the scissor clips it.
        float arrowX = (float) (mapCenterX + (playerX - centerX) * scale);
        float arrowY = (float) (mapCenterY + (playerZ - centerZ) * scale);
        // The sweep appears only on the minimap; both sizes get a ring, a ping and a view cone,
        // drawn through a managed draw before the arrow quads.
        graphics.drawManaged(() -> {
            if (minimap) {
                // radar sweep + ring + ping behind the player arrow
                LidarMapDesign.sweep(graphics, arrowX, arrowY, (int) (Math.min(width, height) * 0.48f),
                        accent, 46, now, 4200f);
                LidarMapDesign.ring(graphics, arrowX, arrowY, 7f, LidarMapDesign.alpha(accent, 55));
                LidarMapDesign.ping(graphics, arrowX, arrowY, 5f, Math.min(width, height) * 0.22f, accent, 130, now, 2600L);
            } else {
                LidarMapDesign.ring(graphics, arrowX, arrowY, 10f, LidarMapDesign.alpha(accent, 95));
                LidarMapDesign.ping(graphics, arrowX, arrowY, 6f, 24f, accent, 120, now, 2800L);
            }
            LidarMapDesign.viewCone(graphics, arrowX, arrowY, yaw, 32f, minimap ? 26 : 42, accent, 120);
        });
        // A fresh consumer is taken after the managed draw, so the arrow vertices are batched
        // after, and drawn over, the ring and cone.
        buffer = graphics.bufferSource().getBuffer(RenderType.gui());
        float arrow = minimap ? 5.5f : 7.0f;
        // The arrow is built in layers: a shadow 1 px down-right and 10 percent larger, a dark
        // body, a lighter inner arrow, and a white center diamond.
        arrow(buffer, matrix, arrowX + 1.0f, arrowY + 1.0f, yaw, arrow * 1.1f, LidarMapDesign.alpha(0x000000, 110 * alpha / 100));
        arrow(buffer, matrix, arrowX, arrowY, yaw, arrow, 0xFF0A1420);
        arrow(buffer, matrix, arrowX, arrowY, yaw, minimap ? 4.0f : 5.0f, 0xFFD2F4FF);
        diamondQuad(buffer, matrix, arrowX, arrowY, 1.4f, LidarMapDesign.alpha(0xFFFFFF, 230 * alpha / 100));
        graphics.flush();
        Font font = Minecraft.getInstance().font;
        // waypoints (the death marker is drawn separately)
        for (LidarMapData.Waypoint waypoint : data.waypoints()) {
            if (data.isDeathWaypoint(waypoint)) {
                continue;
            }
            float dotX = (float) (mapCenterX + (waypoint.worldX() - centerX) * scale);
            float dotY = (float) (mapCenterY + (waypoint.worldZ() - centerZ) * scale);
            // Pins are culled only when more than 12 px outside the map, so a pin partly over an
            // edge still draws its visible part.
            if (dotX < x - 12 || dotX > x + width + 12 || dotY < y - 12 || dotY > y + height + 12) {
                continue;
            }
            int wx = (int) dotX;
            int wy = (int) dotY;
            int color = waypoint.color();
            // type-shaped pins; labels only on the expanded map, and only when they fit before the right edge
            float mark = expanded ? 5.5f : 4.0f;
            graphics.drawManaged(() -> {
                LidarMapDesign.markerShape(graphics, dotX + 1f, dotY + 1f, mark, waypoint.type(),
                        LidarMapDesign.alpha(0x000000, 110 * alpha / 100));
                LidarMapDesign.markerShape(graphics, dotX, dotY, mark, waypoint.type(),
                        LidarMapDesign.alpha(color & 0x00FFFFFF, 240 * alpha / 100));
                LidarMapDesign.markerShape(graphics, dotX, dotY, mark * 0.55f, waypoint.type(),
                        LidarMapDesign.alpha(LidarMapDesign.INK, 215 * alpha / 100));
                LidarMapDesign.markerShape(graphics, dotX, dotY, mark * 0.28f, waypoint.type(),
                        LidarMapDesign.alpha(color & 0x00FFFFFF, 255 * alpha / 100));
            });
            if (!expanded) {
                continue;
            }
            // Horizontal distance from the player in whole blocks; it is added to the label only
            // from 16 upward.
            int meters = (int) Math.round(Math.hypot(playerX - waypoint.worldX(), playerZ - waypoint.worldZ()));
            String name = font.plainSubstrByWidth(waypoint.name(), 110);
            String tag = name;
            if (meters >= 16) {
                tag += " · " + meters + " m";
            }
            // Labels are drawn at 0.75 scale, so widths are measured unscaled and then multiplied.
            int tagWidth = (int) Math.ceil(font.width(tag) * 0.75f);
            // room is the space right of the pin less a 13 px margin; for example, with the right
            // edge at 400, a pin at 380 leaves 7 and gets no label, and a pin at 350 leaves 37. A
            // 60 px tag there is cut to the name alone, trimmed to 37 × 4/3 = 49 unscaled pixels.
            int room = x + width - wx - 13;
            if (room <= 10) {
                continue;
            }
            if (tagWidth > room) {
                tag = font.plainSubstrByWidth(name, Math.max(0, room * 4 / 3));
                tagWidth = (int) Math.ceil(font.width(tag) * 0.75f);
            }
            // flip the label to the left of the pin before it would be cut off at the right edge
            boolean flipped = wx + 12 + tagWidth > x + width;
            int labelX = flipped ? wx - tagWidth - 15 : wx + 10;
            // A dark pill sits behind the text, with a 1 px strip in the waypoint color on the
            // side facing the pin.
            LidarMapDesign.pill(graphics, labelX - 1, wy - 6, tagWidth + 11, 12, LidarMapDesign.alpha(LidarMapDesign.INK, 215 * alpha / 100));
            graphics.fill(flipped ? labelX + tagWidth + 8 : labelX - 1, wy - 6,
                    flipped ? labelX + tagWidth + 9 : labelX, wy + 6,
                    LidarMapDesign.alpha(color & 0x00FFFFFF, 235 * alpha / 100));
            LidarMapDesign.text(graphics, tag, labelX + 3, wy - 4, 0.75f, LidarMapDesign.PAPER, tagWidth + 4);
        }
        // death marker
        LidarDeathMarker.render2D(graphics, x, y, width, height, centerX, centerZ, scale, expanded);
        // Cardinal letters appear only on the expanded map; north uses the accent color and the
        // others a muted grey.
        if (expanded && settings.compass) {
            graphics.drawCenteredString(font, "N", x + width / 2, y + 3, accent);
            graphics.drawCenteredString(font, "S", x + width / 2, y + height - 11, 0xFF98AABA);
            graphics.drawString(font, "W", x + 3, y + height / 2 - 4, 0xFF98AABA, false);
            graphics.drawString(font, "E", x + width - 9, y + height / 2 - 4, 0xFF98AABA, false);
        }
        graphics.disableScissor();
    }

    // layer cells cached per point chunk, rebuilt when the chunk's revision changes
    private static final class LayerChunkCache {
        long revision = -1;
        final ArrayList<LidarMapData.Cell>[] kinds = new ArrayList[]{
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()};
    }

    /**
     * Keyed by point-chunk coordinates packed into a long; entries persist across frames and are
     * dropped only when collectPointLayers resets the whole cache.
     */
    private static final HashMap<Long, LayerChunkCache> LAYER_CHUNK_CACHE = new HashMap<>();
    /**
     * A 64×64 grid, one slot per cell of a point chunk, reused by every rebuild and cleared at its
     * start.
     */
    private static final LidarMapData.Cell[] LAYER_SCRATCH = new LidarMapData.Cell[64 * 64];
    private static LidarMapData layerCacheData = null;
    private static int layerCacheMode = 0;
    private static int layerCacheY = 0;
    /**
     * -1 never matches categoryFlags, which returns 0 to 15, so the first layer render always
     * resets the cache.
     */
    private static int layerCacheFlags = -1;

    // visibility settings as bit flags so the layer cache resets when any of them changes
    private static int categoryFlags() {
        LidarMapSettings settings = LidarMapSettings.INSTANCE;
        return (settings.showFluids ? 1 : 0) | (settings.showResources ? 2 : 0)
                | (settings.showEntities ? 4 : 0) | (settings.showStructures ? 8 : 0);
    }

    // layer modes: point samples of the chunks in view, rasterized into cells and cached per chunk
    private static void collectPointLayers(LidarMapData data, int minX, int minZ, int maxX, int maxZ,
                                           int layerMode, int layerY, ArrayList<LidarMapData.Cell>[] kinds) {
        // Cached lists depend on the data object, the mode, the cut height and the category
        // toggles, so a change in any of them clears every chunk entry.
        int flags = categoryFlags();
        if (layerCacheData != data || layerCacheMode != layerMode || layerCacheY != layerY
                || layerCacheFlags != flags) {
            LAYER_CHUNK_CACHE.clear();
            layerCacheData = data;
            layerCacheMode = layerMode;
            layerCacheY = layerY;
            layerCacheFlags = flags;
        }
        boolean surface = layerMode == 1;
        data.forEachPointChunk(chunk -> {
            // Chunk bounds are in cell units, like minX..maxX; the inclusive comparisons keep
            // chunks that merely touch the view edge.
            int worldMinX = chunk.x * 64;
            int worldMinZ = chunk.z * 64;
            if (worldMinX + 64 < minX || worldMinX > maxX
                    || worldMinZ + 64 < minZ || worldMinZ > maxZ) {
                return;
            }
            // x fills the high 32 bits and z the low 32; masking z stops a negative z from
            // sign-extending over x, so (1, -1) packs to 0x00000001FFFFFFFF.
            long key = (long) chunk.x << 32 | (chunk.z & 0xFFFFFFFFL);
            LayerChunkCache cache = LAYER_CHUNK_CACHE.get(key);
            if (cache == null) {
                cache = new LayerChunkCache();
                LAYER_CHUNK_CACHE.put(key, cache);
            }
            // A rebuild happens only when the chunk's revision has moved since the cache was
            // filled; otherwise the lists are reused as they are.
            if (cache.revision != chunk.revision) {
                rebuildLayerChunk(chunk, surface, layerY, cache);
            }
            // The cached cells are appended to the caller's lists on every frame, so those lists
            // must start empty for each call.
            for (int k = 0; k < 5; k++) {
                kinds[k].addAll(cache.kinds[k]);
            }
        });
    }

    /**
     * Rasterizes one chunk's samples into the scratch grid, keeping the highest-priority sample
     * per cell, then sorts the visible cells into the cache's five lists. Each sample's cell is
     * expected to fall inside the chunk's 64×64 range, since its index addresses the scratch array
     * directly.
     */
    private static void rebuildLayerChunk(LidarMapData.PointChunk chunk, boolean surface, int layerY,
                                          LayerChunkCache cache) {
        Arrays.fill(LAYER_SCRATCH, null);
        int baseX = chunk.x * 64;
        int baseZ = chunk.z * 64;
        for (LidarMapData.PointSample sample : chunk.samples()) {
            double y = sample.y();
            // mode 1 keeps samples at or above layerY, the other modes keep those below it
            if (surface ? y < layerY : y >= layerY) {
                continue;
            }
            int cellX = Mth.floor(sample.x() * LidarMapData.RESOLUTION);
            int cellZ = Mth.floor(sample.z() * LidarMapData.RESOLUTION);
            // Row-major index: cell (130, 70) in chunk (2, 1) has base (128, 64), giving 6 × 64 +
            // 2 = 386.
            int index = (cellZ - baseZ) * 64 + (cellX - baseX);
            LidarMapData.Cell kept = LAYER_SCRATCH[index];
            // A sample replaces the kept one only with strictly higher priority, so on a tie the
            // first sample seen stays; every rasterized cell has span 1.
            if (kept == null || cellPriority(kept.type()) < cellPriority(sample.type())) {
                LAYER_SCRATCH[index] = new LidarMapData.Cell(cellX, cellZ, sample.type(), sample.color(), 1);
            }
        }
        for (int k = 0; k < 5; k++) {
            cache.kinds[k].clear();
        }
        // The scratch grid is scanned in index order, so each list comes out row by row.
        for (LidarMapData.Cell cell : LAYER_SCRATCH) {
            if (cell == null || !isVisibleCategory(cell.type())) {
                continue;
            }
            ScanPointType type = cell.type();
            if (type.isMob() || type == ScanPointType.ITEM) {
                cache.kinds[LAYER_ENTITY].add(cell);
            } else if (type.isOre()) {
                cache.kinds[LAYER_ORE].add(cell);
            } else if (type == ScanPointType.WATER || type == ScanPointType.FLUID || type == ScanPointType.LAVA) {
                cache.kinds[LAYER_FLUID].add(cell);
            } else if (type == ScanPointType.BLOCK) {
                cache.kinds[LAYER_TERRAIN].add(cell);
            } else {
                cache.kinds[LAYER_STRUCTURE].add(cell);
            }
        }
        // The revision is stored only after the lists are filled, so a throw part-way through
        // leaves the entry marked stale.
        cache.revision = chunk.revision;
    }

    /**
     * Ranks which sample wins a shared cell: mobs and items 6, ores 5, lava 4, water and other
     * fluids 3, any other non-BLOCK type 2, plain BLOCK 0.
     */
    private static int cellPriority(ScanPointType type) {
        if (type.isMob() || type == ScanPointType.ITEM) {
            return 6;
        }
        if (type.isOre()) {
            return 5;
        }
        if (type == ScanPointType.LAVA) {
            return 4;
        }
        if (type == ScanPointType.WATER || type == ScanPointType.FLUID) {
            return 3;
        }
        if (type == ScanPointType.BLOCK) {
            return 0;
        }
        return 2;
    }

    // pass: 0 terrain (tone + edge shading), 1 fluid (water tone / lava glow), 2 structure (darker tone),
    //   3 ore (diamond accent)
    private static void drawCells(VertexConsumer buffer, Matrix4f pose, ArrayList<LidarMapData.Cell> cells,
                                  double mapCenterX, double mapCenterY, double centerX, double centerZ,
                                  double scale, int opacityPercent, boolean shade, LidarMapData data, int pass) {
        for (LidarMapData.Cell cell : cells) {
            // small cells are drawn slightly oversized so neighbours meet without gaps
            float squareSize = Mth.clamp((float) (cell.worldSize() * scale), 0.75f, 8.0f);
            float overdraw = squareSize >= 1.0f && squareSize <= 3.5f ? 0.7f : 0.0f;
            // The quad is centered on the cell's world position, then moved by half the overdraw
            // so the growth is even on all sides.
            float quadX = (float) (mapCenterX + (cell.worldX() - centerX) * scale - squareSize * 0.5f) - overdraw * 0.5f;
            float quadY = (float) (mapCenterY + (cell.worldZ() - centerZ) * scale - squareSize * 0.5f) - overdraw * 0.5f;
            float quadSize = squareSize + overdraw;
            int color = cell.color() & 0xFFFFFF;
            // 235 is the terrain alpha; the other passes override it below, and every alpha is
            // then scaled by the opacity percentage.
            int alpha = 235;
            if (pass == 0) {
                color = terrainColor(color);
                // lighten cells with a missing neighbour above/left, darken those with one below/right
                if (shade && cell.span() == 1) {
                    int cx = cell.x();
                    int cz = cell.z();
                    // Neighbours are looked up in cell coordinates; spans wider than 1 are skipped
                    // because one cell step does not reach past them.
                    boolean upOpen = data.get(cx, cz - 1) == null;
                    boolean leftOpen = data.get(cx - 1, cz) == null;
                    boolean downOpen = data.get(cx, cz + 1) == null;
                    boolean rightOpen = data.get(cx + 1, cz) == null;
                    // Light and dark edges can cancel out in part: a cell open both left and right
                    // gets 0.16 - 0.13 = 0.03, a slight lightening.
                    double delta = (leftOpen || upOpen ? 0.16 : 0.0) - (rightOpen || downOpen ? 0.13 : 0.0);
                    if (delta != 0.0) {
                        color = LidarMapDesign.brightness(color, delta);
                    }
                }
            } else if (pass == 1) {
                if (cell.type() == ScanPointType.LAVA) {
                    // lava glow: two soft haloes behind the core
                    quad(buffer, pose, quadX - 1.6f, quadY - 1.6f, quadSize + 3.2f, LidarMapDesign.alpha(color, 55 * opacityPercent / 100));
                    quad(buffer, pose, quadX - 0.8f, quadY - 0.8f, quadSize + 1.6f, LidarMapDesign.alpha(color, 105 * opacityPercent / 100));
                    alpha = 250;
                } else {
                    color = waterColor(color);
                    alpha = 205;
                }
            } else if (pass == 2) {
                // Structure cells are darkened by 8 percent so they read apart from the terrain
                // tone.
                color = LidarMapDesign.brightness(color, -0.08);
                alpha = 240;
            } else if (pass == 3) {
                alpha = 255;
            }
            quad(buffer, pose, quadX, quadY, quadSize, LidarMapDesign.alpha(color, alpha * opacityPercent / 100));
            // The white center diamond is added only once ore cells are at least 2.5 px; its
            // radius is 22 percent of the cell and never below 0.9 px.
            if (pass == 3 && squareSize >= 2.5f) {
                // bright center mark on ore cells
                diamondQuad(buffer, pose, (float) (mapCenterX + (cell.worldX() - centerX) * scale),
                        (float) (mapCenterY + (cell.worldZ() - centerZ) * scale),
                        Math.max(0.9f, squareSize * 0.22f), LidarMapDesign.alpha(0xFFFFFF, 215 * opacityPercent / 100));
            }
        }
    }

    // mobs and items above terrain, as vector diamond blips with a small core
    private static void drawEntities(GuiGraphics graphics, Matrix4f pose, ArrayList<LidarMapData.Cell> cells,
                                     double mapCenterX, double mapCenterY, double centerX, double centerZ,
                                     double scale, int opacityPercent) {
        // An empty list returns before a buffer is fetched.
        if (cells.isEmpty()) {
            return;
        }
        VertexConsumer buffer = graphics.bufferSource().getBuffer(RenderType.gui());
        for (LidarMapData.Cell cell : cells) {
            float blipSize = Mth.clamp((float) (cell.worldSize() * scale), 0.75f, 8.0f);
            float centerPixelX = (float) (mapCenterX + (cell.worldX() - centerX) * scale);
            float centerPixelY = (float) (mapCenterY + (cell.worldZ() - centerZ) * scale);
            // The radius never drops below 2.3 px, so a blip stays visible even when its cell is
            // far smaller than a pixel.
            float radius = Math.max(2.3f, blipSize * 1.05f);
            diamondQuad(buffer, pose, centerPixelX + 0.8f, centerPixelY + 0.8f, radius,
                    LidarMapDesign.alpha(0x000000, 115 * opacityPercent / 100));
            diamondQuad(buffer, pose, centerPixelX, centerPixelY, radius,
                    LidarMapDesign.alpha(cell.color() & 0xFFFFFF, 240 * opacityPercent / 100));
            if (radius >= 1.9f) {
                diamondQuad(buffer, pose, centerPixelX, centerPixelY, radius * 0.36f,
                        LidarMapDesign.alpha(0xFFFFFF, 235 * opacityPercent / 100));
            }
        }
    }

    /**
     * Writes one axis-aligned square as four vertices, bottom-right, top-right, top-left,
     * bottom-left, for the quad-based GUI render type.
     */
    private static void quad(VertexConsumer buffer, Matrix4f pose, float x, float y, float size, int color) {
        buffer.addVertex(pose, x + size, y + size, 0.0f).setColor(color);
        buffer.addVertex(pose, x + size, y, 0.0f).setColor(color);
        buffer.addVertex(pose, x, y, 0.0f).setColor(color);
        buffer.addVertex(pose, x, y + size, 0.0f).setColor(color);
    }

    private static void diamondQuad(VertexConsumer buffer, Matrix4f pose, float centerX, float centerY,
                                    float radius, int color) {
        // Top, left, bottom, right (the same turn as quad): a square turned 45°, with the radius
        // measured from the centre to a tip.
        buffer.addVertex(pose, centerX, centerY - radius, 0.0f).setColor(color);
        buffer.addVertex(pose, centerX - radius, centerY, 0.0f).setColor(color);
        buffer.addVertex(pose, centerX, centerY + radius, 0.0f).setColor(color);
        buffer.addVertex(pose, centerX + radius, centerY, 0.0f).setColor(color);
    }

    // ticks and coordinate labels along the top/left edges at a nice-numbered step
    private static void rulers(GuiGraphics graphics, int x, int y, int width, int height,
                               double centerX, double centerZ, double scale, int accent) {
        Font font = Minecraft.getInstance().font;
        // Aims for roughly 80 px between major ticks; for example, scale 2 wants 40 blocks, which
        // niceStep rounds up to 50, with minor ticks every 10.
        double desired = 80.0 / scale;
        double step = niceStep(desired);
        // minor ticks at a fifth of the step once the step reaches 10
        double minorStep = step >= 10.0 ? step / 5.0 : 0.0;
        double halfX = width / (2.0 * scale);
        double halfZ = height / (2.0 * scale);
        int major = LidarMapDesign.alpha(accent, 190);
        int minor = LidarMapDesign.alpha(accent, 90);
        if (minorStep > 0.0) {
            for (double value = Math.ceil((centerX - halfX) / minorStep) * minorStep; value <= centerX + halfX; value += minorStep) {
                int pixel = Mth.floor(x + width / 2.0 + (value - centerX) * scale);
                graphics.fill(pixel, y, pixel + 1, y + 2, minor);
            }
            for (double value = Math.ceil((centerZ - halfZ) / minorStep) * minorStep; value <= centerZ + halfZ; value += minorStep) {
                int pixel = Mth.floor(y + height / 2.0 + (value - centerZ) * scale);
                graphics.fill(x, pixel, x + 2, pixel + 1, minor);
            }
        }
        for (double worldValue = Math.ceil((centerX - halfX) / step) * step; worldValue <= centerX + halfX; worldValue += step) {
            int pixel = Mth.floor(x + width / 2.0 + (worldValue - centerX) * scale);
            graphics.fill(pixel, y, pixel + 1, y + 5, major);
            String label = Integer.toString((int) Math.round(worldValue));
            int labelWidth = (int) Math.ceil(font.width(label) * 0.5f);
            // A top label is drawn only when its tick is more than 10 px from the left edge and
            // the label, plus 6 px, ends before the right edge.
            if (pixel > x + 10 && pixel + labelWidth + 6 < x + width) {
                graphics.fill(pixel + 2, y + 4, pixel + 5 + labelWidth, y + 11, LidarMapDesign.alpha(LidarMapDesign.INK, 205));
                LidarMapDesign.text(graphics, label, pixel + 4, y + 5, 0.5f, LidarMapDesign.MUTED, labelWidth + 4);
            }
        }
        for (double worldValue = Math.ceil((centerZ - halfZ) / step) * step; worldValue <= centerZ + halfZ; worldValue += step) {
            int pixel = Mth.floor(y + height / 2.0 + (worldValue - centerZ) * scale);
            graphics.fill(x, pixel, x + 5, pixel + 1, major);
            String label = Integer.toString((int) Math.round(worldValue));
            int labelWidth = (int) Math.ceil(font.width(label) * 0.5f);
            // Left labels skip the top 14 px, where the top ruler sits, and the last 12 px above
            // the bottom edge.
            if (pixel > y + 14 && pixel + 12 < y + height) {
                graphics.fill(x + 4, pixel + 2, x + 7 + labelWidth, pixel + 9, LidarMapDesign.alpha(LidarMapDesign.INK, 205));
                LidarMapDesign.text(graphics, label, x + 6, pixel + 3, 0.5f, LidarMapDesign.MUTED, labelWidth + 4);
            }
        }
    }

    /**
     * Rounds up to 1, 2 or 5 times a power of ten, never below 1: 37 has magnitude 10 and gives
     * 50, and 0.3 has magnitude 0.1, gives 0.5 and is raised to 1. The 0.001 floor keeps log10
     * away from zero and negative values.
     */
    private static double niceStep(double target) {
        double magnitude = Math.pow(10.0, Math.floor(Math.log10(Math.max(target, 0.001))));
        for (double factor : new double[]{1, 2, 5, 10}) {
            if (factor * magnitude >= target) {
                return Math.max(1.0, factor * magnitude);
            }
        }
        return 10.0 * magnitude;
    }

    /**
     * Each toggle hides only its own category; here ores are spotted by the _ORE name suffix.
     * Types with a recognition color that are not items, mobs, fluids or ores count as structures
     * and show only with showStructures; types without one always pass this final check.
     */
    static boolean isVisibleCategory(ScanPointType type) {
        LidarMapSettings settings = LidarMapSettings.INSTANCE;
        if ((type == ScanPointType.WATER || type == ScanPointType.LAVA || type == ScanPointType.FLUID) && !settings.showFluids) {
            return false;
        }
        if (type.name().endsWith("_ORE") && !settings.showResources) {
            return false;
        }
        if ((type == ScanPointType.ITEM || type.isMob()) && !settings.showEntities) {
            return false;
        }
        return !type.hasRecognitionColor()
                || type == ScanPointType.ITEM
                || type.isMob()
                || type == ScanPointType.WATER
                || type == ScanPointType.LAVA
                || type == ScanPointType.FLUID
                || type.name().endsWith("_ORE")
                || settings.showStructures;
    }

    /**
     * Builds a triangle as a quad by repeating the tip vertex. Yaw 0 points the tip toward +Z,
     * down the screen, and yaw 90 points it toward -X, to the left. The tail base sits 0.55 × size
     * behind the center, with its two corners 0.65 × size out on each side.
     */
    private static void arrow(VertexConsumer buffer, Matrix4f pose, float centerX, float centerY,
                              float rotation, float size, int color) {
        double yaw = Math.toRadians(rotation);
        float sin = (float) -Math.sin(yaw);
        float cos = (float) Math.cos(yaw);
        float tipX = centerX + sin * size;
        float tipY = centerY + cos * size;
        float tailX = centerX - sin * size * 0.55f;
        float tailY = centerY - cos * size * 0.55f;
        float side = size * 0.65f;
        buffer.addVertex(pose, tipX, tipY, 0.0f).setColor(color);
        buffer.addVertex(pose, tailX + cos * side, tailY - sin * side, 0.0f).setColor(color);
        buffer.addVertex(pose, tailX - cos * side, tailY + sin * side, 0.0f).setColor(color);
        buffer.addVertex(pose, tipX, tipY, 0.0f).setColor(color);
    }

}
