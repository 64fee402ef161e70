package org.crypticdev.stextras.client.screen;

/** Stand-in for org.crypticdev.stextras.client.screen.STSkillLockScreen: skeleton, to be filled from the callers. */
public class STSkillLockScreen {
}
