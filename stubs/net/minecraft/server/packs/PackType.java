package net.minecraft.server.packs;

/** Stand-in for Minecraft's net.minecraft.server.packs.PackType: client resources (assets) or server data (data). */
public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
