// Stand-in for the IAB Open Measurement SDK (partner build) that the display SDK measures with: the called members only; sessions record nothing.
package com.iab.omid.library.smartadserver1.adsession;

public final class Partner {
    private Partner() {
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.isEmpty() || version == null || version.isEmpty()) throw new IllegalArgumentException("Partner name and version are required");
        return new Partner();
    }
}
