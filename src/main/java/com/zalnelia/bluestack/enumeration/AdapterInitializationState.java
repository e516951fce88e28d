/*
 * Three states an adapter's initialization can report: ready, not ready, unknown.
 */
package com.zalnelia.bluestack.enumeration;

public enum AdapterInitializationState {
    READY(),
    NOT_READY(),
    UNKNOWN()
}
