/*
 * Wraps four values in a fixed-size, raw-typed list through Arrays.asList.
 */
package com.zalnelia.bluestack.mediation;

import java.util.List;

public final class ObjectLists {
    public static List asList(Object first, Object second, Object third, Object fourth) {
        return java.util.Arrays.asList(first, second, third, fourth);
    }
}
