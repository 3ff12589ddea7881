/*
 * Draws a button from pills filled with theme colours. It adds an accent glow and an underline
 * when lit, and scales its label to the width before centring it.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Toolbar button in the map's look: a dark pill, an accent glow on hover, small centred text. */
final class LidarMapButton extends Button {
    LidarMapButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A disabled button never lights up, even under the mouse.
        boolean lit = active && isHoveredOrFocused();
        LidarMapDesign.pill(graphics, getX(), getY(), width, height,
                LidarMapDesign.alpha(LidarMapSettings.INSTANCE.theme.background, 220));
        if (lit) {
            LidarMapDesign.pill(graphics, getX() + 1, getY() + 1, width - 2, height - 2,
                    LidarMapDesign.alpha(LidarMapDesign.accent(), 70));
            graphics.fill(getX() + 2, getY() + height - 2, getX() + width - 2, getY() + height - 1, LidarMapDesign.accent());
        }
        // Long labels shrink down to half size before they are clipped.
        String label = getMessage().getString();
        // The floor of 1 keeps an empty label from dividing by zero below.
        int labelWidth = Math.max(1, Minecraft.getInstance().font.width(label));
        // The 6 pixels leave 3 of padding per side. With width 150 and a label 120 wide, 144/120 =
        // 1.2 is clamped to 0.75. A label 240 wide gives 0.6.
        float scale = Mth.clamp((width - 6) / (float) labelWidth, 0.5F, 0.75F);
        // The drawn width is capped at the padded width, so the centring offset never drops below
        // 3.
        int shown = Math.min(width - 6, (int) Math.ceil(labelWidth * scale));
        LidarMapDesign.text(graphics, label, getX() + (width - shown) / 2, getY() + (height - (int) (8 * scale)) / 2,
                scale, !active ? LidarMapDesign.MUTED : lit ? 0xFFFFFFFF : LidarMapDesign.TEXT, width - 6);
    }
}
