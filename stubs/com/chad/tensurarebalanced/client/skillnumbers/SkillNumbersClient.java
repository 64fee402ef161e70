package com.chad.tensurarebalanced.client.skillnumbers;

/** Stand-in for TensuraRebalanced's SkillNumbersClient: the version of the skill numbers the client holds. */
public final class SkillNumbersClient {
    private static volatile long version;

    private SkillNumbersClient() {
    }

    /** Goes up each time the skill numbers change. */
    public static long snapshotVersion() {
        return version;
    }

    static synchronized void changed() {
        version++;
    }
}
