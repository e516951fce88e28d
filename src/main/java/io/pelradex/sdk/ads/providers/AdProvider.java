package io.pelradex.sdk.ads.providers;

public enum AdProvider {
    ADMOB, IMPROVE_DIGITAL
}
