package com.chad.tensuraquests.network;

/** Stand-in for com.chad.tensuraquests.network.QuestNetwork: skeleton, to be filled from the callers. */
public class QuestNetwork {
}
