/*
 * One method for each user data message the game would receive, with typed arguments. Wallets,
 * inventories, containers and missions arrive as JSON strings; merge and conflict data arrive as
 * JSONObject; errors arrive as ErrorCodes; and a new unique item arrives as the UniquePlayerItem
 * object.
 */
package io.pelradex.sdk.userdata;

import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.UpdatedMissionData;
import io.pelradex.sdk.utils.error.ErrorCodes;

import org.json.JSONObject;

/**
 * Receives the user data events in place of the game, when set on UserDataCallbacks.
 */
public interface OnUserDataListener {
    void UserDataAvailable(String wallet, String inventory, String containers, String missions);

    void UserDataError(ErrorCodes errorCode);

    void GameStateUpdated(String access);

    void UserDataSyncError();

    void UserDataLockError();

    void UserDataHandleMerge(String mergeType);

    void UserDataMergeSuccessful(String wallet, String inventory, String containers, String missions);

    void UserDataMergeFailed(JSONObject mergeData, String mergeType);

    void UserDataMergeConflict(JSONObject localData, JSONObject remoteData);

    void PlayerDataUpdated(String reason, UpdatedUserData updatedUserData, String wallet, String inventory);

    /**
     * Receives the item itself rather than a JSON string.
     */
    void PlayerDataNewUniqueItem(UniquePlayerItem uniquePlayerItem);

    void PlayerDataEmptyGacha();

    void MissionDataUpdated(String reason, UpdatedMissionData updatedMissionData, String containers, String missions);

    void OtherUsersGameStateLoaded(String provider, JSONObject data);
}
