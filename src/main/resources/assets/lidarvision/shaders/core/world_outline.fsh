#version 150

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform vec2 TexelSize;
uniform mat4 InverseProjection;

in vec2 texCoord;

out vec4 fragColor;

// View-space distance of the scene at uv, from the depth copy through the inverse projection.
float viewDepth(vec2 uv) {
    float depth = texture(Sampler1, uv).r;
    vec4 view = InverseProjection * vec4(uv * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    return -view.z / view.w;
}

// Outlines the world where the depth jumps between neighbouring texels (silhouettes and creases);
// flat surfaces and the sky stay black.
void main() {
    float center = viewDepth(texCoord);
    float left = viewDepth(texCoord - vec2(TexelSize.x, 0.0));
    float right = viewDepth(texCoord + vec2(TexelSize.x, 0.0));
    float down = viewDepth(texCoord - vec2(0.0, TexelSize.y));
    float up = viewDepth(texCoord + vec2(0.0, TexelSize.y));
    // The second difference is zero on any plane, so only real discontinuities and creases remain.
    float crease = abs(left + right - 2.0 * center) + abs(up + down - 2.0 * center);
    float jump = max(max(abs(left - center), abs(right - center)), max(abs(up - center), abs(down - center)));
    float edge = max(step(0.02 * center + 0.05, crease), step(0.08 * center + 0.2, jump));
    float sky = step(0.99999, texture(Sampler1, texCoord).r);
    float fade = clamp(1.0 - center / 96.0, 0.25, 1.0);
    vec3 scene = texture(Sampler0, texCoord).rgb;
    vec3 tint = mix(vec3(0.55, 0.92, 1.0), scene, 0.25);
    fragColor = vec4(tint * edge * fade * (1.0 - sky), 1.0);
}
