package com.github.hvnbael.trnightmare.client;

/** Stand-in for com.github.hvnbael.trnightmare.client.SkillIconEffective: skeleton, to be filled from the callers. */
public class SkillIconEffective {
}
