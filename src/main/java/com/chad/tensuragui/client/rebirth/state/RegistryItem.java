package com.chad.tensuragui.client.rebirth.state;

import com.chad.tensuragui.client.rebirth.data.DifficultyInfo;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.SearchIndex;

import javax.annotation.Nullable;

// One registry line: a difficulty header, a selectable race row, or the locked section's
// header and rows.
public record RegistryItem(RegistryItem.Kind kind, @Nullable RaceFacts race, @Nullable DifficultyInfo difficulty,
                           int count, @Nullable SearchIndex.Match match) {

    public enum Kind { HEADER, ROW, LOCKED_HEADER, LOCKED_ROW }

    /**
     * Only unlocked race rows can be stepped to or picked; headers and locked rows cannot.
     */
    public boolean selectable() {
        return kind == Kind.ROW;
    }

    public boolean hasReason() {
        // A NONE reason means the row is listed without a search explanation.
        return match != null && match.reason() != SearchIndex.Match.Reason.NONE;
    }
}
