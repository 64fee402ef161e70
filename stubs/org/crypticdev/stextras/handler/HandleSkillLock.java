package org.crypticdev.stextras.handler;

/** Stand-in for org.crypticdev.stextras.handler.HandleSkillLock: skeleton, to be filled from the callers. */
public class HandleSkillLock {
}
