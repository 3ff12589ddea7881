// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox; see README.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

// A one-line text field: typing inserts at the cursor, Backspace/Delete/arrows/Home/End edit it.
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) setValue(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    private void edit(String text, int newCursor) {
        value = text;
        cursor = newCursor;
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return isFocused() && isActive();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Only control characters and DEL are refused; Minecraft's EditBox also refuses the
        // section sign.
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127) return false;
        if (value.length() < maxLength)
            edit(value.substring(0, cursor) + codePoint + value.substring(cursor), cursor + 1);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // No selection, clipboard or Ctrl word deletion, unlike Minecraft; the modifiers are
        // ignored.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) edit(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) edit(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Assumes 6 px characters counted from the text's start, unlike Minecraft, which measures
        // with the font from the scrolled start.
        cursor = Math.min(value.length(), Math.max(0, (int) (mouseX - getX() - 4) / 6));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1,
                isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        // No cursor is drawn and the text never scrolls, unlike Minecraft's field.
        graphics.drawString(font, font.plainSubstrByWidth(value, width - 8), getX() + 4, getY() + (height - 8) / 2,
                0xFFE0E0E0, true);
    }
}
