package io.github.manasmods.tensura.network.c2s;

/** Stand-in for io.github.manasmods.tensura.network.c2s.RequestEvolutionPacket: skeleton, to be filled from the callers. */
public class RequestEvolutionPacket {
}
