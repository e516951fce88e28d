/*
 * Exposes one constant naming a custom cloud-to-device message permission, grouped under a nested
 * permission class.
 */
package com.Company.ProductName;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.alridor.bobtherobber4.permission.C2D_MESSAGE";
    }
}
