// Stand-in for Minecraft's net.minecraft.client.tutorial.Tutorial; see README.
package net.minecraft.client.tutorial;

// The new-player hints; the stand-in shows none, so the steps have nothing to update.
public class Tutorial {
    public void onOpenInventory() {
    }
}
