// Stand-in for Minecraft's net.minecraft.world.level.dimension.end.EndDragonFight; see README.
package net.minecraft.world.level.dimension.end;

// The End's dragon fight; the dragon is never killed here.
public class EndDragonFight {
    public boolean hasPreviouslyKilledDragon() {
        return false;
    }
}
