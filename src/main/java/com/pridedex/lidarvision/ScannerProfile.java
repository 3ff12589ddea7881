/*
 * Defines three scanner tiers, each a fixed bundle of nine tuning values copied into public final
 * fields. Moving up a tier raises range, rays per scan, grid scale and point cap, and shortens the
 * scan duration.
 */
package com.pridedex.lidarvision;

public enum ScannerProfile {
    /**
     * Arguments follow constructor order: maxDistance, raysPerScan, gridScale, maxPoints,
     * pointLifetimeTicks, scanIntervalTicks, brightnessMultiplier, nearPointSize,
     * scanDurationSeconds. BASIC's gridScale is 4·√2 ≈ 5.657.
     */
    BASIC(16.0, 6_760, 4.0 * Math.sqrt(2.0), 48_000, Integer.MAX_VALUE, 40, 1.00, 2, 3),
    IMPROVED(20.0, 10_400, 5.0 * Math.sqrt(2.0), 80_000, Integer.MAX_VALUE, 20, 1.00, 2, 2),
    ADVANCED(26.0, 18_200, 6.0 * Math.sqrt(2.0), 120_000, Integer.MAX_VALUE, 20, 1.00, 3, 1);

    public final double maxDistance;
    public final int raysPerScan;
    public final double gridScale;
    public final int maxPoints;
    public final int pointLifetimeTicks;
    public final int scanIntervalTicks;
    public final double brightnessMultiplier;
    public final int nearPointSize;
    public final int scanDurationSeconds;

    ScannerProfile(double maxDistance, int raysPerScan, double gridScale, int maxPoints,
            int pointLifetimeTicks, int scanIntervalTicks, double brightnessMultiplier,
            int nearPointSize, int scanDurationSeconds) {
        this.maxDistance = maxDistance;
        this.raysPerScan = raysPerScan;
        this.gridScale = gridScale;
        this.maxPoints = maxPoints;
        this.pointLifetimeTicks = pointLifetimeTicks;
        this.scanIntervalTicks = scanIntervalTicks;
        this.brightnessMultiplier = brightnessMultiplier;
        this.nearPointSize = nearPointSize;
        this.scanDurationSeconds = scanDurationSeconds;
    }
}
