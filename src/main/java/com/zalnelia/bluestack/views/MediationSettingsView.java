/*
 * Full-screen diagnostic page that lists which ad mediation adapters and partner SDKs are on the
 * classpath, with their versions where they can be read. buildLayout runs once from the
 * constructor and fills a centred TextView with the string from getAdNetworkStatus, so the report
 * is a snapshot taken at construction. Each presence check goes through SDKUtils.isClass before
 * the matching reflective or direct call. Version lookups log any failure and return an empty
 * string. The context and closeButton used here come from RendererConfiguration2.
 */
package com.zalnelia.bluestack.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazon.device.ads.AdRegistration;
import com.zalnelia.bluestack.service.AnalyticsService;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.SDKUtils;
import com.google.android.gms.ads.MobileAds;
import com.iab.omid.library.madvertise.Omid;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class MediationSettingsView extends RendererConfiguration2 {


    public MediationSettingsView (Context context) {
        super(context);
        buildLayout();
    }


    /**
     * Reads a public static field by reflection. It returns an empty string when the class is
     * absent, and also after logging when the lookup, the access or the String cast throws.
     */
    private String readStringField(String maybeClassName, String fieldName) {
        if (!SDKUtils.isClass(maybeClassName)) return "";
        try {
            Class<?> classObject = Class.forName(maybeClassName);
            Field field = classObject.getField(fieldName);
            // A null receiver works only for static fields; an instance field throws here and
            // falls into the catch.
            Object value = field.get(null);
            return (String) value;
        } catch (Exception e) {
            DebugLog.e("SettingsView",e.getMessage());
            return "";
        }
    }

    private void buildLayout() {
        ScrollView scroll = new ScrollView(context);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fill viewport stretches the wrapper to the screen height when the report is short,
        // giving CENTER_IN_PARENT room to centre the text.
        scroll.setFillViewport(true);

        RelativeLayout wrapper = new RelativeLayout(context);
        wrapper.setBackgroundColor(Color.WHITE);

        // closeButton is the wrapper's first child, so the title and report are drawn after it.
        wrapper.addView(closeButton);
        RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        wrapperParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        title.setText("Ad SDK Mediation Settings");
        title.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) SDKUtils.convertDpToPixel(30,context), 0, (int) SDKUtils.convertDpToPixel(30,context));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        title.setLayoutParams(layoutParams);
        wrapper.addView(title);

        TextView content = new TextView(context);
        content.setTextColor(Color.BLACK);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        content.setGravity(Gravity.CENTER);
        // The report is computed once here, and the text is not refreshed after construction.
        content.setText(getAdNetworkStatus());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.setLayoutParams(layoutParams);
        wrapper.addView(content);

        wrapper.setLayoutParams(wrapperParams);

        scroll.addView(wrapper);
        this.addView(scroll);
    }


    private String getAmazonSDKVersionName() {
        if(SDKUtils.isClass("com.amazon.device.ads.AdRegistration")) {
            try {
                int test = AdRegistration.a;
                // A null parameter-type array selects the no-argument getVersion. Invoking with a
                // null target calls it statically, and String.valueOf turns a null result into
                // "null".
                Method method = AdRegistration.class.getMethod("getVersion", null);
                return String.valueOf(method.invoke(null,null));
            } catch (Exception e) {
                DebugLog.e("SettingsView", e.getMessage());
                return "";
            }
        } else {
            return "";
        }
    }

    private String getGoogleMobileAdsVersionName() {
        String place = "";

        // Tries MobileAds.getVersion first, and if that call fails, falls back to the VERSION_NAME
        // field of the library's BuildConfig class. An empty string is returned only when both
        // fail, and the log shows the message from the first failure.
        if(SDKUtils.isClass("com.google.android.gms.ads.MobileAds")) {
            try {
                Method method = MobileAds.class.getMethod("getVersion",null);
                return String.valueOf(method.invoke(null,null));
            } catch (Exception e) {
                try {
                    place = "com.google.android.gms.ads.BuildConfig";
                    Class<?> classObject = Class.forName(place);
                    Field field = classObject.getField("VERSION_NAME");
                    Object value = field.get(null);
                    return (String) value;
                } catch (Exception ex) {
                    DebugLog.e("SettingsView", "Could not get Google Mobile Ads version: " + e.getMessage());
                    return "";
                }
            }
        }
        // Also reached when the MobileAds class is absent.
        return "";
    }

    private String getLocationSDKVersionName() {
        String maybeClassName = "com.madvertiselocation.MadvertiseLocation";
        if(SDKUtils.isClass(maybeClassName)) {
            try {
                Class<?> classObject = Class.forName(maybeClassName);
                // Reached through Class.forName and getMethod, so no direct type reference to the
                // location library appears in this class.
                Method method = classObject.getMethod("getVersion",null);
                return String.valueOf(method.invoke(null,null));
            } catch (Exception e) {
                DebugLog.e("SettingsView", e.getMessage());
                return "";
            }
        } else {
            return "";
        }
    }

    public boolean hasAnalyticsService () {
        // True when the package manager resolves at least one service for an explicit intent to
        // AnalyticsService; a null or empty list gives false.
        List<ResolveInfo> intentServices = context.getPackageManager().queryIntentServices(new Intent(context, AnalyticsService.class), 131072);
        if (intentServices != null && intentServices.size() > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Builds the report line by line: a fixed SDK version header, then one entry per dependency,
     * each marked either "Ok" with a version or "missing library". For example, without the
     * DTBAdUtil class the Amazon entry reads "Amazon: missing library".
     */
    public String getAdNetworkStatus () {
        String adNetworkStatus = "";

        adNetworkStatus += "SDK Version: 6.1.0\n\n\n";

        // Presence is judged by the adapter class, but the version comes from the partner's
        // BuildConfig, so an unreadable field leaves the line with an empty version.
        if (SDKUtils.isClass("com.zalnelia.bluestack.mediation.CallaraAdapter")) {
            adNetworkStatus += "com.zalnelia:bluestack-mediation-callara: Ok - version: " + readStringField("com.callara.displaysdk.BuildConfig", "DISPLAY_VERSION_NAME") + "\n";
        }
        else {
            adNetworkStatus += "com.zalnelia:bluestack-mediation-callara: missing library\n";
        }

        if (SDKUtils.isClass("com.zalnelia.bluestack.mediation.AdManagerAdapter")) {
            adNetworkStatus += "com.zalnelia:bluestack-google-adapter: Ok -version: " + getGoogleMobileAdsVersionName() + "\n";
        }
        else {
            adNetworkStatus += "com.zalnelia:bluestack-google-adapter: missing library\n";
        }

        // Presence is tested with DTBAdUtil while the version comes from AdRegistration, whose own
        // presence getAmazonSDKVersionName checks again.
        if (SDKUtils.isClass("com.amazon.device.ads.DTBAdUtil")) {
            adNetworkStatus += "Amazon: Ok -version : " + getAmazonSDKVersionName() + "\n";
        }
        else {
            adNetworkStatus += "Amazon: missing library\n";
        }

        if (SDKUtils.isClass("com.iab.omid.library.madvertise.Omid")) {
            adNetworkStatus += "OM SDK: Ok -version: " + Omid.getVersion() + "\n";
        }
        else {
            adNetworkStatus += "OM SDK: missing library\n";
        }

        // When this class is absent, the entry is followed by an extra blank line.
        if (SDKUtils.isClass("com.madvertiselocation.MadvertiseLocation")) {
            try {
                adNetworkStatus += "com.zalnelia:bluestack-location-sdk: Ok -version: " + getLocationSDKVersionName() + "\n";
            } catch (Exception e) {
                adNetworkStatus += "com.zalnelia:bluestack-location-sdk: Ok -version: < 2.3";
            }
        }
        else {
            adNetworkStatus += "com.zalnelia:bluestack-location-sdk: missing library\n \n";
        }

        // Analytics gets a line only when its manifest declaration is missing; when the service
        // resolves, nothing is appended.
        if (!hasAnalyticsService()) {
            adNetworkStatus += "AnalyticsService: missing manifest declaration\n";
        }

        return adNetworkStatus;
    }

}
