// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeListBuilder; see README.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** Collects a part's boxes: each takes the texture offset and mirror flag current when it is added. */
public class CubeListBuilder {
    record Box(int texU, int texV, float x, float y, float z, float width, float height, float depth, boolean mirror) {
    }

    final List<Box> boxes = new ArrayList<>();
    private int texU, texV;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        texU = u;
        texV = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new Box(texU, texV, x, y, z, width, height, depth, mirror));
        return this;
    }
}
