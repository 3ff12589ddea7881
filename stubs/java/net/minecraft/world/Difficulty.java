// Stand-in for Minecraft's net.minecraft.world.Difficulty; see README.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int getId() {
        return ordinal();
    }
}
