/*
 * Keeps the player's last death location as a death waypoint in the LiDAR map data and draws it on
 * the map as a marker. sync() reads the death position from the client player and passes it to the
 * map data of the dimension it happened in, along with whether a death was flagged by onRespawn.
 * waypoint() and current() run sync() on every call and then read the death waypoint of the
 * current dimension. The render and project methods map the waypoint to screen space, top-down or
 * through the 3D camera matrix, and pull off-map points back to an 8-pixel inset from the edge.
 */
package com.pridedex.lidarvision;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;

final class LidarDeathMarker {
    /**
     * Set when a respawn follows a real death, then passed once to observeDeath and cleared, so
     * only the next sync sees it as a new death; reset() also clears it.
     */
    private static boolean pendingDeath;

    private LidarDeathMarker() {}

    static void onRespawn(ClientPlayerNetworkEvent.Clone event) {
        if (event.getOldPlayer().isDeadOrDying()) pendingDeath = true;
    }

    static void reset() {
        pendingDeath = false;
    }

    /**
     * Exits quietly while there is no player, level or current map data, leaving pendingDeath set
     * for a later call. The waypoint key is the packed block position as a string, and the
     * coordinates are moved to the block centre by adding .5.
     */
    static void sync() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || LidarVisionClient.MAP_STORAGE.currentData() == null) return;
        Optional<GlobalPos> death = minecraft.player.getLastDeathLocation();
        if (death.isEmpty()) return;
        GlobalPos globalPos = death.get();
        BlockPos position = globalPos.pos();
        LidarMapData data = LidarVisionClient.MAP_STORAGE.dataForDimension(globalPos.dimension().location().toString());
        data.observeDeath(Long.toString(position.asLong()), position.getX() + .5, position.getY() + .5, position.getZ() + .5,
                Component.translatable("map.lidarvision.death_name").getString(), pendingDeath);
        pendingDeath = false;
    }

    /**
     * Runs sync() first, so a death recorded since the last frame shows up at once; returns null
     * when there is no current map data.
     */
    static LidarMapData.Waypoint waypoint() {
        sync();
        LidarMapData data = LidarVisionClient.MAP_STORAGE.currentData();
        return data == null ? null : data.deathWaypoint();
    }

    static BlockPos current() {
        LidarMapData.Waypoint waypoint = waypoint();
        return waypoint == null ? null : BlockPos.containing(waypoint.worldX(), waypoint.worldY(), waypoint.worldZ());
    }

    /** Top-down projection of the marker; the result is clamped inside the map bounds. */
    static LidarMapInteraction.Projection project2D(LidarMapData.Waypoint waypoint, int left, int top, int width, int height,
                                                     double centerX, double centerZ, double scale) {
        // Puts the map centre at (centerX, centerZ), with scale in pixels per block and world Z
        // mapped to screen Y.
        return clamp(left, top, width, height, left + width * .5 + (waypoint.worldX() - centerX) * scale,
                top + height * .5 + (waypoint.worldZ() - centerZ) * scale);
    }

    /** Projects the marker with the matrix from LidarMapInteraction; points behind the camera are pushed far out. */
    private static double[] raw3D(LidarMapData.Waypoint waypoint, LidarMap3DCamera camera, int left, int top, int width, int height) {
        Matrix4f projection = LidarMapInteraction.matrix(camera, width, height);
        Vector4f clip = new Vector4f((float) (waypoint.worldX() - camera.x), (float) (waypoint.worldY() - camera.y),
                (float) (waypoint.worldZ() - camera.z), 1).mul(projection);
        // The divisor's size is floored at .001 so a point on the camera plane doesn't divide by
        // zero. When w <= 0 the point lies behind the camera, so its offset is multiplied by 1000
        // to push it far off-screen and clamp pins it to an edge. A point exactly on the view axis
        // has no direction, so it is sent downward.
        double w = Math.max(.001, Math.abs(clip.w));
        double clipX = clip.x / w;
        // Y is negated because clip-space Y points up while screen Y grows downward.
        double clipY = -clip.y / w;
        if (clip.w <= 0) {
            clipX *= 1000;
            clipY *= 1000;
            if (Math.abs(clipX) + Math.abs(clipY) < .001) clipY = 1000;
        }
        return new double[] {left + (clipX + 1) * width * .5, top + (clipY + 1) * height * .5};
    }

    static LidarMapInteraction.Projection project3D(LidarMapData.Waypoint waypoint, LidarMap3DCamera camera,
                                                     int left, int top, int width, int height) {
        double[] screen = raw3D(waypoint, camera, left, top, width, height);
        return clamp(left, top, width, height, screen[0], screen[1]);
    }

    /**
     * Divides the offset from the map centre by the larger of the two axis ratios, keeping the
     * direction while pulling the point 8 pixels inside the edge. With a map 200 wide at left 0
     * and screenX 300: dx = 200, half-width minus 8 = 92, factor ≈ 2.17, so x becomes 100 + 92 =
     * 192. A factor of 1 leaves points that are already inside unchanged.
     */
    private static LidarMapInteraction.Projection clamp(int left, int top, int width, int height, double screenX, double screenY) {
        double dx = screenX - left - width * .5;
        double dy = screenY - top - height * .5;
        double factor = Math.max(1, Math.max(Math.abs(dx) / Math.max(1, width * .5 - 8), Math.abs(dy) / Math.max(1, height * .5 - 8)));
        return new LidarMapInteraction.Projection(Math.round(left + width * .5 + dx / factor),
                Math.round(top + height * .5 + dy / factor), 0);
    }

    /** Top-down marker, clamped to the map bounds. */
    static void render2D(GuiGraphics context, int left, int top, int width, int height,
                          double centerX, double centerZ, double scale, boolean expanded) {
        LidarMapData.Waypoint waypoint = waypoint();
        if (waypoint == null) return;
        // Hands over the unclamped screen point on purpose: draw() needs the true offset to tell
        // whether the marker is off-map and which way it lies.
        draw(context, left, top, width, height,
                left + width * .5 + (waypoint.worldX() - centerX) * scale,
                top + height * .5 + (waypoint.worldZ() - centerZ) * scale, waypoint, expanded);
    }

    /** 3D marker using the projection matrix from LidarMapInteraction. */
    static void render3D(GuiGraphics context, LidarMap3DCamera camera, int left, int top, int width, int height) {
        LidarMapData.Waypoint waypoint = waypoint();
        if (waypoint == null) return;
        double[] screen = raw3D(waypoint, camera, left, top, width, height);
        draw(context, left, top, width, height, screen[0], screen[1], waypoint, true);
    }

    private static String formatDistance(int blocks) {
        // 999 gives "999 m" and 1234 gives "1.2 km"; Locale.ROOT keeps the decimal point a dot
        // whatever the system locale.
        return blocks < 1000 ? blocks + " m" : String.format(Locale.ROOT, "%.1f km", blocks / 1000.0);
    }

    private static void draw(GuiGraphics context, int left, int top, int width, int height, double screenX, double screenY,
                             LidarMapData.Waypoint waypoint, boolean expanded) {
        BlockPos position = BlockPos.containing(waypoint.worldX(), waypoint.worldY(), waypoint.worldZ());
        double dx = screenX - left - width * .5;
        double dy = screenY - top - height * .5;
        // Repeats the clamp() math here, because the clipped flag and the unit direction also
        // depend on the raw offset.
        double factor = Math.max(1, Math.max(Math.abs(dx) / Math.max(1, width * .5 - 8), Math.abs(dy) / Math.max(1, height * .5 - 8)));
        int cx = (int) Math.round(left + width * .5 + dx / factor);
        int cy = (int) Math.round(top + height * .5 + dy / factor);
        // The small tolerance keeps rounding error from flagging a point that sits right on the
        // inset edge as clipped.
        boolean clipped = factor > 1.0001;
        // The length is floored so a marker at the exact map centre gives a zero direction instead
        // of dividing by zero.
        double len = Math.max(1e-6, Math.hypot(dx, dy));
        float dirX = (float) (dx / len);
        float dirY = (float) (dy / len);
        Minecraft minecraft = Minecraft.getInstance();
        // Requires minecraft.player to be non-null; the distance is measured from the player to
        // the centre of the death block.
        int distance = (int) Math.round(minecraft.player.position().distanceTo(Vec3.atCenterOf(position)));
        long now = Util.getMillis();
        // The scissor keeps arrows, pulses and labels inside the map rectangle, and it must be
        // turned off again after drawing.
        context.enableScissor(left, top, left + width, top + height);
        if (expanded) {
            drawTag(context, left, top, width, height, cx, cy, dirX, dirY, clipped, waypoint, position, distance, now);
        } else {
            drawCompact(context, left, top, width, height, cx, cy, dirX, dirY, clipped, waypoint, distance, now);
        }
        context.disableScissor();
    }

    /**
     * Draws a dark square with a one-pixel border in the waypoint colour. A DEATH waypoint gets an
     * X drawn as two diagonals running from -(radius-2) to radius-2, plus a light centre pixel.
     * Any other type shows its symbol, raised 4 pixels so the glyph sits centred.
     */
    private static void drawIcon(GuiGraphics context, int cx, int cy, int radius, LidarMapData.Waypoint waypoint) {
        int color = waypoint.color();
        int edge = LidarMapDesign.alpha(color, 190);
        context.fill(cx - radius, cy - radius, cx + radius + 1, cy + radius + 1, 0xF005121B);
        context.fill(cx - radius, cy - radius, cx + radius + 1, cy - radius + 1, edge);
        context.fill(cx - radius, cy + radius, cx + radius + 1, cy + radius + 1, edge);
        context.fill(cx - radius, cy - radius, cx - radius + 1, cy + radius + 1, edge);
        context.fill(cx + radius, cy - radius, cx + radius + 1, cy + radius + 1, edge);
        if (waypoint.type() == LidarMapData.WaypointType.DEATH) {
            for (int offset = -(radius - 2); offset <= radius - 2; offset++) {
                context.fill(cx + offset, cy + offset, cx + offset + 1, cy + offset + 1, color);
                context.fill(cx + offset, cy - offset, cx + offset + 1, cy - offset + 1, color);
            }
            context.fill(cx, cy, cx + 1, cy + 1, 0xFFFFE6CA);
        } else {
            context.drawCenteredString(Minecraft.getInstance().font, waypoint.type().symbol, cx, cy - 4, color);
        }
    }

    private static void pulse(GuiGraphics context, int cx, int cy, float start, float span, int color, long now) {
        // Repeats every 1800 ms: halfway through, progress is .5, the alpha is 150·.25 = 37 and
        // the ring radius is start + span/2. Near the end of the cycle the alpha drops to 3 or
        // less and the ring is skipped.
        float progress = (now % 1800L) / 1800f;
        int alpha = (int) (150 * (1 - progress) * (1 - progress));
        if (alpha > 3) LidarMapDesign.ring(context, cx, cy, start + progress * span, LidarMapDesign.alpha(color, alpha));
    }

    private static void drawCompact(GuiGraphics context, int left, int top, int width, int height,
                                    int cx, int cy, float dirX, float dirY, boolean clipped,
                                    LidarMapData.Waypoint waypoint, int distance, long now) {
        Font font = Minecraft.getInstance().font;
        int color = waypoint.color();
        if (clipped) {
            // A larger dark arrowhead is drawn under a smaller coloured one, giving the off-map
            // arrow an outline.
            LidarMapDesign.arrowhead(context, cx + dirX * 4, cy + dirY * 4, dirX, dirY, 7, 4, 0xFF05121B);
            LidarMapDesign.arrowhead(context, cx + dirX * 3, cy + dirY * 3, dirX, dirY, 6, 3, color);
        } else {
            pulse(context, cx, cy, 5, 6, color, now);
            CorpseMapIcon.drawIcon(context, cx, cy, 4, waypoint);
        }
        String label = formatDistance(distance);
        float scale = .55f;
        int labelWidth = (int) Math.ceil(font.width(label) * scale);
        int lx;
        int ly;
        if (clipped) {
            // When clipped, the label sits 11 pixels back toward the map centre from the arrow, so
            // it stays inside the map.
            lx = (int) Math.round(cx - dirX * 11 - labelWidth / 2.0);
            ly = (int) Math.round(cy - dirY * 11 - 2.5);
        } else {
            lx = cx + 7;
            ly = cy - 3;
            // Flips the label to the left of the icon when it would run past the right edge.
            if (lx + labelWidth + 3 > left + width - 2) lx = cx - 7 - labelWidth - 2;
        }
        // The upper bounds are raised to at least the lower bounds, so a map narrower than the
        // label still gets a usable range.
        lx = Mth.clamp(lx, left + 3, Math.max(left + 3, left + width - labelWidth - 5));
        ly = Mth.clamp(ly, top + 2, Math.max(top + 2, top + height - 9));
        context.fill(lx - 2, ly - 1, lx + labelWidth + 2, ly + 6, 0xC805121B);
        LidarMapDesign.text(context, label, lx, ly, scale, color, labelWidth + 4);
    }

    private static void drawTag(GuiGraphics context, int left, int top, int width, int height,
                                int cx, int cy, float dirX, float dirY, boolean clipped,
                                LidarMapData.Waypoint waypoint, BlockPos position, int distance, long now) {
        Font font = Minecraft.getInstance().font;
        int color = waypoint.color();
        if (clipped) LidarMapDesign.arrowhead(context, cx + dirX * 13, cy + dirY * 13, dirX, dirY, 6, 4, color);
        else pulse(context, cx, cy, 7, 9, color, now);
        CorpseMapIcon.drawIcon(context, cx, cy, 5, waypoint);

        String distanceText = formatDistance(distance);
        String coordinates = "X " + position.getX() + "  Y " + position.getY() + "  Z " + position.getZ();
        float titleScale = .75f;
        float coordinateScale = .60f;
        int distanceWidth = (int) Math.ceil(font.width(distanceText) * titleScale);
        int coordinateWidth = (int) Math.ceil(font.width(coordinates) * coordinateScale);
        // Leaves room for the distance text and padding, with at least 10 pixels. The width limit
        // is divided by titleScale because plainSubstrByWidth measures unscaled glyphs while the
        // name is drawn at .75. With width 200 and distanceWidth 30, the name gets 142 scaled
        // pixels, about 189 unscaled.
        int maximumName = Math.max(10, width - 14 - distanceWidth - 14);
        String name = font.plainSubstrByWidth(waypoint.name(), (int) (maximumName / titleScale));
        int nameWidth = (int) Math.ceil(font.width(name) * titleScale);
        // The tag fits the wider of its two rows (name, a 10-pixel gap and the distance, or the
        // coordinates) plus 10 pixels of padding. It is capped at the map width minus 6, but never
        // narrower than 20.
        int tagWidth = Math.min(Math.max(nameWidth + 10 + distanceWidth, coordinateWidth) + 10, Math.max(20, width - 6));
        int tagHeight = 20;
        int lx = cx + 9;
        if (lx + tagWidth > left + width - 3) lx = cx - 9 - tagWidth;
        lx = Mth.clamp(lx, left + 3, Math.max(left + 3, left + width - tagWidth - 3));
        int ly = Mth.clamp(cy - 8, top + 2, Math.max(top + 2, top + height - tagHeight - 2));
        int edge = LidarMapDesign.alpha(color, 110);

        // Draws a dark body with top, bottom and right edges at alpha 110, and a 2-pixel bar in
        // the full waypoint colour on the left. The name and distance share the row at +3 and the
        // coordinates go on the row at +12.
        context.fill(lx, ly, lx + tagWidth, ly + tagHeight, 0xE005121B);
        context.fill(lx, ly, lx + tagWidth, ly + 1, edge);
        context.fill(lx, ly + tagHeight - 1, lx + tagWidth, ly + tagHeight, edge);
        context.fill(lx + tagWidth - 1, ly, lx + tagWidth, ly + tagHeight, edge);
        context.fill(lx, ly, lx + 2, ly + tagHeight, color);
        LidarMapDesign.text(context, name, lx + 6, ly + 3, titleScale, color, tagWidth - 10);
        LidarMapDesign.text(context, distanceText, lx + tagWidth - 4 - distanceWidth, ly + 3, titleScale, LidarMapDesign.TEXT, distanceWidth + 4);
        LidarMapDesign.text(context, coordinates, lx + 6, ly + 12, coordinateScale, LidarMapDesign.MUTED, tagWidth - 10);
    }
}
