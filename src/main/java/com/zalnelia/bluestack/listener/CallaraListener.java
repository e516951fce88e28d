/*
 * Load or failure callbacks, each carrying a StackHB; load also names the ad server.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.util.StackHB;

public interface CallaraListener {
    void failSmart(String errorMessageNew, StackHB bluestackMediationAdServerLists);

    void loadSmart(Object loadObject, String adServer, StackHB bluestackMediationAdServerLists);
}
