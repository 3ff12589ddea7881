// Stand-in for Minecraft's net.minecraft.client.gui.components.LogoRenderer; see README.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

// Draws the game logo; the logo is art, which the stand-in does not draw.
public class LogoRenderer {
    private final boolean keepLogoThroughFade;

    public LogoRenderer(boolean keepLogoThroughFade) {
        this.keepLogoThroughFade = keepLogoThroughFade;
    }

    public void renderLogo(GuiGraphics graphics, int screenWidth, float transparency) {
        renderLogo(graphics, screenWidth, keepLogoThroughFade ? 1.0F : transparency, 30);
    }

    public void renderLogo(GuiGraphics graphics, int screenWidth, float transparency, int height) {
    }
}
