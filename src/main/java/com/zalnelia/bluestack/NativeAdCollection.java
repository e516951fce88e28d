/*
 * Collects up to requiredCount native ads by requesting them one at a time. Each request creates
 * an AdsFactory whose native and click listener is this object. Every load or failure callback
 * counts as one attempt and starts the next request until the attempts reach requiredCount. The
 * collection listener then receives the loaded objects, or an error if none loaded. Every factory
 * is kept so that releaseMemory can release all of them.
 */
package com.zalnelia.bluestack;

import android.content.Context;

import com.zalnelia.bluestack.error.NoAdError;
import com.zalnelia.bluestack.listener.ClickListener;
import com.zalnelia.bluestack.listener.NativeCollectionListener;
import com.zalnelia.bluestack.listener.NativeListener;
import com.zalnelia.bluestack.util.Preference;

import java.util.ArrayList;

public class NativeAdCollection extends AdProvider implements ClickListener, NativeListener {

    private int requiredCount;
    private Preference preference;
    private String placementId;
    private boolean cacheEnabled;
    private ArrayList factories;
    private ArrayList loadedObjects;
    /**
     * Counts finished attempts, failed or successful, not just loaded ads.
     */
    private int loadedCount;

    public NativeAdCollection(Context context, int required, String placement,
            int timeOutInMilliseconds, Preference preference, boolean cacheEnabled) {
        super(context);
        this.mTimeOut = timeOutInMilliseconds;
        this.requiredCount = required;
        this.preference = preference;
        this.placementId = placement;
        this.cacheEnabled = cacheEnabled;
        factories = new ArrayList<AdsFactory>();
        loadedObjects = new ArrayList<NativeObject>();
    }

    private void nativeAdCollectionDidFail(Exception error) {
        NativeCollectionListener listener = this.mNativeCollectionListener;
        if (listener != null) {
            listener.nativeAdCollectionDidFail(error);
        }
    }

    private void nativeAdCollectionDidLoad(ArrayList nativeObjects) {
        NativeCollectionListener listener = this.mNativeCollectionListener;
        if (listener != null) {
            listener.nativeAdCollectionDidLoad(nativeObjects);
        }
    }

    /**
     * Call this once to start the chain; the callbacks make every later request. Only the first
     * caller sees createNative's result, because the callbacks discard it.
     */
    public boolean requestNextNativeAd() {
        AdsFactory factory = new AdsFactory(mContext);
        factory.setPlacementId(placementId);
        factory.setClickListener(this);
        factory.setNativeListener(this);
        factories.add(factory);
        return factory.createNative(this.preference, this.cacheEnabled);
    }

    /**
     * With requiredCount 3, the sequence fail, load, fail ends on the third callback and reports a
     * list holding one object. If every attempt fails, the error of the last attempt is passed on.
     */
    @Override
    public void nativeObjectDidFail(Exception error) {
        loadedCount++;
        if (loadedCount < requiredCount) {
            requestNextNativeAd();
        } else {
            if (loadedObjects.size() != 0) {
                nativeAdCollectionDidLoad(loadedObjects);
            } else {
                nativeAdCollectionDidFail(error);
            }
        }
    }

    @Override
    public void nativeObjectDidLoad(NativeObject object) {
        loadedCount++;
        loadedObjects.add(object);
        if (loadedCount < requiredCount) {
            requestNextNativeAd();
        } else {
            if (loadedObjects.size() != 0) {
                nativeAdCollectionDidLoad(loadedObjects);
            } else {
                //create a no ad available error
                nativeAdCollectionDidFail(new NoAdError());
            }
        }
    }

    @Override
    public void onAdClicked() {
        ClickListener listener = this.mClickListener;
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    protected void releaseMemory() {
        // The list is untyped, so each element is cast back to AdsFactory.
        for (Object factory: factories) {
            ((AdsFactory) factory).releaseMemory();
        }
        super.releaseMemory();
    }
}
