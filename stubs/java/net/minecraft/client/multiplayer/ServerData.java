// Stand-in for Minecraft's net.minecraft.client.multiplayer.ServerData; see README.
package net.minecraft.client.multiplayer;

// An entry of the multiplayer server list.
public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
