/*
 * Holds a replaceable list of per-adapter statuses. The constructor and the setter store the given
 * list reference itself, not a copy.
 */
package com.zalnelia.bluestack.models;

import java.util.List;

public class AdapterInitializationStatus {
    private List<AdapterStatus> mAdapterStatus;

    public AdapterInitializationStatus(List<AdapterStatus> adapterStatus){
        this.mAdapterStatus = adapterStatus;
    }

    public List<AdapterStatus> getAdapterStatus() {
        return mAdapterStatus;
    }

    public void setAdapterStatus(List<AdapterStatus> adapterStatus) {
        this.mAdapterStatus = adapterStatus;
    }
}
