package net.minecraft.nbt;

/** Stand-in for Minecraft's net.minecraft.nbt.Tag: an NBT value. */
public interface Tag {
    /**
     * The game's Tag also declares getId and write.
     */
    Tag copy();
}
