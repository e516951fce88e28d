/*
 * Declares an empty final class with no constants or members.
 */
package com.zalnelia.bluestack.sdk.perf.base;

public final class AdConstants {
}
