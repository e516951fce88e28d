/*
 * Declares an empty final class with no members.
 */
package com.zalnelia.bluestack.renderer.mraid;

public final class MraidUtils2 {
}
