/*
 * Holds the three dialog texts given at construction and returns them unchanged through getters;
 * with no setters, they stay fixed for the object's life.
 */
package com.zalnelia.bluestack.sdk.appsfire.model;

/**
 * Model holding the yes, no and download-now texts of the dialog
 */
public class AppsfireLanguage {
    private String yesString;
    private String noString;
    private String downloadNowString;

    /**
     * Arguments are stored as given, without null checks, so a getter may return null.
     */
    public AppsfireLanguage(String yesString, String noString, String downLoadNow){
        this.yesString = yesString;
        this.noString = noString;
        this.downloadNowString = downLoadNow;
    }

    public String getDownloadNowString() {
        return downloadNowString;
    }

    public String getNoString() {
        return noString;
    }

    public String getYesString() {
        return yesString;
    }

    @Override
    public String toString() {
        // The labels in this output differ from the field names, so searches in logged text must
        // use these labels.
        return "AFLangue{" +
                "mYesString='" + yesString + '\'' +
                ", mNoString='" + noString + '\'' +
                ", mDownloadNow='" + downloadNowString + '\'' +
                '}';
    }
}
