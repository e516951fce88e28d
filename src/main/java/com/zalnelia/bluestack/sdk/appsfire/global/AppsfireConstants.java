/*
 * Holds shared font asset paths, dialog texts and layout sizes as static fields of an abstract
 * class, so they are read through the class name and never through an instance.
 */
package com.zalnelia.bluestack.sdk.appsfire.global;

public abstract class AppsfireConstants {

    /**
     * Every field here is public, static and not final, so any code can reassign it at run time
     * and all later readers see the new value.
     */
    public static String fontLightPath = "fonts/metropolis_light.ttf";
    public static String fontMediumPath = "fonts/metropolis_medium.ttf";
    public static String fontRegularPath = "fonts/liberation_sans_regular.ttf";

    /**
     * The yes/no labels and the yes/no button texts are separate fields: noButtonText holds "NO"
     * while noLabel holds "No", so changing one pair leaves the other unchanged.
     */
    public static String yesLabel = "Yes";
    public static String noLabel = "No";

    public static String downloadPrompt = "Download now?";
    public static String downloadNowKey ="downLoadNow";
    public static String yesButtonText = "Yes";
    public static String noButtonText = "NO";
    /**
     * The sizes carry no unit in this class, and the scaled variants are independent values rather
     * than derived from the base ones.
     */
    public static int iconSize = 80;
    public static int sidePadding = 10;
    public static int scaledCtaTextSize = 19;
    public static int buttonCorner = 38;
    public static int buttonSpacing = 10;
    public static int iconPadding = 15;
    public static int ctaTextSize = 18;
    public static int textSize = 18;
    public static int wheelTextSize = 22;
    public static int titleTextSize = 20;
    public static int bodyTextSize = 16;
    public static int bannerHeight = 40;
    public static int spacing = 20;
    public static int dialogWidth=162;
    public static int dialogHeight=200;
    public static int logoSize=100;
    public static int scaledIconSize=120;
    public static int scaledButtonSpacing = 20;
    public static int rowHeight=60;
}
