package com.zalnelia.bluestack.error;

import androidx.annotation.NonNull;

public class NoAdapterFoundForPlacementIdError extends AdError {
    public NoAdapterFoundForPlacementIdError(@NonNull String message) {
        // The argument is the placement id, not a full message; it is appended after the fixed
        // prefix.
        super("No adapter found for placementId: " + message);
    }

/**
* Returns the code of this error.
*
* @return an integer representing the cured error.
*/
@Override
public int getErrorCode() {
    return NO_ADAPTER_FOUND_FOR_PLACEMENT_ID;
}

}
