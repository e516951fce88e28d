/*
 * Static integer ids for the package's drawables, such as badges, video controls and default
 * images; the private constructor means the class cannot be instantiated.
 */
package com.zalnelia.bluestack;

public final class R$drawable {
    public static int adbadge = 2131230853;
    public static int adbadgedark = 2131230854;
    public static int arrow_forward_24px = 2131230910;
    public static int btn_play_video = 2131230924;
    public static int default_icon = 2131230953;
    public static int default_screenshot = 2131230954;
    public static int video_muted = 2131231219;
    public static int video_replay_normal = 2131231220;
    public static int video_unmuted = 2131231221;

    private R$drawable() {
    }
}
