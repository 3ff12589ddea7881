// Stand-in for Minecraft's net.minecraft.world.entity.monster.Enemy; see README.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
