package com.johnadmin.elitetensura.client.screen.codex;

/** Stand-in for com.johnadmin.elitetensura.client.screen.codex.TitlesTab: skeleton, to be filled from the callers. */
public class TitlesTab {
}
