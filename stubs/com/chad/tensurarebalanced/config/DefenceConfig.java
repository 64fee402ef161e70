package com.chad.tensurarebalanced.config;

/** Stand-in for com.chad.tensurarebalanced.config.DefenceConfig: skeleton, to be filled from the callers. */
public class DefenceConfig {
}
