#version 150

in vec3 Position;
in vec2 UV0;
in vec4 Color;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform ivec2 ViewportSize;
uniform float PointRadius;
uniform float DepthScale;
uniform vec3 BackgroundColor;
uniform float HeightScale;
uniform float SplatWorldRadius;
uniform float SplatMaxScale;
uniform float HeightOffset;

out vec4 vertexColor;
out vec2 corner;

// Each point is a quad of four equal positions; UV0 carries the corner sign times the splat size.
// The corner is pushed out in screen space: at least PointRadius pixels, growing with the splat's
// projected world size when close, but never beyond SplatMaxScale times the pixel radius.
void main() {
    vec4 view = ModelViewMat * vec4(Position, 1.0);
    vec4 clip = ProjMat * view;
    float size = max(abs(UV0.x), abs(UV0.y));
    corner = sign(UV0);
    float pixels = PointRadius * size;
    float distance = max(-view.z, 0.001);
    float worldPixels = SplatWorldRadius * size * ProjMat[1][1] * float(ViewportSize.y) * 0.5 / distance;
    pixels = max(pixels, min(worldPixels, pixels * SplatMaxScale));
    clip.xy += corner * pixels * 2.0 / vec2(ViewportSize) * clip.w;
    gl_Position = clip;

    // Higher points are brighter (height relative to the camera), far ones fade into the background.
    float height = clamp(0.5 + (Position.y + HeightOffset) * HeightScale, 0.0, 1.0);
    vec3 rgb = Color.rgb * mix(0.6, 1.15, height);
    float fade = clamp(distance * DepthScale, 0.0, 0.85);
    vertexColor = vec4(mix(rgb, BackgroundColor, fade), 1.0);
}
