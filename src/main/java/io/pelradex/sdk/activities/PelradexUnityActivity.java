/*
 * Bridges a Unity game to the PelradexSDK singleton: the activity hosts the Unity player, and each
 * bridge method fetches the SDK with getInstance(this) and forwards the call. At creation it picks
 * one of four environments from a stored name and a package check, then runs the SDK's start-up,
 * and most later lifecycle callbacks call an SDK hook after the superclass. Structured arguments
 * arrive as JSON strings and are turned into model objects or lists with the SDK's Gson first.
 * Object results go back as JSON and primitive results as String.valueOf text. Calls that change
 * user data wrap the caller's requestTag in a new UserDataCallbacks as its callback id.
 */
package io.pelradex.sdk.activities;

import android.content.Intent;
import android.os.Bundle;

import com.android.support.Main;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayerActivity;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.activities.interfaces.PelradexActivityInterface;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataTransaction;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the Unity player and forwards each bridge call to the PelradexSDK singleton.
 * Structured arguments arrive as JSON strings and are parsed with the SDK's own Gson. Object
 * results go back as JSON, and primitive results go back as strings.
 */
public class PelradexUnityActivity extends UnityPlayerActivity implements PelradexActivityInterface {

	@SuppressWarnings("all")
	@Override
	protected void onCreate(Bundle icicle) {
		Main.Start(this);
		super.onCreate(icicle);

        // resetContext receives this activity before the first getInstance(this) call below, so it
        // runs ahead of every other SDK call made during start-up.
        PelradexSDK.resetContext(this);

		// The name read here is the one written by setProductionEnvironment or
		// setStagingEnvironment. When nothing has been stored yet, the default is the production
		// name, so a first launch always takes the production branch.
		String environment = PelradexSDK.getInstance(this).getStorageUtil().getString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName());
		// Only an exact match with the production name takes this branch; any other stored text,
		// including the staging name, falls to the staging branch. Inside each branch the package
		// check picks the WebGL variant. For example, a stored staging name on a package that
		// passes the check gives WEBGLSTAGING.
		if (environment.equals(PelradexEnvironment.PRODUCTION.getName())) {
			if (PelradexSDK.getInstance(this).packageHasHuaweiPostfix()) {
				PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.WEBGLPRODUCTION);
			} else {
				PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
			}
		} else {
			if (PelradexSDK.getInstance(this).packageHasHuaweiPostfix()) {
				PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.WEBGLSTAGING);
			} else {
				PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
			}
		}
		// The environment is set before this call, so the SDK's own start-up runs with the
		// environment already chosen.
		PelradexSDK.getInstance(this).onCreate();

        // Permission requests are started on every creation of the activity, after the SDK's
        // onCreate has run.
        PelradexSDK.getInstance(this).requestAllDangerousPermissions();

        // Loads the AsyncTask class early; any failure is ignored
		try {
			@SuppressWarnings("unused")
			Class asyncTask = Class.forName("android.os.AsyncTask");
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onNewIntent(Intent intent){
		// Only the superclass receives the new intent; nothing is forwarded to the SDK here.
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
        // As in the other lifecycle callbacks, the superclass runs first and the SDK hook second.
        PelradexSDK.getInstance(this).onStart();
	}

	@Override
	public void onResume() {
		// Only an UnsatisfiedLinkError from super.onResume is caught, and it is just printed. The
		// SDK's onResume below still runs in that case, while any other throwable propagates and
		// skips it.
		try {
			super.onResume();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
        PelradexSDK.getInstance(this).onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
        PelradexSDK.getInstance(this).onPause();
	}

	@Override
	public void onDestroy()	{
        super.onDestroy();
        PelradexSDK.getInstance(this).onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PelradexSDK.getInstance(this).onDestroy();
	}

	@Override
	public void onBackPressed() {
        super.onBackPressed();
        // The superclass handles the back press first, and the SDK is told afterwards.
        PelradexSDK.getInstance(this).onBackPressed();
	}

	/**
	 * The bridge passes source, reason, location, but the SDK call takes location before reason,
	 * so those two arguments change places when forwarded. The same swap is made by the other
	 * single-entry wallet and inventory methods, the gacha call and the batch transaction submit.
	 */
	@Override
	public void addCurrencyToWallet(int currencyID, int amount, String source, String reason, String location, String additionalInfo, String requestTag) {
		// The caller's requestTag becomes the callback id, so the callback object the SDK receives
		// carries the same tag Unity sent with the request.
		UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
		userDataCallbacks.setCallbackId(requestTag);
        PelradexSDK.getInstance(this).addCurrencyToWallet(currencyID, amount, source, location, reason, additionalInfo, false, userDataCallbacks);
	}

	@Override
	public void addExternalId(String externalId, String selectedProvider) {
        PelradexSDK.getInstance(this).addExternalId(externalId, selectedProvider);
	}

	@Override
	public void addItemToInventory(int itemID, int amount, String source, String reason, String location, String additionalInfo, String requestTag) {
		UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
		userDataCallbacks.setCallbackId(requestTag);
        PelradexSDK.getInstance(this).addItemToInventory(itemID, amount, source, location, reason, additionalInfo, false, userDataCallbacks);
	}

	@Override
	public void addUniqueItemToInventory(String jsonUniquePlayerItem, String source, String reason, String location, String additionalData, String requestTag) {
		UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
		userDataCallbacks.setCallbackId(requestTag);
		// Gson builds a UniquePlayerItem from the JSON text. Malformed JSON makes Gson throw out
		// of this method, so the SDK is never called.
		UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(jsonUniquePlayerItem, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).addUniqueItemToInventory(uniquePlayerItem, source, location, reason, additionalData, false, userDataCallbacks);
	}

	@Override
	public void buyBundle(int bundleID, String source, String reason, String location, String additionalInfo, String perksToUnlock, String requestTag) {
		UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
		userDataCallbacks.setCallbackId(requestTag);
		// The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
		// builds PerkItem objects rather than generic maps.
		TypeToken<ArrayList<PerkItem>> typeToken = new TypeToken<ArrayList<PerkItem>>() { };
		ArrayList<PerkItem> perks = null;
		// A null perksToUnlock skips parsing, and null perks reach the SDK. An empty JSON array
		// such as [] would pass an empty list instead.
		if (perksToUnlock != null) {
			perks = PelradexSDK.getInstance(this).getGson().fromJson(perksToUnlock, typeToken.getType());
		}
        PelradexSDK.getInstance(this).buyBundle(bundleID, source, location, reason, additionalInfo, perks, userDataCallbacks);
	}

	@Override
	public void checkAgeGate(boolean isForced, int year) {
        // The year and forced flag come from Unity unchanged; the trailing true is fixed by this
        // bridge, as it is for checkPrivacyPolicy.
        PelradexSDK.getInstance(this).checkAgeGate(isForced, year, true);
	}

	@Override
	public void checkPrivacyPolicy() {
        PelradexSDK.getInstance(this).checkPrivacyPolicy(true);
	}

	@Override
	public void claimContainersReward(String containersProgressJson, String source, String reason, String location, String additionalData) {
		TypeToken<ArrayList<ContainerProgress>> typeToken = new TypeToken<ArrayList<ContainerProgress>>() { };
		// The JSON text must be an array of container progress objects. Unlike the wallet and
		// inventory calls, the claim call keeps the bridge order source, reason, location.
		ArrayList<ContainerProgress> containersProgress = PelradexSDK.getInstance(this).getGson().fromJson(containersProgressJson, typeToken.getType());
        PelradexSDK.getInstance(this).claimContainersReward(containersProgress, source, reason, location, additionalData);
	}

	@Override
	public void claimMissionsReward(String missionsProgressJson, String source, String reason, String location, String additionalData) {
		TypeToken<ArrayList<MissionProgress>> typeToken = new TypeToken<ArrayList<MissionProgress>>() { };
		// Missions are parsed the same way as containers above, and the arguments are forwarded in
		// the same unchanged order.
		ArrayList<MissionProgress> missionsProgress = PelradexSDK.getInstance(this).getGson().fromJson(missionsProgressJson, typeToken.getType());
        PelradexSDK.getInstance(this).claimMissionsReward(missionsProgress, source, reason, location, additionalData);
	}

	@Override
	public void claimToken(String appId, String cb) {
        PelradexSDK.getInstance(this).claimToken(appId, cb);
	}

	@Override
	public void clearDiskCache() {
        PelradexSDK.getInstance(this).clearDiskCache();
	}

	@Override
	public void clearLog() {
        PelradexSDK.getInstance(this).clearLog();
	}

	@Override
	public void collectDailyBonus() {
        PelradexSDK.getInstance(this).collectDailyBonus();
	}

	@Override
	public void confirmUserIdChange() {
        PelradexSDK.getInstance(this).confirmUserIdChange();
	}

	@Override
	public String createUniqueItem(int itemID, String jsonUniquePlayerItemData) {
		// The item data JSON is passed to the SDK as text, untouched, and whatever object the SDK
		// creates is serialised back to JSON for Unity.
		return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).createUniqueItem(itemID, jsonUniquePlayerItemData));
	}

	@Override
	public void disableNotification() {
        PelradexSDK.getInstance(this).disableNotifications();
	}

	@Override
	public void enableNotifications() {
        PelradexSDK.getInstance(this).enableNotifications();
	}

	@Override
	public String getAllPackages() {
		return PelradexSDK.getInstance(this).getAllPackages();
	}

	@Override
	public String getAllPromotions() {
        return PelradexSDK.getInstance(this).getAllPromotions();
	}

	@Override
	public String getAssetBundles() {
		return PelradexSDK.getInstance(this).getAssetBundles();
	}

	@Override
	public String getBooleanFirebaseRemoteConfig(String key, String namespace) {
		// Unity receives text for this primitive result; a true value arrives as "true". The
		// double, long and other typed remote-config getters below convert their results the same
		// way.
		return String.valueOf(PelradexSDK.getInstance(this).getBooleanFirebaseRemoteConfig(key, namespace));
	}

	@Override
	public String getBundlePromotion(int bundleID) {
		return PelradexSDK.getInstance(this).getBundlePromotion(bundleID);
	}

	@Override
	public String getConfigAll(boolean forceUpdateCoordinates) {
		return PelradexSDK.getInstance(this).getConfigAll(forceUpdateCoordinates);
	}

	@Override
	public String getConfigValue(String key) {
		return PelradexSDK.getInstance(this).getConfigValue(key);
	}

    public String getConsentStatus() {
        return PelradexSDK.getInstance(this).getConsentStatus();
    }

	@Override
	public String getContainersConfiguration() {
		// The containers configuration object is serialised with the SDK's own Gson, so the field
		// naming matches what the SDK uses when it parses JSON elsewhere.
		return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getContainersConfiguration());
	}

	@Override
	public String getDailyBonusConfig() {
		return PelradexSDK.getInstance(this).getDailyBonusConfig();
	}

	@Override
	public String getSdkDeviceId() {
		return PelradexSDK.getInstance(this).getDeviceId();
	}

	@Override
	public String getDoubleFirebaseRemoteConfig(String key, String namespace) {
		return String.valueOf(PelradexSDK.getInstance(this).getDoubleFirebaseRemoteConfig(key, namespace));
	}

	@Override
	public String getFeatureVersionId(String feature) {
		// The feature version id is converted with String.valueOf, so Unity always receives it as
		// text.
		return String.valueOf(PelradexSDK.getInstance(this).getFeatureVersionId(feature));
	}

	@Override
	public String getFirebaseInstanceId() {
		return PelradexSDK.getInstance(this).getFirebaseInstanceId();
	}

	@Override
	public String getPelradexGameData() {
		return PelradexSDK.getInstance(this).getPelradexGameData();
	}

	@Override
	public String getPelradexUserId() {
		return PelradexSDK.getInstance(this).getPelradexUID();
	}

	@Override
	public String getImagePath(String imageName) {
		return PelradexSDK.getInstance(this).getImagePath(imageName);
	}

	@Override
	public String getInventory() {
		return PelradexSDK.getInstance(this).getInventory();
	}

	@Override
	public String getLocalization(String cId, String altLocale) {
		return PelradexSDK.getInstance(this).getLocalization(cId, altLocale);
	}

	@Override
	public String getLocalizationArgs(String cId, String altLocale, String jsonStringArgsList) {
		TypeToken<String[]> typeToken = new TypeToken<String[]>() { };
		// A JSON array such as ["a","b"] becomes a two-element String array, which is passed as
		// the argument list for the localized text.
		String[] argsList = PelradexSDK.getInstance(this).getGson().fromJson(jsonStringArgsList, typeToken.getType());
		return PelradexSDK.getInstance(this).getLocalization(cId, altLocale, argsList);
	}

	@Override
	public String getLocalizationMap(String cId, String altLocale, String jsonMapArgs) {
		TypeToken<HashMap<String,String>> typeToken = new TypeToken<HashMap<String, String>>() { };
		HashMap<String, String> argsMap = new HashMap<>();
		// A null jsonMapArgs leaves the empty map in place, so the SDK receives an empty map
		// rather than null for that case.
		if (jsonMapArgs != null) {
			argsMap =  PelradexSDK.getInstance(this).getGson().fromJson(jsonMapArgs, typeToken.getType());
		}
		return PelradexSDK.getInstance(this).getLocalization(cId, altLocale, argsMap);
	}

	@Override
	public String getLog() {
		return PelradexSDK.getInstance(this).getLog();
	}

	@Override
	public String getLongFirebaseRemoteConfig(String key, String namespace) {
		return String.valueOf(PelradexSDK.getInstance(this).getLongFirebaseRemoteConfig(key, namespace));
	}

	@Override
	public String getMissionsConfiguration() {
		// This bridge always passes null as the argument to getMissionsConfiguration, then
		// serialises the result to JSON.
		return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getMissionsConfiguration(null));
	}

	@Override
	public void getOtherUsersGameState(String otherUid, String cb) {
        // Nothing is returned here; the cb string is handed to the SDK's request method unchanged.
        PelradexSDK.getInstance(this).requestOtherUsersGameState(otherUid, cb);
	}

	@Override
	public String getPackage(String packageID) {
		return PelradexSDK.getInstance(this).getPackage(packageID);
	}

	@Override
	public String getPackagePromotion(String productId) {
        return PelradexSDK.getInstance(this).getPackagePromotion(productId);
	}

	@Override
	public String getPrivValue() {
		// The stored value is returned as its decimal text, for example "3" for 3.
		return String.valueOf(PelradexSDK.getInstance(this).getPrivValue());
	}

	@Override
	public String getPrivateGameState() {
		return PelradexSDK.getInstance(this).getPrivateGameState();
	}

	@Override
	public String getPublicGameState() {
		return PelradexSDK.getInstance(this).getPublicGameState();
	}

	@Override
	public String getStringFirebaseRemoteConfig(String key, String namespace) {
		return PelradexSDK.getInstance(this).getStringFirebaseRemoteConfig(key, namespace);
	}

	@Override
	public String getUserAllContainerProgress() {
		return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllContainerProgress());
	}

	@Override
	public String getUserAllMissionProgress() {
		return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllMissionProgress());
	}

	@Override
	public String getSdkUserId() {
		return PelradexSDK.getInstance(this).getUserId();
	}

	@Override
	public void getUserInfo() {
        PelradexSDK.getInstance(this).getUserInfo();
	}

	@Override
	public String getUserProvider() {
		return PelradexSDK.getInstance(this).getUserProvider();
	}

	@Override
	public String getWallet() {
		return PelradexSDK.getInstance(this).getWallet();
	}

	@Override
	public void init(boolean isGAEnabled, boolean isScreenshotEnabled) {
        PelradexSDK.getInstance(this).init(isGAEnabled, isScreenshotEnabled);
	}

	@Override
	public String isLoggedIn() {
		return String.valueOf(PelradexSDK.getInstance(this).isLoggedIn());
	}

	@Override
	public void loginZalneliaConnect(String userToken) {
        PelradexSDK.getInstance(this).loginZalneliaConnect(userToken);
	}

	@Override
	public void logoutZalneliaConnect() {
        PelradexSDK.getInstance(this).logoutZalneliaConnect();
	}

	@Override
	public void mergeUserData(String otherUid, String cb) {
        PelradexSDK.getInstance(this).mergeUserData(otherUid, cb);
	}

	@Override
	public void openDashboard() {
        PelradexSDK.getInstance(this).openDashboard();
	}

	@Override
	public void openGacha(int gachaID, String source, String reason, String location, String perksToUnlock, String requestTag) {
		UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
		userDataCallbacks.setCallbackId(requestTag);
		TypeToken<ArrayList<PerkItem>> typeToken = new TypeToken<ArrayList<PerkItem>>() { };
		ArrayList<PerkItem> perks = null;
		if (perksToUnlock != null) {
			perks = PelradexSDK.getInstance(this).getGson().fromJson(perksToUnlock, typeToken.getType());
		}
        PelradexSDK.getInstance(this).openGacha(gachaID, source, location, reason, perks, false, userDataCallbacks);
	}

	@Override
	public void playMoreApps() {
        PelradexSDK.getInstance(this).playMoreApps();
	}

	@Override
	public void preloadItemAndBundleImages() {
        PelradexSDK.getInstance(this).preloadItemAndBundleImages();
	}

	@Override
	public void processUserDataTransactions(String userDataTransactionsJson, String source, String reason, String location, String additionalInfo, String requestTag) {
		// Each parsed Transaction carries source, type and operation strings. These pick which
		// step is recorded on the single TransactionSequence opened below, so the whole list is
		// submitted together as one sequence.
		TypeToken<ArrayList<UserDataTransaction.Transaction>> typeToken = new TypeToken<ArrayList<UserDataTransaction.Transaction>>() { };
		ArrayList<UserDataTransaction.Transaction> transactions = PelradexSDK.getInstance(this).getGson().fromJson(userDataTransactionsJson, typeToken.getType());

		// The sequence is opened before the loop, and steps are recorded in the same order as the
		// JSON array.
		UserDataTransaction.TransactionSequence transactionSequence = PelradexSDK.getInstance(this).beginUserDataTransaction();
		for (UserDataTransaction.Transaction transaction : transactions) {
			// Switching on a String throws a NullPointerException when transaction.source is null.
			// A source other than "Inventory" or "Wallet" reaches the empty default, and that
			// entry is skipped without any error.
			switch (transaction.source) {
				case "Inventory":
					switch (transaction.type) {
						case "Item":
							// Item entries compare the operation with equals, so any operation
							// other than "Add" or "Subtract" records nothing. For example, source
							// "Inventory", type "Item", operation "Update" is dropped.
							if (transaction.operation.equals("Add")) {
								transactionSequence.addItem(transaction.entityId, transaction.amount);
							} else if (transaction.operation.equals("Subtract")) {
								transactionSequence.subtractItem(transaction.entityId, transaction.amount);
							}
							break;
						// Gacha entries ignore both operation and amount; only the entityId is
						// used.
						case "Gacha":
							transactionSequence.openGacha(transaction.entityId);
							break;
						// UniqueItem entries use the embedded uniquePlayerItem instead of entityId
						// and amount, and a "Subtract" operation maps to removeUniqueItem. An
						// unknown operation records nothing.
						case "UniqueItem":
							switch (transaction.operation) {
								case "Add":
									transactionSequence.addUniqueItem(transaction.uniquePlayerItem);
									break;
								case "Update":
									transactionSequence.updateUniqueItem(transaction.uniquePlayerItem);
									break;
								case "Subtract":
									transactionSequence.removeUniqueItem(transaction.uniquePlayerItem);
									break;
							}
							break;
					}
					break;
				// Wallet entries ignore the type field; only "Add" and "Subtract" record a step.
				case "Wallet":
					if (transaction.operation.equals("Add")) {
						transactionSequence.addCurrency(transaction.entityId, transaction.amount);
					} else if (transaction.operation.equals("Subtract")) {
						transactionSequence.subtractCurrency(transaction.entityId, transaction.amount);
					}

					break;
				default:
			}
		}

		// The tagged callback is attached only after every step has been recorded, just before the
		// submit.
		UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
		userDataCallbacks.setCallbackId(requestTag);
		transactionSequence.addCustomCallback(userDataCallbacks);
		// Submit receives this activity along with the bridge's source, location, reason and
		// additional info, with location placed before reason as in the single-entry calls.
		transactionSequence.submit(this, source, location, reason, additionalInfo);
	}

	@Override
	public void recordCustomException(String name, String reason, String backtrace) {
        PelradexSDK.getInstance(this).recordCustomException(name, reason, backtrace);
	}

	@Override
	public void recordFPSValue(double fps) {
        PelradexSDK.getInstance(this).recordFPSValue(fps);
	}

	@Override
	public void registerDevice(String fireBaseToken) {
        PelradexSDK.getInstance(this).registerDevice(fireBaseToken);
	}

	@Override
	public void removeExternalId(String selectedProvider) {
        PelradexSDK.getInstance(this).removeExternalId(selectedProvider);
	}

	@Override
	public void removeUniqueItemFromInventory(String jsonUniquePlayerItem, String source, String reason, String location, String additionalData, String requestTag) {
		UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
		userDataCallbacks.setCallbackId(requestTag);
		UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(jsonUniquePlayerItem, UniquePlayerItem.class);
        // The JSON text is parsed into a UniquePlayerItem and forwarded with location before
        // reason. The update method below uses the same shape.
        PelradexSDK.getInstance(this).removeUniqueItemFromInventory(uniquePlayerItem, source, location, reason, additionalData, false, userDataCallbacks);
	}

	@Override
	public void requestAssetBundles() {
        PelradexSDK.getInstance(this).requestAssetBundles();
	}

	@Override
	public void requestDailyBonus() {
        PelradexSDK.getInstance(this).requestDailyBonus();
	}

	@Override
	public void requestDangerousPermission(String perm, String titleparam, String messageparam) {
        PelradexSDK.getInstance(this).requestPermission(perm, titleparam, messageparam);
	}

	@Override
	public void requestFirebaseRemoteConfig(long cacheExpiration) {
        PelradexSDK.getInstance(this).requestFirebaseRemoteConfig(cacheExpiration);
	}

	@Override
	public void requestGameConfig() {
		PelradexSDK.getInstance(this).requestConfig();
	}

	@Override
	public void requestImage(String imageName, int size, String fallbackUrl) {
        // This bridge always passes null as the fourth argument; only the image name, size and
        // fallback URL come from Unity.
        PelradexSDK.getInstance(this).requestImage(imageName, size, fallbackUrl, null);
	}

	@Override
	public void requestLocalization(String locale, boolean cacheEnabled) {
        PelradexSDK.getInstance(this).requestLocalization(locale, cacheEnabled);
	}

	@Override
	public void requestMoreApps() {
        PelradexSDK.getInstance(this).requestMoreApps();
	}

	@Override
	public void requestPromotions() {
        PelradexSDK.getInstance(this).requestPromotions();
	}

	@Override
	public void requestServerTime() {
        PelradexSDK.getInstance(this).requestServerTime();
	}

	@Override
	public void requestSplashScreen(String imageUrl) {
        PelradexSDK.getInstance(this).requestSplashScreen(imageUrl);
	}

	@Override
	public void requestUserData() {
        PelradexSDK.getInstance(this).requestUserData();
	}

	@Override
	public void resetData() {
        PelradexSDK.getInstance(this).resetData();
	}

	@Override
	public void resetInventory() {
        PelradexSDK.getInstance(this).resetInventory();
	}

	@Override
	public void resetMissionData() {
        PelradexSDK.getInstance(this).resetMissionData();
	}

	@Override
	public void resetPlayerData() {
        PelradexSDK.getInstance(this).resetPlayerData();
	}

	@Override
	public void resetWallet() {
        PelradexSDK.getInstance(this).resetWallet();
	}

	@Override
	public void savePrivValue(int newPrivValue) {
        PelradexSDK.getInstance(this).savePrivValue(newPrivValue);
	}

	@Override
	public void setApplicationPackageName(String name) {
        PelradexSDK.getInstance(this).setApplicationPackageName(name);
	}

	@Override
	public void setCurrencyLimit(int currencyID, int limit) {
        PelradexSDK.getInstance(this).setCurrencyLimit(currencyID, limit);
	}

	@Override
	public void setFirebaseRemoteConfigDefaults(String defaults) {
        PelradexSDK.getInstance(this).setFirebaseRemoteConfigDefaults(defaults);
	}

	@Override
	public void setItemLimit(int itemID, int limit) {
        PelradexSDK.getInstance(this).setItemLimit(itemID, limit);
	}

	@Override
	public void setPluginInformation(String identifier, String version) {
        PelradexSDK.getInstance(this).setPluginInformation(identifier, version);
	}

	@Override
	public void setPrivateGameState(String privateGameState) {
        // This bridge always passes null as the second argument, and setPublicGameState below does
        // the same.
        PelradexSDK.getInstance(this).setPrivateGameState(privateGameState, null);
	}

    public void setProductionEnvironment() {
        // The new environment applies at once, using the same package check as onCreate to pick
        // the WebGL variant.
        if (PelradexSDK.getInstance(this).packageHasHuaweiPostfix()) {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.WEBGLPRODUCTION);
        } else {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        }
        // The plain production name is persisted, never the WebGL variant. That way the
        // exact-match test in onCreate takes the production branch on the next launch and derives
        // the variant again from the package.
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName());
    }

	@Override
	public void setPublicGameState(String publicGameState) {
        PelradexSDK.getInstance(this).setPublicGameState(publicGameState, null);
	}

    public void setStagingEnvironment() {
        // This mirrors setProductionEnvironment: the environment is applied at once, with the
        // WebGL variant chosen by the package check.
        if (PelradexSDK.getInstance(this).packageHasHuaweiPostfix()) {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.WEBGLSTAGING);
        } else {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        }
        // Any stored name other than the production name sends onCreate to the staging branch, so
        // persisting the staging name keeps the next launch on staging.
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.STAGING.getName());
    }

	@Override
	public void setUserId(String userId, String cb) {
        PelradexSDK.getInstance(this).setUserId(userId, cb);
	}

	@Override
	public void showAppRatePopup(String title, String message, String rateButtonLabel, String laterButtonLabel, int usagesUntilPopup, int daysAfterInstallation) {
        PelradexSDK.getInstance(this).showAppRatePopup(title, message, rateButtonLabel, laterButtonLabel, usagesUntilPopup, daysAfterInstallation);
	}

	@Override
	public void showAppSettings() {
        PelradexSDK.getInstance(this).showAppSettings();
	}

	@Override
	public void showDailyBonus() {
        PelradexSDK.getInstance(this).showDailyBonus();
	}

	@Override
	public void showMergeConflictDialog(String keepAccountText, String keepSessionText, String titleText, String messageText, String callback) {
        PelradexSDK.getInstance(this).showMergeConflictDialog(keepAccountText, keepSessionText, titleText, messageText, callback);
	}

	@Override
	public void showMergeFailedDialog(String retryText, String cancelText, String titleText, String messageText, String callback) {
        PelradexSDK.getInstance(this).showMergeFailedDialog(retryText, cancelText, titleText, messageText, callback);
	}

	@Override
	public void showNativeDialog(String okButtonText, String cancelButtonText, String message) {
        PelradexSDK.getInstance(this).showNativeDialog(okButtonText, cancelButtonText, message);
	}

	@Override
	public void showPrivacyPolicySettings() {
        PelradexSDK.getInstance(this).showPrivacyPolicySettings();
	}

	@Override
	public void showPromotionScreen(int productId) {
        PelradexSDK.getInstance(this).showPromotionScreen(productId);
	}

	@Override
	public void showSplashScreen() {
        PelradexSDK.getInstance(this).showSplashScreen();
	}

    @Override
    public void showSyncErrorDialog(String error, String okayButtonText, String title) {
        PelradexSDK.getInstance(this).showSyncErrorDialog(error, okayButtonText, title);
    }

    @Override
    public void showUnauthorizedDialog(String errorMessage, String cb, String okTitle, String logoutTitle) {
        PelradexSDK.getInstance(this).showUnauthorizedDialog(errorMessage, cb, okTitle, logoutTitle);
    }

	@Override
	public void showZendeskWebViewHelpCenter(String url, String title) {
        PelradexSDK.getInstance(this).showZendeskWebViewHelpCenter(url, title);
	}

	@Override
	public void subtractCurrencyFromWallet(int currencyID, int amount, String source, String reason, String location, String additionalInfo, String requestTag) {
		UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
		userDataCallbacks.setCallbackId(requestTag);
        // The subtract calls swap location and reason just as the add calls do, and they also pass
        // the fixed false flag and the tagged callback.
        PelradexSDK.getInstance(this).subtractCurrencyFromWallet(currencyID, amount, source, location, reason, additionalInfo, false, userDataCallbacks);
	}

	@Override
	public void subtractItemFromInventory(int itemID, int amount, String source, String reason, String location, String additionalInfo, String requestTag) {
		UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
		userDataCallbacks.setCallbackId(requestTag);
        PelradexSDK.getInstance(this).subtractItemFromInventory(itemID, amount, source, location, reason, additionalInfo, false, userDataCallbacks);
	}

	@Override
	public void trackEvent(String eventName, String jsonData) {
		try {
			// Missing data and the literal text "null" are handled the same way: the event is
			// still tracked, with an empty JSON object as its payload.
			if (jsonData != null && !jsonData.equals("null")) {
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(jsonData), null);
			} else {
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(), null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateContainerAndMissionProgress(String containersProgressJson, String missionsProgressJson, String source, String reason, String additionalInfo, String requestTag) {
		TypeToken<ArrayList<ContainerProgress>> typeTokenContainers = new TypeToken<ArrayList<ContainerProgress>>() { };
		TypeToken<ArrayList<MissionProgress>> typeTokenMissions = new TypeToken<ArrayList<MissionProgress>>() { };

		// Both lists are parsed before the single combined SDK call. Unlike the wallet calls,
		// requestTag is passed to the SDK as a plain string, not wrapped in a UserDataCallbacks.
		ArrayList<ContainerProgress> containersProgress = PelradexSDK.getInstance(this).getGson().fromJson(containersProgressJson, typeTokenContainers.getType());
		ArrayList<MissionProgress> missionsProgress = PelradexSDK.getInstance(this).getGson().fromJson(missionsProgressJson, typeTokenMissions.getType());

        PelradexSDK.getInstance(this).updateContainerAndMissionProgress(containersProgress, missionsProgress, source, reason, additionalInfo, requestTag);
	}

	@Override
	public void updateContainerProgress(String containersProgressJson, String source, String reason, String additionalInfo, String requestTag) {
		TypeToken<ArrayList<ContainerProgress>> typeToken = new TypeToken<ArrayList<ContainerProgress>>() { };
		// Only containers are parsed here, and the requestTag string again goes straight to the
		// SDK.
		ArrayList<ContainerProgress> containersProgress = PelradexSDK.getInstance(this).getGson().fromJson(containersProgressJson, typeToken.getType());
        PelradexSDK.getInstance(this).updateContainerProgress(containersProgress, source, reason, additionalInfo, requestTag);
	}

	@Override
	public void updateMissionProgress(String missionsProgressJson, String source, String reason, String additionalInfo, String requestTag) {
		TypeToken<ArrayList<MissionProgress>> typeToken = new TypeToken<ArrayList<MissionProgress>>() { };
		// Only missions are parsed here, and the requestTag string again goes straight to the SDK.
		ArrayList<MissionProgress> missionsProgress = PelradexSDK.getInstance(this).getGson().fromJson(missionsProgressJson, typeToken.getType());
        PelradexSDK.getInstance(this).updateMissionProgress(missionsProgress, source, reason, additionalInfo, requestTag);
	}

	@Override
	public void updatePlayerData() {
        PelradexSDK.getInstance(this).updatePlayerData();
	}

	@Override
	public void updateUniqueItemFromInventory(String jsonUniquePlayerItem, String source, String reason, String location, String additionalInfo, String requestTag) {
		UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
		userDataCallbacks.setCallbackId(requestTag);
		UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(jsonUniquePlayerItem, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).updateUniqueItemFromInventory(uniquePlayerItem, source, location, reason, additionalInfo, false, userDataCallbacks);
	}

	@Override
	public void userLogin(String uid, String sessionKey, String helloPhp, String urlToSPhp) {
        PelradexSDK.getInstance(this).userLogin(uid, sessionKey, helloPhp, urlToSPhp);
	}

	@Override
	public void userLogout(boolean p_cancelAuthentication) {
        PelradexSDK.getInstance(this).userLogout(p_cancelAuthentication);
	}

	@Override
	public void userPlayAsGuest() {
        PelradexSDK.getInstance(this).userPlayAsGuest();
	}

	@Override
	public void validateSubscription(String signedData, String signature, String notificationID) {
        PelradexSDK.getInstance(this).validateSubscription(signedData, signature, notificationID);
	}

	@Override
	public void init(boolean isGAEnabled, boolean isScreenshotEnabled, String customParamsJSON) {
		// This overload adds custom parameters. A null customParamsJSON leaves the map empty,
		// while text such as {"a":"1"} becomes a one-entry map with a mapped to 1.
		TypeToken<HashMap<String, String>> paramsType = new TypeToken<HashMap<String, String>>() {};
		HashMap<String, String> paramsMap = new HashMap<>();
		if (customParamsJSON != null) {
			paramsMap = PelradexSDK.getInstance(this).getGson().fromJson(customParamsJSON, paramsType.getType());
		}
        PelradexSDK.getInstance(this).init(isGAEnabled, isScreenshotEnabled, paramsMap);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The superclass handles the permission result first, and then the same request code,
		// permissions and grant results are passed to the SDK.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
