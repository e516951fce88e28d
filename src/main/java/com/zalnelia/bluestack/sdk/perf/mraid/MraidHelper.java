/*
 * Declares a final class with no members in the MRAID package.
 */
package com.zalnelia.bluestack.sdk.perf.mraid;

public final class MraidHelper {

}
