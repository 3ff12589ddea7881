// Stand-in for Minecraft's net.minecraft.world.entity.HumanoidArm; see README.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
