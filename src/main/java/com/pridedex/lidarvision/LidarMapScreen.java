/*
 * Draws the lidar map screen: a header with mode and zoom readouts, a 2D top-down or 3D orbit view
 * of the current map data with overlays, a footer and a bottom toolbar. In 2D the view is a world
 * center plus a pixels-per-block scale that eases toward a target scale, and while following, each
 * frame recenters on the player. In 3D a LidarMap3DCamera is placed on the player when 3D is first
 * shown or the data object changes, and the 3D renderer's buffers are closed on leaving 3D or the
 * screen. Mouse handlers share press, drag and hover state: dragging pans or orbits, scrolling
 * zooms about the cursor, and a right click without dragging opens a context menu that takes the
 * next click. The layer selector is hit-tested against bounds recorded during the last render.
 */
package com.pridedex.lidarvision;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Interactive map surface with follow/free navigation and waypoint interactions. */
public final class LidarMapScreen extends Screen {
    /**
     * World X/Z shown at the middle of the 2D map; cursorWorldX and cursorWorldZ use them to map
     * screen pixels to blocks.
     */
    private double centerX, centerZ;
    /**
     * Screen pixels per block that is actually drawn; animateZoom moves it toward targetScale each
     * frame.
     */
    private double scale = 6.0;
    /**
     * Scale that zoom steps act on, kept within 0.5 to 24 by zoom.
     */
    private double targetScale = 6.0;
    /**
     * While true, render moves the 2D center to the player each frame, so any code that sets the
     * center must clear it or the view snaps back.
     */
    private boolean followPlayer = true;
    private boolean threeD;
    /**
     * False until the 3D camera has been placed for the current data; render calls resetCamera
     * while it stays false.
     */
    private boolean cameraReady;
    /**
     * Computed in init from the toolbar position; the map area runs from MAP_TOP down to this row.
     */
    private int mapBottom;
    private static final int MAP_TOP = 46;
    /**
     * Mouse button whose press started inside the map, or -1 when no map drag is in progress.
     */
    private int dragButton = -1;
    private final LidarMap3DCamera camera = new LidarMap3DCamera();
    private final LidarMap3DRenderer renderer3D = new LidarMap3DRenderer();
    /**
     * Data object the camera was placed for, compared by reference so a new map object forces a
     * camera reset.
     */
    private LidarMapData cameraData;
    /**
     * Toolbar button at index 6; render updates its active state every frame from the current
     * death marker.
     */
    private Button deathButton;
    /**
     * layerMode is the selected layer segment, 0 to 2, passed to the 2D renderer; layerX, layerY
     * and layerW are the selector bounds drawn in the last frame.
     */
    private int layerMode, layerX, layerY, layerW;
    /**
     * Cleared at the start of each render and set only when the selector is drawn, so pickLayer
     * ignores clicks on a selector that is not on screen.
     */
    private boolean layerVisible;
    private final List<Button> contextButtons = new ArrayList<>();
    /**
     * Press position; a drag must move 3 pixels from it before dragged becomes true, which
     * separates a right click from a right drag.
     */
    private double pressX, pressY;
    private boolean dragged;
    /**
     * Top-left anchor of the open context menu, clamped in openContext so the menu stays inside
     * the screen.
     */
    private int contextX, contextY;
    private net.minecraft.world.phys.Vec3 contextPosition;
    /**
     * Last cursor position from move, click and drag events, kept static so every instance shares
     * it; the footer uses it for the cursor world readout.
     */
    private static double hoverX, hoverY;

    public LidarMapScreen() {
        super(Component.translatable("map.lidarvision.title"));
    }

    @Override
    protected void init() {
        // init runs again when the screen is resized, so the context menu and any drag in progress
        // are dropped.
        contextButtons.clear();
        dragButton = -1;
        LidarMapLayout.Toolbar toolbar = LidarMapLayout.toolbar(
                width,
                height,
                22,
                68,
                22,
                32,
                62,
                62,
                54,
                44);
        // Leaves 25 pixels above the toolbar, but keeps the map bottom at 70 or lower down on
        // small windows.
        mapBottom = Math.max(70, toolbar.top() - 25);
        // The order here must match toolbar.buttons(), which is read by index below; index 6 must
        // stay the death button.
        ToolbarSpec[] buttons = {
                new ToolbarSpec(Component.literal("−"), null, b -> zoom(-1)),
                new ToolbarSpec(Component.translatable("map.lidarvision.action.recenter"), Component
                        .translatable("map.lidarvision.help"), b -> resetView()),
                new ToolbarSpec(Component.literal("+"), null, b -> zoom(1)),
                new ToolbarSpec(modeLabel(), Component.translatable("map.lidarvision.help_3d"), b -> {
                    // Switching mode drops the drag and the context menu, since both hold
                    // coordinates from the other view.
                    threeD = !threeD;
                    dragButton = -1;
                    contextButtons.clear();
                    b.setMessage(modeLabel());
                    // The camera is placed on the player only the first time for this data, so
                    // returning to 3D keeps the previous orbit.
                    if (threeD && !cameraReady) resetCamera();
                    // Leaving 3D frees its buffers; render rebuilds them when 3D is drawn again.
                    if (!threeD) renderer3D.close();
                }),
                new ToolbarSpec(Component.translatable("map.lidarvision.action.settings"), null,
                        b -> minecraft.setScreen(new LidarMapSettingsScreen(this))),
                new ToolbarSpec(Component.translatable("map.lidarvision.action.waypoint"), null, b -> {
                    LidarMapData data = LidarVisionClient.MAP_STORAGE.currentData();
                    if (data != null) minecraft.setScreen(new LidarWaypointListScreen(this, data));
                }),
                new ToolbarSpec(Component.translatable("map.lidarvision.action.death"), Component
                        .translatable("map.lidarvision.death_help"), b -> focusDeath()),
                new ToolbarSpec(Component.translatable("gui.done"), null,
                        b -> onClose())
        };
        // Each spec gets the layout bounds with the same index and a fixed height of 20.
        for (int i = 0; i < buttons.length; i++) {
            LidarMapLayout.Bounds b = toolbar.buttons().get(i);
            Button button = addRenderableWidget(new LidarMapButton(
                    b.x(),
                    b.y(),
                    b.width(),
                    20,
                    buttons[i].label(),
                    buttons[i].action()));
            if (buttons[i].tip() != null)
                button.setTooltip(net.minecraft.client.gui.components.Tooltip.create(buttons[i].tip()));
            if (i == 6) {
                deathButton = button;
                // Only the starting state; render refreshes it each frame as the marker changes.
                deathButton.active = LidarDeathMarker.current() != null;
            }
        }
        // Places the 2D view on the player before the first frame.
        if (followPlayer) recenter();
    }

    @Override
    public void removed() {
        // The 3D view's buffers are freed whenever the screen goes; its next frame builds them
        // again.
        renderer3D.close();
    }

    /**
     * Adds .5 to aim at the middle of the death block; in 2D following is turned off, or the next
     * frame would recenter on the player.
     */
    private void focusDeath() {
        BlockPos death = LidarDeathMarker.current();
        if (death == null) return;
        if (threeD) {
            camera.reset(death.getX() + .5, death.getY() + .5, death.getZ() + .5);
            cameraReady = true;
        } else {
            centerX = death.getX() + .5;
            centerZ = death.getZ() + .5;
            followPlayer = false;
        }
    }

    /**
     * Sets both the 2D center and the 3D camera position, so the waypoint is in view in either
     * mode, and marks the camera ready so render does not move it back to the player.
     */
    void focusWaypoint(LidarMapData.Waypoint waypoint) {
        followPlayer = false;
        centerX = waypoint.worldX();
        centerZ = waypoint.worldZ();
        camera.x = waypoint.worldX();
        camera.y = waypoint.worldY();
        camera.z = waypoint.worldZ();
        cameraReady = true;
        contextButtons.clear();
    }

    private Component modeLabel() {
        // Labels the toggle with the mode it switches to, not the mode now shown.
        return Component.translatable(threeD ? "map.lidarvision.mode_2d" : "map.lidarvision.mode_3d");
    }

    /**
     * Without a player this does nothing and cameraReady stays false, so render tries again on the
     * next frame.
     */
    private void resetCamera() {
        if (minecraft.player == null) return;
        camera.reset(minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ());
        cameraReady = true;
    }

    private void resetView() {
        if (threeD) resetCamera();
        else {
            followPlayer = true;
            recenter();
        }
    }

    /**
     * The map area starts 12 pixels in from each side and spans MAP_TOP up to but not including
     * mapBottom.
     */
    private boolean insideMap(double mouseX, double mouseY) {
        return mouseX >= 12 && mouseX < width - 12 && mouseY >= MAP_TOP && mouseY < mapBottom;
    }

    private int mapHeight() {
        // At least 1 so scaling and centering never work with a zero or negative height.
        return Math.max(1, mapBottom - MAP_TOP);
    }

    /**
     * For example, with width 400, scale 6 and centerX 100, mouseX 260 is 60 pixels right of the
     * middle, giving 100 + 60 / 6 = 110.
     */
    private double cursorWorldX(double mouseX) {
        return centerX + (mouseX - width / 2.0) / scale;
    }

    /**
     * Same as cursorWorldX, measured from the vertical middle of the map area instead of the
     * screen middle.
     */
    private double cursorWorldZ(double mouseY) {
        return centerZ + (mouseY - (MAP_TOP + mapHeight() / 2.0)) / scale;
    }

    private void recenter() {
        if (minecraft.player == null) return;
        centerX = minecraft.player.getX();
        centerZ = minecraft.player.getZ();
    }

    /**
     * Toolbar zoom keeps the world point at the middle of the map fixed.
     */
    private void zoom(double direction) {
        zoom(direction, width * 0.5, MAP_TOP + mapHeight() * 0.5);
    }

    /**
     * In 3D the step goes to the camera; in 2D each step multiplies the target by 1.25 and clamps
     * it, so from 6 one step in gives 7.5 and one step out gives 4.8.
     */
    private void zoom(double direction, double focusX, double focusY) {
        if (threeD) {
            camera.zoom(direction);
            return;
        }
        double next = Mth.clamp(targetScale * Math.pow(1.25, direction), 0.5, 24);
        // In free view the center is moved so the block under the focus point, found at the scale
        // now drawn, lands under it again at the new scale; while following, render recenters on
        // the player anyway.
        if (!followPlayer && next != targetScale) {
            double beforeX = cursorWorldX(focusX);
            double beforeZ = cursorWorldZ(focusY);
            // Centers are clamped to plus or minus 3.0E7 blocks.
            centerX = Mth.clamp(beforeX - (focusX - width / 2.0) / next, -3.0E7, 3.0E7);
            centerZ = Mth.clamp(beforeZ - (focusY - (MAP_TOP + mapHeight() / 2.0)) / next, -3.0E7, 3.0E7);
        }
        targetScale = next;
    }

    /**
     * Each frame covers 45% of the remaining gap, so going from 6 to 7.5 draws 6.675, then about
     * 7.046, and so on; once within 0.004 it snaps to the target and stops.
     */
    private void animateZoom() {
        if (scale == targetScale) return;
        double velocity = (targetScale - scale) * 0.45;
        scale += velocity;
        if (Math.abs(targetScale - scale) < 0.004) scale = targetScale;
    }

    private void addWaypointAtPlayer() {
        if (minecraft.player == null) return;
        minecraft.setScreen(new LidarWaypointScreen(this, LidarVisionClient.MAP_STORAGE.currentData(),
                minecraft.player.getX(), minecraft.player.getZ()));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // Reset before anything is drawn; drawLayerControl sets it again only when the selector is
        // shown this frame.
        layerVisible = false;
        // The map closes itself as soon as the lidar is no longer equipped.
        if (!LidarVisionClient.hasEquippedLidar(minecraft)) {
            minecraft.setScreen(null);
            return;
        }
        animateZoom();
        if (deathButton != null) deathButton.active = LidarDeathMarker.current() != null;
        LidarMapSettings settings = LidarMapSettings.INSTANCE;
        int accent = settings.theme.accent;
        graphics.fillGradient(0, 0, width, height, settings.theme.background, settings.theme.panel);
        LidarMapDesign.panel(graphics, 8, 6, width - 16, 34, 100);
        graphics.fill(13, 12, 14, 34, LidarMapDesign.alpha(accent, 170));
        LidarMapDesign.text(graphics, "S O N A R I S", 20, 11, .9f, accent, Math.max(60, width / 2 - 40));
        LidarMapDesign.text(graphics, Component.translatable("map.lidarvision.survey").getString(), 20,
                25, .6f, LidarMapDesign.MUTED, width / 2 - 28);
        String mode = Component.translatable(threeD
                ? "map.lidarvision.orbit"
                : followPlayer ? "map.lidarvision.tracking" : "map.lidarvision.free_view").getString();
        // segmented returns its width, and the mode text is right-aligned 8 pixels to its left,
        // never starting before the screen middle or 96.
        int segmentedW = LidarMapDesign.segmented(graphics, width - 18, 9, threeD ? 1 : 0, "2D", "3D");
        int modeRight = width - 18 - segmentedW - 8;
        int modeMin = Math.max(96, width / 2);
        int modeMaxW = Math.max(24, modeRight - modeMin);
        float modeWidth = font.width(mode);
        // Picks the scale that fills the free width, limited to 0.45 to 0.65; for example 100 free
        // pixels and text 200 wide give 0.5. Text still too wide at 0.45 is cut to fit.
        float modeScale = Mth.clamp(modeWidth > 0 ? modeMaxW / modeWidth : .65f, 0.45f, .65f);
        if (modeWidth * modeScale > modeMaxW) {
            mode = font.plainSubstrByWidth(mode, (int) Math.floor(modeMaxW / modeScale));
            modeWidth = font.width(mode);
        }
        LidarMapDesign.text(graphics, mode, modeRight - (int) Math.ceil(modeWidth * modeScale), 11, modeScale,
                accent,
                modeMaxW);
        // 3D shows the camera distance in whole metres, 2D the drawn scale with one decimal.
        String scaleText = threeD ? String.format(Locale.ROOT, "%.0f m", camera.distance)
                : String.format(Locale.ROOT, "%.1f×", scale);
        int scaleTextWidth = (int) (font.width(scaleText) * .6f);
        LidarMapDesign.pill(graphics, width - 22 - scaleTextWidth, 24, scaleTextWidth + 8, 11,
                LidarMapDesign.alpha(LidarMapDesign.INK, 200));
        LidarMapDesign.text(graphics, scaleText, width - 18 - scaleTextWidth, 26, .6f, LidarMapDesign.TEXT,
                width / 2 - 18);
        LidarMapData data = LidarVisionClient.MAP_STORAGE.currentData();
        // A new data object, such as after a world or dimension change, makes the camera reset to
        // the player when 3D is next drawn.
        if (cameraData != data) {
            cameraReady = false;
            cameraData = data;
        }
        LidarMapDesign.panel(graphics, 8, 42, width - 16, mapHeight() + 8, 100);
        if (data != null && minecraft.player != null) {
            // Follow mode recenters here, every frame, before drawing.
            if (!threeD && followPlayer) recenter();
            if (threeD) {
                if (!cameraReady) resetCamera();
                renderer3D.render(graphics, data, camera, 12, MAP_TOP, Math.max(1, width - 24), mapHeight());
            } else {
                // Sea level falls back to 63 when no level is loaded.
                LidarMapRenderer.renderMap(graphics, data, 12, MAP_TOP, Math.max(1, width - 24), mapHeight(), centerX,
                        centerZ, scale, minecraft.player.getX(), minecraft.player.getZ(), minecraft.player.getYRot(),
                        100,
                        true, layerMode, minecraft.level == null ? 63 : minecraft.level.getSeaLevel());
            }
            LidarMapDesign.bezel(graphics, 12, MAP_TOP, width - 24, mapHeight(), 100);
            LidarMapDesign.corners(graphics, 12, MAP_TOP, width - 24, mapHeight(), 7,
                    LidarMapDesign.alpha(accent, 220));
            // Legend, compass, scale bar and layer selector are drawn only when the map is at
            // least 92 tall and the screen at least 240 wide, so on smaller windows the layer
            // selector cannot be clicked.
            if (mapHeight() >= 92 && width >= 240) {
                drawLegend(graphics, 20, 55, settings);
                if (settings.compass) {
                    LidarMapDesign.panel(graphics, width - 60, 55, 40, 46, 88);
                    LidarMapDesign.compass(graphics, width - 40, 81, minecraft.player.getYRot(), 12);
                }
                if (!threeD) {
                    LidarMapDesign.panel(graphics, width - 92, mapBottom - 29, 72, 22, 88);
                    LidarMapDesign.scaleBar(graphics, width - 82, mapBottom - 14, scale, 48);
                    drawLayerControl(graphics, settings);
                }
            }
            // A notice appears when the 2D map has no data, the 3D view has no points, or a 2D
            // layer filter is active with no points.
            if ((!threeD && data.size() == 0) ||
                    (threeD && data.pointCount() == 0) ||
                    (!threeD && layerMode != 0 && data.pointCount() == 0)) {
                int maxW = Math.min(230, width - 56);
                // Picks the layer-specific message only when there is map data but no points to
                // show for the chosen layer.
                boolean layerEmpty = !threeD && layerMode != 0 && data.pointCount() == 0 && data.size() > 0;
                Component msg = Component
                        .translatable(threeD ? "map.lidarvision.empty_3d"
                                : layerEmpty ? "map.lidarvision.empty_layer" : "map.lidarvision.empty_2d");
                // Lines are wrapped at maxW / .75 because the text is drawn scaled by .75, and
                // each wrapped line counts as 8 pixels.
                int msgHeight = font.split(msg, (int) (maxW / .75f)).size() * 8;
                int msgY = MAP_TOP + Math.max(4, (mapHeight() - msgHeight - 20) / 2);
                LidarMapDesign.panel(graphics, (width - maxW) / 2 - 8, msgY - 8, maxW + 16, msgHeight + 16, 95);
                graphics.pose().pushPose();
                // The depth of 5 keeps the notice above the map drawn beneath it.
                graphics.pose().translate((width - maxW) / 2, msgY, 5);
                graphics.pose().scale(.75f, .75f, 1);
                graphics.drawWordWrap(font, msg, 0, 0, (int) (maxW / .75f), LidarMapDesign.TEXT);
                graphics.pose().popPose();
            }
            drawFooter(graphics, data, settings, accent);
            if (LidarVisionClient.MAP_STORAGE.hasStorageError() || LidarVisionClient.MAP_STORAGE.isMemoryOnly())
                LidarMapDesign.text(graphics, LidarMapRenderer.status().getString(), 20, 50, .7f, 0xFFF1BC66,
                        width - 40);
        }
        // Widgets are drawn here, after the map, so the toolbar sits on top of it.
        for (net.minecraft.client.gui.components.events.GuiEventListener child : children()) {
            if (child instanceof net.minecraft.client.gui.components.Renderable renderable)
                renderable.render(graphics, mouseX, mouseY, delta);
        }
        // Waypoint markers and hover rings come after the widgets but before the context menu.
        if (data != null) drawWaypointInteraction(graphics, data, mouseX, mouseY);
        if (!contextButtons.isEmpty()) {
            graphics.pose().pushPose();
            // Raised to depth 300 so the context menu covers every other element.
            graphics.pose().translate(0, 0, 300);
            // The panel grows 22 pixels per menu button, with room above for the coordinate line.
            LidarMapDesign.panel(graphics, contextX - 4, contextY - 18, 160, contextButtons.size() * 22 + 25, 100);
            LidarMapDesign.text(graphics,
                    contextPosition == null ? ""
                            : String.format(Locale.ROOT, "X %d  Y %d  Z %d",
                            Mth.floor(contextPosition.x), Mth.floor(contextPosition.y),
                            Mth.floor(contextPosition.z)),
                    contextX,
                    contextY - 13, .65f, LidarMapDesign.MUTED, 150);
            for (Button c : contextButtons)
                c.render(graphics, mouseX, mouseY, delta);
            graphics.pose().popPose();
        }
    }

    /**
     * Draws the footer just below the map: a divider line, a dimension color dot, the dimension
     * name with the view coordinates, and a right-aligned readout.
     */
    private void drawFooter(GuiGraphics graphics, LidarMapData data, LidarMapSettings settings, int accent) {
        String dimension = minecraft.level == null ? "" : minecraft.level.dimension().location().getPath();
        // The three vanilla dimensions get fixed dot colors; any other dimension uses the theme
        // accent.
        int dimColor = dimension.equals("overworld") ? 0xFF5BD18C
                : dimension.equals("the_nether") ? 0xFFE8603C : dimension.equals("the_end") ? 0xFFB58CF2 : accent;
        int fy = mapBottom + 8;
        graphics.fill(12, fy - 4, width - 12, fy - 3, LidarMapDesign.alpha(accent, 55));
        LidarMapDesign.disc(graphics, 21, fy + 4, 2.5f, dimColor);
        StringBuilder coords = new StringBuilder(dimension.toUpperCase(Locale.ROOT));
        if (settings.coordinates) {
            // With no level the name is empty, so the separator is skipped.
            if (coords.length() > 0) coords.append("  ·  ");
            coords.append("X ").append(Mth.floor(threeD ? camera.x : centerX));
            if (threeD) coords.append("  Y ").append(Mth.floor(camera.y));
            coords.append("  Z ").append(Mth.floor(threeD ? camera.z : centerZ));
        }
        LidarMapDesign.text(graphics, coords.toString(), 27, fy, .65f, LidarMapDesign.TEXT, width / 2 - 34);
        // 3D shows drawn and total points; 2D shows the cursor's world X/Z when coordinates are on
        // and the last cursor position is over the map, and the waypoint count otherwise.
        String markers = threeD
                ? Component.translatable("map.lidarvision.points_3d", renderer3D.drawnPoints(), data.pointCount())
                        .getString()
                : settings.coordinates && isCursorOverMap()
                ? "X " + Mth.floor(cursorWorldX(hoverX)) + "  Z " + Mth.floor(cursorWorldZ(hoverY))
                : Component.translatable("map.lidarvision.marker_count", data.waypoints().size()).getString();
        // Right-aligned 14 pixels from the edge, but never starting left of the screen middle.
        LidarMapDesign.text(graphics, markers, Math.max(width / 2, width - (int) (font.width(markers) * .65f) - 14),
                fy, .65f, LidarMapDesign.MUTED, width / 2 - 20);
    }

    private boolean isCursorOverMap() {
        return insideMap(hoverX, hoverY);
    }

    /**
     * Draws the All, Surface and Caves selector and stores its bounds for pickLayer, placed lower
     * when the compass panel takes the top-right corner.
     */
    private void drawLayerControl(GuiGraphics graphics, LidarMapSettings settings) {
        String all = Component.translatable("map.lidarvision.layer_all").getString();
        String surface = Component.translatable("map.lidarvision.layer_surface").getString();
        String caves = Component.translatable("map.lidarvision.layer_caves").getString();
        int right = width - 20;
        layerY = settings.compass ? 106 : 57;
        layerW = LidarMapDesign.segmented(graphics, right, layerY, layerMode, all, surface, caves);
        layerX = right - layerW;
        layerVisible = true;
    }

    /**
     * Splits the selector into three equal parts; with layerW 90, a click 65 pixels in gives
     * floor(65 / 30) = 2, the third layer.
     */
    private boolean pickLayer(double mouseX, double mouseY) {
        if (!layerVisible || threeD
                || mouseX < layerX || mouseX >= layerX + layerW || mouseY < layerY || mouseY >= layerY + 13)
            return false;
        // At least 1 to avoid dividing by zero; the result is also clamped to 0 to 2.
        int segment = Math.max(1, layerW / 3);
        layerMode = (int) Math.min(2, Math.max(0, Math.floor((mouseX - layerX) / segment)));
        return true;
    }

    /**
     * Builds legend entries from the settings and lays them out in two columns, row by row; the
     * local scale and width used here shadow the screen's fields of the same names.
     */
    private void drawLegend(GuiGraphics graphics, int x, int y, LidarMapSettings settings) {
        List<LidarMapRenderer.LegendEntry> legend = new ArrayList<>();
        legend.add(new LidarMapRenderer.LegendEntry(
                Component.translatable("map.lidarvision.legend.terrain").getString(),
                LidarMapRenderer.terrainColor(ScanPointType.BLOCK.color() & 0x00FFFFFF),
                false));
        if (settings.showFluids) {
            legend.add(new LidarMapRenderer.LegendEntry(
                    Component.translatable("map.lidarvision.legend.water").getString(),
                    LidarMapRenderer.waterColor(ScanPointType.WATER.color() & 0x00FFFFFF), false));
            legend.add(new LidarMapRenderer.LegendEntry(
                    Component.translatable("map.lidarvision.legend.lava").getString(),
                    ScanPointType.LAVA.color() & 0x00FFFFFF, false));
        }
        if (settings.showResources)
            legend.add(new LidarMapRenderer.LegendEntry(
                    Component.translatable("map.lidarvision.legend.ore").getString(), 0, true,
                    new int[] {
                            ScanPointType.IRON_ORE.color() & 0x00FFFFFF,
                            ScanPointType.GOLD_ORE.color() & 0x00FFFFFF,
                            ScanPointType.REDSTONE_ORE.color() & 0x00FFFFFF,
                            ScanPointType.DIAMOND_ORE.color() & 0x00FFFFFF
                    }));
        if (settings.showEntities)
            legend.add(new LidarMapRenderer.LegendEntry(
                    Component.translatable("map.lidarvision.legend.entity").getString(),
                    ScanPointType.MOB.color() & 0x00FFFFFF, true));
        if (settings.showStructures)
            legend.add(new LidarMapRenderer.LegendEntry(
                    Component.translatable("map.lidarvision.legend.structure").getString(),
                    LidarMapDesign.brightness(ScanPointType.CRAFTING_TABLE.color() & 0x00FFFFFF, -.08), false));
        // Column width is the widest label plus 14 for the swatch, and at least 56, before the
        // 0.65 scale.
        int maxWidth = 0;
        float scale = .65f;
        for (LidarMapRenderer.LegendEntry entry : legend)
            maxWidth = Math.max(maxWidth, font.width(entry.label()) + 14);
        int columns = 2;
        int swatchWidth = Math.max(56, maxWidth);
        // Rounds up, so 5 entries take 3 rows.
        int rowsPerColumn = (legend.size() + columns - 1) / columns;
        int width = (int) (swatchWidth * columns * scale) + 14;
        LidarMapDesign.panel(graphics, x - 4, y - 4, width, (int) (rowsPerColumn * 12 * scale) + 20, 88);
        String title = Component.translatable("map.lidarvision.legend").getString();
        LidarMapDesign.text(graphics, title, x + 2, y, .6f, LidarMapDesign.accent(), width - 10);
        graphics.fill(x + 2, y + 8, x + 2 + (int) (font.width(title) * .6f) + 4, y + 9,
                LidarMapDesign.alpha(LidarMapDesign.accent(), 130));
        graphics.pose().pushPose();
        graphics.pose().translate(x + 2, y + 13, 5);
        graphics.pose().scale(scale, scale, 1);
        for (int index = 0; index < legend.size(); index++) {
            LidarMapRenderer.LegendEntry entry = legend.get(index);
            int column = index % columns;
            int row = index / columns;
            int entryX = column * swatchWidth;
            int entryY = row * 12;
            // A palette entry is drawn as a 2 by 2 block of its first four colors on a dark
            // square.
            if (entry.palette() != null) {
                int[] palette = entry.palette();
                graphics.fill(entryX, entryY + 1, entryX + 6, entryY + 7, LidarMapDesign.alpha(LidarMapDesign.INK, 220));
                // The stored colors are masked to RGB, so full alpha is added back when filling.
                graphics.fill(entryX + 1, entryY + 2, entryX + 3, entryY + 4, palette[0] | 0xFF000000);
                graphics.fill(entryX + 3, entryY + 2, entryX + 5, entryY + 4, palette[1] | 0xFF000000);
                graphics.fill(entryX + 1, entryY + 4, entryX + 3, entryY + 6, palette[2] | 0xFF000000);
                graphics.fill(entryX + 3, entryY + 4, entryX + 5, entryY + 6, palette[3] | 0xFF000000);
            } else if (entry.diamond())
                LidarMapDesign.diamond(graphics, entryX + 3, entryY + 4, 3.4f,
                        LidarMapDesign.alpha(entry.color(), 255));
            else {
                graphics.fill(entryX, entryY + 1, entryX + 6, entryY + 7, LidarMapDesign.alpha(LidarMapDesign.INK, 220));
                graphics.fill(entryX + 1, entryY + 2, entryX + 5, entryY + 6, entry.color() | 0xFF000000);
            }
            graphics.drawString(font, entry.label(), entryX + 10, entryY, LidarMapDesign.TEXT, false);
        }
        graphics.pose().popPose();
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // Scrolling outside the map goes to the default handling; inside it closes the context
        // menu and zooms about the cursor.
        if (!insideMap(x, y)) return super.mouseScrolled(x, y, horizontal, vertical);
        contextButtons.clear();
        zoom(vertical, x, y);
        return true;
    }

    @Override
    public void mouseMoved(double x, double y) {
        // Stores the cursor for the footer readout, which render reads outside the event.
        hoverX = x;
        hoverY = y;
        super.mouseMoved(x, y);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        hoverX = x;
        hoverY = y;
        // While the menu is open, every click is used up: a menu button handles it or the menu
        // closes. The copy matters because button actions clear the list.
        if (!contextButtons.isEmpty()) {
            for (Button b : List.copyOf(contextButtons))
                if (b.mouseClicked(x, y, button)) return true;
            contextButtons.clear();
            return true;
        }
        // Toolbar widgets come first, then the layer selector, then a press on the map for buttons
        // 0 to 2 starts a possible drag.
        if (super.mouseClicked(x, y, button)) return true;
        if (pickLayer(x, y)) return true;
        if (!insideMap(x, y) || button < 0 || button > 2) return false;
        dragButton = button;
        pressX = x;
        pressY = y;
        dragged = false;
        return true;
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double deltaX, double deltaY) {
        hoverX = x;
        hoverY = y;
        if (dragButton != button || !insideMap(x, y))
            return super.mouseDragged(x, y, button, deltaX, deltaY);
        // Motion under 3 pixels is consumed but ignored, so a slightly shaky right click still
        // opens the context menu on release.
        if (!dragged && Math.hypot(x - pressX, y - pressY) < 3) return true;
        dragged = true;
        if (threeD) {
            // 3D uses left drag to orbit and any other started drag to pan.
            if (button == 0) camera.orbit(deltaX, deltaY);
            else camera.pan(deltaX, deltaY, mapHeight());
            return true;
        }
        // In 2D only left drag pans; a right drag is passed on.
        if (button != 0) return super.mouseDragged(x, y, button, deltaX, deltaY);
        followPlayer = false;
        // Moves the center opposite to the mouse by pixels divided by scale; at scale 6, a 12
        // pixel drag right moves the center 2 blocks west.
        centerX = Mth.clamp(centerX - deltaX / scale, -3.0E7, 3.0E7);
        centerZ = Mth.clamp(centerZ - deltaY / scale, -3.0E7, 3.0E7);
        return true;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        // Opens the menu only for a right button that was pressed inside the map and never
        // dragged, and whose release is also inside it.
        boolean context = button == 1 && dragButton == 1 && !dragged && insideMap(x, y);
        dragButton = -1;
        if (context) {
            openContext(x, y);
            return true;
        }
        return super.mouseReleased(x, y, button);
    }

    /**
     * Returns the screen point of a waypoint, or null when it cannot be shown: the death waypoint
     * uses LidarDeathMarker's projections, 2D inverts cursorWorldX and cursorWorldZ, and 3D uses
     * the camera matrix.
     */
    private LidarMapInteraction.Projection waypointProjection(LidarMapData.Waypoint waypoint) {
        LidarMapData data = LidarVisionClient.MAP_STORAGE.currentData();
        if (data != null && data.isDeathWaypoint(waypoint))
            return threeD
                    ? LidarDeathMarker.project3D(waypoint, camera, 12, MAP_TOP, width - 24, mapHeight())
                    : LidarDeathMarker.project2D(waypoint, 12, MAP_TOP, width - 24, mapHeight(), centerX, centerZ,
                            scale);
        if (!threeD) {
            return new LidarMapInteraction.Projection(
                    width * .5 + (waypoint.worldX() - centerX) * scale,
                    MAP_TOP + mapHeight() * .5 + (waypoint.worldZ() - centerZ) * scale, 0);
        }
        return LidarMapInteraction.project(LidarMapInteraction.matrix(camera, width - 24, mapHeight()), camera,
                waypoint.worldX(), waypoint.worldY(), waypoint.worldZ(), 12,
                MAP_TOP, width - 24, mapHeight());
    }

    /**
     * Picks the on-map waypoint whose screen point is closest to the mouse, within a squared
     * distance of 100, that is 10 pixels; on ties the earlier waypoint wins.
     */
    private LidarMapData.Waypoint waypointAt(LidarMapData data, double mouseX, double mouseY) {
        LidarMapData.Waypoint nearest = null;
        double best = 100;
        for (LidarMapData.Waypoint waypoint : data.waypoints()) {
            LidarMapInteraction.Projection projection = waypointProjection(waypoint);
            if (projection == null || !insideMap(projection.x(), projection.y())) continue;
            double distance = (projection.x() - mouseX) * (projection.x() - mouseX)
                    + (projection.y() - mouseY) * (projection.y() - mouseY);
            if (distance < best) {
                best = distance;
                nearest = waypoint;
            }
        }
        return nearest;
    }

    private void drawWaypointInteraction(GuiGraphics graphics, LidarMapData data, int mouseX, int mouseY) {
        // Clips marker drawing to the map area, so labels near the edge are cut off.
        graphics.enableScissor(12, MAP_TOP, width - 12, mapBottom);
        if (threeD) {
            for (LidarMapData.Waypoint waypoint : data.waypoints()) {
                // The death waypoint is skipped here.
                if (data.isDeathWaypoint(waypoint)) continue;
                LidarMapInteraction.Projection projection = waypointProjection(waypoint);
                if (projection == null || !insideMap(projection.x(), projection.y())) continue;
                float projectedX = (float) projection.x();
                float projectedY = (float) projection.y();
                int color = waypoint.color() & 0x00FFFFFF;
                // Draws four stacked shapes: a shadow offset by one pixel, the colored outer
                // shape, a dark inset and a colored center dot.
                graphics.drawManaged(() -> {
                    LidarMapDesign.markerShape(graphics, projectedX + 1, projectedY + 1, 5.5f, waypoint.type(),
                            LidarMapDesign.alpha(0, 110));
                    LidarMapDesign.markerShape(graphics, projectedX, projectedY, 5.5f, waypoint.type(),
                            LidarMapDesign.alpha(color, 240));
                    LidarMapDesign.markerShape(graphics, projectedX, projectedY, 3.0f, waypoint.type(),
                            LidarMapDesign.alpha(LidarMapDesign.INK, 215));
                    LidarMapDesign.markerShape(graphics, projectedX, projectedY, 1.5f, waypoint.type(),
                            LidarMapDesign.alpha(color, 255));
                });
                String label = font.plainSubstrByWidth(waypoint.name(), 100);
                int labelWidth = (int) Math.ceil(font.width(label) * .75f);
                // Moves the label to the left of the marker when it would cross the map's right
                // edge.
                boolean left = projectedX + 12 + labelWidth > width - 12;
                int labelX = left ? (int) (projectedX - labelWidth - 15) : (int) projectedX + 10;
                LidarMapDesign.pill(graphics, labelX - 1, (int) projectedY - 6, labelWidth + 11, 12,
                        LidarMapDesign.alpha(LidarMapDesign.INK, 215));
                graphics.fill(left ? labelX + labelWidth + 8 : labelX - 1, (int) projectedY - 6,
                        left ? labelX + labelWidth + 9 : labelX, (int) projectedY + 6,
                        LidarMapDesign.alpha(color, 235));
                LidarMapDesign.text(graphics, label, labelX + 3, (int) projectedY - 4, .75f, LidarMapDesign.PAPER,
                        labelWidth + 4);
            }
        } else {
            // In 2D only the waypoint nearest the cursor gets a hover ring.
            LidarMapData.Waypoint waypoint = waypointAt(data, mouseX, mouseY);
            if (waypoint != null) {
                LidarMapInteraction.Projection projection = waypointProjection(waypoint);
                if (projection != null && insideMap(projection.x(), projection.y())) {
                    float projectedX = (float) projection.x();
                    float projectedY = (float) projection.y();
                    int color = waypoint.color() & 0x00FFFFFF;
                    graphics.drawManaged(() -> {
                        LidarMapDesign.ring(graphics, projectedX, projectedY + 1, 10,
                                LidarMapDesign.alpha(0, 110));
                        LidarMapDesign.ring(graphics, projectedX, projectedY, 9,
                                LidarMapDesign.alpha(color, 170));
                    });
                }
            }
        }
        graphics.disableScissor();
    }

    /**
     * Builds the right-click menu for the clicked map point; in 3D, or without data or a level, it
     * stays empty and so stays closed.
     */
    private void openContext(double mouseX, double mouseY) {
        contextButtons.clear();
        LidarMapData data = LidarVisionClient.MAP_STORAGE.currentData();
        if (data == null || minecraft.level == null || threeD) return;
        double worldX = cursorWorldX(mouseX);
        double worldZ = cursorWorldZ(mouseY);
        // The shown Y is the player's height, or 64 without a player.
        contextPosition = new net.minecraft.world.phys.Vec3(worldX,
                minecraft.player == null ? 64 : minecraft.player.getY(), worldZ);
        // Keeps the 160-pixel panel inside the screen and below the header.
        contextX = (int) Mth.clamp(mouseX, 14, width - 170);
        contextY = (int) Mth.clamp(mouseY, 64, Math.max(64, mapBottom - 74));
        // The place action opens the waypoint editor at the clicked world X/Z, captured when the
        // menu opened.
        contextButtons.add(Button.builder(Component.translatable("map.lidarvision.place_waypoint"), button -> {
            contextButtons.clear();
            minecraft.setScreen(new LidarWaypointScreen(this, data, worldX, worldZ));
        }).bounds(contextX, contextY + 2, 152, 20).build());
        // The remove option appears only when waypoints exist and passes the clicked X/Z with a
        // limit of 32 to removeNearestWaypoint.
        if (!data.waypoints().isEmpty())
            contextButtons.add(Button.builder(Component.translatable("map.lidarvision.remove_waypoint"), button -> {
                contextButtons.clear();
                data.removeNearestWaypoint(worldX, worldZ, 32);
            }).bounds(contextX, contextY + 24, 152, 20).build());
    }
}
