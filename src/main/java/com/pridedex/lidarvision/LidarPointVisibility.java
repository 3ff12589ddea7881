package com.pridedex.lidarvision;

/**
 * Transparency of a live scan point. Points fade with distance and age but never below a floor,
 * because they do not expire: the dimmest point, old and 64 blocks away, still gets alpha 27.
 */
final class LidarPointVisibility {
    private LidarPointVisibility() {
    }

    /**
     * Full up to 16 blocks, then down to 0.35 at 64. Full for 10 seconds after the last hit, then
     * easing toward 0.3 with a time constant of 30 seconds.
     */
    static double opacity(double distanceFromEye, long ticksSinceSeen) {
        double distanceFade = 1.0 - 0.65 * Math.min(1.0, Math.max(0.0, (distanceFromEye - 16.0) / 48.0));
        double ageFade = ticksSinceSeen <= 200L ? 1.0 : 0.3 + 0.7 * Math.exp(-(ticksSinceSeen - 200L) / 600.0);
        return distanceFade * ageFade;
    }
}
