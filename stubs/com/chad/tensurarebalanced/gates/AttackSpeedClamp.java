package com.chad.tensurarebalanced.gates;

/** Stand-in for com.chad.tensurarebalanced.gates.AttackSpeedClamp: skeleton, to be filled from the callers. */
public class AttackSpeedClamp {
}
