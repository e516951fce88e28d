/*
 * Declares an empty final class with no members or behavior.
 */
package com.zalnelia.bluestack.mediation.prebid.renderer;

public final class PrebidRenderHolder {
}
