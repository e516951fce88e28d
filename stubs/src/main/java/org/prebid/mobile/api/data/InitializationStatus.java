// Stand-in for the Prebid Mobile SDK (ad service): how initialisation ended.
package org.prebid.mobile.api.data;

public enum InitializationStatus {
    SUCCEEDED("Prebid SDK initialized"),
    FAILED("Account id or server missing");

    private final String description;

    InitializationStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
