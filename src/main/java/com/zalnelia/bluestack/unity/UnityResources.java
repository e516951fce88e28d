/*
 * Declares a final class with no members and a private constructor, so it cannot be instantiated.
 */
package com.zalnelia.bluestack.unity;

public final class UnityResources {
    private UnityResources() {
    }
}
