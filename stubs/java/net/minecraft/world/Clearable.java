// Stand-in for Minecraft's net.minecraft.world.Clearable; see README.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
