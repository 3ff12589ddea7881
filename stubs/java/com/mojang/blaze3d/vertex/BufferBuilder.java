// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder; see README.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.vertex.VertexFormat.Element;

/** Writes vertices of one format into a ByteBufferBuilder; setters may come in any order after addVertex. */
public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder memory;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final int start;
    private final int color, uv0, uv1, uv2, normal;
    private int vertex = -1;
    private int vertices;
    private boolean building = true;

    public BufferBuilder(ByteBufferBuilder memory, VertexFormat.Mode mode, VertexFormat format) {
        this.memory = memory;
        this.mode = mode;
        this.format = format;
        start = memory.used;
        color = format.offset(Element.COLOR);
        uv0 = format.offset(Element.UV0);
        uv1 = format.offset(Element.UV1);
        uv2 = format.offset(Element.UV2);
        normal = format.offset(Element.NORMAL);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (!building)
            throw new IllegalStateException("Not building!");
        // Elements left unset on the previous vertex stay zero, as reserve zeroes them, while the
        // game throws IllegalStateException for missing elements.
        vertex = memory.reserve(format.getVertexSize());
        vertices++;
        memory.buffer.putFloat(vertex, x).putFloat(vertex + 4, y).putFloat(vertex + 8, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        if (color >= 0)
            memory.buffer.put(vertex + color, (byte) red).put(vertex + color + 1, (byte) green)
                    .put(vertex + color + 2, (byte) blue).put(vertex + color + 3, (byte) alpha);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        if (uv0 >= 0)
            memory.buffer.putFloat(vertex + uv0, u).putFloat(vertex + uv0 + 4, v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return shorts(uv1, u, v);
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return shorts(uv2, u, v);
    }

    private VertexConsumer shorts(int offset, int u, int v) {
        if (offset >= 0)
            memory.buffer.putShort(vertex + offset, (short) u).putShort(vertex + offset + 2, (short) v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        // Normals are not clamped to [-1, 1] first, unlike the game; 1.5 gives 190, which wraps to
        // the byte -66 instead of 127.
        if (normal >= 0)
            memory.buffer.put(vertex + normal, (byte) (x * 127.0F)).put(vertex + normal + 1, (byte) (y * 127.0F))
                    .put(vertex + normal + 2, (byte) (z * 127.0F));
        return this;
    }

    /** The built mesh (its own copy of the bytes), or null when no vertex was added. */
    public MeshData build() {
        if (!building)
            throw new IllegalStateException("Not building!");
        building = false;
        MeshData mesh = vertices == 0 ? null
                : new MeshData(memory.buffer.slice(start, memory.used - start), format, mode, vertices);
        memory.used = start;
        return mesh;
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null)
            throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
