// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource; see README.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SequencedMap;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder sharedBuffer) {
        return new BufferSource(sharedBuffer, new LinkedHashMap<>());
    }

    /**
     * Collects vertices per render type and draws each type's batch on endBatch. Types without a fixed buffer
     * share one memory, so starting another such type draws the previous one first.
     */
    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        protected final SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers;
        protected final Map<RenderType, BufferBuilder> startedBuilders = new HashMap<>();
        protected RenderType lastSharedType;

        public BufferSource(ByteBufferBuilder sharedBuffer, SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers) {
            this.sharedBuffer = sharedBuffer;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            BufferBuilder builder = startedBuilders.get(type);
            // An open builder is always reused here. Minecraft first ends that builder when the
            // type cannot consolidate consecutive geometry.
            if (builder != null)
                return builder;
            ByteBufferBuilder memory = fixedBuffers.get(type);
            if (memory == null) {
                if (lastSharedType != null)
                    endBatch(lastSharedType);
                memory = sharedBuffer;
                lastSharedType = type;
            }
            builder = new BufferBuilder(memory, type.mode(), type.format());
            startedBuilders.put(type, builder);
            return builder;
        }

        public void endLastBatch() {
            if (lastSharedType != null)
                endBatch(lastSharedType);
        }

        public void endBatch() {
            endLastBatch();
            for (RenderType type : fixedBuffers.keySet())
                endBatch(type);
        }

        public void endBatch(RenderType type) {
            if (type == lastSharedType)
                lastSharedType = null;
            BufferBuilder builder = startedBuilders.remove(type);
            if (builder == null)
                return;
            MeshData mesh = builder.build();
            // The quads are never sorted here. Minecraft sorts them before drawing when the type's
            // sortOnUpload is set.
            if (mesh != null)
                type.draw(mesh);
        }
    }
}
