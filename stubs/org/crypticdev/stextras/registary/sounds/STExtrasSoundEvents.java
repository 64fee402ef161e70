package org.crypticdev.stextras.registary.sounds;

/** Stand-in for org.crypticdev.stextras.registary.sounds.STExtrasSoundEvents: skeleton, to be filled from the callers. */
public class STExtrasSoundEvents {
}
