/*
 * Declares an empty final class with no members in the MRAID package.
 */
package com.zalnelia.bluestack.renderer.mraid;

public final class MraidUtils {
}
