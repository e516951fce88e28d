/*
 * Reads one media file entry from a VAST XML node: size, MIME type, URL text and whether it uses
 * the VPAID API framework. isValid decides whether the entry can be played, by checking its type
 * against a fixed list and requiring a URL and positive dimensions. The values can cross a Parcel;
 * a copy rebuilt from a Parcel has no XML node and gets its fields only from the Parcel.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;

import com.zalnelia.bluestack.renderer.vast.config.VastXmlParser;

public class MediaFile extends VastXmlParser implements Parcelable {

    /**
     * The exact strings accepted by isValid; the match is case-sensitive, so "VIDEO/MP4" is
     * rejected.
     */
    private static final List supportedMimeTypes =
            Arrays.asList("video/mp4", "video/3gpp", "application/javascript");

    private Integer width;
    private Integer height;
    private String mediaUrl;
    private String mimeType;
    private boolean vpaid = false;

    /**
     * All fields come from attributes and text of the given node, read through the inherited
     * parser helpers.
     */
    public MediaFile(Node node) {
        super(node);
        this.width = getIntAttribute(this.node, "width");
        this.height = getIntAttribute(this.node, "height");
        this.mimeType = getAttribute(this.node, "type");
        this.mediaUrl = readNodeText(this.node);

        // The flag is set only when the apiFramework attribute is exactly "VPAID"; "vpaid" or a
        // missing attribute leaves it false.
        if (getAttribute(this.node, "apiFramework") != null && "VPAID".equals(
                getAttribute(this.node, "apiFramework"))) {
            vpaid = true;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getHeight() {
        return height;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public Integer getWidth() {
        return width;
    }

    /**
     * Every condition must hold: type "video/webm" fails, and so do an empty URL, a missing width
     * or height, or a width of 0.
     */
    public boolean isValid() {
        return supportedMimeTypes.contains(mimeType)
                && !TextUtils.isEmpty(mediaUrl)
                && width != null
                && height != null
                && width > 0
                && height > 0;
    }

    public boolean isVpaid() {
        return vpaid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MediaFile [mWidthDP=").append(width);
        sb.append(", mHeightDP=").append(height);
        sb.append(", mMediaUrl=").append(mediaUrl);
        sb.append(", mType=").append(mimeType);
        sb.append("]");
        return sb.toString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used because width and height are Integer and may be null, which writeInt
        // could not carry.
        dest.writeValue(this.width);
        dest.writeValue(this.height);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.mimeType);
        dest.writeByte(this.vpaid ? (byte) (1) : (byte) (0));
    }

    protected MediaFile(Parcel in) {
        // A parceled copy has no XML node; all its state comes from the reads below, in the order
        // writeToParcel wrote it.
        super(null);
        this.width = (Integer) in.readValue(Integer.class.getClassLoader());
        this.height = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mediaUrl = in.readString();
        this.mimeType = in.readString();
        this.vpaid = in.readByte() != 0;
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override public MediaFile createFromParcel(Parcel source) {
            return new MediaFile(source);
        }

        @Override public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
