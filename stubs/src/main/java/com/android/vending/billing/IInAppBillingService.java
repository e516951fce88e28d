package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/** Stand-in for the Play Store's legacy in-app billing AIDL interface; no service implements it here. */
public interface IInAppBillingService {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;
}
