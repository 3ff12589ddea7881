/*
 * Renders a textured pupil on each eye block entity that always faces the local camera. render
 * takes the direction from the block center to the camera and builds a perpendicular right/up
 * basis around it. It then offsets the quad center along that direction, and quad emits four
 * corners through vertex into a cutout entity buffer. The pose is pushed and translated to the
 * block center before drawing and popped afterward.
 */
package com.pridedex.lidarvision;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a pupil quad on the eye block, placed on the side facing the local
 * camera and turned to face it. This is computed at render time from the
 * camera position and the block center.
 */
public final class MartyrEyeRenderer implements BlockEntityRenderer<MartyrEyeBlockEntity> {
    private static final ResourceLocation PUPIL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lidarvision", "textures/block/infected_eye_pupil.png");

    // distance from the block center to the pupil quad's center, along the
    // direction toward the camera
    private static final float FACE = 0.253F;

    // half the pupil quad's edge length
    private static final float HALF = 0.078F;

    public MartyrEyeRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(MartyrEyeBlockEntity be, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        BlockPos pos = be.getBlockPos();
        double cx = pos.getX() + 0.5, cy = pos.getY() + 0.5, cz = pos.getZ() + 0.5;
        double dx = cam.x - cx, dy = cam.y - cy, dz = cam.z - cz;
        // When the camera is within 0.01 blocks of the center, there is no usable direction to
        // normalize, so nothing is drawn.
        if (dx * dx + dy * dy + dz * dz < 1.0E-4) return;

        // direction from the block's center toward the camera
        Vec3 toCam = new Vec3(dx, dy, dz).normalize();
        // Crossing two nearly parallel vectors gives almost zero. So when the camera is nearly
        // straight above or below (|y| > 0.95), the x axis replaces y as the helper.
        Vec3 helper = Math.abs(toCam.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = helper.cross(toCam).normalize();
        // toCam and right are unit length and perpendicular, so their cross product is already
        // unit length and needs no normalize.
        Vec3 up = toCam.cross(right);

        // the quad's center, offset from the block center toward the camera
        float px = (float) (toCam.x * FACE);
        // For a camera due east, toCam is (1,0,0), so the quad sits at (0.253, 0, 0) from the
        // center.
        float py = (float) (toCam.y * FACE);
        float pz = (float) (toCam.z * FACE);

        poseStack.pushPose();
        // The pose starts at the block's corner, and the quad offsets are relative to the center.
        poseStack.translate(0.5, 0.5, 0.5);

        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityCutout(PUPIL_TEXTURE));
        quad(vc, poseStack, px, py, pz, right, up, toCam, packedLight);

        poseStack.popPose();
    }

    private static void quad(VertexConsumer vc, PoseStack ps, float px, float py, float pz,
                             Vec3 right, Vec3 up, Vec3 normal, int light) {
        // right × up equals toCam, so these corners run counterclockwise as seen from the camera.
        // v is 1 at the bottom edge because texture v grows downward.
        vertex(vc, ps, px + (float) (-right.x * HALF - up.x * HALF),
                       py + (float) (-right.y * HALF - up.y * HALF),
                       pz + (float) (-right.z * HALF - up.z * HALF), 0, 1, normal, light);
        vertex(vc, ps, px + (float) (right.x * HALF - up.x * HALF),
                       py + (float) (right.y * HALF - up.y * HALF),
                       pz + (float) (right.z * HALF - up.z * HALF), 1, 1, normal, light);
        vertex(vc, ps, px + (float) (right.x * HALF + up.x * HALF),
                       py + (float) (right.y * HALF + up.y * HALF),
                       pz + (float) (right.z * HALF + up.z * HALF), 1, 0, normal, light);
        vertex(vc, ps, px + (float) (-right.x * HALF + up.x * HALF),
                       py + (float) (-right.y * HALF + up.y * HALF),
                       pz + (float) (-right.z * HALF + up.z * HALF), 0, 0, normal, light);
    }

    private static void vertex(VertexConsumer vc, PoseStack ps, float x, float y, float z,
                               float u, float v, Vec3 normal, int light) {
        // Opaque white leaves the texture colors unchanged. The normal is transformed by the same
        // pose as the position.
        vc.addVertex(ps.last(), x, y, z)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(ps.last(), (float) normal.x, (float) normal.y, (float) normal.z);
    }

    @Override
    public int getViewDistance() {
        // This lets the pupil be drawn from up to 96 blocks away.
        return 96;
    }
}
