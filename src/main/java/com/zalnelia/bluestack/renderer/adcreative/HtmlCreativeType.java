package com.zalnelia.bluestack.renderer.adcreative;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HtmlCreativeType {
    PLAIN,
    MRAID;

    /**
     * Built once from values(), so the entries keep declaration order: PLAIN, then MRAID.
     */
    private static final EnumEntries<HtmlCreativeType> entries =
        EnumEntriesKt.enumEntries(values());
}
