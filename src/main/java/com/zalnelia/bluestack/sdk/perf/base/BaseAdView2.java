/*
 * Sizes a frame layout for an ad from a density-independent width and height, converting them to
 * pixels for its own layout params. It keeps the publisher id plus optional targeting values that
 * callers set and read back through plain accessors. A width of -1 means the full screen width in
 * dp. Both constructors create a handler on the main looper, while the request task, screen-state
 * receiver and location-independent fields are not set here.
 */
package com.zalnelia.bluestack.sdk.perf.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.sdk.perf.request.AdRequestTask;
import com.zalnelia.bluestack.sdk.perf.util.AdSize;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

/**
 * Base view of an ad that the user can place in their app,
 * sized in dp and holding the targeting data
 */

public abstract class BaseAdView2 extends FrameLayout {

    protected String mPublisherId;
    protected int mDPWidth;
    protected int mDPHeight;
    protected Handler mHandler;
    protected String mAge;
    protected Gender mGender;
    protected String mKeyWords;
    protected String mZip;
    protected Location mLocation;
    protected BroadcastReceiver mScreenStateReceiver;
    protected AdRequestTask mRequestThread;
    protected AdSize mAdSize;

    /**
     * A width of -1 is replaced by the screen width in dp before it is stored, while the height is
     * kept as given; for example, on a 360 dp wide screen a (-1, 50) request stores 360x50 dp.
     */
    public BaseAdView2(Context context, String publisherId, int dpWidth, int dpHeight) {
        super(context);
        this.mPublisherId = publisherId;
        if(dpWidth == -1) {
            dpWidth = PerfUtils.getScreenWidthDP(context);
        }
        this.mDPWidth = dpWidth;
        this.mDPHeight = dpHeight;
        this.mHandler = new Handler(context.getMainLooper());

        // The cast truncates each pixel size toward zero.
        int pixelW = (int)PerfUtils.convertDpToPixel(mDPWidth, context);
        int pixelH = (int)PerfUtils.convertDpToPixel(mDPHeight, context);

        LayoutParams params = new LayoutParams(pixelW, pixelH);
        setLayoutParams(params);
    }

    /**
     * Unlike the other constructor, this one writes the screen width back into the passed AdSize,
     * so the caller's instance is changed, and mDPWidth and mDPHeight stay 0.
     */
    public BaseAdView2(Context context, String publisherId, AdSize adSize) {
        super(context);
        this.mPublisherId = publisherId;
        this.mAdSize = adSize;
        if(adSize.getWidth() == -1) {
            this.mAdSize.setWidth(PerfUtils.getScreenWidthDP(context));
        }
        this.mHandler = new Handler(context.getMainLooper());

        int pixelW = (int)PerfUtils.convertDpToPixel(mAdSize.getWidth(), context);
        int pixelH = (int)PerfUtils.convertDpToPixel(mAdSize.getHeight(), context);

        LayoutParams params = new LayoutParams(pixelW, pixelH);
        setLayoutParams(params);
    }

    public String getAge() {
        return mAge;
    }

    public Gender getGender() {
        return mGender;
    }

    public String getKeyWords() {
        return mKeyWords;
    }

    public Location getLocation() {
        return mLocation;
    }

    public String getZip() {
        return mZip;
    }

    public void setAge(String age) {
        this.mAge = age;
    }

    public void setGender(Gender gender) {
        this.mGender = gender;
    }

    public void setKeyWords(String keyWords) {
        this.mKeyWords = keyWords;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }

    public void setZip(String zip) {
        this.mZip = zip;
    }
}
