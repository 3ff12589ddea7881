/*
 * Builds a VoxelShape for a block from what its rendered model actually shows. Each quad's sprite
 * is sampled, and every opaque texel becomes a thin box on the quad's surface. Those boxes are
 * then unioned into one shape. Results are cached per BlockState along with their model, so a
 * different model triggers a rebuild.
 */
package com.pridedex.lidarvision;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.model.data.ModelData;

final class LidarBlockSurface {
    /**
     * The cached shape is reused only while the model is the same instance.
     */
    private record Surface(BakedModel model, VoxelShape shape) {
    }

    private static final Map<BlockState, Surface> CACHE = new HashMap<>();

    private LidarBlockSurface() {
    }

    static boolean isVein(BlockState state) {
        return state.is(Blocks.GLOW_LICHEN) || state.is(Blocks.SCULK_VEIN)
                || state.is(BedLichenEvent.LICHEN.get());
    }

    static VoxelShape shape(BlockState state) {
        if (state.is(Blocks.DRAGON_EGG)) {
            return ColonyHeartBlock.EGG_SHAPE;
        }
        BlockState modelState = state.is(Blocks.GLOW_LICHEN)
                ? Blocks.SCULK_VEIN.withPropertiesOf(state)
                : state;
        BakedModel model = Minecraft.getInstance().getBlockRenderer()
                .getBlockModel(modelState);
        Surface cached = CACHE.get(state);
        if (cached != null && cached.model == model) {
            return cached.shape;
        }

        ArrayList<VoxelShape> boxes = new ArrayList<>();
        RandomSource random = RandomSource.create(0L);
        // Index -1 fetches the quads that have no side (null). The random source is reset to 0
        // before every query, so models that choose variants at random always give the same one.
        for (int face = -1; face < Direction.values().length; face++) {
            Direction side = face < 0 ? null : Direction.values()[face];
            random.setSeed(0L);
            for (BakedQuad quad : model.getQuads(modelState, side, random,
                    ModelData.EMPTY, null)) {
                addPixels(quad, boxes);
            }
        }
        // Joins neighbours pairwise in rounds, for example 5 boxes become 3, then 2, then 1,
        // instead of one long chain. The shape is optimised once, at the end.
        while (boxes.size() > 1) {
            ArrayList<VoxelShape> merged = new ArrayList<>((boxes.size() + 1) / 2);
            for (int index = 0; index < boxes.size(); index += 2) {
                merged.add(index + 1 < boxes.size()
                        ? Shapes.joinUnoptimized(boxes.get(index),
                                boxes.get(index + 1), BooleanOp.OR)
                        : boxes.get(index));
            }
            boxes = merged;
        }
        // A model with no opaque texels gives an empty shape.
        VoxelShape shape = boxes.isEmpty()
                ? Shapes.empty()
                : boxes.getFirst().optimize();
        CACHE.put(state, new Surface(model, shape));
        return shape;
    }

    /**
     * Stride is the number of ints per vertex. The first three ints of a vertex are its x, y and z
     * floats.
     */
    private static Vec3 vertex(int[] data, int stride, int index) {
        int offset = index * stride;
        return new Vec3(Float.intBitsToFloat(data[offset]),
                Float.intBitsToFloat(data[offset + 1]),
                Float.intBitsToFloat(data[offset + 2]));
    }

    private static void addPixels(BakedQuad quad, ArrayList<VoxelShape> boxes) {
        TextureAtlasSprite sprite = quad.getSprite();
        SpriteContents contents = sprite.contents();
        NativeImage image = contents.getOriginalImage();
        int[] data = quad.getVertices();
        // A quad has four vertices, so a quarter of the array is one vertex.
        int stride = data.length / 4;
        // Vertex 0 is the grid origin, and vertices 1 and 3 span its two edges. The UV at ints 4
        // and 5 of those vertices gives the linear texture mapping across the grid.
        Vec3 origin = vertex(data, stride, 0);
        Vec3 edgeU = vertex(data, stride, 1);
        Vec3 edgeV = vertex(data, stride, 3);
        double baseU = Float.intBitsToFloat(data[4]);
        double baseV = Float.intBitsToFloat(data[5]);
        double deltaUAcrossX = Float.intBitsToFloat(data[stride + 4]) - baseU;
        double deltaVAcrossX = Float.intBitsToFloat(data[stride + 5]) - baseV;
        double deltaUAcrossY = Float.intBitsToFloat(data[stride * 3 + 4]) - baseU;
        double deltaVAcrossY = Float.intBitsToFloat(data[stride * 3 + 5]) - baseV;

        // The grid follows the sprite size but is capped at 64 per side, which limits each quad to
        // at most 4096 boxes.
        int width = Math.min(64, contents.width());
        int height = Math.min(64, contents.height());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double s = (x + 0.5D) / width;
                double t = (y + 0.5D) / height;
                double u = baseU + deltaUAcrossX * s + deltaUAcrossY * t;
                double v = baseV + deltaVAcrossX * s + deltaVAcrossY * t;
                // Each cell centre, for example s = 1/32 for cell 0 of a 16-wide grid, is mapped
                // into sprite pixels. Clamping keeps UVs on or past the sprite edge on a border
                // pixel.
                int px = Math.clamp((int) ((u - sprite.getU0())
                        / (sprite.getU1() - sprite.getU0()) * contents.width()),
                        0, contents.width() - 1);
                int py = Math.clamp((int) ((v - sprite.getV0())
                        / (sprite.getV1() - sprite.getV0()) * contents.height()),
                        0, contents.height() - 1);
                // The top byte is alpha, and values of 128 or more count as solid.
                if ((image.getPixelRGBA(px, py) >>> 24) >= 128) {
                    Vec3 cellMin = origin.add(edgeU.subtract(origin)
                            .scale((double) x / width))
                            .add(edgeV.subtract(origin).scale((double) y / height));
                    Vec3 cellMax = origin.add(edgeU.subtract(origin)
                            .scale((x + 1D) / width))
                            .add(edgeV.subtract(origin).scale((y + 1D) / height));
                    // The widening gives flat quads a small thickness, and the result is clipped
                    // to the unit block.
                    double epsilon = 0.0005D;
                    boxes.add(Shapes.box(
                            Math.max(0D, Math.min(cellMin.x, cellMax.x) - epsilon),
                            Math.max(0D, Math.min(cellMin.y, cellMax.y) - epsilon),
                            Math.max(0D, Math.min(cellMin.z, cellMax.z) - epsilon),
                            Math.min(1D, Math.max(cellMin.x, cellMax.x) + epsilon),
                            Math.min(1D, Math.max(cellMin.y, cellMax.y) + epsilon),
                            Math.min(1D, Math.max(cellMin.z, cellMax.z) + epsilon)));
                }
            }
        }
    }
}
