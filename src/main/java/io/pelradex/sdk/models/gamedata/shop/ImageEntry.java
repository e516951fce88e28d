/*
 * Holds one image url of the shop, with plain getter and setter.
 */
package io.pelradex.sdk.models.gamedata.shop;

public class ImageEntry {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
