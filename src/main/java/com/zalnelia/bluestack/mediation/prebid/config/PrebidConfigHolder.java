/*
 * Declares an empty final class with no members or behavior.
 */
package com.zalnelia.bluestack.mediation.prebid.config;

public final class PrebidConfigHolder {
}
