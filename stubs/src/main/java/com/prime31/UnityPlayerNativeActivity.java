package com.prime31;

import com.unity3d.player.UnityPlayerActivity;

/** Stand-in for the prime31 plugin's Unity activity, the base of the WithPrime launcher variant. */
public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
