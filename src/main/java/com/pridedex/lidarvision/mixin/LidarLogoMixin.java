/*
 * Replaces the title-screen logo with text. The hook cancels vanilla logo drawing every time and
 * instead draws a scaled "MINECRAFT" word over a dimmer offset shadow, then a spaced subtitle and
 * a thin rule, all faded by the given alpha.
 */
package com.pridedex.lidarvision.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LogoRenderer.class)
public abstract class LidarLogoMixin {
    @Inject(method = "renderLogo(Lnet/minecraft/client/gui/GuiGraphics;IFI)V", at = @At("HEAD"), cancellable = true)
    private void sonaris$holographicLogo(final GuiGraphics g, final int width, final float alpha, final int y, final CallbackInfo callback) {
        final Font font = Minecraft.getInstance().font;
        // Fits the word into the width minus 40 pixels, capped at 4. For example, a 60-pixel word
        // on a 280-pixel screen gives (280 - 40) / 60 = 4.
        final float scale = Math.min(4f, (width - 40f) / font.width("MINECRAFT"));
        // Alpha is mapped to 0–255 and clamped to fit the top byte of an ARGB color. At 3 or below
        // nothing is drawn, but the vanilla logo is still cancelled.
        final int opacity = Mth.clamp((int)(alpha * 255), 0, 255);
        if (opacity > 3) {
            g.pose().pushPose();
            g.pose().translate(width / 2f, y, 0);
            g.pose().scale(scale, scale, 1);
            final int x = -font.width("MINECRAFT") / 2;
            // The shadow is drawn first, one pixel lower and at a third of the opacity, so the
            // bright main text lies over it.
            g.drawString(font, "MINECRAFT", x, 1, opacity / 3 << 24 | 0x267ea6, false);
            g.drawString(font, "MINECRAFT", x, 0, opacity << 24 | 0xc5f3ff, false);
            g.pose().popPose();
            // At scale 2 the subtitle sits 18 + 9 = 27 below y.
            final int sy = y + (int)(font.lineHeight * scale) + font.lineHeight;
            g.drawCenteredString(font, "S O N A R I S  /  L I D A R", width / 2, sy, opacity << 24 | 0x6cbcd8);
            // Draws a centered rule 140 pixels wide and one pixel high, 14 pixels below the
            // subtitle, at half opacity.
            g.fill(width / 2 - 70, sy + 14, width / 2 + 70, sy + 15, opacity / 2 << 24 | 0x62cfe6);
        }
        callback.cancel();
    }
}
