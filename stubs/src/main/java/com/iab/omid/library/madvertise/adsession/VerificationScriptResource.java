// Stand-in for the Open Measurement SDK (measurement SDK, not served as a jar): a verification script to load.
package com.iab.omid.library.madvertise.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    private final String vendorKey;
    private final URL url;
    private final String parameters;

    private VerificationScriptResource(String vendorKey, URL url, String parameters) {
        this.vendorKey = vendorKey;
        this.url = url;
        this.parameters = parameters;
    }

    /**
     * Accepts any argument, where the SDK rejects a null URL and an empty vendor key or
     * parameters.
     */
    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL url, String parameters) {
        return new VerificationScriptResource(vendorKey, url, parameters);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL url) {
        return new VerificationScriptResource(null, url, null);
    }

    @Override
    public String toString() {
        return url + " of " + vendorKey + " with " + parameters;
    }
}
