// Stand-in for Minecraft's net.minecraft.client.multiplayer.ServerData; see README.
package net.minecraft.client.multiplayer;

// An entry of the multiplayer server list.
public class ServerData {
    public String ip;
}
