// Stand-in for Minecraft's net.minecraft.world.phys.shapes.BooleanOp; see README.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    BooleanOp OR = (a, b) -> a || b;

    boolean apply(boolean first, boolean second);
}
