package com.chad.tensurarebalanced.client.skillnumbers;

/** Stand-in for com.chad.tensurarebalanced.client.skillnumbers.SkillEntry: skeleton, to be filled from the callers. */
public class SkillEntry {
}
