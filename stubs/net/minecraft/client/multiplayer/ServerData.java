package net.minecraft.client.multiplayer;

/** Stand-in for Minecraft's net.minecraft.client.multiplayer.ServerData: a server entry (name and address). */
public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
