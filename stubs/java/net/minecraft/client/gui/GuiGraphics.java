// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics; see README.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import org.joml.Vector3f;

// Keeps a real pose stack; fills, gradients, text, tooltips, items and scissor changes are recorded
// (in GUI coordinates after the pose) for tests to read. Fills and gradients are also drawn; text,
// items and art are not.
public class GuiGraphics {
    public enum Kind { FILL, GRADIENT, TEXT, TOOLTIP, ITEM, SCISSOR, NO_SCISSOR }

    // One recorded draw: corners (x1,y1)-(x2,y2) after the pose, colour (the top colour for a
    // gradient, the border start for a tooltip), text for TEXT/TOOLTIP, the stack for ITEM.
    public record Draw(Kind kind, float x1, float y1, float x2, float y2, int color, String text, ItemStack item) {}

    private static final List<Draw> FRAME = new ArrayList<>();
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final List<float[]> scissors = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    // What was drawn since the frame started.
    public static List<Draw> drawn() {
        return List.copyOf(FRAME);
    }

    // Minecraft calls this at the start of each frame.
    public static void startFrame() {
        FRAME.clear();
    }

    private void record(Kind kind, float x1, float y1, float x2, float y2, int color, String text, ItemStack item) {
        Vector3f a = pose.last().pose().transformPosition(x1, y1, 0, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(x2, y2, 0, new Vector3f());
        FRAME.add(new Draw(kind, a.x, a.y, b.x, b.y, color, text, item));
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    public void drawManaged(Runnable drawing) {
        flush();
        drawing.run();
        flush();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record(Kind.FILL, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, null, null);
        quad(x1, y1, x2, y2, color, color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        record(Kind.GRADIENT, x1, y1, x2, y2, colorFrom, null, null);
        quad(x1, y1, x2, y2, colorFrom, colorTo);
    }

    // Fills and gradients are really drawn (GUI render type, batched until flush), top to bottom colour.
    private void quad(int x1, int y1, int x2, int y2, int top, int bottom) {
        Matrix4f matrix = pose.last().pose();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.gui());
        consumer.addVertex(matrix, x1, y1, 0).setColor(top);
        consumer.addVertex(matrix, x1, y2, 0).setColor(bottom);
        consumer.addVertex(matrix, x2, y2, 0).setColor(bottom);
        consumer.addVertex(matrix, x2, y1, 0).setColor(top);
    }

    // The scissor is applied to GL too (the mod's own GL draws rely on it); nested ones intersect.
    public void enableScissor(int x1, int y1, int x2, int y2) {
        record(Kind.SCISSOR, x1, y1, x2, y2, 0, null, null);
        Draw rect = FRAME.getLast();
        float[] top = scissors.isEmpty() ? null : scissors.getLast();
        scissors.add(top == null ? new float[] {rect.x1(), rect.y1(), rect.x2(), rect.y2()}
                : new float[] {Math.max(rect.x1(), top[0]), Math.max(rect.y1(), top[1]),
                        Math.min(rect.x2(), top[2]), Math.min(rect.y2(), top[3])});
        applyScissor();
    }

    public void disableScissor() {
        FRAME.add(new Draw(Kind.NO_SCISSOR, 0, 0, 0, 0, 0, null, null));
        scissors.removeLast();
        applyScissor();
    }

    private void applyScissor() {
        flush();
        if (scissors.isEmpty()) {
            RenderSystem.disableScissor();
            return;
        }
        float[] r = scissors.getLast();
        double scale = minecraft.getWindow().getGuiScale();
        int height = minecraft.getWindow().getHeight();
        RenderSystem.enableScissor((int) (r[0] * scale), (int) (height - r[3] * scale),
                Math.max(0, (int) ((r[2] - r[0]) * scale)), Math.max(0, (int) ((r[3] - r[1]) * scale)));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        record(Kind.TEXT, x, y, x + font.width(text), y + font.lineHeight, color, text, null);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Font.plain(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    public void renderItem(ItemStack stack, int x, int y) {
        record(Kind.ITEM, x, y, x + 16, y + 16, 0, null, stack);
    }

    // Posts RenderTooltipEvent.Color, then records the background (GRADIENT) and the text with its
    // border colour (TOOLTIP).
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        RenderTooltipEvent.Color colors = NeoForge.EVENT_BUS.post(
                new RenderTooltipEvent.Color());
        int x = mouseX + 12;
        int y = mouseY - 12;
        record(Kind.GRADIENT, x - 3, y - 3, x + font.width(text) + 3, y + font.lineHeight + 3,
                colors.getBackgroundStart(), null, null);
        record(Kind.TOOLTIP, x - 3, y - 3, x + font.width(text) + 3, y + font.lineHeight + 3,
                colors.getBorderStart(), text.getString(), null);
    }
}
