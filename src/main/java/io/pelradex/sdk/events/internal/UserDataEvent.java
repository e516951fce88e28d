/*
 * A user data event named either as a merge of user data or as a request for it; each setter
 * overwrites the name the other set.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

public class UserDataEvent extends Event {
    public UserDataEvent(Context context) {
        super(context);
    }

    public void setMergeUserData() {
        setName("mergeUserData");
    }

    public void setRequestUserData() {
        setName("requestUserData");
    }
}
