/*
 * Holds one asset bundle entry: name, type, end date, hash, url and a JSON string. It only has
 * getters and setters; no setter checks its value or ties the fields together.
 */
package io.pelradex.sdk.models.assetbundles;

public class AssetBundle {
    private String name;
    private String type;
    /**
     * The long is kept exactly as given; nothing here compares it with the current time.
     */
    private long endDate;
    private String hash;
    private String url;
    /**
     * Kept as raw text, not parsed.
     */
    private String json;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
