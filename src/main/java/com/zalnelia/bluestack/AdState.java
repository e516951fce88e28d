package com.zalnelia.bluestack;

import Z8.a_2;
import Z8.b_2;

/**
 * Ordinals follow declaration order, so reordering constants changes ordinal values and the order
 * of $ENTRIES.
 */
public enum AdState {
    NONE,
    LOADING,
    LOADED,
    DISPLAYING,
    CLOSED;

    private static final a_2 $ENTRIES = b_2.a(values());
}
