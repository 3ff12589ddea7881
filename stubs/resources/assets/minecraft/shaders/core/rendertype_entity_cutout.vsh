#version 150

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV1;
in ivec2 UV2;
in vec3 Normal;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;

out vec4 vertexColor;
out vec2 texCoord0;

// Plain shading: a fixed light from above, a red tint while hurt (overlay v < 8), no light map.
void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    float shade = 0.6 + 0.4 * max(dot(normalize(Normal), normalize(vec3(0.2, 1.0, -0.7))), 0.0);
    vec3 rgb = Color.rgb * shade;
    if (UV1.y < 8) {
        rgb = mix(rgb, vec3(1.0, 0.0, 0.0), 0.3);
    }
    vertexColor = vec4(rgb, Color.a);
    texCoord0 = UV0;
}
