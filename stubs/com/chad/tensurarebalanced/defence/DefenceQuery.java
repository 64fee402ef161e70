package com.chad.tensurarebalanced.defence;

/** Stand-in for com.chad.tensurarebalanced.defence.DefenceQuery: skeleton, to be filled from the callers. */
public class DefenceQuery {
}
