package com.android.billingclient.api;

/** Stand-in for Google Play Billing Library's Purchase: the stand-in store never makes one. */
public class Purchase {
}
