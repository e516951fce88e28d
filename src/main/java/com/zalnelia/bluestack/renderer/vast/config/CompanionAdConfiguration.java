/*
 * Holds a companion ad's size, resource, click-through URL and two tracker lists, built either
 * from values or from a Parcel. writeToParcel and the Parcel constructor share one field order:
 * width, height, resource, click-through URL, click trackers, creative-view trackers. toString
 * prints each tracker's URL, so both lists are treated as holding VastTracker objects.
 */
package com.zalnelia.bluestack.renderer.vast.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of a companion ad from a VAST response.
 *
 */
public class CompanionAdConfiguration implements Parcelable {
    private final int width;
    private final int height;

    @SuppressWarnings("unused")
    private final VastResource resource;

    @SuppressWarnings("unused")
    private final String clickThroughUrl;

    /**
     * A raw List. Its elements are cast to VastTracker when printed and are read back with
     * VastTracker's class loader.
     */
    @SuppressWarnings("unused")
    private final List clickTrackers;

    @SuppressWarnings("unused")
    private final List creativeViewTrackers;

    public CompanionAdConfiguration(int width, int height, VastResource resource,
                                    String clickThroughUrl, List clickTrackers,
                                    List creativeViewTrackers) {

        // The lists are stored as given, not copied, so the getters hand back the same instances.
        this.width = width;
        this.height = height;
        this.resource = resource;
        this.clickThroughUrl = clickThroughUrl;
        this.clickTrackers = clickTrackers;
        this.creativeViewTrackers = creativeViewTrackers;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List getClickTrackers() {
        return clickTrackers;
    }

    public List getCreativeViewTrackers() {
        return creativeViewTrackers;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public VastResource getResource() {
        return resource;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n CompanionAdConfiguration [mClickTrackers=");
        // Each element is cast to VastTracker. The raw List does not check the element type, so
        // any other object fails here with a ClassCastException.
        for (Object track : clickTrackers) {
            sb.append(((VastTracker) track).getTrackingUrl()).append(" ,  ");
        }
        sb.append("\n mCreativeViewTrackers=");
        for (Object track : creativeViewTrackers) {
            sb.append(((VastTracker) track).getTrackingUrl()).append(" ,  ");
        }
        // Width and height are printed with a DP suffix, but the code does no unit conversion.
        sb.append("\n mWidthDP=").append(width);
        sb.append("\n mHeightDP=").append(height);
        // resource is dereferenced directly, so toString needs a non-null resource.
        sb.append("\n mResource=").append(resource.toString());
        sb.append("\n mClickThroughUrl=").append(clickThroughUrl).append("]");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // The resource is written as a Parcelable and read back with VastResource's class loader.
        dest.writeParcelable(this.resource, flags);
        dest.writeString(this.clickThroughUrl);
        dest.writeList(this.clickTrackers);
        dest.writeList(this.creativeViewTrackers);
    }

    protected CompanionAdConfiguration(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.resource = in.readParcelable(VastResource.class.getClassLoader());
        this.clickThroughUrl = in.readString();
        // Each list is filled by readList into a fresh ArrayList, so after unparceling both lists
        // are ArrayLists, whatever List type the other constructor received.
        this.clickTrackers = new ArrayList();
        in.readList(this.clickTrackers, VastTracker.class.getClassLoader());
        this.creativeViewTrackers = new ArrayList();
        in.readList(this.creativeViewTrackers, VastTracker.class.getClassLoader());
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, which reads the fields in write
     * order.
     */
    public static final Parcelable.Creator<CompanionAdConfiguration> CREATOR = new Parcelable.Creator<CompanionAdConfiguration>() {
        @Override
        public CompanionAdConfiguration createFromParcel(Parcel source) {
            return new CompanionAdConfiguration(source);
        }

        @Override
        public CompanionAdConfiguration[] newArray(int size) {
            return new CompanionAdConfiguration[size];
        }
    };
}
