// Stand-in for Minecraft's net.minecraft.world.level.dimension.end.EndDragonFight; see README.
package net.minecraft.world.level.dimension.end;

// The End's dragon fight; only whether the dragon was ever killed is kept.
public class EndDragonFight {
    private boolean previouslyKilled;

    public boolean hasPreviouslyKilledDragon() {
        return previouslyKilled;
    }

    // Stand-in only: records the dragon's death (the host or a test calls it).
    public void markDragonKilled() {
        previouslyKilled = true;
    }
}
