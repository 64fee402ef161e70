package com.foxablazeaqzl.wiki.client;

/** Stand-in for com.foxablazeaqzl.wiki.client.FoxWikiScreen: skeleton, to be filled from the callers. */
public class FoxWikiScreen {
}
