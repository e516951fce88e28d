/*
 * Reads a VAST media file node's width, height, type, text URL and apiFramework into fields, or
 * wraps a bare URL, and parcels those values. The node constructor uses the node field and the
 * attribute helpers from its base class. Both getUrl and getMediaUrl return the same URL.
 */
package com.zalnelia.bluestack.renderer.vast.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;

/**
 * This class represents a video resource in the VAST xml.
 * 
 */
public class MediaFile extends VastXmlParser implements Parcelable {
    private Integer width;
    private Integer height;
    private String mediaUrl;
    private String type;
    /**
     * Set only when apiFramework is exactly "VPAID", a case-sensitive match. It stays false for
     * any other value or when the attribute is absent.
     */
    private boolean vpaid = false;

    /**
     * This defines a set of "supported" mime-types for video playback on this device.
     */
    private static final List SUPPORTED_MIME_TYPES =
            Arrays.asList("video/mp4", "video/3gpp", "application/javascript");

    public MediaFile(Node root) {
        super(root);
        width = getIntAttribute(node, "width");
        height = getIntAttribute(node, "height");
        type = getAttribute(node, "type");
        mediaUrl = readNodeText(node);
        // The attribute is fetched twice. The null check comes first, so equals on the constant
        // never sees a missing value.
        if(getAttribute(node, "apiFramework") != null){
            String apiValue = "VPAID";
            if(apiValue.equals(getAttribute(node, "apiFramework"))) {
                vpaid = true;
            }
        }
    }

    public MediaFile(String mediaUrl) {
        // No node is parsed, so width, height and type stay null and vpaid stays false.
        super(null);
        this.mediaUrl = mediaUrl;
    }

    public String getUrl() {
        return mediaUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MediaFile [mWidthDP=").append(width);
        sb.append(", mHeightDP=").append(height);
        sb.append(", mMediaUrl=").append(mediaUrl);
        sb.append(", mType=").append(type).append("]");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue and readValue carry the Integer sizes through the Parcel, including null.
        dest.writeValue(this.width);
        dest.writeValue(this.height);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.type);
        // vpaid is stored as a byte of 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (vpaid ? 1 : 0));
    }

    protected MediaFile(Parcel in) {
        // The base is built without a node, and all state comes from the Parcel in write order.
        super(null);
        this.width = (Integer) in.readValue(Integer.class.getClassLoader());
        this.height = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mediaUrl = in.readString();
        this.type = in.readString();
        vpaid = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MediaFile> CREATOR = new Parcelable.Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel source) {
            return new MediaFile(source);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
