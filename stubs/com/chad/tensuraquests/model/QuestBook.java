package com.chad.tensuraquests.model;

/** Stand-in for com.chad.tensuraquests.model.QuestBook: skeleton, to be filled from the callers. */
public class QuestBook {
}
