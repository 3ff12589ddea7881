// Stand-in for Minecraft's com.mojang.blaze3d.vertex.ByteBufferBuilder; see README.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

/** Growable native memory that BufferBuilders write vertices into. */
public class ByteBufferBuilder implements AutoCloseable {
    ByteBuffer buffer;
    int used;

    public ByteBufferBuilder(int capacity) {
        buffer = MemoryUtil.memCalloc(Math.max(64, capacity));
    }

    /** Reserves bytes at the end (zeroed) and returns their offset. */
    int reserve(int bytes) {
        if (used + bytes > buffer.capacity()) {
            ByteBuffer grown = MemoryUtil.memRealloc(buffer, Math.max(used + bytes, buffer.capacity() * 2));
            buffer = grown;
        }
        int offset = used;
        MemoryUtil.memSet(MemoryUtil.memAddress(buffer) + offset, 0, bytes);
        used += bytes;
        return offset;
    }

    @Override
    public void close() {
        if (buffer != null) {
            MemoryUtil.memFree(buffer);
            buffer = null;
        }
    }
}
