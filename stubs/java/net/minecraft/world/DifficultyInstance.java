// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance; see README.
package net.minecraft.world;

/** The difficulty at one place and time: the world's setting. */
public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base) {
        this.base = base;
    }

    public Difficulty getDifficulty() {
        return base;
    }
}
