// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities; see README.
package net.minecraft.world.entity.player;

// What the game mode allows a player (set by ServerPlayerGameMode).
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean instabuild;
}
