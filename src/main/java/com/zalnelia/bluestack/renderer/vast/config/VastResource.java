/*
 * Describes one ad resource by its URL string, its resource and creative kinds and its width and
 * height in dp, and carries these across Android components as a Parcelable. Both enum fields
 * travel as their ordinal, with -1 standing for null, and the Parcel constructor maps the numbers
 * back through values().
 */
package com.zalnelia.bluestack.renderer.vast.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class VastResource implements Parcelable {
    private static final List supportedImageTypes = Arrays.asList("image/jpeg", "image/png", "image/gif");
    public static final Parcelable.Creator<VastResource> CREATOR;
    private String mResource;
    private VastResource.ResourceType mType;
    private VastResource.CreativeType mCreativeType;
    private int mWidthDP;
    private int mHeightDP;

    public VastResource(String resource, VastResource.ResourceType type, VastResource.CreativeType creativeType, int widthDP, int heightDP) {
        this.mResource = resource;
        this.mType = type;
        this.mCreativeType = creativeType;
        this.mWidthDP = widthDP;
        this.mHeightDP = heightDP;
    }

    public VastResource.CreativeType getCreativeType() {
        return this.mCreativeType;
    }

    public String getResourceUrl() {
        return this.mResource;
    }

    public VastResource.ResourceType getResourceType() {
        return this.mType;
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "VastResource [mResource=" + this.mResource + ", mType=" + this.mType + ", mCreativeType=" + this.mCreativeType + ", mWidthDP=" + this.mWidthDP + ", mHeightDP=" + this.mHeightDP + "]";
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mResource);
        // Ordinals are stored rather than names, so reordering or removing enum constants changes
        // how previously written parcels are read back.
        parcel.writeInt(this.mType == null ? -1 : this.mType.ordinal());
        parcel.writeInt(this.mCreativeType != null ? this.mCreativeType.ordinal() : -1);
        parcel.writeInt(this.mWidthDP);
        parcel.writeInt(this.mHeightDP);
    }

    /**
     * Reads the five fields in the same order writeToParcel wrote them.
     */
    protected VastResource(Parcel in) {
        this.mResource = in.readString();
        int typeOrdinal = in.readInt();
        // Any value other than -1 indexes values() directly, so an ordinal outside the current
        // constants throws ArrayIndexOutOfBoundsException.
        this.mType = typeOrdinal == -1 ? null : VastResource.ResourceType.values()[typeOrdinal];
        int creativeTypeOrdinal = in.readInt();
        this.mCreativeType = creativeTypeOrdinal == -1 ? null : VastResource.CreativeType.values()[creativeTypeOrdinal];
        this.mWidthDP = in.readInt();
        this.mHeightDP = in.readInt();
    }

    static {
        CREATOR = new Parcelable.Creator<VastResource>() {
            public VastResource createFromParcel(Parcel parcel) {
                return new VastResource(parcel);
            }

            public VastResource[] newArray(int size) {
                return new VastResource[size];
            }
        };
    }

    /**
     * Only one constant exists, so any non-null type written today has ordinal 0; the same holds
     * for CreativeType below.
     */
    public enum ResourceType {
        STATIC_RESOURCE
    }

    public enum CreativeType {
        IMAGE
    }
}
