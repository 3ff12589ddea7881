// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer; see README.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;

/**
 * Draws a frame into the main target: the level (blocks, entities) seen from the camera, then
 * RenderLevelStageEvent AFTER_LEVEL, the hands (RenderHandEvent per hand), then the GUI and the open screen.
 */
public class GameRenderer {
    private static ShaderInstance positionColorShader;
    private static ShaderInstance positionTexShader;
    private static ShaderInstance rendertypeEntityCutoutShader;

    private final Minecraft minecraft;
    public final ItemInHandRenderer itemInHandRenderer;
    private final LevelRenderer levelRenderer;
    private final Camera mainCamera = new Camera();
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new ByteBufferBuilder(1 << 18));

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        itemInHandRenderer = new ItemInHandRenderer();
        levelRenderer = new LevelRenderer(minecraft);
    }

    public static ShaderInstance getPositionColorShader() {
        return positionColorShader;
    }

    public static ShaderInstance getPositionTexShader() {
        return positionTexShader;
    }

    public static ShaderInstance getRendertypeEntityCutoutShader() {
        return rendertypeEntityCutoutShader;
    }

    /** Loads the stand-in's own vanilla core shaders (the mod's come through RegisterShadersEvent). */
    public void reloadShaders(ResourceProvider provider) {
        try {
            positionColorShader = new ShaderInstance(provider, ResourceLocation.withDefaultNamespace("position_color"),
                    DefaultVertexFormat.POSITION_COLOR);
            positionTexShader = new ShaderInstance(provider, ResourceLocation.withDefaultNamespace("position_tex"),
                    DefaultVertexFormat.POSITION_TEX);
            rendertypeEntityCutoutShader = new ShaderInstance(provider,
                    ResourceLocation.withDefaultNamespace("rendertype_entity_cutout"), DefaultVertexFormat.NEW_ENTITY);
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not load the stand-in's core shaders", exception);
        }
    }

    /** Nothing in the stand-in's frame changes per tick (no equip animation, no light map). */
    public void tick() {
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public Matrix4f getProjectionMatrix(double fov) {
        Window window = minecraft.getWindow();
        // The far plane is fixed at 512 with no zoom or FOV effects, where Minecraft derives the
        // far plane from the render distance.
        return new Matrix4f().perspective((float) Math.toRadians(fov), window.getWidth() / (float) window.getHeight(), 0.05F, 512.0F);
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        boolean level = renderLevel && minecraft.level != null && minecraft.getCameraEntity() != null;
        minecraft.getMainRenderTarget().bindWrite(true);
        // The sky colour is fixed here, where Minecraft clears to the level's fog colour.
        if (level)
            RenderSystem.clearColor(0.47F, 0.65F, 1.0F, 1.0F);
        else
            RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 1.0F);
        RenderSystem.depthMask(true);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        if (level)
            renderLevel(partialTick);

        // GUI: orthographic over the GUI-scaled size, z 1000..21000 with the usual -11000 shift.
        Window window = minecraft.getWindow();
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0.0F, window.getGuiScaledWidth(), window.getGuiScaledHeight(),
                0.0F, 1000.0F, 21000.0F));
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.translation(0.0F, 0.0F, -11000.0F);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.enableDepthTest();
        GuiGraphics graphics = new GuiGraphics(minecraft, bufferSource);
        if (level)
            minecraft.gui.render(graphics, deltaTracker);
        graphics.flush();
        if (minecraft.screen != null) {
            int mouseX = (int) (minecraft.mouseHandler.xpos() * window.getGuiScaledWidth() / window.getWidth());
            int mouseY = (int) (minecraft.mouseHandler.ypos() * window.getGuiScaledHeight() / window.getHeight());
            minecraft.screen.renderWithTooltip(graphics, mouseX, mouseY, partialTick);
            graphics.flush();
        }
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    private void renderLevel(float partialTick) {
        Camera camera = mainCamera;
        // The camera is always first person here, where Minecraft passes its camera type
        // (detached, mirrored).
        camera.setup(minecraft.level, minecraft.getCameraEntity(), false, false, partialTick);
        Matrix4f projection = getProjectionMatrix(minecraft.options.fov().get());
        Matrix4f view = new Matrix4f().rotationX(camera.getXRot() * Mth.DEG_TO_RAD)
                .rotateY((camera.getYRot() + 180.0F) * Mth.DEG_TO_RAD);
        RenderSystem.setProjectionMatrix(projection);
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.mul(view);
        RenderSystem.applyModelViewMatrix();
        levelRenderer.renderLevel(camera, view, projection, partialTick, bufferSource);
        // Only this stage is posted, where Minecraft's level rendering also posts NeoForge's other
        // stages (sky, solid blocks, entities and more) along the way.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, projection));
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();

        // Hands: their own projection (fov 70) in view space, over a cleared depth buffer.
        if (minecraft.getCameraEntity() instanceof AbstractClientPlayer player && !minecraft.options.hideGui) {
            // Unlike Minecraft, hands are drawn in any camera mode, while sleeping and in
            // spectator, and at full brightness rather than the player's light.
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
            RenderSystem.setProjectionMatrix(getProjectionMatrix(70.0));
            itemInHandRenderer.renderHandsWithItems(partialTick, new PoseStack(), bufferSource, player, LightTexture.FULL_BRIGHT);
            RenderSystem.setProjectionMatrix(projection);
        }
    }
}
