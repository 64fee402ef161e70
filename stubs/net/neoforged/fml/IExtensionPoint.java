package net.neoforged.fml;

/** Stand-in for FML's net.neoforged.fml.IExtensionPoint: marker of what a mod registers on its ModContainer. */
public interface IExtensionPoint {
}
