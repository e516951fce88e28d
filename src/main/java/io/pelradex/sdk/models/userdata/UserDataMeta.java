/*
 * Holds server and client timestamps, a timezone offset, the device model and the app version as
 * public fields.
 */
package io.pelradex.sdk.models.userdata;

public class UserDataMeta {
    public long serverTime;
    public long clientTime;
    public int timezoneOffset;
    public String deviceModel;
    public String appVersion;
}
