package io.pelradex.sdk.models.config;

import java.util.ArrayList;

/**
 * This is a helper class for deserializing a server configuration JSON into an object
 */
@SuppressWarnings("ALL")
public class Permission {
    public String permission;
    public ArrayList<PermissionRationale> permissionRationales = new ArrayList<>();

    /**
     * Returns the first rationale whose locale is exactly "en", or null when there is none.
     */
    public PermissionRationale getDefaultEnglishRationale() {
        for (PermissionRationale rationale : this.permissionRationales) {
            if (rationale.locale.equals("en")) {
                return rationale;
            }
        }
        return null;
    }
}
