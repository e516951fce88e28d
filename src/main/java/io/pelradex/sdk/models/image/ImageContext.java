/*
 * Holds an image's id, type and url, set through setters or the three-argument constructor.
 */
package io.pelradex.sdk.models.image;

public class ImageContext {
    private int id;
    private String imageType;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Declaring the three-argument constructor removes Java's implicit no-argument one, so this
     * restores it.
     */
    public ImageContext() {
    }

    public ImageContext(int id, String imageType, String url) {
        this.id = id;
        this.imageType = imageType;
        this.url = url;
    }
}
