/*
 * Holds a splash screen's campaign id, url, type, delayable flag, priority and data, through plain
 * getters and setters. The class itself has no ordering by priority and no logic of its own.
 */
package io.pelradex.sdk.models.splashscreen;

public class PelradexSplashscreen {
    private int campaignId;
    private String url;
    private String type;
    /**
     * Defaults to false when never set.
     */
    private boolean delayable;
    private int priority;
    /**
     * Kept as a raw string, not parsed.
     */
    private String data;

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDelayable() {
        return delayable;
    }

    public void setDelayable(boolean delayable) {
        this.delayable = delayable;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
