#version 150

// Position = (GUI x, GUI y, size factor), Color = RGBA (alpha = the point's fade),
// Aux = (view depth in blocks, hash 0..1, +2 on silhouette edges). The uniforms are set with raw GL.
in vec3 Position;
in vec4 Color;
in vec2 Aux;

uniform mat4 GuiMat;
uniform vec2 GuiSize;
uniform float PointSize;
uniform float Time;
uniform float Sweep;
uniform float FarDistance;
uniform float MaxPointSize;
uniform float StormIntensity;
uniform float StormSeed;
uniform float StormFlash;

out vec4 vertexColor;

float random(float seed) {
    return fract(sin(seed * 12.9898 + 78.233) * 43758.5453);
}

void main() {
    vec4 gui = GuiMat * vec4(Position.xy, 0.0, 1.0);
    float depth = Aux.x;
    float hash = fract(Aux.y);
    bool edge = Aux.y >= 2.0;
    float near = clamp(1.0 - depth / max(FarDistance, 1.0), 0.0, 1.0);

    // Storm: instance 1 is a ghost copy thrown off to the side, re-placed several times a second.
    float ghost = float(gl_InstanceID);
    if (ghost > 0.5) {
        float slot = floor(Time * 6.0);
        vec2 jitter = vec2(random(hash + StormSeed + slot), random(hash * 3.1 + StormSeed - slot)) - 0.5;
        gui.xy += jitter * 24.0 * StormIntensity;
    }
    gl_Position = vec4(gui.x / GuiSize.x * 2.0 - 1.0, 1.0 - gui.y / GuiSize.y * 2.0, 0.0, 1.0);

    float size = PointSize * Position.z * mix(0.75, 1.15, near) * (edge ? 1.2 : 1.0);
    gl_PointSize = clamp(size, 1.0, MaxPointSize);

    // The sweep front runs down the screen (0 = top, 1 = bottom, then off past it); points near it glow.
    float glow = Sweep >= 0.0 ? exp(-abs(gui.y / GuiSize.y - Sweep) * 14.0) : 0.0;
    float twinkle = 0.93 + 0.07 * sin(Time * 3.0 + hash * 6.2831);
    vec3 rgb = Color.rgb * mix(0.5, 1.0, near) * twinkle * (edge ? 1.25 : 1.0);
    rgb += vec3(0.35) * glow + vec3(0.5) * StormFlash;
    float alpha = Color.a;
    if (ghost > 0.5) {
        rgb = mix(rgb, vec3(0.8, 0.15, 0.2), 0.5);
        alpha *= 0.45 * StormIntensity;
    } else {
        alpha *= 1.0 - 0.3 * StormIntensity * random(hash + floor(Time * 10.0));
    }
    vertexColor = vec4(rgb, alpha);
}
