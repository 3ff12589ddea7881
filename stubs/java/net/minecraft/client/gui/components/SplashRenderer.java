// Stand-in for Minecraft's net.minecraft.client.gui.components.SplashRenderer; see README.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

// The yellow splash line beside the title logo.
public class SplashRenderer {
    private final String splash;

    public SplashRenderer(String splash) {
        this.splash = splash;
    }

    public void render(GuiGraphics graphics, int screenWidth, Font font, int color) {
        graphics.pose().pushPose();
        graphics.pose().translate(screenWidth / 2.0F + 123.0F, 69.0F, 0.0F);
        graphics.drawCenteredString(font, splash, 0, -8, 0xFFFF00 | color);
        graphics.pose().popPose();
    }
}
