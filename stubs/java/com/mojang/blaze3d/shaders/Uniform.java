// Stand-in for Minecraft's com.mojang.blaze3d.shaders.Uniform; see README.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;

/**
 * A shader uniform declared in the shader JSON: type int (count 1-4), float (count 1-4) or matrix4x4.
 * Values are kept and sent to GL when the shader is applied.
 */
public class Uniform extends AbstractUniform {
    private final String type;
    private final int count;
    private final IntBuffer ints;
    private final FloatBuffer floats;
    private int location = -1;
    private boolean dirty = true;

    /**
     * Takes the type as its JSON string and no name or owning shader, unlike Minecraft's Uniform
     * constructor.
     */
    public Uniform(String type, int count) {
        this.type = type;
        this.count = count;
        ints = type.equals("int") ? BufferUtils.createIntBuffer(count) : null;
        // Any type string other than int and matrix4x4, such as matrix3x3, which Minecraft
        // handles, gets a plain float buffer of count values.
        floats = type.equals("int") ? null : BufferUtils.createFloatBuffer(type.equals("matrix4x4") ? 16 : count);
    }

    public int getCount() {
        return count;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    @Override
    public void set(float x) {
        floats.put(0, x);
        dirty = true;
    }

    @Override
    public void set(float x, float y) {
        floats.put(0, x).put(1, y);
        dirty = true;
    }

    @Override
    public void set(float x, float y, float z) {
        floats.put(0, x).put(1, y).put(2, z);
        dirty = true;
    }

    @Override
    public void set(float x, float y, float z, float w) {
        floats.put(0, x).put(1, y).put(2, z).put(3, w);
        dirty = true;
    }

    @Override
    public void set(int x) {
        ints.put(0, x);
        dirty = true;
    }

    @Override
    public void set(int x, int y) {
        ints.put(0, x).put(1, y);
        dirty = true;
    }

    @Override
    public void set(Matrix4f matrix) {
        matrix.get(floats);
        dirty = true;
    }

    /** The stored float values (tests read what the mod set). */
    public FloatBuffer getFloatBuffer() {
        return floats;
    }

    public IntBuffer getIntBuffer() {
        return ints;
    }

    /** Sends the values to GL; the shader's program must be in use. */
    public void upload() {
        if (!dirty || location < 0)
            return;
        dirty = false;
        if (ints != null) {
            switch (count) {
                case 1 -> GL20.glUniform1iv(location, ints);
                case 2 -> GL20.glUniform2iv(location, ints);
                case 3 -> GL20.glUniform3iv(location, ints);
                default -> GL20.glUniform4iv(location, ints);
            }
        } else if (type.equals("matrix4x4")) {
            GL20.glUniformMatrix4fv(location, false, floats);
        } else {
            switch (count) {
                case 1 -> GL20.glUniform1fv(location, floats);
                case 2 -> GL20.glUniform2fv(location, floats);
                case 3 -> GL20.glUniform3fv(location, floats);
                default -> GL20.glUniform4fv(location, floats);
            }
        }
    }
}
