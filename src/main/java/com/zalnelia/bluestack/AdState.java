package com.zalnelia.bluestack;

/**
 * Ordinals follow declaration order, so reordering constants changes ordinal values.
 */
public enum AdState {
    NONE,
    LOADING,
    LOADED,
    DISPLAYING,
    CLOSED;
}
