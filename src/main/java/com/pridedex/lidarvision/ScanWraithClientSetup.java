package com.pridedex.lidarvision;

import net.neoforged.bus.api.IEventBus;

/** Physical-client renderer installation, isolated from the logical mod class. */
public final class ScanWraithClientSetup {
    private ScanWraithClientSetup() {
    }

    /**
     * Adds the layer-definition listener and the renderer listener to the mod event bus.
     */
    public static void install(IEventBus modBus) {
        modBus.addListener(ScanWraithRenderer::registerLayers);
        modBus.addListener(ScanWraithRenderer::register);
    }
}
