package com.foxablazeaqzl.wiki.client;

/** Stand-in for com.foxablazeaqzl.wiki.client.FoxWikiData: skeleton, to be filled from the callers. */
public class FoxWikiData {
}
