// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderTooltipEvent; see README.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    // Posted by GuiGraphics.renderTooltip; starts with the game's purple tooltip colours.
    public static class Color extends RenderTooltipEvent {
        private int backgroundStart = 0xF0100010;
        private int borderStart = 0x505000FF;

        public int getBackgroundStart() {
            return backgroundStart;
        }

        public int getBorderStart() {
            return borderStart;
        }

        public void setBackgroundStart(int color) {
            backgroundStart = color;
        }

        // The recorded gradient keeps only the start colours.
        public void setBackgroundEnd(int color) {
        }

        public void setBorderStart(int color) {
            borderStart = color;
        }

        public void setBorderEnd(int color) {
        }
    }
}
