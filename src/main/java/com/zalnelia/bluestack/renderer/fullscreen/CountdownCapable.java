/*
 * A full-screen renderer that receives countdown ticks carrying the seconds left and a canClose
 * callback.
 */
package com.zalnelia.bluestack.renderer.fullscreen;

public interface CountdownCapable extends FullScreenRenderer {

    void handleCommand(int secondsLeft, kotlin.jvm.functions.Function0<kotlin.Unit> canClose);
}
