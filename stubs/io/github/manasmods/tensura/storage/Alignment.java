package io.github.manasmods.tensura.storage;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Stand-in for Tensura's io.github.manasmods.tensura.storage.Alignment: the soul alignments. */
public enum Alignment {
    MORTAL(0x9CA4CB),
    MAJIN(0xE26BFF),
    HOLY(0xFFD700),
    CHAOS(0xFF5555);

    private final int color;

    Alignment(int color) {
        this.color = color;
    }

    public MutableComponent getName() {
        return Component.translatable("tensura.alignment." + name().toLowerCase(Locale.ROOT));
    }

    /** RGB color of the alignment's name. */
    public int getColor() {
        return color;
    }
}
