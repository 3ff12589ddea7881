/*
 * Draws one map waypoint marker: a filled panel of side 2*half+1 centred on (x, y), then a
 * one-pixel border in the waypoint colour at alpha 190. Death waypoints get a pixel skull from the
 * character grids; every other type gets its symbol as centred text.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class CorpseMapIcon {
    private static final int PANEL = 0xF005121B, SOCKET = 0xE6080505;
    private static final String[] SKULL_11 = {"..#######..","###########","###########","##DD###DD##",
        "##DD###DD##","#####D#####",".#########.","..#D#D#D#..","..#######..","...##.##...","....###...."};
    private static final String[] SKULL_9 = {".#######.","#########","#DD###DD#","#DD###DD#",
        "####D####",".#######.",".#D#D#D#.","..##.##..","...###..."};
    private CorpseMapIcon() {}

    public static void drawIcon(GuiGraphics graphics, int x, int y, int half,
                                LidarMapData.Waypoint waypoint) {
        int color = waypoint.color(), ring = LidarMapDesign.alpha(color, 190);
        // fill treats the right and bottom edges as exclusive, so the +1 includes column x+half;
        // half 5 gives an 11-pixel square.
        graphics.fill(x - half, y - half, x + half + 1, y + half + 1, PANEL);
        graphics.fill(x - half, y - half, x + half + 1, y - half + 1, ring);
        graphics.fill(x - half, y + half, x + half + 1, y + half + 1, ring);
        graphics.fill(x - half, y - half, x - half + 1, y + half + 1, ring);
        graphics.fill(x + half, y - half, x + half + 1, y + half + 1, ring);
        if (waypoint.type() == LidarMapData.WaypointType.DEATH)
            drawSkull(graphics, x, y, half, color);
        else graphics.drawCenteredString(Minecraft.getInstance().font, waypoint.type().symbol,
                x, y - 4, color);
    }

    static void drawSkull(GuiGraphics graphics, int x, int y, int half, int outline) {
        // With half 5 or more, the 11-wide grid fills the 11-pixel panel; smaller icons use the
        // 9-wide grid.
        String[] art = half >= 5 ? SKULL_11 : SKULL_9;
        for (int row = 0; row < art.length; row++) for (int col = 0; col < art[row].length(); col++) {
            char cell = art[row].charAt(col);
            if (cell == '.') continue;
            // For the 11-column grid, half the width is 5, so column 0 lands at x-5 and column 10
            // at x+5. Rows are centred around y the same way.
            int px = x - art[0].length() / 2 + col, py = y - art.length / 2 + row;
            // 'D' cells use the fixed socket colour, and every other non-dot cell uses the
            // waypoint colour passed as outline.
            graphics.fill(px, py, px + 1, py + 1, cell == 'D' ? SOCKET : outline);
        }
    }
}
