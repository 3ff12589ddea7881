#version 150

uniform sampler2D Sampler0;
uniform vec2 Direction;
uniform float Dim;

in vec2 texCoord;

out vec4 fragColor;

// One pass of a separable Gaussian blur along Direction (one UV step per tap), dimmed by Dim.
void main() {
    float weights[5] = float[](0.227027, 0.194595, 0.121622, 0.054054, 0.016216);
    vec3 sum = texture(Sampler0, texCoord).rgb * weights[0];
    for (int i = 1; i < 5; i++) {
        sum += texture(Sampler0, texCoord + Direction * float(i)).rgb * weights[i];
        sum += texture(Sampler0, texCoord - Direction * float(i)).rgb * weights[i];
    }
    fragColor = vec4(sum * Dim, 1.0);
}
