/*
 * Process-wide, lazily created holder for one AdsFactory. It stores the factory with the class
 * name of the Context that registered it and an ad unit id, so later callers can check whether
 * that factory belongs to their own context class and ad unit. clear also drops the singleton, so
 * the next getInstance builds a fresh holder whose enabled flag is true again.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;

import com.zalnelia.bluestack.AdsFactory;

public class AdsFactoryHolder {
    private static AdsFactoryHolder instance;
    private AdsFactory adsFactory;
    private String activityClassName;
    private String adUnitId;
    private boolean enabled = true;

    private AdsFactoryHolder() {
    }

    public static AdsFactoryHolder getInstance() {
        if (instance == null) {
            instance = new AdsFactoryHolder();
        }
        return instance;
    }

    public void register(Context context, AdsFactory adsFactory, String adUnitId) {
        this.adsFactory = adsFactory;
        this.activityClassName = context.getClass().getName();
        this.adUnitId = adUnitId;
    }

    public AdsFactory getAdsFactory() {
        return adsFactory;
    }

    /**
     * For either value the factory and ad unit are dropped, so isActiveFor returns false until
     * register runs again; activityClassName is kept.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        adsFactory = null;
        adUnitId = null;
    }

    /**
     * Compares class names, not instances, so a new instance of the same Activity class still
     * matches. A null adUnitId argument returns false.
     */
    public boolean isActiveFor(Context context, String adUnitId) {
        return adsFactory != null && activityClassName != null
                && activityClassName.equals(context.getClass().getName())
                && adUnitId != null && adUnitId.equals(this.adUnitId);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void clear() {
        adsFactory = null;
        activityClassName = null;
        adUnitId = null;

        instance = null;
    }

}
