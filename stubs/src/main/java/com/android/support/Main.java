package com.android.support;

import android.content.Context;

/** Stand-in for an outside class the launcher calls first; it does nothing. */
public class Main {
    public static void Start(Context context) {
    }
}
