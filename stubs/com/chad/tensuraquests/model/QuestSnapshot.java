package com.chad.tensuraquests.model;

/** Stand-in for com.chad.tensuraquests.model.QuestSnapshot: skeleton, to be filled from the callers. */
public class QuestSnapshot {
}
