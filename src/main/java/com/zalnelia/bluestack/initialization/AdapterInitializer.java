package com.zalnelia.bluestack.initialization;

import android.content.Context;

import com.zalnelia.bluestack.config.AdapterInitConfig;
import com.zalnelia.bluestack.models.AdapterStatus;

import kotlinx.coroutines.flow.Flow;

/**
 * Contract taking a Context and AdapterInitConfig; the outcome is typed as AdapterStatus inside
 * a Flow.
 */
public interface AdapterInitializer {
    public abstract Flow<AdapterStatus> initialize(Context context, AdapterInitConfig adapterInitConfig);
}
