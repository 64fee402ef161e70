/*
 * Lists the four label modes as a bare enum with no fields or behaviour.
 */
package com.chad.tensuragui.client.rebirth.graph;

/**
 * 레이블 모드.
 */
public enum LabelMode {
    ONE,
    LOD1,
    LOD1WRAP,
    WRAP
}
