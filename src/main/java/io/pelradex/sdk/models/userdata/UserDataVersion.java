/*
 * Pairs a device id with an integer version through plain getters and setters. The version is 0
 * until it is set.
 */
package io.pelradex.sdk.models.userdata;

public class UserDataVersion {
    private String deviceId;
    private int version;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
