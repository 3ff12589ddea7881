#version 150

uniform sampler2D Sampler0;
uniform vec2 TexelSize;

in vec2 texCoord;

out vec4 fragColor;

// Softens the outline's stair steps: the texel keeps half its weight, the half-texel diagonal
// neighbours (read with linear filtering) share the rest, and a lone thin line is kept visible.
void main() {
    vec3 center = texture(Sampler0, texCoord).rgb;
    vec3 around = texture(Sampler0, texCoord + TexelSize * vec2(0.5, 0.5)).rgb
            + texture(Sampler0, texCoord + TexelSize * vec2(-0.5, 0.5)).rgb
            + texture(Sampler0, texCoord + TexelSize * vec2(0.5, -0.5)).rgb
            + texture(Sampler0, texCoord + TexelSize * vec2(-0.5, -0.5)).rgb;
    vec3 color = max(center * 0.5 + around * 0.125, center * 0.8);
    fragColor = vec4(color, 1.0);
}
