/*
 * Holds server configuration settings as a plain object. Its lists of permission dialog settings,
 * permissions, privacy policies and age gates are searched by locale or by name, and its subdomain
 * setter also saves the override through the SDK's storage utility.
 */
package io.pelradex.sdk.models.config;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;

import java.util.ArrayList;

/**
 * This is a helper class for deserializing a server configuration JSON into an object
 */
@SuppressWarnings({"FieldCanBeLocal", "unused", "Un"})
public class Spil {

    public String appToken = "";
    public String subDomain = "";
    public ArrayList<PermissionDialogSettings> permissionDialogSettings = new ArrayList<>();
    public ArrayList<Permission> permissions = new ArrayList<>();
    public ArrayList<PrivacyPolicy> privacyPolicies = new ArrayList<>();
    public ArrayList<AgeGate> ageGates = new ArrayList<>();
    public boolean gzipCompression = false;
    public int compressionThreshold = 2000;

    // Returns the first age gate whose locale is exactly "en", or null when the list is empty or
    // has none; each entry's locale must be non-null for the comparison.
    public AgeGate getDefaultEnglishAgeGate() {
        for (AgeGate ageGate : this.ageGates) {
            if (ageGate.locale.equals("en")) {
                return ageGate;
            }
        }
        return null;
    }

    public PrivacyPolicy getDefaultEnglishPrivacyPolicy() {
        for (PrivacyPolicy privacyPolicy : this.privacyPolicies) {
            if (privacyPolicy.locale.equals("en")) {
                return privacyPolicy;
            }
        }
        return null;
    }

    public PermissionDialogSettings getDefaultPermissionDialogSettings() {
        for (PermissionDialogSettings permissionDialogSetting : this.permissionDialogSettings) {
            if (permissionDialogSetting.locale.equals("en")) {
                return permissionDialogSetting;
            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    public Permission getPermission(String permissionName) {
        for (Permission permission : this.permissions) {
            if (permission.permission.equals(permissionName)) {
                return permission;
            }
        }
        return null;
    }

    // Marks the subdomain as overridden before storing it, even for an empty value. A non-empty
    // value gets a trailing dot, so "eu" is stored as "eu." while "" stays "", and a null value
    // fails at the equals call.
    public void setSubDomain(Context context, String subDomain) {
        PelradexSDK.getInstance(context).getStorageUtil().putBoolean("spilSubdomainOverride", true);
        if (!subDomain.equals("")) {
            subDomain = subDomain + ".";
        }
        this.subDomain = subDomain;
        PelradexSDK.getInstance(context).getStorageUtil().putString("spilSubdomain", subDomain);
    }
}
