/*
 * Connects a game SDK to the Google Play in-app billing service and turns reported purchases into
 * priced, de-duplicated analytics events. initIAP runs first and picks either the AIDL helper or
 * the Billing Library client, recording the choice and readiness in static fields that every later
 * call reads. processIapPurchaseEvent filters the purchase's custom data and sends it down a
 * store- and library-specific path. Those paths query the store for the item's local price,
 * currency and token, then all end in checkAndSendIAPEvent, which renames or counts the event
 * before tracking it. Price lookups for whole SKU lists and subscription validation replies use
 * the same shared state.
 */
package io.pelradex.sdk.utils.IAP;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.JsonElement;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.IAPEvent;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.models.iap.IAPProduct;
import io.pelradex.sdk.utils.IAP.google.IabHelper;
import io.pelradex.sdk.utils.IAP.google.IabResult;
import io.pelradex.sdk.utils.IAP.google.Inventory;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one initialisation and one set of queues and caches serve the whole
 * process.
 */
@SuppressWarnings("all")
public class IAPUtil {

	//Used by AIDL
	public static IabHelper mHelper;

	//Enum to keep track of which Google IAP library is currently used
	enum GoogleIAPLibrary { NONE, AIDL, BILLING_LIBRARY }

	//Enumerator that will store the library used by the game
	private static GoogleIAPLibrary iapLibrary = GoogleIAPLibrary.NONE;

	/**
	 * Maps a SKU to the custom data of each AIDL purchase still waiting for its inventory query.
	 * Every read and write synchronizes on this map, because the query callback drains it on
	 * another thread.
	 */
	private static final HashMap<String, List<HashMap<String, String>>> queuedIAPPurchasedSkus = new HashMap<String, List<HashMap<String, String>>>();

	//Used by Android Billing Library
	public static BillingClient billingClient;

	//Static store variable
	public static String store;

	//Static validatedSubscriptions variable to store all the already validated subscriptions
	private static HashMap<String, Boolean> validatedSubscriptions = new HashMap<String, Boolean>();

	/**
	 * Becomes true only inside a successful setup callback, so calls made before that callback
	 * runs are treated as uninitialised, and a second initGoogleIAP call is refused.
	 */
	private static boolean isInitialised = false;

	/**
	 * A SKU cached by processValidateIAP is answered at once through iapValid without sending
	 * anything. Any other SKU sends a validation event carrying the SKU, transaction id and token.
	 */
	public static void validateSubscription(Context context, String skuId, String transactionId, String token){

		if(validatedSubscriptions.containsKey(skuId)){
			PelradexSDK.getInstance(context).getIapCallbacks().iapValid(skuId);
		} else {
			IAPEvent event = new IAPEvent(context);
			event.setValidateSubscription();
			event.addCustomData("skuId", skuId);
			event.addCustomData("transactionId", transactionId);
			event.addCustomData("token", token);
			PelradexSDK.getInstance(context).trackEvent(event, null);
		}
	}

	/**
	 * Returns the products' SKU, price and currency as a JSON array string. It returns "[]" when
	 * IAP is not initialised, when the list is null, or when the AIDL call reports an error. On
	 * the Billing Library path the calling thread blocks until the query listener emits its list.
	 */
	public static String getGooglePlayIapDetails(Context context, ArrayList<String> skuIds){
		if(!isInitialised){
			LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
		}else {
			if (skuIds != null) {

				ArrayList<IAPProduct> iapProducts = new ArrayList<>();
				try {

					//Check which library we're using and use the correct method
					if (iapLibrary == GoogleIAPLibrary.AIDL) {
						Bundle querySkus = new Bundle();
						querySkus.putStringArrayList("ITEM_ID_LIST", skuIds);
						// Queries in-app item details from the service that IabHelper bound during
						// setup.
						Bundle details = IAPUtil.mHelper.mService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);

						if (details.containsKey("DETAILS_LIST")) {
							ArrayList<String> responseLines = details.getStringArrayList("DETAILS_LIST");
							if (responseLines != null) {
								for (String thisResponse : responseLines) {
									io.pelradex.sdk.utils.IAP.google.SkuDetails skuDetails =
											new io.pelradex.sdk.utils.IAP.google.SkuDetails
													("inapp", thisResponse);

									IAPProduct iapProduct = new IAPProduct();
									iapProduct.skuId = skuDetails.getSku();
									iapProduct.price = skuDetails.getPrice();
									iapProduct.currency = skuDetails.getPriceCurrencyCode();
									iapProducts.add(iapProduct);
								}
							}
						} else {
							// Without a details list, the bundle's response code tells a real
							// error apart from an empty answer; both cases return "[]".
							int response = IAPUtil.mHelper.getResponseCodeFromBundle(details);
							if (response != 0) {
								LoggingUtil.d("PelradexSDK IAP: getSkuDetails() failed: " + IabHelper.getResponseDesc(response));
								return "[]";
							} else {
								LoggingUtil.d("PelradexSDK IAP: getSkuDetails() returned a bundle with neither an error nor a detail list.");
								return "[]";
							}
						}
					} else if (iapLibrary == GoogleIAPLibrary.BILLING_LIBRARY) {
						// blockingFirst waits for the single list that getIapDetailsAsync emits,
						// so this path returns synchronously like the AIDL one.
						iapProducts.addAll(getIapDetailsAsync(IAPUtil.billingClient, skuIds)
								.subscribeOn(Schedulers.newThread()).blockingFirst());
					}

				} catch (JSONException | RuntimeException | Error | RemoteException e) {
					LoggingUtil.d("PelradexSDK IAP: getSkuDetails() failed: \n" + e.getMessage());
				}

				//Return the details as a JSON string
				return PelradexSDK.getInstance(context).getGson().toJson(iapProducts);
			}else{
				LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because SKU list was null.");
			}
		}
		return "[]";
	}

	/**
	 * Always returns an empty string, not "[]" as the Google path does.
	 */
	public static String getAmazonIapDetails(Context context, ArrayList<String> skuIds){
		return "";
	}

	/**
	 * Nothing is queried until subscription. The Observable then emits exactly one list and
	 * completes: empty when the client is null or the response is not OK, otherwise one IAPProduct
	 * per returned SKU.
	 */
	public static Observable<ArrayList<IAPProduct>> getIapDetailsAsync(final BillingClient billingClient, final ArrayList<String> skuIds) {
		return Observable.create(new ObservableOnSubscribe<ArrayList<IAPProduct>>() {
			@Override
			public void subscribe(final ObservableEmitter<ArrayList<IAPProduct>> emitter) {

				final ArrayList<IAPProduct> iapProducts = new ArrayList<>();

				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				params.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);

				if (billingClient == null) {
					emitter.onNext(iapProducts);
					emitter.onComplete();
					return;
				}

				billingClient.querySkuDetailsAsync(params.build(),
						new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse(BillingResult billingResult, List<com.android.billingclient.api.SkuDetails> skuDetailsList) {

								if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
									for (com.android.billingclient.api.SkuDetails skuDetails : skuDetailsList) {

										IAPProduct iapProduct = new IAPProduct();
										iapProduct.skuId = skuDetails.getSku();
										iapProduct.price = skuDetails.getPrice();
										iapProduct.currency = skuDetails.getPriceCurrencyCode();
										iapProducts.add(iapProduct);
									}
								}
								emitter.onNext(iapProducts);
								emitter.onComplete();
							}
						});

			}
		});
	}

	/**
	 * A null store counts as GooglePlay. Amazon and any other value leave both billing libraries
	 * unset, so iapLibrary stays NONE.
	 */
	public static void initIAP(Context context, String theStore){
		IAPUtil.store = theStore;

		if(IAPUtil.store == null || IAPUtil.store.equals("GooglePlay")) {
			initGoogleIAP(context);
		} else if(IAPUtil.store.equals("Amazon")){
			//There is no need for Amazon IAP initialisation
		}

	}

	/**
	 * The AIDL stub is checked first, so if both libraries are present AIDL wins. iapLibrary is
	 * set to AIDL before its setup finishes. The Billing Library value is set only after a
	 * successful connection.
	 */
	private static void initGoogleIAP(Context context){
		String iapKey = PelradexConfigManager.getInstance(context).googleServices.IAPKey;
		// A repeated call after a successful setup is refused here and logs the same error as a
		// missing key.
		if(context == null || iapKey == null || iapKey.length() <= 0 || isInitialised){
			LoggingUtil.e("PelradexSDK IAP: Could not initialise Google in-app purchases library. If you're using Google in-app purchases please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
		} else {

			//Check if AIDL exists, if yes then use AIDL, otherwise check for Android Billing library. Otherwise no billing library?
			if(DeviceUtil.isClass("com.android.vending.billing.IInAppBillingService$Stub")){
				try {
					//In-App Billing is AIDL based
					iapLibrary = GoogleIAPLibrary.AIDL;
					mHelper = new IabHelper(context, iapKey);
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							if (!result.isSuccess()) {
								LoggingUtil.d("PelradexSDK IAP: Problem setting up In-app Billing: " + result);
							} else {
								LoggingUtil.d("PelradexSDK IAP: In-app Billing with AIDL is fully set up!");
								isInitialised = true;
							}
						}
					});
				}catch(Error e){
					e.printStackTrace();
					LoggingUtil.e("PelradexSDK IAP: Could not initialise Google in-app purchases library.");
				}
			} else if(DeviceUtil.isClass("com.android.billingclient.api.BillingClient")) {
				try {
					//In-App Billing is Android Billing Library based
					billingClient = BillingClient.newBuilder(context).enablePendingPurchases()
					  .setListener(new PurchasesUpdatedListener() {
						@Override
						public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) { }
					}).build();
					// startConnection is asynchronous, and onBillingServiceDisconnected does
					// nothing, so isInitialised and iapLibrary keep their values after a
					// disconnect.
					billingClient.startConnection(new BillingClientStateListener() {
						@Override
						public void onBillingSetupFinished(BillingResult billingResult) {
							String message = "PelradexSDK IAP: Failed to initialize Billing Library";
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								isInitialised = true;
								iapLibrary = GoogleIAPLibrary.BILLING_LIBRARY;
								message = "PelradexSDK IAP: In-app Billing with Billing Library is fully set up!";
							}
							LoggingUtil.d(message);
						}

						@Override
						public void onBillingServiceDisconnected() { }
					});
				}catch(Error | Exception e){
					e.printStackTrace();
					LoggingUtil.e("PelradexSDK IAP: Could not initialise Google in-app purchases library.");
				}
			}else{
				LoggingUtil.e("PelradexSDK IAP: Could not initialise Google in-app purchases library. No IAP library found. Please either use AIDL or the Billing Library");
			}

		}
	}

	/**
	 * Each custom data value is flattened with getAsString, so values are expected to be JSON
	 * primitives. For GooglePlay, caller-supplied localPrice and localCurrency are dropped because
	 * the Google paths fill them from the store.
	 */
	public static void processIapPurchaseEvent(final Context context, final Event event, final String SKU){
		HashMap<String, String> tempHashMap = new HashMap<>();

		for (Map.Entry<String, JsonElement> entry :
				event.customData.asMap().entrySet()) {
			//Don't add Google IAP data, this will later be retrieved with Google IAP library
			if((!IAPUtil.store.equals("GooglePlay")) ||
			   (!entry.getKey().equals("localPrice") && !entry.getKey().equals("localCurrency"))) {
				tempHashMap.put(entry.getKey(), entry.getValue().getAsString());
			}
		}

		final HashMap<String, String> customDataMap = tempHashMap;

		// This matches initIAP by treating a null store as GooglePlay. For any other store value,
		// no event is sent.
		if(IAPUtil.store == null || IAPUtil.store.equals("GooglePlay")) {
			processGoogleIapPurchaseEvent(context, event, SKU, customDataMap);
		} else if(IAPUtil.store.equals("Amazon")){
			processAmazonIapPurchaseEvent(context, event, SKU, customDataMap);
		}
	}

	/**
	 * Rebuilds the purchase as an IAPEvent from the filtered map. If that throws, the original
	 * event is sent unchanged.
	 */
	private static void processAmazonIapPurchaseEvent(final Context context, final Event event, final String SKU, final HashMap<String, String> customDataMap){
		try {

			IAPEvent iapEvent = new IAPEvent(context);
			iapEvent.setIAPPurchasedEvent();
			if (customDataMap != null && !customDataMap.isEmpty()) {
				for (Map.Entry<String, String> entry :
						customDataMap.entrySet()) {
					iapEvent.addCustomData(entry.getKey(), entry.getValue());
				}
			}

			checkAndSendIAPEvent(iapEvent, context);

		} catch (Exception e) {
			checkAndSendIAPEvent(event, context);
		}
	}

	/**
	 * Dispatches on the library chosen at init. Until the Billing Library connection reports OK,
	 * iapLibrary is still NONE, so purchases go out without price data.
	 */
	private static void processGoogleIapPurchaseEvent(final Context context, final Event event, final String SKU, final HashMap<String, String> customDataMap){
		if(iapLibrary == GoogleIAPLibrary.AIDL){
			processGoogleIapPurchaseEventAIDL(context, event, SKU, customDataMap);
		}else if(iapLibrary == GoogleIAPLibrary.BILLING_LIBRARY){
			processGoogleIapPurchaseEventBillingLibrary(context, event, SKU, customDataMap);
		}else{
			processGoogleIapPurchaseEventNoInfo(context, event);
		}
	}

	private static void processGoogleIapPurchaseEventAIDL(final Context context, final Event event, final String SKU, final HashMap<String, String> customDataMap){

		LoggingUtil.d("PelradexSDK IAP: Google IAP Purchase detected, retrieving price and currency for SKU \"" + SKU + "\" using AIDL");

		try {
			//If the user is using the old AIDL, we have to use the old way to check.
			if(mHelper == null || !isInitialised || SKU == null){
				if(mHelper == null) {
					LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
				}
				if(SKU == null) {
					LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because SKU was null.");
				}
				checkAndSendIAPEvent(event, context);
			}else{

				//Add the event to the queuedIAPPurchasedEvents. This way after the SKU returns the inventory we can still remove queued events.
				synchronized (queuedIAPPurchasedSkus) {

					List<HashMap<String, String>> eventsWithTheSameSKU = queuedIAPPurchasedSkus.get(SKU);

					if (eventsWithTheSameSKU == null) {
						eventsWithTheSameSKU = new ArrayList<>();
					}

					eventsWithTheSameSKU.add(customDataMap);

					queuedIAPPurchasedSkus.put(SKU, eventsWithTheSameSKU);
				}

				// On success, each returned product drains its SKU's queue and sends one priced
				// event per queued purchase. On failure, the entries stay queued and are sent by
				// the next successful query for that SKU.
				IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						try {
							if (result.isFailure()) {
								// Handle failure
								LoggingUtil.d("PelradexSDK IAP: queryAvailableProducts onQueryInventoryFinished FAILED");
							} else {
								LoggingUtil.d("PelradexSDK IAP: queryAvailableProducts onQueryInventoryFinished SUCCESS");
								List<io.pelradex.sdk.utils.IAP.google.SkuDetails> skuDetailsList = inventory.getAllProducts();

								if (skuDetailsList.size() > 1) {
									LoggingUtil.e("PelradexSDK IAP: Google IAP query by SKU returned more than one product, this is not supposed to happen and may cause bugs! Please inform the Pelradex SDK team.");
								}
								if (skuDetailsList.size() == 0) {
									LoggingUtil.e("PelradexSDK IAP: Provided SKU could not retrieve any products. Please revise the SKU parameter that is being sent to the SDK!");
								}
								for (io.pelradex.sdk.utils.IAP.google.SkuDetails skuDetails : skuDetailsList) {

									List<HashMap<String, String>> eventsWithTheSameSKU;
									//Get all events with the matching SKU and then clear it from there.
									// We need to remove it so we can send other events with the same SKU
									synchronized (queuedIAPPurchasedSkus) {
										// The whole list is removed in one step, so a later result
										// for the same SKU cannot resend these entries, and a new
										// purchase starts a fresh list.
										eventsWithTheSameSKU = queuedIAPPurchasedSkus.remove(skuDetails.getSku());
									}

									if(eventsWithTheSameSKU != null && eventsWithTheSameSKU.size() > 0){
										for(HashMap<String, String> customDataMap : eventsWithTheSameSKU){
											IAPEvent iapEvent = new IAPEvent(context);
											iapEvent.setIAPPurchasedEvent();
											if (customDataMap != null && !customDataMap.isEmpty()) {
												for (Map.Entry<String, String> entry :
														customDataMap.entrySet()) {
													iapEvent.addCustomData(entry.getKey(), entry.getValue());
												}
											}
											// The price keeps only digits, dots and commas. For
											// example, "US$4.99" becomes "4.99" and "€1,99"
											// becomes "1,99", so the decimal separator follows the
											// store's formatting.
											String localPrice = skuDetails.getPrice();
											if(localPrice != null && localPrice.length() > 0) {
												//Remove everything except digits, commas and dots.
												String purePrice = "";
												for (char c : localPrice.toCharArray()) {
													if (Character.isDigit(c) || c == '.' || c == ',') {
														purePrice += c;
													}
												}
												localPrice = purePrice;
											}
											iapEvent.addCustomData("localPrice", localPrice);
											iapEvent.addCustomData("localCurrency", skuDetails.getPriceCurrencyCode());
											// rawPrice keeps the store's formatted string next to
											// the stripped localPrice.
											iapEvent.addCustomData("rawPrice", skuDetails.getPrice());
											io.pelradex.sdk.utils.IAP.google.Purchase purchase = inventory.getPurchase(skuDetails.getSku());
											// A token is filled in only when the caller gave none
											// or an empty one. The inventory purchase token comes
											// first; otherwise the transactionId is used unless it
											// starts with "GPA.". If neither applies, the event is
											// sent without a token and becomes
											// iapPurchasedNoToken.
											if(!iapEvent.customData.has("token") ||
													iapEvent.customData.get("token") == null ||
													iapEvent.customData.get("token").getAsString().equals("")) {
												if (purchase != null) {
													iapEvent.addCustomData("token", purchase.getToken());
												} else {
													//Without a purchase, use the transactionId as token unless it is a Google order id (starts with "GPA.")
													String transactionId = iapEvent.getCustomDataAsString("transactionId");
													if (!transactionId.startsWith("GPA.")) {
														iapEvent.addCustomData("token", transactionId);
													}
												}

											}

											checkAndSendIAPEvent(iapEvent, context);
										}
									}
								}
							}
						}catch(NullPointerException nullPointerException){
							nullPointerException.printStackTrace();
							LoggingUtil.w("PelradexSDK IAP: One or more required values has a null value. Please verify that you send the correct IAP information!");
						}
					}
				};
				// The purchased SKU is passed as the only extra SKU, and the first argument asks
				// for item details with the inventory. The context is cast to Activity, and
				// runOnUiThread calls the Thread object's run on the UI thread without starting
				// it.
				final ArrayList<String> additionalSkuList = new ArrayList<String>();
				additionalSkuList.add(SKU);
				((Activity) context).runOnUiThread(new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							IAPUtil.mHelper.queryInventoryAsync(true, additionalSkuList, null,
							  mQueryFinishedListener);
						} catch (IabHelper.IabAsyncInProgressException e) {
							LoggingUtil.d("PelradexSDK IAP: Error: " + e.toString());
						}
					}
				}));

			}
		}catch(NullPointerException nullPointerException){
			nullPointerException.printStackTrace();
			LoggingUtil.w("PelradexSDK IAP: One or more required values has a null value. Please verify that you send the correct IAP information!");
		}
	}

	/**
	 * The query type is SUBS whenever an isSubscription key is present, whatever its value, and
	 * INAPP otherwise. Only results whose SKU equals the purchased one produce events. A non-OK
	 * response or a null list sends nothing.
	 */
	private static void processGoogleIapPurchaseEventBillingLibrary(final Context context, final Event event, final String SKU, final HashMap<String, String> customDataMap){

		LoggingUtil.d("PelradexSDK IAP: Google IAP Purchase detected, retrieving price and currency for SKU \"" + SKU + "\" using Billing Library");

		//If the user is using the new Android Billing Library
		try{
			List<String> skuList = new ArrayList<> ();
			skuList.add(SKU);
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

			//Check if purchase is subscription or in-app
			if(event.customData.has("isSubscription")){
				params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
			}else{
				params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
			}

			billingClient.querySkuDetailsAsync(params.build(),
			  new SkuDetailsResponseListener() {
				  @Override
				  public void onSkuDetailsResponse(BillingResult billingResult, List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
					  try {
						  if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
							&& skuDetailsList != null) {
							  for (com.android.billingclient.api.SkuDetails skuDetails : skuDetailsList) {
								  if (skuDetails.getSku().equals(SKU)) {

									  IAPEvent iapEvent = new IAPEvent(context);
									  iapEvent.setIAPPurchasedEvent();
									  if (customDataMap != null && !customDataMap.isEmpty()) {
										  for (Map.Entry<String, String> entry :
												customDataMap.entrySet()) {
											  iapEvent.addCustomData(entry.getKey(), entry.getValue());
										  }
									  }

									  String localPrice = skuDetails.getPrice();
									  // Stripping works as on the AIDL path: "US$4.99" becomes
									  // "4.99".
									  if(localPrice.length() > 0) {
										  String purePrice = "";
										  for (char c : localPrice.toCharArray()) {
											  if (Character.isDigit(c) || c == '.' || c == ',') {
												  purePrice += c;
											  }
										  }
										  localPrice = purePrice;
									  }

									  iapEvent.addCustomData("localPrice", localPrice);
									  iapEvent.addCustomData("localCurrency", skuDetails.getPriceCurrencyCode());
									  iapEvent.addCustomData("rawPrice", skuDetails.getPrice());

									  checkAndSendIAPEvent(iapEvent, context);
								  }
							  }
						  }
					  }catch(Exception e){
						  e.printStackTrace();
						  LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");

						  //Something went wrong with the billing, just send the event normally with the received params
						  checkAndSendIAPEvent(event, context);
					  }
				  }
			  });
		}catch (NoClassDefFoundError | NullPointerException e){
			e.printStackTrace();
			LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");

			//Implementation was not found, continue normally and send event with the received params
			checkAndSendIAPEvent(event, context);

		}
	}

	private static void processGoogleIapPurchaseEventNoInfo(final Context context, final Event event){
		LoggingUtil.d("PelradexSDK IAP: No billing implementation detected. Will send event without price and currency code.");

		//A billing implementation was not detected, continue normally and send event with the received params
		checkAndSendIAPEvent(event, context);
	}

	/**
	 * The class-level lock makes the duplicate check and the add to the recent list one step, so
	 * two callbacks for the same purchase cannot both pass. Without a token, the event is renamed
	 * iapPurchasedNoToken and tracked but not recorded. A match on skuId, transactionId and token
	 * renames it iapPurchasedDuplicate. Any other event is counted and recorded. The passed event
	 * itself is renamed.
	 */
	private static synchronized void checkAndSendIAPEvent(Event event, Context context){

		String skuId = event.getCustomDataAsString("skuId");
		String transactionId = event.getCustomDataAsString("transactionId");
		String token = event.customData.has("token") ? event.getCustomDataAsString("token") : null;
		if(token == null || token.equals("")){
			LoggingUtil.w("PelradexSDK IAP: IAP Purchased is missing the token! Canceling sending the original event! Sending a NO TOKEN event!");
			event.setName("iapPurchasedNoToken");
			PelradexSDK.getInstance(context).trackEvent(event, null);
		}else {
			List<Event> eventList = EventManager.getInstance(context).getRecentIAPEvents().list;
			boolean isDuplicate = false;
			for (int i = 0; i < eventList.size(); i++) {

				// skuId and transactionId are dereferenced, so events reaching this branch need
				// both. Example: a second event with skuId "gems_100", transactionId "T1" and
				// token "abc", after the first was recorded, becomes a duplicate.
				if (skuId.equals(eventList.get(i).getCustomDataAsString("skuId")) &&
				  transactionId.equals(eventList.get(i).getCustomDataAsString("transactionId")) &&
				  eventList.get(i).customData.has("token") &&
				  token.equals(eventList.get(i).getCustomDataAsString("token"))) {
					isDuplicate = true;
					break;
				}
			}
			if (isDuplicate) {

				LoggingUtil.w("PelradexSDK IAP: IAP Purchased event already sent! Removing duplicate! Creating duplicate event for tracking!");

				event.setName("iapPurchasedDuplicate");

				PelradexSDK.getInstance(context).trackEvent(event, null);


			} else {
				// For a SKU tied to a package promotion, the purchase count goes up by one before
				// the promotion is reported as bought.
				if(PromotionsManager.getInstance(context).getPackagePromotionObject(skuId) != null){
					int amount = PromotionsManager.getInstance(context).getPackagePromotionObject(skuId).getAmountPurchased();
					PromotionsManager.getInstance(context).getPackagePromotionObject(skuId).setAmountPurchased(amount + 1);
					PromotionsManager.getInstance(context).sendBoughtPromotion(skuId);
				}
				// Recording the event before tracking it lets later calls for the same purchase be
				// caught by the duplicate check.
				EventManager.getInstance(context).getRecentIAPEvents().add(event);

				PelradexSDK.getInstance(context).trackEvent(event, null);
			}
		}
	}

	/**
	 * A reply without "valid" throws JSONException, which is printed, and neither callback runs.
	 * skuId defaults to "" and reason to null. Example:
	 * {"valid":true,"isSubscription":true,"skuId":"vip"} caches "vip" and calls iapValid("vip"),
	 * so later validateSubscription calls for "vip" answer at once.
	 */
	public static void processValidateIAP(Context context, String validateIAPData){
		try {
			JSONObject jsonObject = new JSONObject(validateIAPData);
			boolean valid = jsonObject.getBoolean("valid");
			String reason = jsonObject.has("reason") ? jsonObject.getString("reason") : null;
			boolean isSubscription = jsonObject.has("isSubscription") ? jsonObject.getBoolean("isSubscription") : false;
			String skuId = jsonObject.has("skuId") ? jsonObject.getString("skuId") : "";

			if(valid) {
				// Only valid subscriptions are cached. Valid one-time purchases and invalid
				// replies are never remembered.
				if(isSubscription){
					validatedSubscriptions.put(skuId, true);
				}

				PelradexSDK.getInstance(context).getIapCallbacks().iapValid(skuId);
			}else{
				PelradexSDK.getInstance(context).getIapCallbacks().iapInvalid(skuId, reason);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

}
