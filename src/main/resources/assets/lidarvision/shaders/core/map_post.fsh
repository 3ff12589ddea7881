#version 150

uniform sampler2D DiffuseSampler;
uniform sampler2D DepthSampler;
uniform vec2 TexelSize;
uniform vec2 NearFar;
uniform float CameraDistance;
uniform float EdlScale;
uniform vec3 BackgroundColor;
uniform vec3 AccentColor;

in vec2 texCoord;

out vec4 fragColor;

float linearDepth(vec2 uv) {
    float z = texture(DepthSampler, uv).r * 2.0 - 1.0;
    return 2.0 * NearFar.x * NearFar.y / (NearFar.y + NearFar.x - z * (NearFar.y - NearFar.x));
}

// Eye-Dome Lighting: each point is darkened by how far it lies behind its neighbours (in log depth),
// which gives the cloud shape without normals. Background next to points gets a faint accent rim.
void main() {
    vec3 color = texture(DiffuseSampler, texCoord).rgb;
    bool background = texture(DepthSampler, texCoord).r >= 1.0;
    float center = log2(linearDepth(texCoord));
    float response = 0.0;
    float covered = 0.0;
    for (int i = 0; i < 8; i++) {
        float angle = float(i) * 0.785398;
        vec2 uv = texCoord + vec2(cos(angle), sin(angle)) * TexelSize * EdlScale;
        bool neighbourBackground = texture(DepthSampler, uv).r >= 1.0;
        covered += neighbourBackground ? 0.0 : 1.0;
        float neighbour = neighbourBackground ? log2(NearFar.y) : log2(linearDepth(uv));
        response += max(0.0, center - neighbour);
    }
    if (background) {
        fragColor = vec4(mix(BackgroundColor, AccentColor, covered / 8.0 * 0.35), 1.0);
        return;
    }
    float strength = 2.0 * clamp(64.0 / max(CameraDistance, 1.0), 0.5, 4.0);
    float shade = exp(-response / 8.0 * strength);
    fragColor = vec4(color * shade, 1.0);
}
