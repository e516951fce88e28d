package com.zalnelia.bluestack.mediation;

import java.util.List;

public final class ObjectLists {
    /**
     * Passes the four arguments, in call order, as one Object array.
     */
    public static List asList(Object first, Object second, Object third, Object fourth) {
        return androidx.core.graphics.f_2.a(new Object[]{first, second, third, fourth});
    }
}
