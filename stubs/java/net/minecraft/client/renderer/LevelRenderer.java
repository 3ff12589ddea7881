// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer; see README.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * The level, plain: every non-air block within RADIUS of the camera as its model's quads in its map colour
 * (faces against occluding neighbours skipped), with depth; then the entities through their renderers.
 */
public class LevelRenderer {
    /**
     * A fixed 16-block cube, where Minecraft uses the render distance option and chunk sections.
     */
    private static final int RADIUS = 16;
    private static final float[] SHADE = {0.5F, 1.0F, 0.8F, 0.8F, 0.6F, 0.6F};
    private final Minecraft minecraft;
    private final RandomSource random = RandomSource.create(0L);

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Draws with RenderSystem's model-view set to the camera rotation; positions are relative to the camera. */
    public void renderLevel(Camera camera, Matrix4f view, Matrix4f projection, float partialTick, MultiBufferSource.BufferSource buffers) {
        ClientLevel level = minecraft.level;
        Vec3 eye = camera.getPosition();
        BlockRenderDispatcher blocks = minecraft.getBlockRenderer();
        // Rebuilt every frame straight from the level with no textures, light or frustum culling
        // of blocks, where Minecraft compiles chunk sections once and draws them textured and lit.
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        BlockPos center = BlockPos.containing(eye.x, eye.y, eye.z);
        for (int x = -RADIUS; x <= RADIUS; x++)
            for (int y = -RADIUS; y <= RADIUS; y++)
                for (int z = -RADIUS; z <= RADIUS; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir())
                        continue;
                    int color = state.getMapColor(level, pos).col;
                    var model = blocks.getBlockModel(state);
                    emit(builder, model.getQuads(state, null, random, ModelData.EMPTY, null), pos, eye, color);
                    for (Direction side : Direction.values())
                        if (!level.getBlockState(pos.relative(side)).canOcclude())
                            emit(builder, model.getQuads(state, side, random, ModelData.EMPTY, null), pos, eye, color);
                }
        MeshData mesh = builder.build();
        if (mesh != null) {
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            BufferUploader.drawWithShader(mesh);
        }

        Frustum frustum = new Frustum(view, projection);
        frustum.prepare(eye.x, eye.y, eye.z);
        EntityRenderDispatcher entities = minecraft.getEntityRenderDispatcher();
        entities.prepare(camera);
        entities.nameTags.clear();
        PoseStack pose = new PoseStack();
        for (Entity entity : level.entitiesForRendering()) {
            // The camera entity is always skipped here, where Minecraft draws it when the camera
            // is detached.
            if (entity == minecraft.getCameraEntity() || !entities.shouldRender(entity, frustum, eye.x, eye.y, eye.z))
                continue;
            // Entities get full brightness here rather than the light at their position as in
            // Minecraft.
            entities.render(entity, Mth.lerp(partialTick, entity.xOld, entity.getX()) - eye.x,
                    Mth.lerp(partialTick, entity.yOld, entity.getY()) - eye.y, Mth.lerp(partialTick, entity.zOld, entity.getZ()) - eye.z,
                    Mth.lerp(partialTick, entity.yRotO, entity.getYRot()), partialTick, pose, buffers, LightTexture.FULL_BRIGHT);
        }
        buffers.endBatch();
    }

    private static void emit(BufferBuilder builder, Iterable<BakedQuad> quads, BlockPos pos, Vec3 eye, int color) {
        for (BakedQuad quad : quads) {
            float shade = SHADE[quad.getDirection().ordinal()];
            int[] v = quad.getVertices();
            for (int i = 0; i < 4; i++)
                builder.addVertex((float) (pos.getX() - eye.x + Float.intBitsToFloat(v[i * 8])),
                        (float) (pos.getY() - eye.y + Float.intBitsToFloat(v[i * 8 + 1])),
                        (float) (pos.getZ() - eye.z + Float.intBitsToFloat(v[i * 8 + 2])))
                        .setColor((int) ((color >> 16 & 255) * shade), (int) ((color >> 8 & 255) * shade), (int) ((color & 255) * shade), 255);
        }
    }
}
