/*
 * Lists the two creative kinds, plain and MRAID, and keeps a cached EnumEntries list of them.
 */
package com.zalnelia.bluestack.renderer.adcreative;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CreativeType {
    PLAIN,
    MRAID;

    private static final EnumEntries<CreativeType> entries =
        EnumEntriesKt.enumEntries(values());
}
