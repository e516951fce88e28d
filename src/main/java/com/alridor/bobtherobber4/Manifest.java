/*
 * Declares the same C2D_MESSAGE permission string as a constant for code in this package.
 */
package com.alridor.bobtherobber4;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.alridor.bobtherobber4.permission.C2D_MESSAGE";
    }
}
