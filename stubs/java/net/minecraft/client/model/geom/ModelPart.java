// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart; see README.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A node of a model: boxes and named children, posed by offset (pixels) and rotation. */
public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = yScale = zScale = 1.0F;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null)
            throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    /** This part and every part below it. */
    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F)
            pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F)
            pose.scale(xScale, yScale, zScale);
    }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay) {
        render(pose, consumer, light, overlay, -1);
    }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty())
            return;
        pose.pushPose();
        translateAndRotate(pose);
        if (!skipDraw)
            for (Cube cube : cubes)
                cube.compile(pose.last(), consumer, light, overlay, color);
        for (ModelPart child : children.values())
            child.render(pose, consumer, light, overlay, color);
        pose.popPose();
    }

    /** A box in pixels with the usual box texture layout, as six quads. */
    public static final class Cube {
        private final float[][] positions = new float[24][];
        private final float[][] uvs = new float[24][];
        private final float[][] normals = new float[6][];

        public Cube(float texU, float texV, float originX, float originY, float originZ, float width, float height, float depth,
                    boolean mirror, float textureWidth, float textureHeight) {
            float x0 = originX, y0 = originY, z0 = originZ, x1 = originX + width, y1 = originY + height, z1 = originZ + depth;
            float u1 = texU + depth, u2 = u1 + width, u3 = u2 + width, u4 = u2 + depth, u5 = u4 + width;
            float v1 = texV + depth, v2 = v1 + height;
            // Each face: corner p0, its neighbours p1 and p3 (p2 = p1 + p3 - p0), outward normal, texture rectangle.
            face(0, new float[]{x0, y0, z0}, new float[]{x0, y0, z1}, new float[]{x0, y1, z0}, new float[]{-1, 0, 0}, texU, v1, u1, v2);
            face(1, new float[]{x1, y0, z1}, new float[]{x1, y0, z0}, new float[]{x1, y1, z1}, new float[]{1, 0, 0}, u2, v1, u4, v2);
            face(2, new float[]{x0, y0, z0}, new float[]{x1, y0, z0}, new float[]{x0, y0, z1}, new float[]{0, -1, 0}, u1, texV, u2, v1);
            face(3, new float[]{x0, y1, z1}, new float[]{x1, y1, z1}, new float[]{x0, y1, z0}, new float[]{0, 1, 0}, u2, texV, u3, v1);
            face(4, new float[]{x1, y0, z0}, new float[]{x0, y0, z0}, new float[]{x1, y1, z0}, new float[]{0, 0, -1}, u1, v1, u2, v2);
            face(5, new float[]{x0, y0, z1}, new float[]{x1, y0, z1}, new float[]{x0, y1, z1}, new float[]{0, 0, 1}, u4, v1, u5, v2);
            for (float[] uv : uvs) {
                // Mirroring here reflects only the u texture coordinates within the box's layout;
                // the game's Cube also swaps the box's x edges and reverses each face's vertex
                // order.
                if (mirror)
                    uv[0] = 2 * texU + 2 * depth + 2 * width - uv[0];
                uv[0] /= textureWidth;
                uv[1] /= textureHeight;
            }
        }

        private void face(int index, float[] p0, float[] p1, float[] p3, float[] normal, float uMin, float vMin, float uMax, float vMax) {
            float[] p2 = {p1[0] + p3[0] - p0[0], p1[1] + p3[1] - p0[1], p1[2] + p3[2] - p0[2]};
            positions[index * 4] = p0;
            positions[index * 4 + 1] = p1;
            positions[index * 4 + 2] = p2;
            positions[index * 4 + 3] = p3;
            uvs[index * 4] = new float[]{uMin, vMin};
            uvs[index * 4 + 1] = new float[]{uMax, vMin};
            uvs[index * 4 + 2] = new float[]{uMax, vMax};
            uvs[index * 4 + 3] = new float[]{uMin, vMax};
            normals[index] = normal;
        }

        public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
            Vector3f position = new Vector3f();
            Vector3f normal = new Vector3f();
            for (int i = 0; i < 24; i++) {
                float[] n = normals[i / 4];
                pose.transformNormal(n[0], n[1], n[2], normal);
                float[] p = positions[i];
                pose.pose().transformPosition(p[0] / 16.0F, p[1] / 16.0F, p[2] / 16.0F, position);
                consumer.addVertex(position.x, position.y, position.z, color, uvs[i][0], uvs[i][1], overlay, light,
                        normal.x, normal.y, normal.z);
            }
        }
    }
}
