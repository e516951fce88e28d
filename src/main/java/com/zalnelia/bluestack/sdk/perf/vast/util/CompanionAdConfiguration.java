/*
 * Describes one companion banner shown next to a VAST video: its size in dp, the image resource, a
 * click-through URL and two tracker lists. The tracker lists start as the lists given to the
 * constructor and can grow through the add methods, which append in place. The object can cross a
 * Parcel, and the field order in writeToParcel must match the Parcel constructor.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompanionAdConfiguration implements Parcelable {

    private final int widthDp;
    private final int heightDp;
    private final VastResource resource;
    private final String clickThroughUrl;
    /**
     * Raw lists whose elements are used as VastTracker; toString casts each one and fails on
     * anything else.
     */
    private final List clickTrackers;
    private final List creativeViewTrackers;

    public CompanionAdConfiguration(
            int widthDP, int heightDP, VastResource resource, String clickThroughUrl,
            List clickTrackers, List creativeViewTrackers) {

        this.widthDp = widthDP;
        this.heightDp = heightDP;
        this.resource = resource;
        this.clickThroughUrl = clickThroughUrl;
        this.clickTrackers = clickTrackers;
        this.creativeViewTrackers = creativeViewTrackers;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    /**
     * Start-of-play URLs go into the creative view list, not into a separate list.
     */
    public void addStartPlayTrackingUrl(List trackers) {
        addCreativeViewTrackers(trackers);
    }

    /**
     * End-of-play URLs are appended to the click tracker list, so they are reported by
     * getClickTrackers.
     */
    public void addEndPlayTrackingUrl(List trackers) {
        addClickTrackers(trackers);
    }

    public void addClickTrackers(List clickTrackers) {
        // Appends into the list handed to the constructor, so a caller holding that list sees it
        // grow; a null argument throws a NullPointerException.
        this.clickTrackers.addAll(clickTrackers);
    }

    public List getClickTrackers() {
        return clickTrackers;
    }

    public void addCreativeViewTrackers(List creativeViewTrackers) {
        this.creativeViewTrackers.addAll(creativeViewTrackers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List getCreativeViewTrackers() {
        return creativeViewTrackers;
    }

    public int getHeightDp() {
        return heightDp;
    }

    public VastResource getResource() {
        return resource;
    }

    public int getWidthDp() {
        return widthDp;
    }

    @Override
    public String toString() {
        // Builds a multi-line dump; each tracker URL is followed by " ,  ", so a list with two
        // trackers prints "a ,  b ,  ".
        final StringBuilder sb = new StringBuilder();
        sb.append("\n CompanionAdConfiguration [mClickTrackers=");
        Iterator allClickTrackers = clickTrackers.iterator();
        while (allClickTrackers.hasNext()) {
            VastTracker tracker  = (VastTracker) allClickTrackers.next();
            sb.append(tracker.getTrackingUrl());
            sb.append(" ,  ");
        }
        sb.append("\n mCreativeViewTrackers=");

        Iterator allCreativeViewTrackers = creativeViewTrackers.iterator();
        while (allCreativeViewTrackers.hasNext()) {
            VastTracker tracker = (VastTracker) allCreativeViewTrackers.next();
            sb.append(tracker.getTrackingUrl());
            sb.append(" ,  ");
        }

        sb.append("\n mWidthDP=").append(widthDp);
        sb.append("\n mHeightDP=").append(heightDp);
        // The resource must be non-null here, or toString throws a NullPointerException.
        sb.append("\n mResource=").append(resource.toString());
        sb.append("\n mClickThroughUrl=").append(clickThroughUrl);
        sb.append("]");

        return sb.toString();
    }

    /**
     * Order is width, height, resource, URL, click trackers, creative view trackers; the Parcel
     * constructor reads in exactly this order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.widthDp);
        dest.writeInt(this.heightDp);
        dest.writeParcelable(this.resource, flags);
        dest.writeString(this.clickThroughUrl);
        dest.writeList(this.clickTrackers);
        dest.writeList(this.creativeViewTrackers);
    }

    protected CompanionAdConfiguration(Parcel in) {
        this.widthDp = in.readInt();
        this.heightDp = in.readInt();
        this.resource = in.readParcelable(VastResource.class.getClassLoader());
        this.clickThroughUrl = in.readString();
        // readList fills an existing list rather than creating one, so a fresh ArrayList is made
        // first; lists rebuilt here are always ArrayLists, whatever type was written.
        this.clickTrackers = new ArrayList();
        in.readList(this.clickTrackers, VastTracker.class.getClassLoader());
        this.creativeViewTrackers = new ArrayList();
        in.readList(this.creativeViewTrackers, VastTracker.class.getClassLoader());
    }

    public static final Creator<CompanionAdConfiguration> CREATOR = new Creator<CompanionAdConfiguration>() {
        @Override public CompanionAdConfiguration createFromParcel(Parcel source) {
            return new CompanionAdConfiguration(source);
        }

        @Override public CompanionAdConfiguration[] newArray(int size) {
            return new CompanionAdConfiguration[size];
        }
    };
}
