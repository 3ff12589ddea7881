// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher; see README.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Block models, plain: each box of the block's shape becomes six quads with one white 16x16 sprite; faces on the
 * block's boundary are culled against that side. Air has no quads.
 */
public class BlockRenderDispatcher {
    /** Corner bits (x, y, z: 0 = min, 1 = max) of each face by Direction ordinal, counter-clockwise from outside. */
    private static final int[][] FACES = {
            {0b000, 0b100, 0b101, 0b001}, {0b011, 0b111, 0b110, 0b010}, {0b100, 0b000, 0b010, 0b110},
            {0b001, 0b101, 0b111, 0b011}, {0b000, 0b001, 0b011, 0b010}, {0b101, 0b100, 0b110, 0b111}};
    private static final TextureAtlasSprite SPRITE = new TextureAtlasSprite(
            new SpriteContents(16, 16), 0.0F, 0.0F, 1.0F / 64, 1.0F / 64);
    private final Map<BlockState, BakedModel> models = new HashMap<>();

    public BakedModel getBlockModel(BlockState state) {
        // Models are baked from the state's shape on first request and cached. Minecraft instead
        // returns the model baked from the state's model JSON through its block model shaper.
        return models.computeIfAbsent(state, BlockRenderDispatcher::bake);
    }

    private static BakedModel bake(BlockState state) {
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        List<BakedQuad> unculled = new ArrayList<>();
        for (Direction side : Direction.values())
            culled.put(side, new ArrayList<>());
        if (!state.isAir())
            for (AABB box : state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).toAabbs())
                for (Direction side : Direction.values()) {
                    boolean onBoundary = switch (side) {
                        case DOWN -> box.minY <= 0;
                        case UP -> box.maxY >= 1;
                        case NORTH -> box.minZ <= 0;
                        case SOUTH -> box.maxZ >= 1;
                        case WEST -> box.minX <= 0;
                        case EAST -> box.maxX >= 1;
                    };
                    (onBoundary ? culled.get(side) : unculled).add(quad(box, side));
                }
        return (s, side, random, data, renderType) -> side == null ? unculled : culled.get(side);
    }

    private static BakedQuad quad(AABB box, Direction side) {
        int[] vertices = new int[32];
        float[] u = {SPRITE.getU0(), SPRITE.getU1(), SPRITE.getU1(), SPRITE.getU0()};
        float[] v = {SPRITE.getV0(), SPRITE.getV0(), SPRITE.getV1(), SPRITE.getV1()};
        int normal = side.getStepX() * 127 & 255 | (side.getStepY() * 127 & 255) << 8 | (side.getStepZ() * 127 & 255) << 16;
        for (int i = 0; i < 4; i++) {
            int corner = FACES[side.ordinal()][i], at = i * 8;
            vertices[at] = Float.floatToRawIntBits((float) ((corner & 4) != 0 ? box.maxX : box.minX));
            vertices[at + 1] = Float.floatToRawIntBits((float) ((corner & 2) != 0 ? box.maxY : box.minY));
            vertices[at + 2] = Float.floatToRawIntBits((float) ((corner & 1) != 0 ? box.maxZ : box.minZ));
            vertices[at + 3] = -1;
            vertices[at + 4] = Float.floatToRawIntBits(u[i]);
            vertices[at + 5] = Float.floatToRawIntBits(v[i]);
            vertices[at + 7] = normal;
        }
        return new BakedQuad(vertices, side, SPRITE);
    }
}
