/*
 * Forwards the game's bridge calls to feature managers, utility classes and shared storage, mostly
 * passing the current context along. Lifecycle methods come first: onCreate sets up the handlers,
 * Firebase, the image cache, feature data and jobs, and init then reports startup to the backend.
 * The context, the lazily built storage and the default callbacks are state shared by the
 * forwarding methods. Results meant for the game leave through sendDataToUnity. Player data
 * changes go through the user data manager and are reported as events.
 */
package io.pelradex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.ads.AdCallbacks;
import io.pelradex.sdk.ads.MoreAppsCallbacks;
import io.pelradex.sdk.ads.internal.PelradexMoreAppsManager;
import io.pelradex.sdk.assetbundles.AssetBundlesManager;
import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.dailybonus.DailyBonusCallbacks;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.IAPEvent;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.packages.PackagesCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.localization.LocalizationCallbacks;
import io.pelradex.sdk.localization.LocalizationManager;
import io.pelradex.sdk.mission.MissionConfigurationCallbacks;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.config.AgeGate;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.network.NetworkJobCreator;
import io.pelradex.sdk.pushnotifications.NotificationManager;
import io.pelradex.sdk.reward.RewardCallbacks;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.support.SupportActivity;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.UserDataTransaction;
import io.pelradex.sdk.userdata.missiondata.MissionDataManager;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataOperations;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.crash.FirebaseCrashlyticsUtil;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.images.ImageLoadCallbacks;
import io.pelradex.sdk.utils.images.ImageLoaderUtil;
import io.pelradex.sdk.utils.images.cache.ImageFileNameGenerator;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.permissions.PermissionUtil;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyActivity;
import io.pelradex.sdk.utils.session.SessionUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import unnamed.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's hub: the game's bridge calls reach it through the activity, and it hands each on to
 * the manager of that feature. Answers go back to the game's object "PelradexSDK".
 * Arguments are passed on by position; where the bridge names them differently, the names here
 * are those of the code that uses them.
 */
public class PelradexSDK extends PelradexSDKBase {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile PelradexSDK mInstance;

    /**
     * Null between resetContext() and the next getInstance call. The forwarding methods pass
     * whatever is set here to the managers.
     */
    private Context context;
    /**
     * Built lazily by getStorageUtil. It keeps the context that was current when it was created.
     */
    private StorageUtil storageUtil;
    private final Gson gson = new Gson();
    /**
     * PRODUCTION until setEnvironment is called.
     */
    private PelradexEnvironment environment = PelradexEnvironment.PRODUCTION;
    /**
     * Set by onCreate, onStart and onResume. Only onDestroy clears it, so a paused app still
     * counts as running.
     */
    private boolean appRunning;

    /**
     * Used when a caller passes null callbacks, and for errors raised here that have no caller
     * callbacks to go to.
     */
    private final UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
    private final AdCallbacks adCallbacks = new AdCallbacks();
    private final DailyBonusCallbacks dailyBonusCallbacks = new DailyBonusCallbacks();
    private final IAPCallbacks iapCallbacks = new IAPCallbacks();
    private final ImageLoadCallbacks imageLoadCallbacks = new ImageLoadCallbacks();
    private final LocalizationCallbacks localizationCallbacks = new LocalizationCallbacks();
    private final MissionConfigurationCallbacks missionConfigurationCallbacks = new MissionConfigurationCallbacks();
    private final MoreAppsCallbacks moreAppsCallbacks = new MoreAppsCallbacks();
    private final PackagesCallbacks packagesCallbacks = new PackagesCallbacks();
    private final PromotionsCallbacks promotionsCallbacks = new PromotionsCallbacks();
    private final RewardCallbacks rewardCallbacks = new RewardCallbacks();
    private final SplashScreenCallbacks splashScreenCallbacks = new SplashScreenCallbacks();

    /**
     * Null when the package manager cannot find the app's own package.
     */
    public String appVersion;
    /**
     * Insertion order is kept. Each provider has one id, and adding it again replaces the earlier
     * one.
     */
    public Map<String, String> externalIds = new LinkedHashMap<>();
    /**
     * Set in onCreate from DeviceUtil.isClass for the analytics class name.
     */
    public boolean firebaseInitialised;
    public EventActionListener globalEventActionListener;
    /**
     * Background handler on the thread named PelradexSDK, created once in onCreate.
     */
    public Handler handler;
    /**
     * Posts to the main looper; created once in onCreate.
     */
    public Handler mainThreadHandler;
    /** Listeners of the responses on their way, by key; the oldest come first. */
    public Map<String, EventActionListener> actionListenerList = Collections.synchronizedMap(new LinkedHashMap<String, EventActionListener>());
    /**
     * Set before a privacy or help screen is started. This class never clears it.
     */
    public boolean isShowingChildActivity;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private PelradexSDK(Context context) {
        this.context = context;
    }

    public static PelradexSDK getInstance(Context context) {
        // Double-checked locking: the unlocked check keeps later calls cheap, and the locked check
        // keeps two racing first calls from building two instances.
        if (mInstance == null) {
            synchronized (PelradexSDK.class) {
                if (mInstance == null) {
                    mInstance = new PelradexSDK(context);
                }
            }
        }
        // After resetContext() the context is null, so the next caller's context is taken.
        // Otherwise the argument is ignored and the stored context stays.
        if (mInstance.context == null) {
            mInstance.context = context;
        }
        return mInstance;
    }

    /**
     * The given context, usually the game's activity, becomes the one the SDK works with.
     */
    public static void resetContext(Context context) {
        // Unlike getInstance, this replaces the context even when one is already set.
        getInstance(context).context = context;
    }

    /**
     * Lets go of the context, so the next caller's becomes the SDK's.
     */
    public static void resetContext() {
        // There is nothing to release when no instance exists yet.
        if (mInstance != null) {
            mInstance.context = null;
        }
    }

    //region Lifecycle

    public void onCreate() {
        appRunning = true;
        // Handlers are created only once, so calling onCreate again reuses the same background
        // thread instead of starting another.
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }
        if (handler == null) {
            HandlerThread thread = new HandlerThread("PelradexSDK");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        try {
            // versionName of the app's own package. A lookup failure leaves appVersion null
            // instead of ending startup.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = null;
        }
        firebaseInitialised = DeviceUtil.isClass("com.google.firebase.analytics.FirebaseAnalytics");
        FirebaseApp.initializeApp(context);
        // Images are cached in an images folder under the app's cache directory, with names from
        // ImageFileNameGenerator.
        ImageLoader.getInstance().init(new File(context.getCacheDir(), "images"), new ImageFileNameGenerator());
        // Goes through getStorageUtil, so storage is created here if nothing has needed it yet.
        FeaturesUtil.initFeaturesInformation(getStorageUtil(), gson);
        JobManager.create(context).addJobCreator(new NetworkJobCreator());
        NotificationManager.processNotificationData(context);
    }

    public void onStart() {
        appRunning = true;
    }

    public void onResume() {
        appRunning = true;
        // Here the session starts before its event is tracked. onPause does the reverse: it tracks
        // sessionStop first and ends the session after.
        SessionUtil.startSession();
        trackSdkEvent("sessionStart");
    }

    public void onPause() {
        trackSdkEvent("sessionStop");
        SessionUtil.endSession(context);
    }

    public void onDestroy() {
        // Recent events are saved only here; onPause does not save them.
        appRunning = false;
        EventManager.getInstance(context).saveRecentEvents();
    }

    public void onBackPressed() {
        LoggingUtil.d("Back pressed");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not passed on; only the permissions and their results reach
        // PermissionUtil.
        PermissionUtil.onRequestPermissionsResult(context, permissions, grantResults);
    }

    public boolean isAppRunning() {
        return appRunning;
    }

    //endregion

    //region Initialisation and environment

    public void init(boolean withPrivacyPolicy, boolean restartApp) {
        // The overload without custom parameters passes an empty map.
        init(withPrivacyPolicy, restartApp, new HashMap<String, String>());
    }

    /**
     * Sends initializeSdk with the game's parameters, and asks for the game data and the mission
     * configuration; the backend's sdk response sets the events it accepts and the subdomain.
     * Install or update is reported, and purchases are prepared for the store the game came from.
     * With withPrivacyPolicy the game is first told whether the player has made a privacy choice.
     */
    public void init(boolean withPrivacyPolicy, boolean restartApp, HashMap<String, String> customParams) {
        if (withPrivacyPolicy) {
            checkPrivacyPolicy(true);
        }
        // The store label is stored first and then read back for the purchase setup, so IAPUtil
        // gets the same value that later reads of "store" see.
        getStorageUtil().putString("store", getStore());
        IAPUtil.initIAP(context, getStorageUtil().getString("store", null));

        Event event = new Event(context);
        event.setName("initializeSdk");
        // Null customParams are allowed. Each entry becomes one custom data field of
        // initializeSdk, so an entry level → "3" adds level = 3.
        if (customParams != null) {
            for (Map.Entry<String, String> entry : customParams.entrySet()) {
                event.addCustomData(entry.getKey(), entry.getValue());
            }
        }
        // Tracked without a listener. requestGameData follows as a separate event, and the mission
        // configuration is requested from its manager directly.
        trackEvent(event, null);
        trackSdkEvent("requestGameData");
        MissionConfigurationManager.getInstance(context).requestMissionConfig();
        DeviceUtil.reportAppStatus(context);
    }

    private String getStore() {
        // The installer can be null, for example when the app was sideloaded. Comparing from the
        // literal's side handles that case and yields GooglePlay, as does any other installer.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.amazon.venezia".equals(installer) ? "Amazon" : "GooglePlay";
    }

    public PelradexEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(PelradexEnvironment environment) {
        this.environment = environment;
    }

    public boolean packageHasHuaweiPostfix() {
        // Checks the stored package name override if one was saved, not only the real package
        // name.
        return getApplicationPackageName().endsWith(".huawei");
    }

    public String getApplicationPackageName() {
        // An override saved by setApplicationPackageName wins over the context's package name. It
        // is also what the store page link in the rating popup uses.
        return getStorageUtil().getString("applicationPackageName", context.getPackageName());
    }

    public void setApplicationPackageName(String packageName) {
        getStorageUtil().putString("applicationPackageName", packageName);
    }

    public void setPluginInformation(String pluginName, String pluginVersion) {
        getStorageUtil().putString("pluginName", pluginName);
        getStorageUtil().putString("pluginVersion", pluginVersion);
    }

    public boolean isUnitTesting() {
        // True only when Build.FINGERPRINT is exactly "robolectric"; any other fingerprint gives
        // false.
        return "robolectric".equals(Build.FINGERPRINT);
    }

    public boolean isGameUnpublished() {
        // False until setGameUnpublished stores a value.
        return getStorageUtil().getBoolean("gameUnpublished", false);
    }

    public void setGameUnpublished(boolean unpublished) {
        getStorageUtil().putBoolean("gameUnpublished", unpublished);
    }

    public StorageUtil getStorageUtil() {
        // Lazy: the first caller's context is the one storage keeps, even if the SDK's context
        // changes later.
        if (storageUtil == null) {
            storageUtil = new StorageUtil(context);
        }
        return storageUtil;
    }

    public Gson getGson() {
        return gson;
    }

    public String getLog() {
        return LoggingUtil.getLog();
    }

    public void clearLog() {
        LoggingUtil.clearLog();
    }

    public long getFeatureVersionId(String feature) {
        return FeaturesUtil.getFeaturesVersionId(feature);
    }

    //endregion

    //region Events

    public void trackEvent(Event event, EventActionListener listener) {
        // All events built in this class reach the event manager through here.
        EventManager.getInstance(context).trackEvent(event, listener);
    }

    public void trackEventQueued(Event event, EventActionListener listener) {
        EventManager.getInstance(context).trackEventQueued(event, listener);
    }

    public void trackSpecialEvent(String eventName, JSONObject customData, EventActionListener listener) {
        EventManager.getInstance(context).trackSpecialEvent(eventName, customData, listener);
    }

    public void processResponseEvent(ResponseEvent responseEvent, String listenerKey) {
        EventManager.getInstance(context).processResponseEvent(responseEvent, listenerKey);
    }

    public void processIAPPurchaseEvent(IAPEvent event, String skuId) {
        IAPUtil.processIapPurchaseEvent(context, event, skuId);
    }

    public void sendDataToUnity(String method, String payload) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, payload);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Unity is not present, " + method + " could not reach the game");
        }
    }

    private void trackSdkEvent(String name) {
        // A name-only event with no custom data and no listener, used by the lifecycle methods and
        // the request* calls.
        Event event = new Event(context);
        event.setName(name);
        trackEvent(event, null);
    }

    //endregion

    //region Callbacks

    public UserDataCallbacks getUserDataCallbacks() {
        // The game's default handlers. Methods that take callbacks fall back to these when given
        // null.
        return userDataCallbacks;
    }

    public AdCallbacks getAdCallbacks() {
        return adCallbacks;
    }

    public DailyBonusCallbacks getDailyBonusCallbacks() {
        return dailyBonusCallbacks;
    }

    public IAPCallbacks getIapCallbacks() {
        return iapCallbacks;
    }

    public ImageLoadCallbacks getImageLoadCallbacks() {
        return imageLoadCallbacks;
    }

    public LocalizationCallbacks getLocalizationCallbacks() {
        return localizationCallbacks;
    }

    public MissionConfigurationCallbacks getMissionConfigurationCallbacks() {
        return missionConfigurationCallbacks;
    }

    public MoreAppsCallbacks getMoreAppsCallbacks() {
        return moreAppsCallbacks;
    }

    public PackagesCallbacks getPackagesCallbacks() {
        return packagesCallbacks;
    }

    public PromotionsCallbacks getPromotionsCallbacks() {
        return promotionsCallbacks;
    }

    public RewardCallbacks getRewardCallbacks() {
        return rewardCallbacks;
    }

    public SplashScreenCallbacks getSplashScreenCallbacks() {
        return splashScreenCallbacks;
    }

    //endregion

    //region Ids, login and privacy

    public String getPelradexUID() {
        return UserIDGenerator.getPelradexUserId(context);
    }

    public String getDeviceId() {
        return UserIDGenerator.getUniqueDeviceId(context);
    }

    public String getPelradexToken() {
        // The login token is kept in storage under "spilToken", and isLoggedIn only checks that it
        // is present.
        return getStorageUtil().getString("spilToken", null);
    }

    public String getUserId() {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        // Null while no user data is loaded; getUserProvider behaves the same way.
        return userData == null ? null : userData.getUserID();
    }

    public String getUserProvider() {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        return userData == null ? null : userData.getProvider();
    }

    public void setUserId(String userId, String providerId) {
        SocialManager.getInstance(context).setUserId(providerId, userId);
    }

    public void confirmUserIdChange() {
        SocialManager.getInstance(context).confirmUserIdChange();
    }

    public void addExternalId(String provider, String externalId) {
        externalIds.put(provider, externalId);
    }

    public void removeExternalId(String provider) {
        externalIds.remove(provider);
    }

    public void userLogin(String socialId, String socialProvider, String socialToken, String socialValidationData) {
        SocialManager.getInstance(context).userLogin(socialId, socialProvider, socialToken, socialValidationData);
    }

    public void userLogout(boolean global) {
        SocialManager.getInstance(context).userLogout(global);
    }

    public void userPlayAsGuest() {
        SocialManager.getInstance(context).userPlayAsGuest();
    }

    public boolean isLoggedIn() {
        return getPelradexToken() != null;
    }

    public void showUnauthorizedDialog(String title, String message, String loginText, String playAsGuestText) {
        SocialManager.getInstance(context).showUnauthorizedDialog(title, message, loginText, playAsGuestText);
    }

    public void loginZalneliaConnect(String userToken) {
        // Logs in with provider zalneliaConnect, passing userToken as the token and no social id
        // or validation data.
        userLogin(null, "zalneliaConnect", userToken, null);
    }

    public void logoutZalneliaConnect() {
        // A local logout, with global set to false.
        userLogout(false);
    }

    public void getUserInfo() {
        try {
            // Sent to the game as the UserInfo message. A JSON failure is only logged, and the
            // game then gets no answer.
            JSONObject info = new JSONObject();
            info.put("uid", getPelradexUID());
            info.put("deviceId", getDeviceId());
            info.put("userId", getUserId());
            info.put("provider", getUserProvider());
            info.put("loggedIn", isLoggedIn());
            sendDataToUnity("UserInfo", info.toString());
        } catch (JSONException e) {
            LoggingUtil.e("Error sending the user info: " + e.getMessage());
        }
    }

    public void openDashboard() {
        SocialManager.getInstance(context).openDashboard();
    }

    public boolean isCoppaEnabled() {
        // False until checkAgeGate has stored a result.
        return getStorageUtil().getBoolean("coppaEnabled", false);
    }

    /**
     * Tells the game whether the player has made a privacy choice yet; until then no event is
     * sent, and with withDialog the privacy screens ask for it.
     */
    public void checkPrivacyPolicy(boolean withDialog) {
        // privacyPolicyStatus2 is set only by savePrivValue. While it is unset and a dialog is
        // wanted, the policy screen opens and no status is sent from here.
        if (withDialog && !getStorageUtil().getBoolean("privacyPolicyStatus2", false)) {
            showPrivacyPolicy(false);
        } else {
            // Sends "true" or "false" as text, taken from getConsentStatus.
            sendDataToUnity("PrivacyPolicyStatus", getConsentStatus());
        }
    }

    public void showPrivacyPolicySettings() {
        showPrivacyPolicy(true);
    }

    private void showPrivacyPolicy(boolean settings) {
        // Marked before the screen is started; the screen runs as its own activity.
        isShowingChildActivity = true;
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.putExtra(PrivacyPolicyActivity.EXTRA_SETTINGS, settings);
        // NEW_TASK is needed to start an activity from a context that is not an activity, and the
        // SDK's context may be one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Keeps the player's privacy choice; from then on events may be sent, carrying it as "priv".
     */
    public void savePrivValue(int privValue) {
        // The value is stored under gdprStatus and the flag read by checkPrivacyPolicy is set.
        // Later checks therefore send "true" instead of opening the screen.
        getStorageUtil().putInt("gdprStatus", privValue);
        getStorageUtil().putBoolean("privacyPolicyStatus2", true);
        Event event = new Event(context);
        event.setName("privacyChanged");
        event.addCustomData("priv", privValue);
        trackEvent(event, null);
    }

    public int getPrivValue() {
        // -1 means no choice has been saved.
        return getStorageUtil().getInt("gdprStatus", -1);
    }

    public String getConsentStatus() {
        return String.valueOf(getStorageUtil().getBoolean("privacyPolicyStatus2", false));
    }

    /**
     * A player under 13 by the given year of birth is treated under COPPA: no device ids are sent.
     * The result is kept and reported by later checks, unless one is forced to check again; with
     * withDialog, a player under 13 is shown the configuration's age gate.
     */
    public void checkAgeGate(boolean isForced, int year, boolean withDialog) {
        // The age is worked out only on a forced check or when no result is stored; otherwise the
        // stored result is reported.
        if (isForced || !getStorageUtil().contains("coppaEnabled")) {
            // Only years are compared. A birth year 12 years back gives 12 < 13, so COPPA is on;
            // 13 years back gives 13, so it is off, whatever the birthday.
            boolean coppa = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - year < 13;
            getStorageUtil().putBoolean("coppaEnabled", coppa);
            // The dialog text comes from the configuration's default English age gate. Without one
            // no dialog is shown, but the result is still stored.
            AgeGate ageGate = PelradexConfigManager.getInstance(context).spil.getDefaultEnglishAgeGate();
            if (coppa && withDialog && ageGate != null) {
                showNativeDialog(ageGate.title, ageGate.message, ageGate.button);
            }
        }
        // Sent on every call, whether or not the age was worked out again.
        sendDataToUnity("AgeGateStatus", String.valueOf(isCoppaEnabled()));
    }

    //endregion

    //region Permissions and device

    public void requestAllDangerousPermissions() {
        // Asking needs an activity. With any other context nothing happens and no result is
        // reported.
        if (context instanceof Activity) {
            PermissionUtil.requestAllDangerousPermissions((Activity) context, false, false, false);
        }
    }

    public void requestPermission(String permission, String rationale, String denyRationale) {
        if (context instanceof Activity) {
            // The single permission, with its rationale and denial rationale, is wrapped in the
            // map form that PermissionUtil takes.
            HashMap<String, PermissionUtil.PermissionRationaleTemp> permissions = new HashMap<>();
            PermissionUtil.PermissionRationaleTemp temp = new PermissionUtil.PermissionRationaleTemp();
            temp.rationale = rationale;
            temp.denyRationale = denyRationale;
            permissions.put(permission, temp);
            PermissionUtil.requestPermissions((Activity) context, permissions, true, true, false);
        }
    }

    public void showAppSettings() {
        DeviceUtil.showAppSettings(context);
    }

    public void showNativeDialog(String title, String message, String buttonText) {
        DeviceUtil.showNativeDialog(context, title, message, buttonText);
    }

    /**
     * Asks for a rating once the game was opened usagesUntilPopup times and daysAfterInstallation
     * days have passed since the first start; the rate button opens the store page.
     */
    public void showAppRatePopup(String title, String message, String rateButton, String laterButton, int usagesUntilPopup, int daysAfterInstallation) {
        // Each call counts as one use, whether or not the popup shows, and the count is stored
        // before the check.
        int usages = getStorageUtil().getInt("appRateUsages", 0) + 1;
        getStorageUtil().putInt("appRateUsages", usages);
        long firstStart = getStorageUtil().getLong("appRateFirstStart", 0);
        // The first call records the first start; 0 means none has been recorded yet.
        if (firstStart == 0) {
            firstStart = System.currentTimeMillis();
            getStorageUtil().putLong("appRateFirstStart", firstStart);
        }
        // Whole days by integer division, so 47 hours after the first start gives 1 day.
        long days = (System.currentTimeMillis() - firstStart) / (24L * 60 * 60 * 1000);
        // All three conditions must pass. With usagesUntilPopup 5, the fifth call is the earliest
        // that can show the popup, and once the app is rated it never shows again.
        if (usages < usagesUntilPopup || days < daysAfterInstallation || getStorageUtil().getBoolean("appRated", false)) {
            return;
        }
        new MaterialStyledDialog.Builder(context)
                .setTitle(title)
                .setDescription(message)
                .setPositiveText(rateButton)
                .setNegativeText(laterButton)
                .onPositive((dialog, which) -> {
                    // Only the rate button marks the app as rated. The later button leaves the
                    // popup free to show again on a later call.
                    getStorageUtil().putBoolean("appRated", true);
                    // The store link uses the stored package name override when one is set.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .show();
    }

    public void showZendeskWebViewHelpCenter(String url, String tags) {
        // Marked like the privacy screens. url and tags reach SupportActivity as the extras
        // webViewUrl and tags.
        isShowingChildActivity = true;
        Intent intent = new Intent(context, SupportActivity.class);
        intent.putExtra("webViewUrl", url);
        intent.putExtra("tags", tags);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void registerDevice(String pushToken) {
        // The push token is only stored here, under gcmId.
        getStorageUtil().putString("gcmId", pushToken);
    }

    public void enableNotifications() {
        NotificationManager.enableNotifications(context);
    }

    public void disableNotifications() {
        NotificationManager.disableNotifications(context);
    }

    //endregion

    //region Firebase

    public void recordCustomException(String className, String message, String stackTrace) {
        FirebaseCrashlyticsUtil.recordCustomException(className, message, stackTrace);
    }

    public void recordFPSValue(double fps) {
        // The value is only logged at debug level.
        LoggingUtil.d("FPS: " + fps);
    }

    /**
     * Remote config is Firebase's: the fetch is renewed once older than cacheExpiration seconds,
     * then activated, and the game is told the values are active.
     */
    public void requestFirebaseRemoteConfig(long cacheExpiration) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Only a successful fetch is handled. On failure nothing is activated and the game gets no
        // message.
        remoteConfig.fetch(cacheExpiration).addOnSuccessListener(result -> {
            // Activation makes the fetched values the ones the getters below read. The game is
            // then told, with an empty payload.
            remoteConfig.activateFetched();
            sendDataToUnity("FirebaseRemoteConfigUpdated", "");
        });
    }

    public void setFirebaseRemoteConfigDefaults(String defaults) {
        try {
            JSONObject json = new JSONObject(defaults);
            Map<String, Object> map = new HashMap<>();
            // Each top-level key maps to its JSON value as opt returns it.
            json.keys().forEachRemaining(key -> map.put(key, json.opt(key)));
            FirebaseRemoteConfig.getInstance().setDefaults(map);
        } catch (JSONException e) {
            // Text that is not a JSON object leaves the defaults unchanged; only a log line
            // results.
            LoggingUtil.e("The remote config defaults are no JSON object: " + e.getMessage());
        }
    }

    public boolean getBooleanFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key, namespace);
    }

    public double getDoubleFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfig.getInstance().getDouble(key, namespace);
    }

    public long getLongFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfig.getInstance().getLong(key, namespace);
    }

    public String getStringFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfig.getInstance().getString(key, namespace);
    }

    public String getFirebaseInstanceId() {
        return FirebaseInstanceId.getInstance().getId();
    }

    //endregion

    //region Game config, game data, packages, promotions, images

    public void requestConfig() {
        // Sends only the requestConfig event. getConfigAll and getConfigValue read what the config
        // manager holds.
        trackSdkEvent("requestConfig");
    }

    public String getConfigAll(boolean forceUpdate) {
        return ConfigManager.getInstance(context).getConfig().toString();
    }

    public String getConfigValue(String key) {
        return ConfigManager.getInstance(context).getConfigValue(key);
    }

    /**
     * The catalogue in the form the backend sends it: currencies, items, bundles, shop and packages.
     */
    public String getPelradexGameData() {
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        // Null before any game data is loaded.
        if (gameData == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        // The maps are written out as arrays of their values, so the keys are dropped.
        json.add("currencies", gson.toJsonTree(gameData.getCurrenciesMap().values()));
        json.add("items", gson.toJsonTree(gameData.getItemsMap().values()));
        json.add("bundles", gson.toJsonTree(gameData.getBundlesMap().values()));
        json.add("shop", gson.toJsonTree(gameData.getShop()));
        // The packages text is parsed into a JSON tree, so it nests as JSON rather than as a
        // quoted string.
        json.add("packages", JsonParser.parseString(getAllPackages()));
        return json.toString();
    }

    public String getAllPackages() {
        // Fully qualified because android.content.pm.PackageManager is imported under the same
        // simple name.
        return io.pelradex.sdk.gamedata.packages.PackageManager.getInstance(context).getAllPackages();
    }

    public String getPackage(String packageId) {
        return io.pelradex.sdk.gamedata.packages.PackageManager.getInstance(context).getPackage(packageId);
    }

    public void requestPromotions() {
        PromotionsManager.getInstance(context).requestPromotions();
    }

    public String getAllPromotions() {
        return PromotionsManager.getInstance(context).getPromotions();
    }

    public String getBundlePromotion(int bundleId) {
        return PromotionsManager.getInstance(context).getBundlePromotion(bundleId);
    }

    public String getPackagePromotion(String packageId) {
        return PromotionsManager.getInstance(context).getPackagePromotion(packageId);
    }

    public void showPromotionScreen(int promotionId) {
        PromotionsManager.getInstance(context).showPromotionScreen(promotionId);
    }

    public void requestImage(String url, int id, String imageType, ImageLoadCallbacks callbacks) {
        ImageLoaderUtil.getInstance(context).requestImage(url, id, imageType, callbacks);
    }

    public String getImagePath(String url) {
        return ImageLoaderUtil.getInstance(context).getImageLocalPath(url);
    }

    public void preloadItemAndBundleImages() {
        ImageLoaderUtil.getInstance(context).preloadImages();
    }

    public void clearDiskCache() {
        ImageLoaderUtil.getInstance(context).clearDiskCache();
    }

    //endregion

    //region Wallet and inventory

    private UserDataCallbacks callbacksOrDefault(UserDataCallbacks callbacks) {
        // Lets callers pass null and still have errors and results reach the game's default
        // handlers.
        return callbacks != null ? callbacks : userDataCallbacks;
    }

    private UserData getUserData(UserDataCallbacks callbacks) {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        // Reports LoadFailed itself, so callers only need to return on null.
        if (userData == null) {
            callbacksOrDefault(callbacks).userDataError(ErrorCodes.LoadFailed);
        }
        return userData;
    }

    public String getWallet() {
        return UserDataManager.getInstance(context).getPlayerDataManager().getWallet();
    }

    public String getInventory() {
        return UserDataManager.getInstance(context).getPlayerDataManager().getInventory();
    }

    public UpdatedUserData addCurrencyToWallet(int currencyId, int amount, String source, String location, String reason, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        return UserDataManager.getInstance(context).getPlayerDataManager().updateWallet(currencyId, amount, source, reason, location, transactionId, null, fromTransaction, callbacksOrDefault(callbacks));
    }

    public UpdatedUserData subtractCurrencyFromWallet(int currencyId, int amount, String source, String location, String reason, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        // Same wallet update with the amount negated, so subtracting 5 passes -5.
        return UserDataManager.getInstance(context).getPlayerDataManager().updateWallet(currencyId, -amount, source, reason, location, transactionId, null, fromTransaction, callbacksOrDefault(callbacks));
    }

    public UpdatedUserData addItemToInventory(int itemId, int amount, String source, String location, String reason, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        return UserDataManager.getInstance(context).getPlayerDataManager().updateInventoryWithItem(itemId, amount, "add", source, reason, location, transactionId, null, fromTransaction, callbacksOrDefault(callbacks));
    }

    public UpdatedUserData subtractItemFromInventory(int itemId, int amount, String source, String location, String reason, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        // Differs from adding only in the "subtract" action string.
        return UserDataManager.getInstance(context).getPlayerDataManager().updateInventoryWithItem(itemId, amount, "subtract", source, reason, location, transactionId, null, fromTransaction, callbacksOrDefault(callbacks));
    }

    public UpdatedUserData addUniqueItemToInventory(UniquePlayerItem item, String source, String location, String reason, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        // Missing user data ends the call here with null, after the error has been reported.
        UserData userData = getUserData(callbacks);
        return userData == null ? null : PlayerDataOperations.addUniqueItemToInventory(context, userData, gson, item, source, reason, location, transactionId, fromTransaction, callbacksOrDefault(callbacks));
    }

    public UpdatedUserData updateUniqueItemFromInventory(UniquePlayerItem item, String source, String location, String reason, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        UserData userData = getUserData(callbacks);
        return userData == null ? null : PlayerDataOperations.updateUniqueItemFromInventory(context, userData, gson, item, source, reason, location, transactionId, fromTransaction, callbacksOrDefault(callbacks));
    }

    public UpdatedUserData removeUniqueItemFromInventory(UniquePlayerItem item, String source, String location, String reason, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        UserData userData = getUserData(callbacks);
        return userData == null ? null : PlayerDataOperations.removeUniqueItemFromInventory(context, userData, gson, item, source, reason, location, transactionId, fromTransaction, callbacksOrDefault(callbacks));
    }

    /**
     * A new unique item of the catalogue's item, with a fresh unique id and the given properties;
     * it is not stored until the game adds it.
     */
    public UniquePlayerItem createUniqueItem(int itemId, String uniqueItemDataJson) {
        // The catalogue item must exist. Otherwise ItemNotFound goes to the default callbacks, not
        // the caller's, and null is returned.
        Item item = PelradexGameDataManager.getInstance(context).getItem(itemId);
        if (item == null) {
            userDataCallbacks.userDataError(ErrorCodes.ItemNotFound);
            return null;
        }
        UniquePlayerItem uniquePlayerItem = new UniquePlayerItem(item);
        // Each call makes a new random id, so two calls for the same item give two distinct unique
        // items.
        uniquePlayerItem.setUniqueId(UUID.randomUUID().toString());
        // Null or empty JSON leaves the item without properties. JSON that is not an object makes
        // getAsJsonObject throw.
        if (uniqueItemDataJson != null && !uniqueItemDataJson.isEmpty()) {
            uniquePlayerItem.setUniqueProperties(JsonParser.parseString(uniqueItemDataJson).getAsJsonObject());
        }
        return uniquePlayerItem;
    }

    public void buyBundle(int bundleId, String source, String location, String reason, String transactionId, ArrayList<PerkItem> perks, UserDataCallbacks callbacks) {
        // User data is fetched first, so its LoadFailed error comes before any bundle check.
        // Either failure ends the call without a purchase.
        UserData userData = getUserData(callbacks);
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        // Null game data and an unknown bundle id both leave bundle null.
        Bundle bundle = gameData == null ? null : gameData.getBundlesMap().get(bundleId);
        if (userData == null) {
            return;
        }
        if (bundle == null) {
            callbacksOrDefault(callbacks).userDataError(ErrorCodes.LoadFailed);
            return;
        }
        PlayerDataOperations.buyBundle(context, userData, bundle, gson, source, reason, location, transactionId, perks, callbacksOrDefault(callbacks));
    }

    public UpdatedUserData openGacha(int gachaId, String source, String location, String reason, ArrayList<PerkItem> perks, boolean fromTransaction, UserDataCallbacks callbacks) {
        UserData userData = getUserData(callbacks);
        if (userData == null) {
            return null;
        }
        // The gacha is looked up among the player's own items by gachaId. If the player does not
        // hold it, NotEnoughGachaBoxes is reported.
        PlayerItem gacha = userData.getInventory().getItemsMap().get(gachaId);
        if (gacha == null) {
            callbacksOrDefault(callbacks).userDataError(ErrorCodes.NotEnoughGachaBoxes);
            return null;
        }
        return PlayerDataOperations.openGacha(context, userData, gacha, source, reason, location, perks, fromTransaction, callbacksOrDefault(callbacks));
    }

    public UserDataTransaction.TransactionSequence beginUserDataTransaction() {
        return UserDataTransaction.Builder();
    }

    /**
     * The limit is kept on the player's currency and reported to the backend.
     */
    public void setCurrencyLimit(int currencyId, int limit) {
        // Null for a currency id that the player data does not know.
        PlayerCurrency playerCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(currencyId);
        if (playerCurrency == null) {
            userDataCallbacks.userDataError(ErrorCodes.CurrencyNotFound);
            return;
        }
        playerCurrency.setLimit(limit);
        // The current user data is passed back to updateUserData after the limit has changed.
        UserDataManager.getInstance(context).updateUserData(UserDataManager.getInstance(context).getUserData());
        trackLimitEvent("setCurrencyLimit", "currencyId", currencyId, limit);
    }

    /**
     * The limit is kept on the catalogue's item, where the inventory reads it, and on the
     * player's entry, and reported to the backend.
     */
    public void setItemLimit(int itemId, int limit) {
        // An unknown item id reports ItemNotFound and changes nothing.
        Item item = PelradexGameDataManager.getInstance(context).getItem(itemId);
        if (item == null) {
            userDataCallbacks.userDataError(ErrorCodes.ItemNotFound);
            return;
        }
        item.setLimit(limit);
        // Without user data, LoadFailed goes to the default callbacks, yet the catalogue limit and
        // the event still go through.
        UserData userData = getUserData(null);
        PlayerItem playerItem = userData == null ? null : userData.getInventory().getItemsMap().get(itemId);
        // The player's entry is changed and stored only when the player holds the item.
        if (playerItem != null) {
            playerItem.setLimit(limit);
            UserDataManager.getInstance(context).updateUserData(userData);
        }
        trackLimitEvent("setItemLimit", "itemId", itemId, limit);
    }

    private void trackLimitEvent(String name, String idKey, int id, int limit) {
        // For example, setItemLimit for item 7 with limit 10 tracks setItemLimit with itemId 7 and
        // limit 10.
        Event event = new Event(context);
        event.setName(name);
        event.addCustomData(idKey, id);
        event.addCustomData("limit", limit);
        trackEvent(event, null);
    }

    public void resetWallet() {
        resetPlayerData(true, false);
    }

    public void resetInventory() {
        resetPlayerData(false, true);
    }

    public void resetPlayerData() {
        resetPlayerData(true, true);
    }

    private void resetPlayerData(boolean wallet, boolean inventory) {
        UserData userData = getUserData(null);
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        // The resets take both the user data and the game data, so both must be loaded; otherwise
        // nothing changes.
        if (userData == null || gameData == null) {
            return;
        }
        // When both resets are asked for, the wallet is reset before the inventory, and each step
        // returns the data the next one takes.
        if (wallet) {
            userData = PlayerDataOperations.resetWallet(userData, gameData);
        }
        if (inventory) {
            userData = PlayerDataOperations.resetInventory(userData, gameData);
        }
        // Version and meta are updated before storing, so both the stored and the sent data carry
        // them.
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);
        // The update event carries the reason "Reset" and no other details.
        PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, "Reset", null, null, null, null, null);
        // Wallet and inventory are read after the reset is stored, and an empty UpdatedUserData
        // goes along with them.
        userDataCallbacks.playerDataUpdated("Reset", new UpdatedUserData(), getWallet(), getInventory());
    }

    public void updatePlayerData() {
        UserData userData = getUserData(null);
        if (userData != null) {
            // Sends the current player data as an update event without a reason; missing user data
            // reports LoadFailed instead.
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, null, null, null, null, null, null);
        }
    }

    //endregion

    //region Missions

    public ArrayList<Container> getContainersConfiguration() {
        return MissionConfigurationManager.getInstance(context).getContainersConfiguration();
    }

    public ArrayList<Mission> getMissionsConfiguration(String containerId) {
        return MissionConfigurationManager.getInstance(context).getMissionsConfiguration(containerId);
    }

    private MissionDataManager getMissionDataManager() {
        // Each mission call fetches the mission data manager from the user data manager again.
        return UserDataManager.getInstance(context).getMissionDataManager();
    }

    public ArrayList<ContainerProgress> getUserAllContainerProgress() {
        return getMissionDataManager().getUserAllContainerProgress(MissionDataManager.Status.NULL);
    }

    public ArrayList<MissionProgress> getUserAllMissionProgress() {
        return getMissionDataManager().getUserAllMissionProgress(MissionDataManager.Status.NULL);
    }

    public void updateContainerProgress(ArrayList<ContainerProgress> containers, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().updateContainerProgress(containers, reason, reasonDetails, location, transactionId);
    }

    public void updateMissionProgress(ArrayList<MissionProgress> missions, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().updateMissionProgress(missions, reason, reasonDetails, location, transactionId);
    }

    public void updateContainerAndMissionProgress(ArrayList<ContainerProgress> containers, ArrayList<MissionProgress> missions, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().updateContainerAndMissionProgress(containers, missions, reason, reasonDetails, location, transactionId);
    }

    public void claimContainersReward(ArrayList<ContainerProgress> containers, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().claimContainersReward(containers, reason, reasonDetails, location, transactionId);
    }

    public void claimMissionsReward(ArrayList<MissionProgress> missions, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().claimMissionsReward(missions, reason, reasonDetails, location, transactionId);
    }

    public void resetMissionData() {
        getMissionDataManager().resetMissionDataProgress();
    }

    //endregion

    //region User data and game state

    public void requestUserData() {
        UserDataManager.getInstance(context).requestUserData();
    }

    public void mergeUserData(String userDataJson, String mergeType) {
        UserDataManager.getInstance(context).mergeUserData(userDataJson, mergeType);
    }

    public void showMergeConflictDialog(String title, String message, String localButton, String remoteButton, String mergeButton) {
        UserDataManager.getInstance(context).showMergeConflictDialog(title, message, localButton, remoteButton, mergeButton);
    }

    public void showMergeFailedDialog(String title, String message, String retryButton, String userDataJson, String mergeType) {
        UserDataManager.getInstance(context).showMergeFailedDialog(title, message, retryButton, userDataJson, mergeType);
    }

    public void showSyncErrorDialog(String title, String message, String mergeButton) {
        UserDataManager.getInstance(context).showSyncErrorDialog(title, message, mergeButton);
    }

    public void resetData() {
        UserDataManager.getInstance(context).resetUserData();
    }

    public void setPrivateGameState(String data, UserDataCallbacks callbacks) {
        // Private and public state differ only in the access constant. Callbacks are passed on as
        // given, null included, unlike the wallet methods.
        UserDataManager.getInstance(context).getGameStateManager().setGameState(UserDataManager.PrivateGameStateAccess, data, callbacks);
    }

    public void setPublicGameState(String data, UserDataCallbacks callbacks) {
        UserDataManager.getInstance(context).getGameStateManager().setGameState(UserDataManager.PublicGameStateAccess, data, callbacks);
    }

    public String getPrivateGameState() {
        return UserDataManager.getInstance(context).getGameStateManager().getGameState(UserDataManager.PrivateGameStateAccess);
    }

    public String getPublicGameState() {
        return UserDataManager.getInstance(context).getGameStateManager().getGameState(UserDataManager.PublicGameStateAccess);
    }

    public void requestOtherUsersGameState(String provider, String userIdsJson) {
        UserDataManager.getInstance(context).getGameStateManager().requestOtherUsersGameState(provider, userIdsJson);
    }

    //endregion

    //region Server-driven features

    public void requestDailyBonus() {
        // Like requestMoreApps, requestAssetBundles and requestServerTime, this only tracks an
        // event and returns nothing directly.
        trackSdkEvent("requestDailyBonus");
    }

    public void showDailyBonus() {
        DailyBonusManager.getInstance(context).showDailyBonus();
    }

    public void collectDailyBonus() {
        DailyBonusManager.getInstance(context).collectDailyBonus();
    }

    public String getDailyBonusConfig() {
        return DailyBonusManager.getInstance(context).getDailyBonusConfig();
    }

    public void requestSplashScreen(String type) {
        SplashscreenManager.getInstance(context).requestSplashScreen(type);
    }

    public void showSplashScreen() {
        SplashscreenManager.getInstance(context).showSplashscreen();
    }

    public void requestMoreApps() {
        trackSdkEvent("requestMoreApps");
    }

    public void playMoreApps() {
        // The more-apps manager is a singleton that takes the context on this call instead of in
        // getInstance.
        PelradexMoreAppsManager.getInstance().showMoreApps(context);
    }

    public void requestLocalization(String locale, boolean cacheEnabled) {
        LocalizationManager.getInstance(context).requestLocalization(locale, cacheEnabled);
    }

    public String getLocalization(String key, String locale) {
        return LocalizationManager.getInstance(context).getLocalization(key, locale);
    }

    public String getLocalization(String key, String locale, String[] args) {
        // Placeholders are filled by position, so text "Hi {0}" with args ["x"] gives "Hi x". Null
        // text comes back null, and null args leave the text as it is.
        String text = getLocalization(key, locale);
        for (int i = 0; text != null && args != null && i < args.length; i++) {
            text = text.replace("{" + i + "}", args[i]);
        }
        return text;
    }

    public String getLocalization(String key, String locale, HashMap<String, String> args) {
        String text = getLocalization(key, locale);
        // Placeholders are filled by name, so {coins} with an entry coins → "5" becomes 5. Null
        // text or null args return the text unchanged.
        if (text != null && args != null) {
            for (Map.Entry<String, String> entry : args.entrySet()) {
                text = text.replace("{" + entry.getKey() + "}", entry.getValue());
            }
        }
        return text;
    }

    public void requestAssetBundles() {
        trackSdkEvent("requestAssetBundles");
    }

    public String getAssetBundles() {
        return AssetBundlesManager.getInstance(context).getAssetBundles();
    }

    public void claimToken(String token, String rewardType) {
        RewardManager.claimToken(context, token, rewardType);
    }

    public void requestServerTime() {
        trackSdkEvent("requestServerTime");
    }

    public void validateSubscription(String skuId, String transactionId, String token) {
        IAPUtil.validateSubscription(context, skuId, transactionId, token);
    }

    //endregion
}
