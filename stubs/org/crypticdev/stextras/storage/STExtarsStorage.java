package org.crypticdev.stextras.storage;

/** Stand-in for org.crypticdev.stextras.storage.STExtarsStorage: skeleton, to be filled from the callers. */
public class STExtarsStorage {
}
