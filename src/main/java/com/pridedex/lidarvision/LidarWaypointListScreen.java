/*
 * Lists the map's waypoints a page at a time, each row offering buttons to focus the waypoint on
 * the parent map, edit it or delete it, with paging, add-here and done buttons below. Paging and
 * deleting call rebuildWidgets, which re-runs init; init recomputes the page size from the screen
 * height and clamps the page to the current waypoint count. Editing and adding open
 * LidarWaypointScreen with this screen as its parent, so closing that form returns here and init
 * runs again on the updated data.
 */
package com.pridedex.lidarvision;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class LidarWaypointListScreen extends Screen {
	private final LidarMapScreen parent;
	private final LidarMapData data;
	/**
	 * Zero-based page index; it survives widget rebuilds and is clamped in init when the list
	 * shrinks.
	 */
	private int page;
	private int pageSize;

	LidarWaypointListScreen(LidarMapScreen parent, LidarMapData data) {
		super(Component.translatable("map.lidarvision.waypoints"));
		this.parent = parent;
		this.data = data;
	}

	@Override
	protected void init() {
		// Each row takes 25 pixels and 115 are kept for the title and bottom buttons, e.g. height
		// 340 gives (340 - 115) / 25 = 9 rows; very short screens still get 1.
		pageSize = Math.max(1, (height - 115) / 25);
		List<LidarMapData.Waypoint> points = data.waypoints();
		// Clamps to the last non-empty page, e.g. 10 waypoints at 9 per page gives (10 - 1) / 9 =
		// 1; with no waypoints the limit is 0.
		page = Math.min(page, Math.max(0, (points.size() - 1) / pageSize));
		int panelWidth = Math.min(420, width - 24);
		int left = (width - panelWidth) / 2;
		for (int i = 0; i < pageSize && page * pageSize + i < points.size(); i++) {
			LidarMapData.Waypoint waypoint = points.get(page * pageSize + i);
			int y = 42 + i * 25;
			// The int casts truncate toward zero, so -3.7 shows as -3.
			String label = waypoint.type().symbol + "  " + waypoint.name()
					+ " [" + (int) waypoint.worldX() + ", " + (int) waypoint.worldY() + ", "
					+ (int) waypoint.worldZ() + "]";
			// The label is cut to the button width less padding, and the text takes the waypoint's
			// own color.
			addRenderableWidget(Button.builder(Component.literal(font.plainSubstrByWidth(
							label, panelWidth - 148)).withColor(waypoint.color()),
					b -> {
						parent.focusWaypoint(waypoint);
						minecraft.setScreen(parent);
					}).bounds(left, y, panelWidth - 132, 20).build());
			addRenderableWidget(Button.builder(Component.translatable("map.lidarvision.edit"),
					b -> minecraft.setScreen(new LidarWaypointScreen(this, data,
							waypoint.worldX(), waypoint.worldY(), waypoint.worldZ(), waypoint)))
					.bounds(left + panelWidth - 128, y, 74, 20).build());
			addRenderableWidget(Button.builder(Component.literal("×"), b -> {
				data.removeWaypoint(waypoint);
				// If the deleted entry was the only one on the last page, init's clamp moves back
				// one page.
				rebuildWidgets();
			}).bounds(left + panelWidth - 50, y, 50, 20).build());
		}
		int y = height - 62;
		Button previous = addRenderableWidget(Button.builder(Component.literal("<"), b -> {
			page--;
			rebuildWidgets();
		}).bounds(left, y, 30, 20).build());
		previous.active = page > 0;
		Button next = addRenderableWidget(Button.builder(Component.literal(">"), b -> {
			page++;
			rebuildWidgets();
		}).bounds(left + panelWidth - 30, y, 30, 20).build());
		// Enabled only while entries remain beyond this page, e.g. page 0 of 9 rows needs at least
		// 10 waypoints.
		next.active = (page + 1) * pageSize < points.size();
		addRenderableWidget(Button.builder(Component.translatable("map.lidarvision.add_here"), b -> {
			// Needs a player for the position; without one the button does nothing.
			if (minecraft.player != null) {
				minecraft.setScreen(new LidarWaypointScreen(this, data,
						minecraft.player.getX(), minecraft.player.getZ()));
			}
		}).bounds(width / 2 - 80, y, 160, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
				.bounds(width / 2 - 60, height - 34, 120, 20).build());
	}

	@Override
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		// Scrolling up goes back a page and down goes forward, clamped to the same range as init.
		int max = Math.max(0, (data.waypoints().size() - 1) / pageSize);
		page = Math.max(0, Math.min(max, page + (scrollY > 0 ? -1 : scrollY < 0 ? 1 : 0)));
		rebuildWidgets();
		return true;
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}

	@Override
	public void render(GuiGraphics graphics, int x, int y, float tick) {
		renderBackground(graphics, x, y, tick);
		LidarMenuTheme.frame(graphics, 6, 6, width - 12, height - 12);
		graphics.drawCenteredString(font, title, width / 2, 18, 0xffd0f3fa);
		if (data.waypoints().isEmpty()) {
			graphics.drawCenteredString(font, Component.translatable("map.lidarvision.no_waypoints"),
					width / 2, 60, 0xffb7c9d5);
		}
		for (Renderable widget : renderables) widget.render(graphics, x, y, tick);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
