package com.chad.tensuraquests.client;

/** Stand-in for com.chad.tensuraquests.client.QuestRewardPresentation: skeleton, to be filled from the callers. */
public class QuestRewardPresentation {
}
