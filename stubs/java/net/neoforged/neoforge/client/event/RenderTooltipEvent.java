// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderTooltipEvent; see README.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    // Posted by GuiGraphics.renderTooltip; starts with the game's purple tooltip colours.
    public static class Color extends RenderTooltipEvent {
        private int backgroundStart = 0xF0100010;
        private int backgroundEnd = 0xF0100010;
        private int borderStart = 0x505000FF;
        private int borderEnd = 0x5028007F;

        public int getBackgroundStart() {
            return backgroundStart;
        }

        public int getBackgroundEnd() {
            return backgroundEnd;
        }

        public int getBorderStart() {
            return borderStart;
        }

        public int getBorderEnd() {
            return borderEnd;
        }

        public void setBackgroundStart(int color) {
            backgroundStart = color;
        }

        public void setBackgroundEnd(int color) {
            backgroundEnd = color;
        }

        public void setBorderStart(int color) {
            borderStart = color;
        }

        public void setBorderEnd(int color) {
            borderEnd = color;
        }
    }
}
