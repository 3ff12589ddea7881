package com.pridedex.lidarvision;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Start;

import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startReadsTheModsTomlAndAccountsForLidarVision() throws Exception {
        Start start = new Start();
        start.load(Dist.CLIENT);
        assertTrue(start.modBuses.containsKey("lidarvision"));
    }
}
