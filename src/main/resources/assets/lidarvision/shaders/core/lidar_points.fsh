#version 150

in vec4 vertexColor;

out vec4 fragColor;

// Round points with a soft edge.
void main() {
    vec2 c = gl_PointCoord * 2.0 - 1.0;
    float r = dot(c, c);
    if (r > 1.0) {
        discard;
    }
    fragColor = vec4(vertexColor.rgb, vertexColor.a * (1.0 - 0.5 * r * r));
}
