package net.minecraft;

/** Stand-in for Minecraft's net.minecraft.ResourceLocationException: thrown for a malformed id. */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }

    public ResourceLocationException(String message, Throwable cause) {
        super(message, cause);
    }
}
