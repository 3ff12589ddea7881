// Stand-in for Minecraft's com.mojang.blaze3d.vertex.Tesselator; see README.
package com.mojang.blaze3d.vertex;

/** The shared builder for immediate drawing. */
public class Tesselator {
    private static Tesselator instance;
    private final ByteBufferBuilder memory = new ByteBufferBuilder(1 << 16);

    public static Tesselator getInstance() {
        if (instance == null)
            instance = new Tesselator();
        return instance;
    }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        memory.used = 0;
        return new BufferBuilder(memory, mode, format);
    }
}
