// Stand-in for Play services' OnSuccessListener (served only as an AAR): told a task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
