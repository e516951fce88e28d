// Stand-in for the AppLovin MAX SDK (ad service): one SDK for the process; initialising it keeps
// the SDK key and answers at once. It follows the app's resumed activity, over which app-open ads
// show.
package com.applovin.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import adnetworkstub.AdNetworkStub;

public final class AppLovinSdk {
    /**
     * Holds no SDK version number, unlike the real SDK's VERSION.
     */
    public static final String VERSION = "stand-in";
    private static AppLovinSdk instance;

    private Context context;
    private Activity resumedActivity;
    private AppLovinSdkInitializationConfiguration configuration;

    private void follow(Context context) {
        this.context = context;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        if (instance.context != context.getApplicationContext()) {
            instance.follow(context.getApplicationContext());
        }
        return instance;
    }

    /** The SDK, for the ads; null before any getInstance. */
    public static synchronized AppLovinSdk current() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public Activity getResumedActivity() {
        return resumedActivity;
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    public AppLovinSdkInitializationConfiguration getInitializationConfiguration() {
        return configuration;
    }

    /**
     * Only stores the configuration and posts the callback. Unlike the real SDK, it initialises no
     * mediated network, and isInitialized turns true before the callback runs.
     */
    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        this.configuration = configuration;
        AdNetworkStub.post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
