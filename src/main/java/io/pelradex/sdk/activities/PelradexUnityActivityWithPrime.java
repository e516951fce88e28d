/*
 * Lets a Unity plugin drive the PelradexSDK singleton by implementing the activity interface on a
 * Unity player activity. Each bridge method turns its primitive and string arguments into SDK
 * types and forwards them. Methods that report results asynchronously wrap the caller's callback
 * id in a new UserDataCallbacks per call. Lifecycle overrides call the superclass first and then
 * the matching SDK hook. onCreate picks the SDK environment from a storage key that
 * setProductionEnvironment and setStagingEnvironment write, so a choice made in one session
 * applies at the next creation.
 */
package io.pelradex.sdk.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.prime31.UnityPlayerNativeActivity;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.activities.interfaces.PelradexActivityInterface;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataTransaction;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the Unity plugin and the PelradexSDK singleton. Every call looks the instance up
 * again with this activity, so nothing is cached here. Structured values cross the bridge as JSON
 * strings and are read with the SDK's own Gson. Booleans and numbers go back as strings through
 * String.valueOf, so a boolean reads "true" or "false".
 */
public class PelradexUnityActivityWithPrime extends UnityPlayerNativeActivity implements PelradexActivityInterface {

	/**
	 * Wraps the Unity callback id in a new UserDataCallbacks so the SDK can route the outcome back
	 * to the caller. Reason and source arrive in that order but are forwarded as source then
	 * reason. A fixed false is passed just before the callbacks.
	 */
	@Override
	public void addCurrencyToWallet(int amount, int currencyType, String currencyId, String reason, String source, String metaData, String callbackObject) {
		UserDataCallbacks callbacks = new UserDataCallbacks();
		callbacks.setCallbackId(callbackObject);
		PelradexSDK.getInstance(this).addCurrencyToWallet(amount, currencyType, currencyId, source, reason, metaData, false, callbacks);
	}

	/**
	 * Forwards the provider and resource id unchanged, with no parsing or checks.
	 */
	@Override
	public void addExternalId(String idProvider, String resourceId) {
		PelradexSDK.getInstance(this).addExternalId(idProvider, resourceId);
	}

	/**
	 * Same pattern as addCurrencyToWallet: a fresh callbacks object per call carries
	 * callbackObject, source is forwarded ahead of reason, and a fixed false precedes the
	 * callbacks.
	 */
	@Override
	public void addItemToInventory(int amount, int itemType, String itemId, String reason, String source, String metaData, String callbackObject) {
		UserDataCallbacks callbacks = new UserDataCallbacks();
		callbacks.setCallbackId(callbackObject);
		PelradexSDK.getInstance(this).addItemToInventory(amount, itemType, itemId, source, reason, metaData, false, callbacks);
	}

	/**
	 * The item arrives as JSON and is parsed into a UniquePlayerItem with the SDK's Gson. Gson
	 * returns null for a null string, so a null item would reach the SDK in that case. The
	 * forwarded order here is reason, metaData, source, which differs from the wallet methods.
	 */
	@Override
	public void addUniqueItemToInventory(String uniquePlayerItem, String reason, String source, String metaData, String operationExecutionId, String callbackObject) {
		UserDataCallbacks callbacks = new UserDataCallbacks();
		callbacks.setCallbackId(callbackObject);
		UniquePlayerItem item = PelradexSDK.getInstance(this).getGson().fromJson(uniquePlayerItem, UniquePlayerItem.class);
		PelradexSDK.getInstance(this).addUniqueItemToInventory(item, reason, metaData, source, operationExecutionId, false, callbacks);
	}

	/**
	 * Perks are optional. A null selectedPerksJson leaves perkItems null rather than empty, while
	 * a JSON array of two perk objects becomes an ArrayList holding two PerkItem instances.
	 */
	@Override
	public void buyBundle(int bundleId, String reason, String source, String metaData, String operationExecutionId, String selectedPerksJson, String callbackId) {
		UserDataCallbacks callbacks = new UserDataCallbacks();
		callbacks.setCallbackId(callbackId);
		// The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
		// builds PerkItem objects instead of generic maps.
		Type listType = new TypeToken<ArrayList<PerkItem>>() {}.getType();
		ArrayList<PerkItem> perkItems = null;
		if (selectedPerksJson != null) {
			perkItems = PelradexSDK.getInstance(this).getGson().fromJson(selectedPerksJson, listType);
		}
		PelradexSDK.getInstance(this).buyBundle(bundleId, reason, metaData, source, operationExecutionId, perkItems, callbacks);
	}

	/**
	 * coppaEnabled and coolOffPeriod pass through unchanged, and the third argument is always true
	 * on this path.
	 */
	@Override
	public void checkAgeGate(boolean coppaEnabled, int coolOffPeriod) {
		PelradexSDK.getInstance(this).checkAgeGate(coppaEnabled, coolOffPeriod, true);
	}

	/**
	 * Passes the same fixed true flag that checkAgeGate uses.
	 */
	@Override
	public void checkPrivacyPolicy() {
		PelradexSDK.getInstance(this).checkPrivacyPolicy(true);
	}

	/**
	 * Parses a JSON array into ContainerProgress objects before claiming. There is no null check
	 * here, unlike buyBundle, so a null string yields a null list that is handed on as is.
	 */
	@Override
	public void claimContainersReward(String containerProgressJsonList, String reason, String source, String metaData, String operationExecutionId) {
		Type listType = new TypeToken<ArrayList<ContainerProgress>>() {}.getType();
		ArrayList<ContainerProgress> containerProgressList = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressJsonList, listType);
		PelradexSDK.getInstance(this).claimContainersReward(containerProgressList, reason, source, metaData, operationExecutionId);
	}

    /**
     * Mission counterpart of claimContainersReward, with the same parsing and the same argument
     * order.
     */
    @Override
    public void claimMissionsReward(String missionProgressListJson, String reason, String source, String metaData, String operationExecutionId) {
        Type listType = new TypeToken<ArrayList<MissionProgress>>() {}.getType();
        ArrayList<MissionProgress> missionProgressList = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressListJson, listType);
        PelradexSDK.getInstance(this).claimMissionsReward(missionProgressList, reason, source, metaData, operationExecutionId);
    }

	/**
	 * Takes the raw callback id string instead of a UserDataCallbacks wrapper.
	 */
	@Override
	public void claimToken(String currencyId, String callbackId) {
		PelradexSDK.getInstance(this).claimToken(currencyId, callbackId);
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

	/**
	 * Creates the item in the SDK and returns it to Unity as Gson JSON. A null item serializes to
	 * the text null.
	 */
	@Override
	public String createUniqueItem(int itemId, String itemData) {
		UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).createUniqueItem(itemId, itemData);
		return PelradexSDK.getInstance(this).getGson().toJson(uniquePlayerItem);
	}

	/**
	 * The interface name is singular, but the call goes to the SDK's plural disableNotifications.
	 */
	@Override
	public void disableNotification() {
		PelradexSDK.getInstance(this).disableNotifications();
	}

	@Override
	public void enableNotifications() {
		PelradexSDK.getInstance(this).enableNotifications();
	}

	/**
	 * Returns the SDK's string as is; no Gson conversion happens here.
	 */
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

	/**
	 * The key and namespace pass through unchanged, and only the result is converted to text.
	 */
	@Override
	public String getBooleanFirebaseRemoteConfig(String key, String namespace) {
		return String.valueOf(PelradexSDK.getInstance(this).getBooleanFirebaseRemoteConfig(key, namespace));
	}

	@Override
	public String getBundlePromotion(int bundleId) { return PelradexSDK.getInstance(this).getBundlePromotion(bundleId); }

    @Override
    public String getConfigAll(boolean returnGroupMetaData) {
        return PelradexSDK.getInstance(this).getConfigAll(returnGroupMetaData);
    }

	@Override
	public String getConfigValue(String key) {
		return PelradexSDK.getInstance(this).getConfigValue(key);
	}

    public String getConsentStatus() {
        return PelradexSDK.getInstance(this).getConsentStatus();
    }

	/**
	 * Unlike getAllPackages, this serializes the returned configuration object to JSON with the
	 * SDK's own Gson, so field names follow that Gson's settings.
	 */
	@Override
	public String getContainersConfiguration() {
		return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getContainersConfiguration());
	}

	@Override
	public String getDailyBonusConfig() {
		return PelradexSDK.getInstance(this).getDailyBonusConfig();
	}

	/**
	 * getSdkDeviceId is the bridge name for the SDK's getDeviceId.
	 */
	@Override
	public String getSdkDeviceId() {
		return PelradexSDK.getInstance(this).getDeviceId();
	}

	/**
	 * String.valueOf uses Java's double format, so 0.5 becomes "0.5" and ten million becomes
	 * "1.0E7". Unity-side parsing has to accept both forms.
	 */
	@Override
	public String getDoubleFirebaseRemoteConfig(String key, String namespace) {
		return String.valueOf(PelradexSDK.getInstance(this).getDoubleFirebaseRemoteConfig(key, namespace));
	}

    /**
     * Converts whatever the SDK returns for the feature key to text with String.valueOf.
     */
    @Override
    public String getFeatureVersionId(String featureKey) {
        return String.valueOf(PelradexSDK.getInstance(this).getFeatureVersionId(featureKey));
    }

	@Override
	public String getFirebaseInstanceId() {
		return PelradexSDK.getInstance(this).getFirebaseInstanceId();
	}

	@Override
	public String getPelradexGameData() {
		return PelradexSDK.getInstance(this).getPelradexGameData();
	}

	/**
	 * Bridge name for the SDK's getPelradexUID.
	 */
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
	public String getLocalization(String key, String locale) {
		return PelradexSDK.getInstance(this).getLocalization(key, locale);
	}

	/**
	 * argsJson must be a JSON array of strings. For example, ["5","gold"] becomes a two-element
	 * String[] used as positional arguments. A null argsJson makes Gson return a null array, which
	 * is passed on.
	 */
	@Override
	public String getLocalizationArgs(String key, String locale, String argsJson) {
		String[] args = PelradexSDK.getInstance(this).getGson().fromJson(argsJson, new TypeToken<String[]>() {}.getType());
		return PelradexSDK.getInstance(this).getLocalization(key, locale, args);
	}

	/**
	 * Named arguments. Only a Java null keeps the empty HashMap. A JSON object such as
	 * {"count":"5"} becomes a one-entry map, while the text null makes Gson return null, which
	 * replaces the empty map.
	 */
	@Override
	public String getLocalizationMap(String key, String locale, String argsJson) {
		HashMap<String, String> args = new HashMap<>();
		if (argsJson != null) {
			args = PelradexSDK.getInstance(this).getGson().fromJson(argsJson, new TypeToken< HashMap<String, String>>() {}.getType());
		}
		return PelradexSDK.getInstance(this).getLocalization(key, locale, args);
	}

	@Override
	public String getLog() {
		return PelradexSDK.getInstance(this).getLog();
	}

	/**
	 * A long result of 42 comes back as "42".
	 */
	@Override
	public String getLongFirebaseRemoteConfig(String key, String namespace) {
		return String.valueOf(PelradexSDK.getInstance(this).getLongFirebaseRemoteConfig(key, namespace));
	}

	/**
	 * Passes null to getMissionsConfiguration and returns the result serialized as JSON.
	 */
	@Override
	public String getMissionsConfiguration() {
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getMissionsConfiguration(null));
	}

    /**
     * Bridge name for requestOtherUsersGameState. Nothing is returned here, so the state comes
     * back through callbackId.
     */
    @Override
    public void getOtherUsersGameState(String pelradexUid, String callbackId) {
        PelradexSDK.getInstance(this).requestOtherUsersGameState(pelradexUid, callbackId);
    }

    @Override
	public String getPackage(String packageId) {
		return PelradexSDK.getInstance(this).getPackage(packageId);
	}

	@Override
	public String getPackagePromotion(String packageId) {
		return PelradexSDK.getInstance(this).getPackagePromotion(packageId);
	}

	/**
	 * Converts the SDK's value to text with String.valueOf.
	 */
	@Override
	public String getPrivValue() {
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

	/**
	 * Serializes the full container progress list as a JSON array, so an empty list comes back as
	 * "[]".
	 */
	@Override
	public String getUserAllContainerProgress() {
		ArrayList<ContainerProgress> containerProgressList = PelradexSDK.getInstance(this).getUserAllContainerProgress();
		return PelradexSDK.getInstance(this).getGson().toJson(containerProgressList);
	}

	/**
	 * Mission counterpart of getUserAllContainerProgress, serialized the same way.
	 */
	@Override
	public String getUserAllMissionProgress() {
		ArrayList<MissionProgress> missionProgressList = PelradexSDK.getInstance(this).getUserAllMissionProgress();
		return PelradexSDK.getInstance(this).getGson().toJson(missionProgressList);
	}

	/**
	 * Bridge name for the SDK's getUserId.
	 */
	@Override
	public String getSdkUserId() {
		return PelradexSDK.getInstance(this).getUserId();
	}

	/**
	 * Returns nothing to Unity; only the SDK call is triggered.
	 */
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

	/**
	 * Two-flag init. The overload at the end of the class also forwards an argument map.
	 */
	@Override
	public void init( boolean isRequestingPrivacyPolicy,  boolean restartApp) {
		PelradexSDK.getInstance(this).init( isRequestingPrivacyPolicy,  restartApp);
	}

	/**
	 * Unity receives the login state as text, so it must compare against "true".
	 */
	@Override
	public String isLoggedIn() {
		return String.valueOf(PelradexSDK.getInstance(this).isLoggedIn());
	}

	@Override
	public void loginZalneliaConnect(String zalneliaConnectToken) {
		PelradexSDK.getInstance(this).loginZalneliaConnect(zalneliaConnectToken);
	}

	@Override
	public void logoutZalneliaConnect() { PelradexSDK.getInstance(this).logoutZalneliaConnect(); }

	@Override
	public void mergeUserData( String key,  String callbackId) {
		PelradexSDK.getInstance(this).mergeUserData(key,  callbackId);
	}

	/**
	 * Runs the superclass handling first, then lets the SDK react to the same press.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		PelradexSDK.getInstance(this).onBackPressed();
	}

	/**
	 * resetContext runs before any getInstance call in this method, so the storage read and
	 * environment choice below come after it.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		PelradexSDK.resetContext(this);
		StorageUtil storageUtil = PelradexSDK.getInstance(this).getStorageUtil();
		PelradexEnvironment enumEnv = PelradexEnvironment.PRODUCTION;
		PelradexEnvironment defaultEnv = PelradexEnvironment.PRODUCTION;
		// A missing key defaults to PRODUCTION's name, and any stored value other than that name
		// selects staging. For example, a stored STAGING name on a package with the Huawei postfix
		// selects WEBGLSTAGING, while the same package with no stored value selects
		// WEBGLPRODUCTION.
		if (storageUtil.getString("unitySdkEnvironment", defaultEnv.getName()).equals(enumEnv.getName())) {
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

		// The SDK's onCreate runs only after the environment has been set above, and the
		// permission request follows it.
		PelradexSDK.getInstance(this).onCreate();
		PelradexSDK.getInstance(this).requestAllDangerousPermissions();

		// Loads android.os.AsyncTask by name and discards any Throwable, so a failure here never
		// interrupts creation.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			// ignored
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PelradexSDK.getInstance(this).onDestroy();
	}

	/**
	 * Only delegates to the superclass; the SDK gets no hook for new intents here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		PelradexSDK.getInstance(this).onPause();
	}

	/**
	 * Forwards the same request code, permissions and grant results to the SDK once the superclass
	 * has handled them.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * An UnsatisfiedLinkError from the superclass resume is printed and swallowed so that the
	 * SDK's onResume below still runs. Other throwables are not caught.
	 */
	@Override
	public void onResume() {
		try {
			super.onResume();
		} catch (UnsatisfiedLinkError exception) {
  			exception.printStackTrace();
		}

		PelradexSDK.getInstance(this).onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
        PelradexSDK.getInstance(this).onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PelradexSDK.getInstance(this).onDestroy();
	}

	@Override
	public void openDashboard() {
		PelradexSDK.getInstance(this).openDashboard();
	}

	/**
	 * Perks are parsed as in buyBundle, with null left as null. The forwarded order is reason,
	 * metaData, source, then perks and a fixed false, and no operation execution id is passed.
	 */
	@Override
	public void openGacha(int gachaId, String reason, String source, String metaData, String selectedPerksJson, String callbackId) {
		UserDataCallbacks callbacks = new UserDataCallbacks();
		callbacks.setCallbackId(callbackId);
		Type listType = new TypeToken<ArrayList<PerkItem>>() {}.getType();
		ArrayList<PerkItem> perkItems = null;
		if (selectedPerksJson != null) {
			perkItems = PelradexSDK.getInstance(this).getGson().fromJson(selectedPerksJson, listType);
		}
		PelradexSDK.getInstance(this).openGacha(gachaId, reason, metaData, source, perkItems, false, callbacks);
	}

	@Override
	public void playMoreApps() {
		PelradexSDK.getInstance(this).playMoreApps();
	}

	@Override
	public void preloadItemAndBundleImages() {
		PelradexSDK.getInstance(this).preloadItemAndBundleImages();
	}

	/**
	 * Builds one transaction sequence from a JSON array of Transaction objects and submits it
	 * once, so every step shares one reason, metaData, source and operation execution id.
	 * transactionsJson must be a JSON array, because a null list from Gson would make the loop
	 * throw.
	 */
	@Override
	public void processUserDataTransactions(String transactionsJson, String reason, String source, String metaData, String operationExecutionId, String callbackId) {
	    Type listType = new TypeToken<ArrayList<UserDataTransaction.Transaction>>() {}.getType();
	    ArrayList<UserDataTransaction.Transaction> transactions = PelradexSDK.getInstance(this).getGson().fromJson(transactionsJson, listType);
        UserDataTransaction.TransactionSequence transSequence = PelradexSDK.getInstance(this).beginUserDataTransaction();

        // Each entry is dispatched on its source, then type, then operation, using exact
        // case-sensitive string matches. Anything unmatched is skipped without error. For example,
        // source Wallet, operation Add, amount 50 turns into addCurrency(entityId, 50).
        for (UserDataTransaction.Transaction transaction : transactions) {
            // A switch on a null String throws NullPointerException, so every transaction needs a
            // source, and inventory entries also need a type.
            switch (transaction.source) {
                // Wallet entries ignore type and recognise only Add and Subtract.
                case "Wallet": {
                    if (transaction.operation.equals("Add")) {
                        transSequence.addCurrency(transaction.entityId, transaction.amount);
                    } else if (transaction.operation.equals("Subtract")) {
                        transSequence.subtractCurrency(transaction.entityId, transaction.amount);
                    }
                    break;
                }
                // Inventory entries branch on type: Item, UniqueItem or Gacha.
                case "Inventory": {
                    switch (transaction.type) {
                        // Item entries use entityId and amount, and an operation other than Add or
                        // Subtract is ignored.
                        case "Item": {
                            if (transaction.operation.equals("Add")) {
                                transSequence.addItem(transaction.entityId, transaction.amount);
                            } else if (transaction.operation.equals("Subtract")) {
                                transSequence.subtractItem(transaction.entityId, transaction.amount);
                            }

                            break;
                        }
                        // Unique items use the uniquePlayerItem field rather than entityId and
                        // amount. Update is accepted only on this branch.
                        case "UniqueItem": {
                            switch (transaction.operation) {
                                case "Add": {
                                    transSequence.addUniqueItem(transaction.uniquePlayerItem);
                                    break;
                                }
                                case "Subtract": {
                                    transSequence.removeUniqueItem(transaction.uniquePlayerItem);
                                    break;
                                }
                                case "Update": {
                                    transSequence.updateUniqueItem(transaction.uniquePlayerItem);
                                    break;
                                }
                            }

                            break;
                        }
                        // Gacha entries ignore operation and amount and open by entityId alone.
                        case "Gacha": {
                            transSequence.openGacha(transaction.entityId);
                            break;
                        }
                    }
                    break;
                }
            }
        }

		// The callback is attached after all steps and before submit, which receives this activity
		// plus the shared metadata.
		UserDataCallbacks callbacks = new UserDataCallbacks();
		callbacks.setCallbackId(callbackId);
        transSequence.addCustomCallback(callbacks);
		transSequence.submit(this, reason, metaData, source, operationExecutionId);
	}

	@Override
	public void recordCustomException(String title, String message, String stackTrace) {
		PelradexSDK.getInstance(this).recordCustomException(title, message, stackTrace);
	}

	/**
	 * Forwards the frame rate as a double with no rounding.
	 */
	@Override
	public void recordFPSValue(double fps) {
		PelradexSDK.getInstance(this).recordFPSValue(fps);
	}

	@Override
	public void registerDevice(String pushNotificationId) {
		PelradexSDK.getInstance(this).registerDevice(pushNotificationId);
	}

	@Override
	public void removeExternalId(String idProvider) {
		PelradexSDK.getInstance(this).removeExternalId(idProvider);
	}

	@Override
	public void removeUniqueItemFromInventory(String uniquePlayerItem, String reason, String source, String metaData, String operationExecutionId, String callbackObject) {
		UserDataCallbacks callbacks = new UserDataCallbacks();
		callbacks.setCallbackId(callbackObject);
		UniquePlayerItem item = PelradexSDK.getInstance(this).getGson().fromJson(uniquePlayerItem, UniquePlayerItem.class);
		PelradexSDK.getInstance(this).removeUniqueItemFromInventory(item, reason, metaData, source, operationExecutionId, false, callbacks);
	}

	@Override
	public void requestAssetBundles() {
		PelradexSDK.getInstance(this).requestAssetBundles();
	}

	@Override
	public void requestDailyBonus() {
		PelradexSDK.getInstance(this).requestDailyBonus();
	}

	/**
	 * Bridge name for the SDK's requestPermission. The custom rationale and callback id pass
	 * through unchanged.
	 */
	@Override
	public void requestDangerousPermission(String permission, String customRationale, String callbackId) {
		PelradexSDK.getInstance(this).requestPermission(permission, customRationale, callbackId);
	}

	/**
	 * The expiration in seconds is forwarded as a long.
	 */
	@Override
	public void requestFirebaseRemoteConfig(long expirationSeconds) {
		PelradexSDK.getInstance(this).requestFirebaseRemoteConfig(expirationSeconds);
	}

	/**
	 * Bridge name for the SDK's requestConfig.
	 */
	@Override
	public void requestGameConfig() {
		PelradexSDK.getInstance(this).requestConfig();
	}

    /**
     * Passes null as the fourth argument, and the image result goes to callbackId.
     */
    @Override
    public void requestImage(String imagePath, int timeout, String callbackId) {
        PelradexSDK.getInstance(this).requestImage(imagePath, timeout, callbackId, null);
    }

	@Override
	public void requestLocalization(String localizationId, boolean overrideCache) {
		PelradexSDK.getInstance(this).requestLocalization(localizationId, overrideCache);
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
	public void requestSplashScreen(String splashScreenType) {
		PelradexSDK.getInstance(this).requestSplashScreen(splashScreenType);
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

	/**
	 * Stores the integer that getPrivValue later returns as text.
	 */
	@Override
	public void savePrivValue(int value) {
		PelradexSDK.getInstance(this).savePrivValue(value);
	}

	@Override
	public void setApplicationPackageName(String applicationPackageName) {
		PelradexSDK.getInstance(this).setApplicationPackageName(applicationPackageName);
	}

	/**
	 * The currency type and limit pass through as ints.
	 */
	@Override
	public void setCurrencyLimit(int currencyType, int amount) {
		PelradexSDK.getInstance(this).setCurrencyLimit(currencyType, amount);
	}

	/**
	 * The defaults stay a JSON string; no parsing happens on this side.
	 */
	@Override
	public void setFirebaseRemoteConfigDefaults(String firebaseRemoteConfigDefaultsJson) {
		PelradexSDK.getInstance(this).setFirebaseRemoteConfigDefaults(firebaseRemoteConfigDefaultsJson);
	}

	@Override
	public void setItemLimit(int itemId, int amount) {
		PelradexSDK.getInstance(this).setItemLimit(itemId, amount);
	}

	@Override
	public void setPluginInformation(String version, String name) {
		PelradexSDK.getInstance(this).setPluginInformation(version, name);
	}

    /**
     * Passes null as the second argument, and the same holds for setPublicGameState.
     */
    @Override
    public void setPrivateGameState(String gameState) {
        PelradexSDK.getInstance(this).setPrivateGameState(gameState, null);
    }

	/**
	 * Applies the environment immediately, but always persists PRODUCTION's name even when
	 * WEBGLPRODUCTION was chosen, so onCreate works out the Huawei variant again at the next
	 * creation.
	 */
	public void setProductionEnvironment() {
        if (PelradexSDK.getInstance(this).packageHasHuaweiPostfix()) {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.WEBGLPRODUCTION);
        } else {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        }

		PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName());
	}

    @Override
    public void setPublicGameState(String gameState) {
        PelradexSDK.getInstance(this).setPublicGameState(gameState, null);
    }

	/**
	 * Staging mirror of setProductionEnvironment. It persists STAGING's name, which onCreate reads
	 * as anything not equal to production.
	 */
	public void setStagingEnvironment() {
        if (PelradexSDK.getInstance(this).packageHasHuaweiPostfix()) {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.WEBGLSTAGING);
        } else {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        }

		PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.STAGING.getName());
	}

	@Override
	public void setUserId(String userId, String youngGamblerId) {
		PelradexSDK.getInstance(this).setUserId(userId, youngGamblerId);
	}

	/**
	 * daysCount and launchesCount are forwarded unchanged as ints.
	 */
	@Override
	public void showAppRatePopup(String title, String message, String buttonPositive, String buttonNegative, int daysCount, int launchesCount) {
		PelradexSDK.getInstance(this).showAppRatePopup(title, message, buttonPositive, buttonNegative, daysCount, launchesCount);
	}

	@Override
	public void showAppSettings() {
		PelradexSDK.getInstance(this).showAppSettings();
	}

	@Override
	public void showDailyBonus() {
		PelradexSDK.getInstance(this).showDailyBonus();
	}

	/**
	 * The button labels and callback id pass through unchanged; the user's choice comes back
	 * through callbackId.
	 */
	@Override
	public void showMergeConflictDialog(String title, String message, String buttonNewUserData, String buttonSavedUserData, String callbackId) {
		PelradexSDK.getInstance(this).showMergeConflictDialog(title, message, buttonNewUserData, buttonSavedUserData, callbackId);
	}

	@Override
	public void showMergeFailedDialog(String title, String message, String buttonPlayAsGuest, String buttonAddAccount, String callbackId) {
		PelradexSDK.getInstance(this).showMergeFailedDialog(title, message, buttonPlayAsGuest, buttonAddAccount, callbackId);
	}

	@Override
	public void showNativeDialog(String title, String message, String buttonText) {
		PelradexSDK.getInstance(this).showNativeDialog(title, message, buttonText);
	}

	@Override
	public void showPrivacyPolicySettings() {
		PelradexSDK.getInstance(this).showPrivacyPolicySettings();
	}

	@Override
	public void showPromotionScreen(int promotionId) {
		PelradexSDK.getInstance(this).showPromotionScreen(promotionId);
	}

	@Override
	public void showSplashScreen() {
		PelradexSDK.getInstance(this).showSplashScreen();
	}

	@Override
	public void showSyncErrorDialog(String title, String message, String buttonText) {
		PelradexSDK.getInstance(this).showSyncErrorDialog(title, message, buttonText);
	}

	@Override
	public void showUnauthorizedDialog(String title, String message, String buttonCancelText, String buttonRegistrationText) {
		PelradexSDK.getInstance(this).showUnauthorizedDialog(title, message, buttonCancelText, buttonRegistrationText);
	}

    @Override
    public void showZendeskWebViewHelpCenter(String uniqueId, String helpCenterKey) {
        PelradexSDK.getInstance(this).showZendeskWebViewHelpCenter(uniqueId, helpCenterKey);
    }

	/**
	 * Wallet subtraction with the same wrapping as addCurrencyToWallet, with source forwarded
	 * before reason.
	 */
	@Override
	public void subtractCurrencyFromWallet(int amount, int currencyType, String currencyId, String reason, String source, String metaData, String callbackObject) {
		UserDataCallbacks callbacks = new UserDataCallbacks();
		callbacks.setCallbackId(callbackObject);
		PelradexSDK.getInstance(this).subtractCurrencyFromWallet(amount, currencyType, currencyId, source, reason, metaData, false, callbacks);
	}

	/**
	 * Here the amount is a String, unlike the int amounts of the other wallet and inventory
	 * methods, and it is forwarded unchanged, with source before reason.
	 */
	@Override
	public void subtractItemFromInventory(int itemId, int type, String amount, String reason, String source, String metaData, String callbackObject) {
		UserDataCallbacks callbacks = new UserDataCallbacks();
		callbacks.setCallbackId(callbackObject);
		PelradexSDK.getInstance(this).subtractItemFromInventory(itemId, type, amount, source, reason, metaData, false, callbacks);
	}

    /**
     * Both a Java null and the literal text "null" send an empty JSONObject. Malformed JSON raises
     * JSONException, which is printed, and then the event is not tracked. For example, {"level":3}
     * is sent as one property.
     */
    @Override
    public void trackEvent(String eventName, String parametersJson) {
	    try {
	        if (parametersJson != null && !parametersJson.equals("null")) {
	            JSONObject properties = new JSONObject(parametersJson);
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, properties, null);
            } else {
                JSONObject properties = new JSONObject();
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, properties, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Both lists are parsed before the single combined SDK call, so a Gson parse error on either
	 * string means nothing is sent.
	 */
	@Override
	public void updateContainerAndMissionProgress(String containerProgressJsonList, String missionProgressListJson, String reason, String source, String metaData, String operationExecutionId) {
        Type listType = new TypeToken<ArrayList<ContainerProgress>>() {}.getType();
        Type missionListType = new TypeToken<ArrayList<MissionProgress>>() {}.getType();
		ArrayList<ContainerProgress> containerProgressList = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressJsonList, listType);
        ArrayList<MissionProgress> missionProgressList = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressListJson, missionListType);
		PelradexSDK.getInstance(this).updateContainerAndMissionProgress(containerProgressList, missionProgressList, reason, source, metaData, operationExecutionId);
	}

	/**
	 * Container-only variant. A null string reaches the SDK as a null list.
	 */
	@Override
	public void updateContainerProgress(String containerProgressJsonList, String reason, String source, String metaData, String operationExecutionId) {
        Type listType = new TypeToken<ArrayList<ContainerProgress>>() {}.getType();
		ArrayList<ContainerProgress> containerProgressList = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressJsonList, listType);
		PelradexSDK.getInstance(this).updateContainerProgress(containerProgressList, reason, source, metaData, operationExecutionId);
	}

    /**
     * Mission-only variant, parsed the same way as updateContainerProgress.
     */
    @Override
    public void updateMissionProgress(String missionProgressListJson, String reason, String source, String metaData, String operationExecutionId) {
        Type listType = new TypeToken<ArrayList<MissionProgress>>() {}.getType();
        ArrayList<MissionProgress> missionProgressList = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressListJson, listType);
        PelradexSDK.getInstance(this).updateMissionProgress(missionProgressList, reason, source, metaData, operationExecutionId);
    }

	@Override
	public void updatePlayerData() {
		PelradexSDK.getInstance(this).updatePlayerData();
	}

	/**
	 * Parsed and wrapped like addUniqueItemToInventory, with the same reason, metaData, source
	 * order.
	 */
	@Override
	public void updateUniqueItemFromInventory(String uniquePlayerItem, String reason, String source, String metaData, String operationExecutionId, String callbackObject) {
		UserDataCallbacks callbacks = new UserDataCallbacks();
		callbacks.setCallbackId(callbackObject);
		UniquePlayerItem item = PelradexSDK.getInstance(this).getGson().fromJson(uniquePlayerItem, UniquePlayerItem.class);
		PelradexSDK.getInstance(this).updateUniqueItemFromInventory(item, reason, metaData, source, operationExecutionId, false, callbacks);
	}

	/**
	 * The credentials and provider are forwarded unchanged, and the outcome arrives through
	 * callbackId.
	 */
	@Override
	public void userLogin(String userName, String password, String provider, String callbackId) {
		PelradexSDK.getInstance(this).userLogin(userName, password, provider, callbackId);
	}

	@Override
	public void userLogout(boolean clear) { PelradexSDK.getInstance(this).userLogout(clear); }

	@Override
	public void userPlayAsGuest() {
		PelradexSDK.getInstance(this).userPlayAsGuest();
	}

	/**
	 * The receipt and product id are forwarded unchanged, and the validation result goes to
	 * callbackId.
	 */
	@Override
	public void validateSubscription(String receipt, String productId, String callbackId) {
		PelradexSDK.getInstance(this).validateSubscription(receipt, productId, callbackId);
	}

	/**
	 * Only a Java null argumentsJson keeps the empty map. A JSON object such as {"mode":"x"}
	 * becomes a one-entry map, and the text null yields a null map.
	 */
	@Override
	public void init( boolean isRequestingPrivacyPolicy,  boolean restartApp, String argumentsJson) {
        Type listType = new TypeToken<HashMap<String, String>>() {}.getType();
        HashMap<String, String> arguments = new HashMap<>();
        if (argumentsJson != null) {
            arguments = PelradexSDK.getInstance(this).getGson().fromJson(argumentsJson, listType);
        }
		PelradexSDK.getInstance(this).init( isRequestingPrivacyPolicy,  restartApp, arguments);
	}
}
