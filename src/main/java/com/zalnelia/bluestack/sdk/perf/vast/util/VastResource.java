/*
 * Describes one image shown by a companion ad: its URL, resource kind, creative kind and pixel
 * size. The factory accepts only static resources whose MIME type is JPEG, PNG or GIF and returns
 * null for anything else. The enum values are written to a Parcel as ordinals, with -1 standing
 * for null.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class VastResource implements Parcelable {

    public enum ResourceType {
        /**
         * Only one resource kind exists, so create accepts nothing else.
         */
        STATIC_RESOURCE;
    }

    public enum CreativeType {
        IMAGE; // image/gif, image/jpeg, image/png
    }

    private static final List supportedImageTypes =
            Arrays.asList("image/jpeg", "image/png", "image/gif");

    private String url;
    private ResourceType type;
    private CreativeType creativeType;
    private int width;
    private int height;

    public VastResource(String url, ResourceType type, CreativeType creativeType, int width,
            int height) {
        this.url = url;
        this.type = type;
        this.creativeType = creativeType;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null unless the type is STATIC_RESOURCE and the resource has both a URI and one of
     * the listed image MIME types; a resource of type "image/webp" gives null, so callers must
     * check the result.
     */
    public static VastResource create(VastStaticResource resource, ResourceType type, int width,
            int height) {
        final String resourceUri = resource.getResourceUri();
        final String creativeType = resource.getCreativeType();

        VastResource vastResource = null;
        if (type == ResourceType.STATIC_RESOURCE && resourceUri != null
                && creativeType != null && supportedImageTypes.contains(creativeType)) {
            // All accepted types map to CreativeType.IMAGE.
            vastResource = new VastResource(resourceUri, type,CreativeType.IMAGE, width, height);
        }

        return vastResource;
    }

    public CreativeType getCreativeType() {
        return creativeType;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ResourceType getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "VastResource [" +
                "mResource=" + url +
                ", mType=" + type +
                ", mCreativeType=" + creativeType +
                ", mWidthDP=" + width +
                ", mHeightDP=" + height +
                ']';
    }

    public static final Creator<VastResource> CREATOR = new Creator<VastResource>() {
        @Override public VastResource createFromParcel(Parcel source) {
            return new VastResource(source);
        }

        @Override public VastResource[] newArray(int size) {
            return new VastResource[size];
        }
    };

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        // Enums are written by ordinal, with -1 standing for null, so adding or reordering
        // constants changes how earlier parcels are read back.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.creativeType != null ? this.creativeType.ordinal() : -1);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected VastResource(Parcel in) {
        this.url = in.readString();
        int tmpType = in.readInt();
        // The stored ordinal indexes values(); -1 turns back into null.
        this.type = tmpType == -1 ? null : ResourceType.values()[tmpType];
        int tmpCreativeType = in.readInt();
        this.creativeType = tmpCreativeType == -1 ? null : CreativeType.values()[tmpCreativeType];
        this.width = in.readInt();
        this.height = in.readInt();
    }
}
