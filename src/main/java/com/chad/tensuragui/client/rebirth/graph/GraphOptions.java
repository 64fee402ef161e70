package com.chad.tensuragui.client.rebirth.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * {@link GraphModel#graphOf} 옵션.
 *
 * @param lineage 계열 서브그래프 시작점 ("all"이면 전체)
 * @param fold    사슬 접기 여부
 * @param unfold  펼친 채로 둘 fold id 집합
 */
public record GraphOptions(String lineage, boolean fold, Set<String> unfold) {

    /**
     * 전체 계열, 접기 없음.
     */
    public static final GraphOptions DEFAULT = new GraphOptions("all", false, Set.of());

    /**
     * 전체 계열, 접기.
     */
    public static final GraphOptions FOLDED = new GraphOptions("all", true, Set.of());

    /**
     * 옵션 식별 키.
     */
    public String key() {
        // A null lineage is keyed as "all". Example: lineage "x", fold on, unfold {b, a} gives
        // "x|a,b".
        StringBuilder b = new StringBuilder(lineage == null ? "all" : lineage).append('|');
        // Without folding, unfold has no effect on the result and is left out of the key.
        if (!fold) {
            return b.append("nofold").toString();
        }
        ArrayList<String> ids = new ArrayList<>(unfold);
        Collections.sort(ids); // 집합 순서와 무관한 키
        return b.append(String.join(",", ids)).toString();
    }
}
