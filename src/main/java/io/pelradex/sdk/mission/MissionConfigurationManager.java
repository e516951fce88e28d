package io.pelradex.sdk.mission;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.MissionEvent;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.models.mission.MissionsConfiguration;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The MissionConfigurationManager manages the local and remote mission configuration file. Each
 * pelradex sdk integrated game will make use of the MissionConfigurationManager.
 */
@SuppressWarnings("ALL")
public class MissionConfigurationManager {
    /**
     * Feature key checked by every public method. When the feature is off, lookups return null or
     * an empty list and no request is sent.
     */
    public static final String FEATURE_NAME = "missions";

    private Context context;
    private Gson gson;
    private StorageUtil storageUtil;

    /**
     * Set once the LoadFailed error has been reported, so that callback fires at most once per
     * instance. A reset drops the instance, so a new one can report it again.
     */
    public boolean loadFailedFired;

    /**
     * Volatile together with the double check in getInstance, so only one instance is built and
     * other threads see it fully constructed.
     */
    private static volatile MissionConfigurationManager mInstance;
    private MissionsConfiguration missionConfiguration = null;
    private static final Object lock = new Object();

    //region getInstance
    private MissionConfigurationManager(Context context) {
        this.context = context;
        // Gson and storage are taken from the SDK once and kept until the instance is reset.
        this.gson = PelradexSDK.getInstance(context).getGson();
        this.storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
    }

    /**
     * The context of the first call is kept; later calls with another context return the same
     * instance.
     */
    public static MissionConfigurationManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new MissionConfigurationManager(context);
                }
            }
        }
        return mInstance;
    }

    //endregion

    //region Asset Methods
    private String loadMissionConfigFromAssets() {
        String json;
        try {
            InputStream is = context.getAssets().open("defaultMissionConfig.json");
            // Reads the whole asset into one buffer sized by available() and decodes it as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            LoggingUtil.e("The 'defaultMissionConfig.json' file is missing from your assets folder. If you want to use the Missions functionality please include this file.");
            return null;
        }
        return json;
    }
    //endregion

    //region Mission Configuration Methods

    /**
     * This method returns the container with the given id from the mission configuration, will return null if
     * no such container was found.
     *
     * @return The Container object that matches the ID.
     */
    public Container getContainerConfiguration(String containerId) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return null;
        }

        MissionsConfiguration configuration = getMissionConfiguration();
        if (configuration == null) {
            return null;
        }

        ArrayList<Container> containers = configuration.getContainers();
        // Returns the first container whose id equals the argument exactly; a later container with
        // the same id is never returned.
        for (Container container : containers) {
            if (container.getContainerId().equals(containerId)) {
                return container;
            }
        }

        return null;
    }

    /**
     * This method returns a list of all containers that is part of the mission configuration, will return an empty list if
     * the missions feature is disabled.
     *
     * @return The list of containers in the current mission configuration
     */
    public ArrayList<Container> getContainersConfiguration() {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return new ArrayList<>();
        }
        MissionsConfiguration configuration = getMissionConfiguration();
        if (configuration == null) {
            return new ArrayList<>();
        }
        return configuration.getContainers();
    }

    /**
     * This method returns the mission with the given mission id from the current mission configuration, will return null if
     * no mission was found.
     *
     * @return The Mission object that matches the ID.
     */
    public Mission getMissionConfiguration(String missionId) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return null;
        }

        MissionsConfiguration configuration = getMissionConfiguration();
        if (configuration == null) {
            return null;
        }

        ArrayList<Mission> missions = configuration.getMissions();
        // First exact id match wins, as for containers.
        for (Mission mission : missions) {
            if (mission.getMissionId().equals(missionId)) {
                return mission;
            }
        }

        return null;
    }


    /**
     * This method returns the current mission configuration in JSON format, will return null if
     * no mission configuration was found.
     *
     * @return The configuration as JSON or null
     */
    public String getMissionConfigurationJSON() {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return null;
        }

        // After a non-null first call the configuration is cached in the field, so the second call
        // returns the same object.
        if (getMissionConfiguration() != null) {
            return gson.toJson(getMissionConfiguration());
        }

        return null;
    }

    /**
     * This method returns a list of all missions belonging to a certain container, will return an empty list if
     * no missions were found.
     *
     * @return The list Mission objects that matches the ContainerId.
     */
    public ArrayList<Mission> getMissionsConfiguration(String containerId) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return new ArrayList<>();
        }

        MissionsConfiguration configuration = getMissionConfiguration();
        if (configuration == null) {
            return new ArrayList<>();
        }

        // allow for setting null to get ALL missions
        if (containerId == null) {
            return configuration.getMissions();
        }

        ArrayList<Mission> selectedMissions = new ArrayList<>();
        ArrayList<Mission> missions = configuration.getMissions();
        // Exact, case-sensitive match on the container id; result order follows the configuration.
        for (Mission mission : missions) {
            if (mission.getContainerId().equals(containerId)) {
                selectedMissions.add(mission);
            }
        }

        return selectedMissions;
    }

    /**
     * This method returns a list of all missions that has one or more of the passed in prerequisites, will return an empty list if
     * no missions were found.
     *
     * @return The list of Mission objects that has one or more of the passed in prerequisites.
     */
    public ArrayList<Mission> getMissionsConfigurationWithPrerequisites(ArrayList<String> prerequisites) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return new ArrayList<>();
        }

        if (prerequisites == null || prerequisites.size() == 0 || getMissionConfiguration() == null) {
            return new ArrayList<>();
        }

        ArrayList<Mission> selectedMissions = new ArrayList<>();
        ArrayList<Mission> allMissions = getMissionConfiguration().getMissions();

        // A mission is added once for each passed prerequisite it has, so ["a","b"] against a
        // mission requiring both returns it twice.
        for (Mission mission : allMissions) {
            for (String requiredPreReqMission : prerequisites) {
                if (mission.getMissionPrerequisites().contains(requiredPreReqMission)) {
                    selectedMissions.add(mission);
                }
            }
        }

        return selectedMissions;

    }

    /**
     * This method returns a list of all missions that has one or more of the passed in unlocks, will return an empty list if
     * no missions were found.
     *
     * @return The list of Mission objects that has one or more of the passed in unlocks.
     */
    public ArrayList<Mission> getMissionsConfigurationWithUnlocks(ArrayList<String> unlocks) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return new ArrayList<>();
        }

        if (unlocks == null || unlocks.size() == 0 || getMissionConfiguration() == null) {
            return new ArrayList<>();
        }

        ArrayList<Mission> selectedMissions = new ArrayList<>();
        ArrayList<Mission> allMissions = getMissionConfiguration().getMissions();

        // Same rule as prerequisites: one entry per matching unlock, so duplicates are possible.
        for (Mission mission : allMissions) {
            for (String requiredUnlocksMission : unlocks) {
                if (mission.getMissionUnlocks().contains(requiredUnlocksMission)) {
                    selectedMissions.add(mission);
                }
            }
        }

        return selectedMissions;

    }
    //endregion

    //region Mission Configuration Processing Methods

    /**
     * This method is called to process the mission configuration
     *
     * @param containers collection of containers from the remote config.
     * @param missions   collection of missions from the remote config.
     */
    public void processMissionConfig(ArrayList<Container> containers, ArrayList<Mission> missions) {

        // Either list being null is reported as a server error, and the stored configuration is
        // left unchanged.
        if (containers == null || missions == null) {
            PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationError(ErrorCodes.MissionConfigurationServerError);
            return;
        }

        // The remote lists are written into the current configuration object (from memory, storage
        // or assets), so its other fields are kept.
        MissionsConfiguration missionsConfiguration = getMissionConfiguration();

        // With no base configuration there is nothing to update. LoadFailed was already reported
        // by getMissionConfiguration.
        if (missionsConfiguration == null) {
            return;
        }

        missionsConfiguration.setContainers(containers);
        missionsConfiguration.setMissions(missions);

        // Persisted before the callbacks fire, so they and any later read see the new lists, also
        // after a restart.
        updateMissionConfiguration(missionsConfiguration);

        // An empty mission list is reported as not available even when containers were received.
        if (missionsConfiguration.getMissions().isEmpty()) {
            PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationNotAvailable();
        } else {
            PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationAvailable(PelradexSDK.getInstance(context).getGson().toJson(PelradexSDK.getInstance(context).getContainersConfiguration()), PelradexSDK.getInstance(context).getGson().toJson(PelradexSDK.getInstance(context).getMissionsConfiguration(null)));
        }
    }

    /**
     * This method will trigger an invocation of a remote request for the Mission Configuration file.
     */
    public void requestMissionConfig() {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        // Only sends an event asking for the configuration; nothing here changes the stored
        // configuration.
        MissionEvent missionEvent = new MissionEvent(context);
        missionEvent.setRequestMissionConfig();
        PelradexSDK.getInstance(context).trackEvent(missionEvent, null);

    }
    //endregion

    //region MissionConfiguration File Methods

    /**
     * This method resets the local and instance mission configuration.
     */
    public void resetMissionConfiguration() {
        // Clears memory, storage and the singleton. The next getInstance builds a fresh manager
        // whose first read falls back to the assets file; callers still holding the old instance
        // keep using it.
        this.missionConfiguration = null;
        storageUtil.remove("spilMissionConfiguration");
        mInstance = null;
    }

    /**
     * This method persists and updates the mission configuration locally to the device.
     *
     * @param missionsConfiguration The mission configuration object that will be persisted locally to the device.
     */
    public void updateMissionConfiguration(MissionsConfiguration missionsConfiguration) {
        // Storage is written first, under the same key getMissionConfiguration reads.
        storageUtil.putString("spilMissionConfiguration", gson.toJson(missionsConfiguration));
        this.missionConfiguration = missionsConfiguration;
    }

    /**
     * This method retrieves the currently active mission configuration. If a new mission configuration
     * was requested, this will return the persisted configuration that was received from the server.
     *
     * @return the active mission configuration
     */
    public MissionsConfiguration getMissionConfiguration() {

        //Check if a "local" mission configuration exist.
        if (missionConfiguration != null) {
            return missionConfiguration;
        }

        //Check if a mission configuration exist in the local storage
        String json = storageUtil.getString("spilMissionConfiguration", null);
        // Stored JSON wins over the asset, so a configuration saved from the server survives
        // restarts and is not replaced by the bundled default.
        if (json != null) {
            missionConfiguration = gson.fromJson(json, MissionsConfiguration.class);
            return missionConfiguration;
        }

        //Check if a mission configuration exist in the local assets.
        json = loadMissionConfigFromAssets();
        // An empty asset counts as missing. The parsed asset is persisted, so later launches read
        // it from storage instead.
        if (json != null && json.length() > 0) {
            missionConfiguration = gson.fromJson(json, MissionsConfiguration.class);
            updateMissionConfiguration(missionConfiguration);

            return missionConfiguration;
        }

        // Every source failed. The error is reported only the first time, but null is returned on
        // every such call.
        if (!loadFailedFired) {
            PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationError(ErrorCodes.LoadFailed);
            loadFailedFired = true;
        }
        return null;
    }


    //endregion

}
