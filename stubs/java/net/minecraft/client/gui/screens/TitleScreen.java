// Stand-in for Minecraft's net.minecraft.client.gui.screens.TitleScreen; see README.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.network.chat.Component;

// The main menu: panorama, logo and splash text.
public class TitleScreen extends Screen {
    private SplashRenderer splash;
    private final LogoRenderer logoRenderer = new LogoRenderer(false);

    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    protected void init() {
        // Unlike the game's TitleScreen, this stub adds no menu buttons, and its splash is one
        // fixed text rather than one picked from the game's splash list.
        if (splash == null) splash = new SplashRenderer("Now with a stand-in!");
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderPanorama(graphics, partialTick);
        logoRenderer.renderLogo(graphics, width, 1.0F);
        if (splash != null) splash.render(graphics, width, font, 0xFF000000);
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void renderPanorama(GuiGraphics graphics, float partialTick) {
        super.renderPanorama(graphics, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
