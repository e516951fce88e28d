package com.zalnelia.bluestack.util.audiofocus;

import android.media.AudioManager;

/**
 * Requests and releases audio focus through the {@link AudioManager}.
 */
public interface AudioFocusController {

    /**
     * Releases the resources held by the controller.
     */
    void destroy();

    /**
     * Releases the audio focus.
     *
     * @see AudioManager#abandonAudioFocus(AudioManager.OnAudioFocusChangeListener)
     */
    void abandonFocus();

    /**
     * Sets the listener notified of audio focus changes.
     *
     * @param listener Instance of {@link AudioManager.OnAudioFocusChangeListener}
     */
    void setFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener);

    /**
     * Requests the audio focus.
     *
     * @see AudioManager#requestAudioFocus(AudioManager.OnAudioFocusChangeListener, int, int)
     */
    void requestFocus();
}
