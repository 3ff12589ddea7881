// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelData; see README.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;

// World-wide data shared by every level of both sides, as the game's derived level data is:
// time, weather, rules, difficulty. The overworld's server tick advances it.
public class LevelData {
    public final long seed;
    public final GameRules gameRules = new GameRules();
    public Difficulty difficulty = Difficulty.NORMAL;
    public boolean hardcore;
    public BlockPos spawnPos = new BlockPos(0, 64, 0);
    public long gameTime;
    public long dayTime;
    public boolean raining;
    public boolean thundering;
    public int rainTime;
    public int thunderTime;
    public int clearWeatherTime;
    public float rainLevel;
    public float thunderLevel;

    public LevelData(long seed) {
        this.seed = seed;
    }

    public boolean isHardcore() {
        return hardcore;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public GameRules getGameRules() {
        return gameRules;
    }
}
