package io.github.manasmods.tensura.network.c2s;

/** Stand-in for io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket: skeleton, to be filled from the callers. */
public class RequestAbilityModeChangePacket {
}
