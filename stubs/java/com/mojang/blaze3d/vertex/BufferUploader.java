// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferUploader; see README.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

/** Draws built meshes right away through one dynamic VertexBuffer per format. */
public final class BufferUploader {
    private static final Map<VertexFormat, VertexBuffer> BUFFERS = new HashMap<>();

    private BufferUploader() {
    }

    /** Draws with RenderSystem's shader, model-view and projection matrices, colour and textures. */
    public static void drawWithShader(MeshData mesh) {
        upload(mesh).drawWithShader(RenderSystem.getModelViewMatrix(), RenderSystem.getProjectionMatrix(), RenderSystem.getShader());
    }

    private static VertexBuffer upload(MeshData mesh) {
        VertexBuffer buffer = BUFFERS.computeIfAbsent(mesh.format, format -> new VertexBuffer(VertexBuffer.Usage.DYNAMIC));
        buffer.bind();
        buffer.upload(mesh);
        return buffer;
    }
}
