// Stand-in for Minecraft's com.mojang.blaze3d.shaders.AbstractUniform; see README.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

/** A uniform that ignores every value: what a shader hands out for names its JSON does not declare. */
public class AbstractUniform {
    public void set(float x) {
    }

    public void set(float x, float y) {
    }

    public void set(float x, float y, float z) {
    }

    public void set(float x, float y, float z, float w) {
    }

    public void set(int x) {
    }

    public void set(int x, int y) {
    }

    public void set(Matrix4f matrix) {
    }
}
