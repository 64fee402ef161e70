package io.github.manasmods.tensura.storage.effect;

/** Stand-in for the player's Tensura effect data ({@code TensuraStorages.getEffectFrom}). */
public interface IEffectData {
    /** Maximum health currently severed. */
    double getSeveranceAmount();
}
