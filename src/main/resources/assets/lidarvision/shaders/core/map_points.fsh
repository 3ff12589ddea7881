#version 150

in vec4 vertexColor;
in vec2 corner;

out vec4 fragColor;

// Round splats with a slightly darker rim.
void main() {
    float r = dot(corner, corner);
    if (r > 1.0) {
        discard;
    }
    fragColor = vec4(vertexColor.rgb * (1.0 - 0.25 * r), 1.0);
}
