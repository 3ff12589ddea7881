// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexBuffer; see README.
package com.mojang.blaze3d.vertex;

import java.nio.IntBuffer;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/** A VAO with its vertex buffer and, for quads, an index buffer splitting each quad into two triangles. */
public class VertexBuffer implements AutoCloseable {
    private final Usage usage;
    private int vao, vbo, ebo;
    private VertexFormat format;
    private VertexFormat.Mode mode;
    private int vertexCount, indexCount;

    public VertexBuffer(Usage usage) {
        this.usage = usage;
        vao = GL30.glGenVertexArrays();
        vbo = GL15.glGenBuffers();
        ebo = GL15.glGenBuffers();
    }

    public void bind() {
        GL30.glBindVertexArray(vao);
    }

    public static void unbind() {
        GL30.glBindVertexArray(0);
    }

    /** Uploads the mesh into this (bound) buffer and frees the mesh. */
    public void upload(MeshData mesh) {
        try (mesh) {
            bind();
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, mesh.vertices, usage.glUsage);
            if (format != mesh.format) {
                for (int i = 0; i < 8; i++)
                    GL20.glDisableVertexAttribArray(i);
                mesh.format.setupAttributes();
                format = mesh.format;
            }
            mode = mesh.mode;
            vertexCount = mesh.vertexCount;
            indexCount = 0;
            if (mode == VertexFormat.Mode.QUADS) {
                indexCount = vertexCount / 4 * 6;
                IntBuffer indices = MemoryUtil.memAllocInt(indexCount);
                for (int quad = 0; quad < vertexCount / 4; quad++) {
                    int v = quad * 4;
                    indices.put(v).put(v + 1).put(v + 2).put(v + 2).put(v + 3).put(v);
                }
                GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ebo);
                GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices.flip(), usage.glUsage);
                MemoryUtil.memFree(indices);
            }
        }
    }

    public void draw() {
        // Modes other than QUADS are drawn here with glDrawArrays, and QUADS through this buffer's
        // own index buffer; the game's VertexBuffer draws every mode with glDrawElements, using a
        // shared sequential index buffer unless the mesh brings its own indices.
        if (indexCount > 0)
            GL11.glDrawElements(mode.asGLMode, indexCount, GL11.GL_UNSIGNED_INT, 0L);
        else if (vertexCount > 0)
            GL11.glDrawArrays(mode.asGLMode, 0, vertexCount);
    }

    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        shader.setDefaultUniforms(modelView, projection);
        shader.apply();
        draw();
        shader.clear();
    }

    @Override
    public void close() {
        if (vao != 0) {
            GL15.glDeleteBuffers(vbo);
            GL15.glDeleteBuffers(ebo);
            GL30.glDeleteVertexArrays(vao);
            vao = vbo = ebo = 0;
        }
    }

    public enum Usage {
        STATIC(GL15.GL_STATIC_DRAW), DYNAMIC(GL15.GL_DYNAMIC_DRAW);

        final int glUsage;

        Usage(int glUsage) {
            this.glUsage = glUsage;
        }
    }
}
