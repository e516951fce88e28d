/*
 * Declares an empty final class with no members or behavior.
 */
package com.zalnelia.bluestack.renderer.mraid;

public final class MraidUtilsHolder {
}
