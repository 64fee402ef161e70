package net.neoforged.neoforge.client.gui;

/** Stand-in for net.neoforged.neoforge.client.gui.IConfigScreenFactory: skeleton, to be filled from the callers. */
public class IConfigScreenFactory {
}
