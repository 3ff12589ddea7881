/*
 * Renders vanilla screens and tooltips and checks the draw calls that GuiGraphics recorded for the
 * mod's theme colours, texts and frames. It also tests two other mixins: the glow lichen break
 * sound, and the hook on Minecraft.close that frees GPU objects. The helper show sets the mouse,
 * renders one frame and closes the screen again, so no hover or screen state reaches the next
 * check.
 */
package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.client.gui.GuiGraphics.Kind;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The theme and the other small mixins. */
class ThemeTest extends WorldTest {
    /** Opens the screen with the mouse at the given GUI point, renders one frame and returns what it drew. */
    private static List<Draw> show(Screen screen, int x, int y) {
        host.mc.setScreen(screen);
        // The window position is in pixels, twice the GUI coordinate: GUI point (10, 20) moves the
        // mouse to (20, 40).
        host.mc.mouseHandler.onMove(host.mc.getWindow().getWindow(), x * 2, y * 2);
        host.frame();
        List<Draw> drawn = GuiGraphics.drawn();
        // The mouse goes back to the corner before the screen closes.
        host.mc.mouseHandler.onMove(host.mc.getWindow().getWindow(), 0, 0);
        host.mc.setScreen(null);
        return drawn;
    }

    private static boolean any(List<Draw> drawn, Predicate<Draw> test) {
        return drawn.stream().anyMatch(test);
    }

    @Test
    void titleScreen() {
        ClientLevel level = host.mc.level;
        // The title screen is shown with no level loaded. The level is restored in finally even if
        // rendering throws.
        host.mc.level = null;
        List<Draw> drawn;
        try {
            drawn = show(new TitleScreen(), 0, 0);
        } finally {
            host.mc.level = level;
            host.mc.setScreen(null);
        }
        assertEquals(2, drawn.stream().filter(d -> "MINECRAFT".equals(d.text())).count());
        assertTrue(any(drawn, d -> "S O N A R I S  /  L I D A R".equals(d.text())));
        assertTrue(any(drawn, d -> d.kind() == Kind.GRADIENT && d.color() == 0xFF020811));
        // No text in the splash's yellow may appear.
        assertFalse(any(drawn, d -> d.kind() == Kind.TEXT && d.color() == 0xFFFFFF00), "no splash");
    }

    @Test
    void themedScreensAndTooltips() {
        assertTrue(any(show(new PauseScreen(), 0, 0), d -> d.kind() == Kind.FILL && d.color() == LidarMenuTheme.EDGE));
        InventoryScreen inventory = new InventoryScreen(local());
        // The screen is set first, because its GUI left and top are computed when it initialises.
        host.mc.setScreen(inventory);
        Slot slot = local().inventoryMenu.getSlot(LidarEquipmentSlot.MENU_INDEX);
        // The mouse sits 4 pixels inside the lidar slot, so a highlight at x - 5 and y - 5 starts
        // one pixel left of and above the slot's corner.
        int x = inventory.getGuiLeft() + slot.x + 4, y = inventory.getGuiTop() + slot.y + 4;
        List<Draw> drawn = show(inventory, x, y);
        // A tinted gradient covers the whole 427 by 240 GUI.
        assertTrue(any(drawn, d -> d.kind() == Kind.GRADIENT && d.color() == 0x58030C1A && d.x2() == 427 && d.y2() == 240));
        assertTrue(any(drawn, d -> d.text() != null && d.text().startsWith("SONARIS // ")));
        assertTrue(any(drawn, d -> d.kind() == Kind.FILL && d.color() == 0xD0C4F3FF && d.x1() == x - 5 && d.y1() == y - 5));
        assertTrue(any(drawn, d -> d.kind() == Kind.TOOLTIP && d.color() == 0xB899E6F5));
        assertTrue(any(drawn, d -> d.kind() == Kind.GRADIENT && d.color() == 0xED081A2D));
    }

    @Test
    void themedScreensLeaveMapScreensUnframed() {
        // The settings screen takes a null parent here.
        List<Draw> drawn = show(new LidarMapSettingsScreen(null), 0, 0);
        assertFalse(any(drawn, d -> d.color() == LidarMenuTheme.EDGE || d.text() != null && d.text().startsWith("SONARIS")));
    }

    @Test
    void glowLichenSound() {
        set(origin.offset(1, 0, 0), Blocks.GLOW_LICHEN.defaultBlockState());
        set(origin.offset(-1, 0, 0), Blocks.STONE.defaultBlockState());
        // Only sounds after this index are compared.
        int sounds = level().sounds.size();
        player().gameMode.destroyBlock(origin.offset(1, 0, 0));
        player().gameMode.destroyBlock(origin.offset(-1, 0, 0));
        // Breaking glow lichen plays the sculk vein break sound, and the stone beside it keeps its
        // own, in that order.
        assertEquals(List.of(SoundType.SCULK_VEIN.getBreakSound(), SoundType.STONE.getBreakSound()),
                level().sounds.subList(sounds, level().sounds.size()).stream().map(s -> s.sound()).toList());
    }

    /** The close hook the mixin adds to Minecraft.close, run without closing the shared window. */
    private static void closeHook() throws ReflectiveOperationException {
        // The method is found by the end of its name, which allows a prefix given when the mixin
        // merges it. A non-cancellable CallbackInfo named close stands in for Minecraft.close.
        Method hook = Arrays.stream(Minecraft.class.getDeclaredMethods())
                .filter(m -> m.getName().endsWith("sonaris$releasePointBuffers")).findFirst().orElseThrow();
        hook.setAccessible(true);
        hook.invoke(host.mc, new CallbackInfo("close", false));
    }

    @Test
    void shutdownFreesGpuResources() throws Exception {
        // The vision tier with an inventory open makes all three GPU objects: the point buffer,
        // the world outline target and the screen backdrop source.
        equip(new ItemStack(LidarVision.LIDAR_SCANNER_VISION.get()));
        CorpseTest.scan(() -> {});
        host.mc.setScreen(new InventoryScreen(local()));
        host.frame();
        int vbo = (int) field(LidarPointRenderer.INSTANCE, "vbo");
        RenderTarget outline = (RenderTarget) field(LidarWorldOutline.class, "target");
        RenderTarget backdrop = (RenderTarget) field(LidarScreenBackdrop.class, "source");
        assertTrue(GL15.glIsBuffer(vbo) && GL30.glIsFramebuffer(outline.frameBufferId) && GL30.glIsFramebuffer(backdrop.frameBufferId));
        closeHook();
        // After the hook, none of the three ids still names a live GL object.
        assertFalse(GL15.glIsBuffer(vbo) || GL30.glIsFramebuffer(outline.frameBufferId) || GL30.glIsFramebuffer(backdrop.frameBufferId));
        // The outline field is cleared; the ids checked above were read before.
        assertNull(field(LidarWorldOutline.class, "target"));
        // The next frame builds them again.
        host.frame();
        // The frame after recreates the backdrop and a live point buffer.
        assertNotNull(field(LidarScreenBackdrop.class, "source"));
        assertTrue(GL15.glIsBuffer((int) field(LidarPointRenderer.INSTANCE, "vbo")));
        host.mc.setScreen(null);
    }
}
