// Stand-in for the Open Measurement SDK (measurement SDK, not served as a jar): who reports which events.
package com.iab.omid.library.madvertise.adsession;

public final class AdSessionConfiguration {
    private final CreativeType creativeType;
    private final Owner impressionOwner;

    private AdSessionConfiguration(CreativeType creativeType, Owner impressionOwner) {
        this.creativeType = creativeType;
        this.impressionOwner = impressionOwner;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        return new AdSessionConfiguration(creativeType, impressionOwner);
    }
}
