package com.zalnelia.bluestack.renderer.fullscreen;

/**
 * A FullScreenRenderer that also accepts countdown commands through handleCommand.
 */
public interface CountdownCapable extends FullScreenRenderer {

    void handleCommand(int secondsLeft, h9.a_2 canClose);
}
