package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestSnapshot;

import net.minecraft.client.Minecraft;

/** Stand-in for TensuraQuests' QuestClient: the quest state the server last sent, and the book's opening. */
public final class QuestClient {
    /** The last snapshot from the server; null before the first. */
    public static volatile QuestSnapshot state;

    private QuestClient() {
    }

    /** Opens the quest book. */
    public static void open() {
        Minecraft.getInstance().setScreen(new QuestScreen());
    }
}
