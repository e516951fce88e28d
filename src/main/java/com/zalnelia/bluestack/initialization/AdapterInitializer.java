package com.zalnelia.bluestack.initialization;

import android.content.Context;

import com.zalnelia.bluestack.config.AdapterInitConfig;
import com.zalnelia.bluestack.models.AdapterStatus;

import w9.f_2;

/**
 * Contract taking a Context and AdapterInitConfig; the outcome is typed as AdapterStatus inside
 * f_2.
 */
public interface AdapterInitializer {
    public abstract f_2<AdapterStatus> initialize(Context context, AdapterInitConfig adapterInitConfig);
}
