package com.mojang.brigadier;

/** Stand-in for Brigadier's com.mojang.brigadier.Message: a text message. */
public interface Message {
    String getString();
}
