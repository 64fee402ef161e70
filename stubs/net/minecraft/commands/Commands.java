package net.minecraft.commands;

/** Stand-in for net.minecraft.commands.Commands: skeleton, to be filled from the callers. */
public class Commands {
}
