#version 150

uniform sampler2D Sampler0;
uniform vec2 TexelSize;
uniform float EdgeWidth;

in vec2 texCoord;

out vec4 fragColor;

// Sampler0 holds the captured hand (alpha 0 where there is none). A texel inside the silhouette with an
// outside texel within EdgeWidth texels is on the contour; everything else stays transparent.
void main() {
    if (texture(Sampler0, texCoord).a < 0.5) {
        discard;
    }
    float outside = 0.0;
    for (int i = 0; i < 8; i++) {
        float angle = float(i) * 0.785398;
        vec2 direction = vec2(cos(angle), sin(angle)) * TexelSize * max(EdgeWidth, 1.0);
        outside = max(outside, 1.0 - step(0.5, texture(Sampler0, texCoord + direction).a));
        outside = max(outside, 1.0 - step(0.5, texture(Sampler0, texCoord + direction * 0.5).a));
    }
    if (outside == 0.0) {
        discard;
    }
    fragColor = vec4(0.62, 0.93, 1.0, 0.9);
}
