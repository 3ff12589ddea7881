/*
 * Form that creates or edits one waypoint at fixed world coordinates, with a name box, a button
 * that cycles the waypoint type, and done and cancel buttons. With no original it adds a new
 * waypoint to LidarMapData; otherwise save replaces the original. The typed name is kept in draft
 * so rebuilt widgets, for example after a resize, show the same text. autoName decides whether
 * cycling the type also renames the waypoint. Save and cancel both return to the parent screen.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class LidarWaypointScreen extends Screen {
	private final Screen parent;
	private final LidarMapData data;
	private final double worldX;
	private final double worldY;
	private final double worldZ;
	/**
	 * The waypoint being edited, or null when creating a new one.
	 */
	private final LidarMapData.Waypoint original;
	private LidarMapData.WaypointType type;
	private EditBox name;
	private String draft;
	/**
	 * True while the name still follows the chosen type; cleared on the first manual edit.
	 */
	private boolean autoName;

	public LidarWaypointScreen(
			Screen parent, LidarMapData data, double x, double z) {
		// Without a player the height falls back to 64.
		this(parent, data, x, Minecraft.getInstance().player == null ? 64 : Minecraft.getInstance().player.getY(), z, null);
	}

	public LidarWaypointScreen(Screen parent, LidarMapData data, double x, double y, double z, LidarMapData.Waypoint original) {
		super(Component.translatable("map.lidarvision.waypoint_title"));
		this.parent = parent;
		this.data = data;
		this.worldX = x;
		this.worldY = y;
		this.worldZ = z;
		this.original = original;
		type = original == null ? LidarMapData.WaypointType.NOTE : original.type();
		// A new waypoint starts out named after its type's translated name.
		draft = original == null ? Component.translatable(type.key()).getString() : original.name();
		autoName = original == null;
	}

	@Override
	protected void init() {
		int x = width / 2 - 100;
		int y = height / 2;
		name = new EditBox(font, x, y - 26, 200, 20, Component.translatable("map.lidarvision.waypoint_name"));
		name.setMaxLength(32);
		name.setValue(draft);
		// Any change to the box updates draft and stops automatic naming.
		name.setResponder(value -> {
			draft = value;
			autoName = false;
		});
		addRenderableWidget(name);
		addRenderableWidget(Button.builder(typeLabel(), button -> {
			// Moves to the next type by ordinal and wraps from the last back to the first.
			type = LidarMapData.WaypointType.values()[
					(type.ordinal() + 1) % LidarMapData.WaypointType.values().length];
			if (autoName) {
				// setValue fires the responder, which clears autoName, so it is set again to keep
				// following later type changes.
				name.setValue(Component.translatable(type.key()).getString()); autoName = true;
			}
			button.setMessage(typeLabel());
		}).bounds(x, y, 200, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> save())
				.bounds(x, y + 28, 96, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose())
				.bounds(x + 104, y + 28, 96, 20).build());
		setInitialFocus(name);
	}

	private Component typeLabel() {
		return Component.literal(type.symbol + "  ").append(Component.translatable(type.key()))
				.withColor(type.color);
	}

	private void save() {
		// With no map data the form just closes without storing anything.
		if (data != null) {
			// World X and Z are scaled by RESOLUTION and floored into map cells, e.g. -0.5 at
			// resolution 1 becomes -1, not 0. The original color is kept only when the type is
			// unchanged; otherwise the type's default color is used.
			LidarMapData.Waypoint waypoint = new LidarMapData.Waypoint(
					(int) Math.floor(worldX * LidarMapData.RESOLUTION),
					(int) Math.floor(worldZ * LidarMapData.RESOLUTION),
					name.getValue(), original != null && type == original.type()
							? original.color() : type.color, worldY, type);
			if (original == null) data.addWaypoint(waypoint);
			else data.replaceWaypoint(original, waypoint);
		}
		onClose();
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Enter saves from whichever widget has focus, before the superclass sees the key.
		if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { save(); return true; }
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float tick) {
		renderBackground(graphics, mouseX, mouseY, tick);
		LidarMenuTheme.frame(graphics, width / 2 - 112, height / 2 - 75, 224, 135);
		graphics.drawCenteredString(font, title, width / 2, height / 2 - 64, 0xffd0f3fa);
		graphics.drawCenteredString(font, Component.literal("X "+(int)Math.floor(worldX)
				+"  Y "+(int)Math.floor(worldY)+"  Z "+(int)Math.floor(worldZ)),
				width / 2, height / 2 - 47, 0xffb7c9d5);
		for (Renderable widget : renderables) widget.render(graphics, mouseX, mouseY, tick);
	}
}
