package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the Unity engine's player: records and logs each message the app sends to the game. */
public class UnityPlayer {
    /** Every message sent so far, as "object.method: payload", oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        messages.add(line);
        Log.i("UnityPlayer", line);
        System.out.println("[to game] " + line);
    }
}
