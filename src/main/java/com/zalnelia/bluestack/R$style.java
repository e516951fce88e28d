/*
 * Static integer ids for three theme styles; the private constructor blocks instantiation.
 */
package com.zalnelia.bluestack;

public final class R$style {
    public static int MAdvertise_Theme_FullscreenTransparent = 2132017530;
    public static int MAdvertise_Theme_Transparent = 2132017531;
    public static int Presage_Theme_Transparent = 2132017617;

    private R$style() {
    }
}
