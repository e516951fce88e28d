/*
 * Final class with no members declared.
 */
package com.zalnelia.bluestack.util;

public final class MarkerType {
}
