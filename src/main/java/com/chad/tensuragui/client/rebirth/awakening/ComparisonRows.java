/*
 * Pairs the items of two lists that share a key so they can be shown side by side. A row holds
 * null on whichever side lacks that key.
 */
package com.chad.tensuragui.client.rebirth.awakening;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Function;

/** Aligns two lists by key; rows follow first-seen key order, left keys first. */
public final class ComparisonRows {
    private ComparisonRows() {
    }

    public record Pair<T>(String key, T left, T right) {
        public boolean shared() {
            return left != null && right != null;
        }
    }

    public static <T> List<Pair<T>> align(List<T> left, List<T> right, Function<T, String> key) {
        var leftByKey = new LinkedHashMap<String, T>();
        var rightByKey = new LinkedHashMap<String, T>();
        // putIfAbsent keeps the first item of a repeated key within one list. Example: left keys
        // [a, b] and right keys [b, c] give rows a (left only), b (shared), c (right only).
        for (var item : left)
            leftByKey.putIfAbsent(key.apply(item), item);
        for (var item : right)
            rightByKey.putIfAbsent(key.apply(item), item);
        var keys = new LinkedHashSet<>(leftByKey.keySet());
        keys.addAll(rightByKey.keySet());
        var rows = new ArrayList<Pair<T>>();
        for (var rowKey : keys)
            rows.add(new Pair<>(rowKey, leftByKey.get(rowKey), rightByKey.get(rowKey)));
        return List.copyOf(rows);
    }
}
