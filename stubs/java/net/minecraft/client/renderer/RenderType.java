// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType; see README.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

/** A vertex format and mode plus the GL state (shader, texture, blend, cull, depth) to draw it with. */
public abstract class RenderType {
    private static final Map<String, RenderType> TYPES = new HashMap<>();
    private static final RenderType GUI = new RenderType("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS,
            786432, false, false, () -> {
        // This uses the position-colour shader, where Minecraft's gui type uses its own
        // rendertype_gui shader.
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
    }, () -> {
        RenderSystem.disableBlend();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
    }) {};

    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public static RenderType gui() {
        return GUI;
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return entity("entity_cutout", texture, true);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture, false);
    }

    /** Entity quads (NEW_ENTITY) with the plain entity shader; one instance per kind and texture. */
    private static RenderType entity(String kind, ResourceLocation texture, boolean cull) {
        return TYPES.computeIfAbsent(kind + "[" + texture + "]", name -> new RenderType(name, DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, true, false, () -> {
            // Both cutout kinds use the cutout shader here, where Minecraft gives the no-cull kind
            // its own shader. No lightmap or overlay texture is bound either, unlike in
            // Minecraft's entity types.
            RenderSystem.setShader(GameRenderer::getRendertypeEntityCutoutShader);
            RenderSystem.setShaderTexture(0, texture);
            RenderSystem.disableBlend();
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.depthMask(true);
            if (cull)
                RenderSystem.enableCull();
            else
                RenderSystem.disableCull();
        }, RenderSystem::enableCull) {});
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public int bufferSize() {
        return bufferSize;
    }

    public boolean affectsCrumbling() {
        return affectsCrumbling;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    public void draw(MeshData mesh) {
        setupRenderState();
        BufferUploader.drawWithShader(mesh);
        clearRenderState();
    }

    @Override
    public String toString() {
        return "RenderType[" + name + ", " + format + ", " + mode + "]";
    }
}
