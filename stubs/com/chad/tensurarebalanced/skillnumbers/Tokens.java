package com.chad.tensurarebalanced.skillnumbers;

/** Stand-in for com.chad.tensurarebalanced.skillnumbers.Tokens: skeleton, to be filled from the callers. */
public class Tokens {
}
