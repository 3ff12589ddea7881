package com.pridedex.lidarvision;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

/** Client wiring for the martyr: model layers, renderers and the per-frame eye hook. */
public final class MartyrClientSetup {

    private MartyrClientSetup() {}

    public static void install(IEventBus modBus) {
        modBus.addListener(MartyrRenderer::registerLayers);
        modBus.addListener(MartyrRenderer::register);
        NeoForge.EVENT_BUS.addListener(MartyrEyeDonor::frame);
    }
}
