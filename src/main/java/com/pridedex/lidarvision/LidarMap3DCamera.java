package com.pridedex.lidarvision;

/** Orbit camera for the 3D map view. */
public final class LidarMap3DCamera {
    public static final double FOV = Math.toRadians(55.0);

    public double x, y, z; // orbit target, world coordinates
    public double yaw = 45.0, pitch = 35.0; // degrees, pitch is clamped away from the poles
    public double distance = 60.0;

    public void reset(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        yaw = 45;
        pitch = 35;
        distance = 60;
    }

    public void orbit(double dx, double dy) {
        // Negative yaw stays negative; the result lies in (-360, 360).
        yaw = (yaw + dx * 0.4) % 360.0;
        pitch = clamp(pitch + dy * 0.4, -85.0, 85.0);
    }

    public void zoom(double steps) {
        // Each step scales the distance by 1.2: one step in from 60 gives 50.
        distance = clamp(distance * Math.pow(1.2, -steps), 2.0, 16384.0);
    }

    /** Moves the orbit target in the view plane by a screen-space drag, scaled to the current distance. */
    public void pan(double dx, double dy, int viewportHeight) {
        // World units per pixel at the target: distance 60 spans about 62.5 units, so a 625-pixel
        // viewport gives 0.1. max(1, …) avoids dividing by zero.
        double scale = 2.0 * distance * Math.tan(FOV / 2.0) / Math.max(1, viewportHeight);
        double ry = Math.toRadians(yaw), rp = Math.toRadians(pitch);
        x += scale * (-dx * Math.cos(ry) + dy * Math.sin(rp) * Math.sin(ry));
        y += scale * dy * Math.cos(rp);
        z += scale * (-dx * Math.sin(ry) - dy * Math.sin(rp) * Math.cos(ry));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
