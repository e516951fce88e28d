package io.pelradex.sdk.models.ads.admob;

import java.util.ArrayList;

/**
 * The ad networks AdMob mediates to, from the SDK configuration.
 */
public class AdMobMediationNetworks {
    public ArrayList<String> networks = new ArrayList<>();
}
