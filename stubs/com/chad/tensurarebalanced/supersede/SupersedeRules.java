package com.chad.tensurarebalanced.supersede;

/** Stand-in for com.chad.tensurarebalanced.supersede.SupersedeRules: skeleton, to be filled from the callers. */
public class SupersedeRules {
}
