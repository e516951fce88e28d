package com.zalnelia.bluestack.sdk.perf.util;

/**
 * Ways a shown ad can end: closed, clicked, or played through.
 */
public enum AdAction {
    CLOSED, //ad closed
    CLICKED, //ad Clicked
    COMPLETED //ad finished
}
