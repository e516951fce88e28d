/*
 * Thumbnail ad callbacks for load, display, click, close, or failure with an exception.
 */
package com.zalnelia.bluestack.listener;

public interface ThumbnailListener {
    void thumbnailDidClicked();

    void thumbnailDidClosed();

    void thumbnailDidDisplayed();

    void thumbnailDidFail(Exception exception);

    void thumbnailDidLoad();
}
