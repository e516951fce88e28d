/*
 * Enumerates three injection spots (head, body start and body end) and keeps a cached Kotlin
 * EnumEntries list of them.
 */
package com.zalnelia.bluestack.renderer;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Position in the HTML document.
 */
public enum ScriptInjectionPosition {
    HEAD,
    BODY_START,
    BODY_END;

    private static final EnumEntries<ScriptInjectionPosition> entries =
        EnumEntriesKt.enumEntries(values());
}
