/*
 * Builds a two-column screen of widgets tied to the shared LidarMapSettings through lambdas. Each
 * option button reads its value through a supplier and flips or cycles the field through a
 * runnable. Each slider writes its snapped value through a consumer and only marks the screen as
 * changed. removed runs when the screen is replaced and saves once if any slider moved, while
 * onClose hands control back to the screen that opened this one. render paints its own themed
 * backdrop and header, then the widgets.
 */
package com.pridedex.lidarvision;

import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Map and HUD settings. Every change applies at once. A button press is saved at once; slider
 * moves, which come many to a drag, are saved when the screen is left. Esc returns to the map.
 */
public final class LidarMapSettingsScreen extends Screen {
    /**
     * Width of each column and of every button and slider in it. The two columns sit 4 pixels
     * either side of the centre.
     */
    private static final int COLUMN = 150;
    private final Screen parent;
    private boolean changed;

    public LidarMapSettingsScreen(Screen parent) {
        super(Component.translatable("map.lidarvision.settings"));
        this.parent = parent;
    }

    /** Runs again after a resize, so the widgets are rebuilt from the current values. */
    @Override
    protected void init() {
        LidarMapSettings s = LidarMapSettings.INSTANCE;
        // Rows are 22 pixels apart: 20 for the widget and a gap of 2. Each column has seven rows,
        // and the Done button sits 30 below the last row.
        int left = width / 2 - COLUMN - 4, right = width / 2 + 4, top = 44;
        option(left, top, "hud_visible", () -> onOff(s.hudVisible), () -> s.hudVisible = !s.hudVisible);
        option(left, top + 22, "position", () -> Component.translatable("map.lidarvision.settings.position."
                + s.position.name().toLowerCase(Locale.ROOT)), () -> s.position = next(s.position));
        // Size steps by 8 from 40 and opacity by 5 from 10, so every step is a whole number and
        // the int casts lose nothing.
        addRenderableWidget(new Slider(left, top + 44, "hud_size", 40, 256, 8, s.hudSize, v -> s.hudSize = (int) v));
        // Scale steps by 0.5, so its label shows values such as 2 or 2.5.
        addRenderableWidget(new Slider(left, top + 66, "hud_scale", 0.5, 24, 0.5, s.hudScale, v -> s.hudScale = v));
        addRenderableWidget(new Slider(left, top + 88, "opacity", 10, 100, 5, s.opacity, v -> s.opacity = (int) v));
        option(left, top + 110, "compass", () -> onOff(s.compass), () -> s.compass = !s.compass);
        option(left, top + 132, "coordinates", () -> onOff(s.coordinates), () -> s.coordinates = !s.coordinates);
        option(right, top, "theme", () -> Component.translatable("map.lidarvision.settings.theme."
                + s.theme.name().toLowerCase(Locale.ROOT)), () -> s.theme = next(s.theme));
        option(right, top + 22, "grid", () -> onOff(s.grid), () -> s.grid = !s.grid);
        option(right, top + 44, "show_fluids", () -> onOff(s.showFluids), () -> s.showFluids = !s.showFluids);
        option(right, top + 66, "show_resources", () -> onOff(s.showResources), () -> s.showResources = !s.showResources);
        option(right, top + 88, "show_entities", () -> onOff(s.showEntities), () -> s.showEntities = !s.showEntities);
        option(right, top + 110, "show_structures", () -> onOff(s.showStructures), () -> s.showStructures = !s.showStructures);
        option(right, top + 132, "initialization_sounds", () -> onOff(s.initializationSounds),
                () -> s.initializationSounds = !s.initializationSounds);
        addRenderableWidget(new LidarMapButton(width / 2 - 50, top + 162, 100, 20,
                Component.translatable("gui.done"), b -> onClose()));
    }

    /** A button showing "name: value" that changes the setting on each press. */
    private void option(int x, int y, String key, Supplier<Component> value, Runnable change) {
        // The label is read from the supplier once at build time and again after every press, so
        // the text follows the field.
        addRenderableWidget(new LidarMapButton(x, y, COLUMN, 20, label(key, value.get()), button -> {
            change.run();
            LidarMapSettings.INSTANCE.save();
            button.setMessage(label(key, value.get()));
        }));
    }

    private static Component label(String key, Component value) {
        return Component.translatable("map.lidarvision.settings." + key).append(": ").append(value);
    }

    private static Component onOff(boolean on) {
        return Component.translatable(on ? "options.on" : "options.off");
    }

    private static <E extends Enum<E>> E next(E value) {
        E[] values = value.getDeclaringClass().getEnumConstants();
        // Wraps round after the last constant: BOTTOM_RIGHT goes back to TOP_LEFT, and CRIMSON
        // back to SONAR.
        return values[(value.ordinal() + 1) % values.length];
    }

    @Override
    public void onClose() {
        // Nothing is saved here: replacing the screen calls removed, which saves.
        minecraft.setScreen(parent);
    }

    @Override
    public void removed() {
        // Clearing the flag keeps a second removed call from saving again.
        if (changed) LidarMapSettings.INSTANCE.save();
        changed = false;
    }

    /** The backdrop and the SONARIS frame skip this screen, so it paints its own. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        LidarMapSettings.Theme theme = LidarMapSettings.INSTANCE.theme;
        // Shades from the theme's background colour at the top to its panel colour at the bottom.
        graphics.fillGradient(0, 0, width, height, theme.background, theme.panel);
        LidarMapDesign.panel(graphics, 8, 6, width - 16, 30, 100);
        graphics.fill(13, 12, 14, 30, LidarMapDesign.alpha(theme.accent, 170));
        LidarMapDesign.text(graphics, "S O N A R I S", 20, 11, .9f, theme.accent, width / 2);
        LidarMapDesign.text(graphics, title.getString(), 20, 24, .6f, LidarMapDesign.MUTED, width - 40);
        // Widgets are drawn last, over the backdrop and header.
        for (Renderable widget : renderables) widget.render(graphics, mouseX, mouseY, delta);
    }

    /** A slider in the map's look whose value snaps to steps between min and max. */
    private final class Slider extends AbstractSliderButton {
        private final String key;
        private final double min, max, step;
        private final DoubleConsumer apply;

        Slider(int x, int y, String key, double min, double max, double step, double current, DoubleConsumer apply) {
            // The slider holds a fraction from 0 to 1, and clamping first puts an out-of-range
            // setting at one end. hudSize 112 in 40 to 256 gives 72/216 = 0.333.
            super(x, y, COLUMN, 20, Component.empty(), (Mth.clamp(current, min, max) - min) / (max - min));
            this.key = key;
            this.min = min;
            this.max = max;
            this.step = step;
            this.apply = apply;
            updateMessage();
        }

        private double current() {
            // Maps the fraction back to the nearest whole number of steps from min. 0.334 on
            // hud_size gives 0.334 × 216 / 8 = 9.02, which rounds to 9 steps, so 40 + 72 = 112.
            // The clamp keeps the result within min and max.
            return Mth.clamp(min + Math.round(value * (max - min) / step) * step, min, max);
        }

        @Override
        protected void updateMessage() {
            double current = current();
            // Whole results print without a decimal point and others with one decimal, so 2.0
            // shows as 2 and 2.5 as 2.5.
            setMessage(label(key, Component.literal(current == Math.rint(current)
                    ? Long.toString(Math.round(current)) : String.format(Locale.ROOT, "%.1f", current))));
        }

        @Override
        protected void applyValue() {
            apply.accept(current());
            // Sets only the flag that removed checks.
            changed = true;
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int accent = LidarMapDesign.accent();
            LidarMapDesign.pill(graphics, getX(), getY(), width, height,
                    LidarMapDesign.alpha(LidarMapSettings.INSTANCE.theme.background, 220));
            // Track length in pixels, from 0 at the left to width - 4 at the right. The 2-pixel
            // thumb is drawn at its end.
            int filled = (int) Math.round(value * (width - 4));
            graphics.fill(getX() + 2, getY() + height - 4, getX() + 2 + filled, getY() + height - 2,
                    LidarMapDesign.alpha(accent, isHoveredOrFocused() ? 255 : 170));
            graphics.fill(getX() + 1 + filled, getY() + 3, getX() + 3 + filled, getY() + height - 2, accent);
            LidarMapDesign.text(graphics, getMessage().getString(), getX() + 6, getY() + 6, .75f,
                    LidarMapDesign.TEXT, width - 12);
        }
    }
}
