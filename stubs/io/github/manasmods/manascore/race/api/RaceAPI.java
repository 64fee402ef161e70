package io.github.manasmods.manascore.race.api;

/** Stand-in for io.github.manasmods.manascore.race.api.RaceAPI: skeleton, to be filled from the callers. */
public class RaceAPI {
}
