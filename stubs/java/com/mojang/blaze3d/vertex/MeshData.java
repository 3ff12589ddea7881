// Stand-in for Minecraft's com.mojang.blaze3d.vertex.MeshData; see README.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

/** Built vertices of one format and mode, in native memory owned by this object. */
public class MeshData implements AutoCloseable {
    ByteBuffer vertices;
    final VertexFormat format;
    final VertexFormat.Mode mode;
    final int vertexCount;

    MeshData(ByteBuffer source, VertexFormat format, VertexFormat.Mode mode, int vertexCount) {
        vertices = MemoryUtil.memAlloc(source.remaining());
        vertices.put(source).flip();
        this.format = format;
        this.mode = mode;
        this.vertexCount = vertexCount;
    }

    @Override
    public void close() {
        if (vertices != null) {
            MemoryUtil.memFree(vertices);
            vertices = null;
        }
    }
}
