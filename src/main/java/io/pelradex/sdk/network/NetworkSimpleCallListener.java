/*
 * Callback that receives a successful call's response as a single string.
 */
package io.pelradex.sdk.network;

public interface NetworkSimpleCallListener {
    void onSuccess(String response);
}
