package org.crypticdev.stextras.net.C2S;

/** Stand-in for org.crypticdev.stextras.net.C2S.SkillUnlockPacket: skeleton, to be filled from the callers. */
public class SkillUnlockPacket {
}
