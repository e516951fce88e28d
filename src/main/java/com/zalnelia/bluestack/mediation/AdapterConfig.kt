/*
 * Abstract holder pairing the server parameter Bundle with the mediation extras Bundle.
 */
package com.zalnelia.bluestack.mediation

import android.os.Bundle

public abstract class AdapterConfig(
    public val serverParameters: Bundle,
    public val mediationExtras: Bundle
)
