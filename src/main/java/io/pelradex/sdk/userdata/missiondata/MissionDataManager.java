/*
 * Keeps the player's container and mission progress inside the shared UserData held by
 * UserDataManager, and applies changes to it. Update calls look up stored entries as clones
 * through getContainerProgress and getMissionProgress, merge the caller's status and progress into
 * those clones, and copy the fields back into the stored list. They then bump version and meta,
 * save, send a mission update event and fire the missionDataUpdated callback. Claim calls first
 * check that every requested entry is PENDING_COLLECTION, then grant the configured rewards, mark
 * the entries COMPLETED and report through the player data event and callbacks. Statuses are
 * stored with underscores and sent in events with spaces, and processMissionData turns server
 * statuses back into underscore form. Every public method except processMissionData returns early
 * when the "userData" feature is disabled.
 */
package io.pelradex.sdk.userdata.missiondata;

import android.content.Context;

import com.google.gson.JsonObject;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.MissionEvent;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.mission.ContainerRewards;
import io.pelradex.sdk.models.mission.MissionRewards;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.mission.UpdatedMissionData;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataOperations;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MissionDataManager {

    /**
     * Android context used to reach the SDK, UserDataManager and configuration singletons. It is a
     * different value from the String parameters named context, which are sent as the event
     * location.
     */
    private Context context;
    /**
     * Minimum gap in milliseconds between update operations. isAllowedOperationByFrequency
     * compares the time since the stored last operation time against it, and a call that comes too
     * soon is only logged and still runs.
     */
    public static final int frequencyLimit = 1000;
    public static final String MissionData = "missionData";
    /**
     * Built once from frequencyLimit, so it reads "Interval time: 1000ms" and is appended to each
     * too-frequent warning.
     */
    private static final String intervalTimeString = "Interval time: " + frequencyLimit + "ms";

    public MissionDataManager(Context context){
        this.context = context;
    }

    //Returns true if the operation failed and an error was reported
    private boolean calculateContainerProgress(UserData userData, ArrayList<ContainerProgress> containerProgressList, ArrayList<ContainerProgress> userDataContainerList) {
        // Merges each incoming container into the stored data. An unknown id is added as is, a
        // stored COMPLETED entry is skipped, and a stored PENDING_ACTIVATION entry reports
        // ContainerOperation and returns true at once. Otherwise the stored clone takes the
        // incoming status, gets a completion time the first time it becomes COMPLETED, and is
        // written back by id. Each added or changed entry is appended to userDataContainerList,
        // which callers use to decide whether anything changed. A disabled feature returns false,
        // so callers see no failure and an empty list.
        if (!FeaturesUtil.isFeatureEnabled("userData")){
            return false;
        }

        for(ContainerProgress container: containerProgressList){
            // getContainerProgress returns a clone, so changes below only reach the stored list
            // through updateContainerProgress.
            ContainerProgress tempContainerProgress = this.getContainerProgress(container.getContainerId());

            //If it doesn't exist user progress, add container progress to user data
            if (tempContainerProgress == null) {
                // The caller's own object is stored here, so later changes the caller makes to it
                // also show in the stored list.
                userData.getMissionData().getContainerProgress().add(container);
                userDataContainerList.add(container);
                continue;
            }
            else if (tempContainerProgress.getStatus().equals(Status.COMPLETED.toString())){
                continue;
            }
            else if (tempContainerProgress.getStatus().equals(Status.PENDING_ACTIVATION.toString())){
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ContainerOperation);
                return true;
            }
            tempContainerProgress.setStatus(container.getStatus());

            // A lastCompleted of 0 means never completed. Only the first completion is stamped, so
            // a container sent as COMPLETED again keeps its original time.
            if(container.getStatus().equals("COMPLETED") && tempContainerProgress.getLastCompleted() == 0) {
                tempContainerProgress.setLastCompleted(System.currentTimeMillis());
            }

            // Unlike updateMissionProgress, this writeback does not call updateUserData; the
            // caller saves once after all entries.
            updateContainerProgress(userData, tempContainerProgress);
            userDataContainerList.add(tempContainerProgress);
        }
        return false;
    }

    /**
     * Same merge as calculateContainerProgress, applied to missions, with progress also copied and
     * no PENDING_ACTIVATION stop, so it has no failure result. Each changed mission goes through
     * updateMissionProgress, which calls updateUserData, so three changed missions mean three such
     * calls before the caller's final save. Stored COMPLETED missions are left out of
     * userDataMissionList.
     */
    private void calculateMissionProgress(UserData userData, ArrayList<MissionProgress> missionProgressList,  ArrayList<MissionProgress> userDataMissionList) {
        if (!FeaturesUtil.isFeatureEnabled("userData")){
            return;
        }

        for(MissionProgress mission: missionProgressList){
            MissionProgress tempMissionProgress = this.getMissionProgress(mission.getMissionId());

            //If it doesn't exist user progress, add mission progress to user data
            if (tempMissionProgress == null) {
                userData.getMissionData().getMissionProgress().add(mission);
                userDataMissionList.add(mission);
                continue;
            }
            else if (tempMissionProgress.getStatus().equals(Status.COMPLETED.toString())){
                //Completed missions are not updated, only the copy's progress is cleared
                tempMissionProgress.setProgress(new JsonObject());
                continue;
            }

            tempMissionProgress.setStatus(mission.getStatus());
            // Progress is replaced as a whole object, so keys missing from the incoming JsonObject
            // do not survive on the stored entry.
            tempMissionProgress.setProgress(mission.getProgress());

            if(mission.getStatus().equals(Status.COMPLETED.toString()) && tempMissionProgress.getLastCompleted() == 0) {
                tempMissionProgress.setLastCompleted(System.currentTimeMillis());
            }

            updateMissionProgress(userData, tempMissionProgress);
            userDataMissionList.add(tempMissionProgress);
        }
    }

    /**
     * True only when more than frequencyLimit ms have passed since the last recorded operation.
     * With a last time of 10,000 ms, a call at 10,800 gives 800 and false, a call at 11,001 gives
     * 1,001 and true, and exactly 11,000 is still false. A stored time of 0 makes the gap the
     * whole clock value, so the first operation passes.
     */
    private boolean isAllowedOperationByFrequency(UserData userData){
        long lastUpdate = userData.getMissionData().getLastOperationTime();
        long currentTime = System.currentTimeMillis();

        if ((currentTime - lastUpdate) > frequencyLimit) return true;
        return false;
    }

    /**
     * Builds a mission update event that carries the full stored container and mission lists, not
     * just the changed ones. Each entry's status has its underscores turned into spaces, and any
     * entry whose id matches one in the given lists gets "modified": true. The String context goes
     * out as "location"; reasonDetails, location and transactionId are only added when non-null.
     * If JSON handling throws, the stack trace is printed and no event is tracked.
     */
    private void sendUpdateUserMissionDataEvent(UserData userData, ArrayList<ContainerProgress> containerProgressList, ArrayList<MissionProgress> missionProgressList, String reason, String reasonDetails, String context, String transId) {
        if (!FeaturesUtil.isFeatureEnabled("userData")){
            return;
        }

        try {
            MissionEvent event = new MissionEvent(this.context);
            event.setUpdateUserMissionData();

            //Containers
            JSONArray jsonArrContainer = new JSONArray(PelradexSDK.getInstance(this.context).getGson().toJson(userData.getMissionData().getContainerProgress()));
            //Mission
            JSONArray jsonArrMission = new JSONArray(PelradexSDK.getInstance(this.context).getGson().toJson(userData.getMissionData().getMissionProgress()));

            for(int index = 0 ; index < jsonArrContainer.length(); index++) {
                // For example, "PENDING_COLLECTION" is sent as "PENDING COLLECTION";
                // processMissionData reverses this for data coming from the server.
                jsonArrContainer.getJSONObject(index).put("status", jsonArrContainer.getJSONObject(index).getString("status").replace("_", " "));
                // Each stored entry is compared against every passed entry, so the work grows with
                // the product of the two list sizes. A duplicate id in the passed list only sets
                // the same flag again.
                for (ContainerProgress containerProgressListElement : containerProgressList){
                    if (jsonArrContainer.getJSONObject(index).getString("containerId").equals(containerProgressListElement.getContainerId())) {
                        jsonArrContainer.getJSONObject(index).put("modified", true);
                    }
                }
            }

            for(int index = 0 ; index < jsonArrMission.length(); index++) {
                jsonArrMission.getJSONObject(index).put("status", jsonArrMission.getJSONObject(index).getString("status").replace("_", " "));
                for (MissionProgress missionProgressListElement : missionProgressList){
                    if (jsonArrMission.getJSONObject(index).getString("missionId").equals(missionProgressListElement.getMissionId())) {
                        jsonArrMission.getJSONObject(index).put("modified", true);
                    }
                }
            }

            event.addCustomData("containerProgress", jsonArrContainer);
            event.addCustomData("missionProgress", jsonArrMission);
            event.addCustomData("reason", reason);

            if (reasonDetails != null) event.addCustomData("reasonDetails", reasonDetails);
            if (context != null) event.addCustomData("location", context);
            if (transId != null) event.addCustomData("transactionId", transId);

            // Versions come from UserDataManager's current user data, not from the userData
            // argument.
            event.addCustomData("deviceVersions", UserDataManager.getInstance(this.context).createUserDataVersionsJson(UserDataManager.getInstance(this.context).getUserData().getUserDataVersions()));

            PelradexSDK.getInstance(this.context).trackEvent(event, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the stored container with the same id and copies only status and lastCompleted onto
     * it. It does nothing when the id is absent and does not save.
     */
    private void updateContainerProgress(UserData userData, ContainerProgress containerProgress) {
        for (int index = 0; index < userData.getMissionData().getContainerProgress().size(); index++){
            if (userData.getMissionData().getContainerProgress().get(index).getContainerId().equals(containerProgress.getContainerId())){
                userData.getMissionData().getContainerProgress().get(index).setStatus(containerProgress.getStatus());
                userData.getMissionData().getContainerProgress().get(index).setLastCompleted(containerProgress.getLastCompleted());
                break;
            }
        }
    }

    /**
     * Mission counterpart of updateContainerProgress that also copies progress. It passes the
     * whole userData to updateUserData on every call, even when no id matched.
     */
    private void updateMissionProgress(UserData userData, MissionProgress missionProgress) {
        for (int index = 0; index < userData.getMissionData().getMissionProgress().size(); index++){
            if (userData.getMissionData().getMissionProgress().get(index).getMissionId().equals(missionProgress.getMissionId())){
                userData.getMissionData().getMissionProgress().get(index).setStatus(missionProgress.getStatus());
                userData.getMissionData().getMissionProgress().get(index).setProgress(missionProgress.getProgress());
                userData.getMissionData().getMissionProgress().get(index).setLastCompleted(missionProgress.getLastCompleted());
                break;
            }
        }
        UserDataManager.getInstance(context).updateUserData(userData);
    }

    /**
     * Every entry must be PENDING_COLLECTION in the stored data. The first one that is not stops
     * the call with an error before any reward is granted or anything is saved.
     */
    public void claimContainersReward(ArrayList<ContainerProgress> containersProgressList, String reason, String reasonDetails, String context, String transId){
        // Beyond the status rule, missing user data reports LoadFailed and a null list reports
        // ContainerOperation. A repeated id fails too: for [A, A] with A pending, the first A
        // passes and the second fails. An empty list passes validation and grants nothing, but
        // still bumps the version, saves and fires the callbacks.
        if (!FeaturesUtil.isFeatureEnabled("userData")){
            return;
        }

        UserData userData = (UserDataManager.getInstance(this.context)).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if (containersProgressList == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.ContainerOperation);
            return;
        }

        UpdatedUserData updatedUserData = new UpdatedUserData();
        ArrayList<UniquePlayerItem> updatedUniqueItems = new ArrayList<>();

        ArrayList<String> checkedContainerIds = new ArrayList<>();
        // Validation runs as its own pass, so a bad entry late in the list stops the call before
        // the first reward.
        for(ContainerProgress containerProgress: containersProgressList){
            ContainerProgress storedContainerProgress = this.getContainerProgress(containerProgress.getContainerId());
            if (storedContainerProgress == null || !storedContainerProgress.getStatus().equals(Status.PENDING_COLLECTION.toString()) || checkedContainerIds.contains(containerProgress.getContainerId())){
                PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.ContainerOperation);
                return;
            }
            checkedContainerIds.add(containerProgress.getContainerId());
        }

        for(ContainerProgress containerProgress: containersProgressList){

            //Reward the player
            for (ContainerRewards containerReward : MissionConfigurationManager.getInstance(this.context).getContainerConfiguration(containerProgress.getContainerId()).getRewards()) {
                // Reward types other than CURRENCY, ITEM and GACHA grant nothing. GACHA goes
                // through the same item path as ITEM.
                if (containerReward.getType().equals("CURRENCY"))
                    PlayerDataOperations.updateCurrencyReward(this.context, userData, containerReward.getId(), containerReward.getAmount(), null, updatedUserData);
                else if (containerReward.getType().equals("ITEM") || containerReward.getType().equals("GACHA"))
                    PlayerDataOperations.updateItemReward(this.context, userData, containerReward.getId(), containerReward.getAmount(), updatedUniqueItems, null, updatedUserData);
            }

            // Read again after validation, so this is a fresh clone of the stored
            // PENDING_COLLECTION entry. A lastCompleted already set by an earlier update is kept.
            ContainerProgress claimedContainerProgress = this.getContainerProgress(containerProgress.getContainerId());
            claimedContainerProgress.setStatus(Status.COMPLETED.toString());
            if (claimedContainerProgress.getLastCompleted() == 0) claimedContainerProgress.setLastCompleted(System.currentTimeMillis());
            updateContainerProgress(userData, claimedContainerProgress);

            updatedUserData.claimedContainers.add(containerProgress.getContainerId());
        }

        // Version and meta are bumped once for the whole batch, after all rewards, and then saved.
        userData = UserDataManager.getInstance(this.context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(this.context).updateUserDataMeta(userData);
        UserDataManager.getInstance(this.context).updateUserData(userData);

        //Find newly added gacha items
        for (PlayerItem updatedGachaItem : userData.getInventory().getItemsMap().values()){
            if (updatedGachaItem.isGacha() && updatedGachaItem.getDelta() != 0) {
                boolean isIn = false;
                for (PlayerItem repeatedItem : updatedUserData.items){
                    if (repeatedItem.getId() == updatedGachaItem.getId()) isIn = true;
                }
                if (!isIn) updatedUserData.items.add(updatedGachaItem.clone());
            }
        }

        //Send update event
        PlayerDataSending.sendUpdatePlayerDataEvent(this.context, UserDataManager.getInstance(this.context).getPlayerDataManager().gson, userData, null, reason, reasonDetails, context, transId, null, null);

        //Invoke the newly obtained unique items
        for (UniquePlayerItem newUniquePlayerItem : updatedUniqueItems){
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().playerDataNewUniqueItem(newUniquePlayerItem, 0, 0, 0, 0, reason);
        }
        //Invoke updated items
        PelradexSDK.getInstance(this.context).getUserDataCallbacks().playerDataUpdated(reason, updatedUserData, PelradexSDK.getInstance(this.context).getWallet(), PelradexSDK.getInstance(this.context).getInventory());
    }

    /**
     * Mission version of claimContainersReward, with the same rules. Missing data reports
     * LoadFailed. A null list, or an unknown, non-PENDING_COLLECTION or repeated id, reports
     * MissionOperation before any reward is granted.
     */
    public void claimMissionsReward(ArrayList<MissionProgress> missionsProgressList, String reason, String reasonDetails, String context, String transId){
        if (!FeaturesUtil.isFeatureEnabled("userData")){
            return;
        }

        UserData userData = (UserDataManager.getInstance(this.context)).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if (missionsProgressList == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.MissionOperation);
            return;
        }

        UpdatedUserData updatedUserData = new UpdatedUserData();
        ArrayList<UniquePlayerItem> updatedUniqueItems = new ArrayList<>();

        ArrayList<String> checkedMissionIds = new ArrayList<>();
        for(MissionProgress missionProgress: missionsProgressList){
            MissionProgress storedMissionProgress = this.getMissionProgress(missionProgress.getMissionId());
            if (storedMissionProgress == null || !storedMissionProgress.getStatus().equals(Status.PENDING_COLLECTION.toString()) || checkedMissionIds.contains(missionProgress.getMissionId())){
                PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.MissionOperation);
                return;
            }
            checkedMissionIds.add(missionProgress.getMissionId());
        }

        for(MissionProgress missionProgress: missionsProgressList){

            //Reward the player
            for (MissionRewards missionReward : MissionConfigurationManager.getInstance(this.context).getMissionConfiguration(missionProgress.getMissionId()).getRewards()) {
                if (missionReward.getType().equals("CURRENCY"))
                    PlayerDataOperations.updateCurrencyReward(this.context, userData, missionReward.getId(), missionReward.getAmount(), null, updatedUserData);
                else if (missionReward.getType().equals("ITEM") || missionReward.getType().equals("GACHA"))
                    PlayerDataOperations.updateItemReward(this.context, userData, missionReward.getId(), missionReward.getAmount(), updatedUniqueItems, null, updatedUserData);
            }

            // Each iteration's updateMissionProgress already calls updateUserData, so mission
            // states are written once per mission before the batch version bump.
            MissionProgress claimedMissionProgress = this.getMissionProgress(missionProgress.getMissionId());
            claimedMissionProgress.setStatus(Status.COMPLETED.toString());
            if (claimedMissionProgress.getLastCompleted() == 0) claimedMissionProgress.setLastCompleted(System.currentTimeMillis());
            updateMissionProgress(userData, claimedMissionProgress);

            updatedUserData.claimedMissions.add(missionProgress.getMissionId());
        }

        userData = UserDataManager.getInstance(this.context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(this.context).updateUserDataMeta(userData);
        UserDataManager.getInstance(this.context).updateUserData(userData);

        //Find newly added gacha items
        for (PlayerItem updatedGachaItem : userData.getInventory().getItemsMap().values()){
            if (updatedGachaItem.isGacha() && updatedGachaItem.getDelta() != 0) {
                boolean isIn = false;
                for (PlayerItem repeatedItem : updatedUserData.items){
                    if (repeatedItem.getId() == updatedGachaItem.getId()) isIn = true;
                }
                if (!isIn) updatedUserData.items.add(updatedGachaItem.clone());
            }
        }

        //Send update event
        PlayerDataSending.sendUpdatePlayerDataEvent(this.context, UserDataManager.getInstance(this.context).getPlayerDataManager().gson, userData, null, reason, reasonDetails, context, transId, null, null);

        //Invoke the newly obtained unique items
        for (UniquePlayerItem newUniquePlayerItem : updatedUniqueItems){
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().playerDataNewUniqueItem(newUniquePlayerItem, 0, 0, 0, 0, reason);
        }
        //Invoke updated items
        PelradexSDK.getInstance(this.context).getUserDataCallbacks().playerDataUpdated(reason, updatedUserData, PelradexSDK.getInstance(this.context).getWallet(), PelradexSDK.getInstance(this.context).getInventory());
    }

    /**
     * Returns a clone of the stored container with this id. It returns null when the feature is
     * off, the user data is missing or the id is absent. Callers must write changes back
     * themselves.
     */
    public ContainerProgress getContainerProgress(String containerId) {
        if (!FeaturesUtil.isFeatureEnabled("userData")){
            return null;
        }

        UserData userData = (UserDataManager.getInstance(this.context)).getUserData();
        if (userData == null) return null;

        for (ContainerProgress containerProgress : userData.getMissionData().getContainerProgress()) {
            if (containerProgress.getContainerId().equals(containerId)) {
                return containerProgress.clone();
            }
        }

        return null;
    }

    /**
     * Mission counterpart of getContainerProgress. The clone lets calculateMissionProgress edit
     * freely before copying fields back.
     */
    public MissionProgress getMissionProgress(String missionId) {
        if (!FeaturesUtil.isFeatureEnabled("userData")){
            return null;
        }

        UserData userData = (UserDataManager.getInstance(this.context)).getUserData();
        if (userData == null) return null;

        for (MissionProgress missionProgress : userData.getMissionData().getMissionProgress()) {
            if (missionProgress.getMissionId().equals(missionId)) {
                return missionProgress.clone();
            }
        }

        return null;
    }

    /**
     * With null or Status.NULL, the stored list itself is returned, so changes to it reach the
     * user data. Any other status gives a new list of the stored entries whose status string
     * equals the enum name, such as "IN_PROGRESS". A disabled feature or missing user data gives
     * an empty list.
     */
    public ArrayList<ContainerProgress> getUserAllContainerProgress(Status status) {
        if (!FeaturesUtil.isFeatureEnabled("userData")){
            return new ArrayList<>();
        }

        UserData userData = (UserDataManager.getInstance(this.context)).getUserData();
        if (userData == null) return new ArrayList<>();

        // The missionDataUpdated calls in this class serialize this live list through Status.NULL
        // to send the full current state.
        if (status == null || status == Status.NULL) return userData.getMissionData().getContainerProgress();

        ArrayList<ContainerProgress> tempProgressList = new ArrayList<>();

        for (ContainerProgress tempContainerProgress : userData.getMissionData().getContainerProgress()){
            if (tempContainerProgress.getStatus().equals(status.toString())) tempProgressList.add(tempContainerProgress);
        }
        return tempProgressList;
    }

    /**
     * Same as getUserAllContainerProgress, applied to missions.
     */
    public ArrayList<MissionProgress> getUserAllMissionProgress(Status status) {
        if (!FeaturesUtil.isFeatureEnabled("userData")){
            return new ArrayList<>();
        }

        UserData userData = (UserDataManager.getInstance(this.context)).getUserData();
        if (userData == null) return new ArrayList<>();

        if (status == null || status == Status.NULL) return userData.getMissionData().getMissionProgress();

        ArrayList<MissionProgress> tempProgressList = new ArrayList<>();

        for (MissionProgress tempMissionProgress : userData.getMissionData().getMissionProgress()){
            if (tempMissionProgress.getStatus().equals(status.toString())) tempProgressList.add(tempMissionProgress);
        }
        return tempProgressList;
    }

    /**
     * Replaces the whole stored mission data with the given one, first converting spaced statuses
     * such as "IN PROGRESS" to "IN_PROGRESS". There is no feature check here, and nothing happens
     * when the argument or the stored user data is null. The callback fires with reason "Server
     * Update" only if userData's updated flag is true after updateUserData.
     */
    public void processMissionData(MissionData missionData) {
        if (missionData == null) return;

        UpdatedMissionData updatedMissionData = new UpdatedMissionData();
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData != null){
            // Normalizing before storing keeps stored statuses comparable with the Status names
            // used by the filters and the claim checks.
            for (ContainerProgress progress : missionData.getContainerProgress()){
                progress.setStatus(progress.getStatus().replace(" ", "_"));
            }
            for (MissionProgress progress : missionData.getMissionProgress()){
                progress.setStatus(progress.getStatus().replace(" ", "_"));
            }
            userData.setMissionData(missionData);
            UserDataManager.getInstance(this.context).updateUserData(userData);

            if (userData.updated) {
                updatedMissionData.setContainerProgressList(userData.getMissionData().getContainerProgress());
                updatedMissionData.setMissionProgressList(userData.getMissionData().getMissionProgress());
                PelradexSDK.getInstance(this.context).getUserDataCallbacks().missionDataUpdated("Server Update", updatedMissionData, PelradexSDK.getInstance(this.context).getGson().toJson(getUserAllContainerProgress(Status.NULL)), PelradexSDK.getInstance(this.context).getGson().toJson(getUserAllMissionProgress(Status.NULL)));
            }
        }
    }

    /**
     * Empties both progress lists in place, saves, and reports with reason "Reset". The event gets
     * the now-empty lists, so it carries empty arrays and no modified flags, and the callback gets
     * an empty UpdatedMissionData.
     */
    public void resetMissionDataProgress() {
        if (!FeaturesUtil.isFeatureEnabled("userData")){
            return;
        }

        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        userData.getMissionData().getContainerProgress().clear();
        userData.getMissionData().getMissionProgress().clear();

        UserDataManager.getInstance(this.context).updateUserData(userData);
        sendUpdateUserMissionDataEvent(userData, userData.getMissionData().getContainerProgress(), userData.getMissionData().getMissionProgress(), "Reset", null, null, null);
        PelradexSDK.getInstance(this.context).getUserDataCallbacks().missionDataUpdated("Reset", new UpdatedMissionData(), PelradexSDK.getInstance(this.context).getGson().toJson(getUserAllContainerProgress(Status.NULL)), PelradexSDK.getInstance(this.context).getGson().toJson(getUserAllMissionProgress(Status.NULL)));
    }

    /**
     * Containers are merged first. If that reports a PENDING_ACTIVATION failure, missions are not
     * touched and nothing is versioned, saved or sent. When neither list produced a new or changed
     * entry, the call returns quietly. Otherwise version and meta are bumped, lastOperationTime is
     * set for the next frequency check, and the data is saved. The event and callback then receive
     * the changed entries plus the full lists as JSON.
     */
    public void updateContainerAndMissionProgress(ArrayList<ContainerProgress> containersProgressList, ArrayList<MissionProgress> missionsProgressList, String reason, String reasonDetails, String context, String transId) {
        if (!FeaturesUtil.isFeatureEnabled("userData")){
            return;
        }

        UserData userData = (UserDataManager.getInstance(this.context)).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if (containersProgressList == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.ContainerOperation);
            return;
        }

        if (missionsProgressList == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.MissionOperation);
            return;
        }

        // Only a warning; the update still proceeds.
        if(!isAllowedOperationByFrequency(userData)) {
            LoggingUtil.e("Operation triggered too frequently. Please reduce the amount of calls done for this operation: updateContainerAndMissionProgress. " + intervalTimeString);
        }

        ArrayList<ContainerProgress> updatedContainerProgress = new ArrayList<>();
        ArrayList<MissionProgress> updatedMissionProgress = new ArrayList<>();

        boolean didFailOccur = this.calculateContainerProgress(userData, containersProgressList, updatedContainerProgress);
        if (didFailOccur) return;

        this.calculateMissionProgress(userData, missionsProgressList, updatedMissionProgress);

        // A call that only sends entries already stored as COMPLETED leaves both lists empty here,
        // so there is no version bump and no event.
        if (updatedContainerProgress.size() == 0 && updatedMissionProgress.size() == 0) return;

        //Updates user version
        userData = UserDataManager.getInstance(this.context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(this.context).updateUserDataMeta(userData);
        // Set only on operations that changed something; claims and resets do not set it.
        userData.getMissionData().setLastOperationTime(System.currentTimeMillis());

        //Updates user data
        UserDataManager.getInstance(this.context).updateUserData(userData);
        sendUpdateUserMissionDataEvent(userData, updatedContainerProgress, updatedMissionProgress, reason, reasonDetails, context, transId);

        UpdatedMissionData updatedMissionDataToSend = new UpdatedMissionData();
        updatedMissionDataToSend.setContainerProgressList(updatedContainerProgress);
        updatedMissionDataToSend.setMissionProgressList(updatedMissionProgress);
        PelradexSDK.getInstance(this.context).getUserDataCallbacks().missionDataUpdated(reason, updatedMissionDataToSend, PelradexSDK.getInstance(this.context).getGson().toJson(getUserAllContainerProgress(Status.NULL)), PelradexSDK.getInstance(this.context).getGson().toJson(getUserAllMissionProgress(Status.NULL)));
    }

    /**
     * Container-only form of updateContainerAndMissionProgress, with the same order of checks. The
     * event gets an empty mission list, so no mission is marked modified, and the callback's
     * UpdatedMissionData gets only the container list.
     */
    public void updateContainerProgress(ArrayList<ContainerProgress> containersProgressList, String reason, String reasonDetails, String context, String transId) {
        if (!FeaturesUtil.isFeatureEnabled("userData")){
            return;
        }

        UserData userData = (UserDataManager.getInstance(this.context)).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if (containersProgressList == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.ContainerOperation);
            return;
        }

        if(!isAllowedOperationByFrequency(userData)) {
            LoggingUtil.e("Operation triggered too frequently. Please reduce the amount of calls done for this operation: updateContainerProgress. " + intervalTimeString);
        }

        ArrayList<ContainerProgress> updatedContainerProgress = new ArrayList<>();

        boolean didFailOccur = this.calculateContainerProgress(userData, containersProgressList, updatedContainerProgress);
        if (didFailOccur) return;

        if (updatedContainerProgress.size() == 0) return;

        //Updates user version
        userData = UserDataManager.getInstance(this.context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(this.context).updateUserDataMeta(userData);
        userData.getMissionData().setLastOperationTime(System.currentTimeMillis());

        //Updates user data
        UserDataManager.getInstance(this.context).updateUserData(userData);
        sendUpdateUserMissionDataEvent(userData, updatedContainerProgress, new ArrayList<MissionProgress>(), reason, reasonDetails, context, transId);

        UpdatedMissionData updatedMissionDataToSend = new UpdatedMissionData();
        updatedMissionDataToSend.setContainerProgressList(updatedContainerProgress);
        PelradexSDK.getInstance(this.context).getUserDataCallbacks().missionDataUpdated(reason, updatedMissionDataToSend, PelradexSDK.getInstance(this.context).getGson().toJson(getUserAllContainerProgress(Status.NULL)), PelradexSDK.getInstance(this.context).getGson().toJson(getUserAllMissionProgress(Status.NULL)));
    }

    /**
     * Mission-only form. calculateMissionProgress has no failure result, so only a disabled
     * feature, missing data or a null list stop it before the merge.
     */
    public void updateMissionProgress(ArrayList<MissionProgress> missionsProgressList, String reason, String reasonDetails, String context, String transId) {
        if (!FeaturesUtil.isFeatureEnabled("userData")){
            return;
        }

        UserData userData = (UserDataManager.getInstance(this.context)).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if (missionsProgressList == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.MissionOperation);
            return;
        }

        if(!isAllowedOperationByFrequency(userData)) {
            LoggingUtil.e("Operation triggered too frequently. Please reduce the amount of calls done for this operation: updateMissionProgress. " + intervalTimeString);
        }

        ArrayList<MissionProgress> updatedMissionProgress = new ArrayList<>();

        this.calculateMissionProgress(userData, missionsProgressList, updatedMissionProgress);

        if (updatedMissionProgress.size() == 0) return;

        //Updates user version
        userData = UserDataManager.getInstance(this.context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(this.context).updateUserDataMeta(userData);
        userData.getMissionData().setLastOperationTime(System.currentTimeMillis());

        //Updates user data
        UserDataManager.getInstance(this.context).updateUserData(userData);
        sendUpdateUserMissionDataEvent(userData, new ArrayList<ContainerProgress>(), updatedMissionProgress, reason, reasonDetails, context, transId);

        UpdatedMissionData updatedMissionDataToSend = new UpdatedMissionData();
        updatedMissionDataToSend.setMissionProgressList(updatedMissionProgress);
        PelradexSDK.getInstance(this.context).getUserDataCallbacks().missionDataUpdated(reason, updatedMissionDataToSend, PelradexSDK.getInstance(this.context).getGson().toJson(getUserAllContainerProgress(Status.NULL)), PelradexSDK.getInstance(this.context).getGson().toJson(getUserAllMissionProgress(Status.NULL)));
    }

    /**
     * The names of these values are the exact strings stored in progress entries, and comparisons
     * use toString(), which for these constants is the name. NULL is not a stored state here;
     * getUserAll* treats it as "no filter".
     */
    public enum Status {
        NULL,
        INACTIVE,
        PENDING_ACTIVATION,
        IN_PROGRESS,
        PENDING_COLLECTION,
        COMPLETED;
    }
}
