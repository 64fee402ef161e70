package com.chad.tensurarebalanced.client.skillnumbers;

/** Stand-in for com.chad.tensurarebalanced.client.skillnumbers.SkillNumbersClient: skeleton, to be filled from the callers. */
public class SkillNumbersClient {
}
