package io.pelradex.sdk.gamedata.promotions;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.PromotionEvent;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.models.gamedata.packages.Package;
import io.pelradex.sdk.models.gamedata.promotion.AffectedEntity;
import io.pelradex.sdk.models.gamedata.promotion.Promotion;
import io.pelradex.sdk.models.gamedata.shop.Entry;
import io.pelradex.sdk.models.gamedata.shop.Tab;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * PromotionsManager is a Singleton class that can be used by developers to get information.
 */
public class PromotionsManager
{
  /* Constants */
  public static final String Id = "id";
  public static final String Name = "name";
  /* Feature Name */
  public static final String FEATURE_NAME = "promotions";
  /* Singleton */
  private static volatile PromotionsManager mInstance;
  /**
   * Holds active promotions keyed by promotion id, mirrored to storage under "spilPromotions".
   * Every public query answers empty, null or false while the feature is disabled.
   */
  private static final Object lock = new Object();
  // Pelradex Related variables
  private Context context;
  private Gson gson;
  private HashMap<Integer, Promotion> promotions = new HashMap<>();
  private StorageUtil storageUtil;

  /**
   * Instantiates the promotion manager.
   *
   * @param context Android Application Context
   */
  private PromotionsManager(Context context)
  {
    this.context = context;
    gson = PelradexSDK.getInstance(this.context).getGson();
    storageUtil = PelradexSDK.getInstance(this.context).getStorageUtil();
    // The cached promotions are loaded once here. An absent key gives an empty map.
    promotions = gson.fromJson(storageUtil.getString("spilPromotions", "{}"),
                        new TypeToken<HashMap<Integer, Promotion>>() {}.getType());
  }

  /**
   * Gets the singleton instance of the promotion manager.
   *
   * @param context Android Application Context
   * @return the singleton instance
   */
  public static PromotionsManager getInstance(Context context)
  {
    if (mInstance == null)
    {
      // The second null check inside the lock stops two threads from each building an instance.
      // The volatile field makes the finished instance visible to every thread.
      synchronized (lock)
      {
        if (mInstance == null)
        {
          mInstance = new PromotionsManager(context);
        }
      }
    }
    return mInstance;
  }

  /**
   * Sends the Bought Promotion Event for the specified promotion id
   *
   * @param promotionId the promotion's id
   */
  private void sendBoughtPromotionEvent(final int promotionId)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return;
    }
    final PromotionEvent event = new PromotionEvent(context);
    event.setBoughtPromotion();
    event.addCustomData(Id, promotionId);
    event.addCustomData(Name, promotions.get(promotionId).getName());
    PelradexSDK.getInstance(context).trackEvent(event, null);
    // The stored copy is rewritten after the event is tracked, so it matches the in-memory map.
    updatePromotions();
  }

  /**
   * Updates the promotions.
   */
  private void updatePromotions()
  {
    storageUtil.putString("spilPromotions", gson.toJson(promotions));
  }

  /**
   * Get Promotion for the specified Bundle Id. It will return NULL if there isn't a promotion for the specified bundle id
   * NOTE:Use this method in NATIVE Environments.
   *
   * @param bundleId the bundle's id
   * @return Promotion in JSON format
   */
  public String getBundlePromotion(int bundleId)
  {
    return gson.toJson(getBundlePromotionObject(bundleId));
  }

  /**
   * Sends the promotion for the specified bundle id to the active web view's JavaScript bridge.
   * NOTE: Use this method in WEB environments
   *
   * @param bundleId the bundle's id
   */
  public void getBundlePromotionForWeb(int bundleId)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return;
    }
    if (WebViewActivity.getActivity() == null)
    {
      LoggingUtil.d("No Splash Screen active. No message will be sent.");
      return;
    }
    // If no web view activity is open, nothing is sent and the call is only logged.
    WebViewActivity.getActivity().javascriptBridge.nativeMessage("getBundlePromotion", getBundlePromotion(bundleId));
  }

  /**
   * Get Promotion for the specified Bundle Id. It will return NULL if there isn't a promotion for the specified bundle id
   *
   * @param bundleId the bundle's id
   * @return Promotion object
   */
  public Promotion getBundlePromotionObject(int bundleId)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return null;
    }
    for (Promotion promotion : promotions.values())
    {
      // Only entities of type "BUNDLE" match. The first matching promotion in map iteration order
      // is returned.
      for (AffectedEntity entity : promotion.getAffectedEntities())
      {
        if (entity.getType().equals("BUNDLE") && entity.getId() == bundleId)
        {
          return promotion;
        }
      }
    }
    return null;
  }

  /**
   * Get Promotion for the specified Package Id. It will return NULL if there isn't a promotion for the specified package id
   * NOTE:Use this method in NATIVE Environments.
   *
   * @param packageId the package's id
   * @return Promotion in JSON format
   */
  public String getPackagePromotion(String packageId)
  {
    return gson.toJson(getPackagePromotionObject(packageId));
  }

  /**
   * Sends the promotion for the specified package id to the active web view's JavaScript bridge.
   * NOTE: Use this method in WEB environments
   *
   * @param packageId the package's id
   */
  public void getPackagePromotionForWeb(String packageId)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return;
    }
    if (WebViewActivity.getActivity() == null)
    {
      LoggingUtil.d("No Splash Screen active. No message will be sent.");
      return;
    }
    WebViewActivity.getActivity().javascriptBridge.nativeMessage("getPackagePromotion", getPackagePromotion(packageId));
  }

  /**
   * Get Promotion for the specified Package Id. It will return NULL if there isn't a promotion for the specified package id
   *
   * @param packageId the package's id
   * @return Promotion object
   */
  public Promotion getPackagePromotionObject(String packageId)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return null;
    }
    for (Promotion promotion : promotions.values())
    {
      for (AffectedEntity entity : promotion.getAffectedEntities())
      {
        if (entity.getType().equals("PACKAGE"))
        {
          // Affected entities refer to packages by numeric id. Each one is looked up so its string
          // package id can be compared, and an entity whose package is not cached is skipped.
          Package gamePackage = PackageManager.getInstance(context).getPackageObject(entity.getId());
          if (gamePackage != null && gamePackage.getPackageId().equals(packageId))
          {
            return promotion;
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns a list with all the promotions currently available
   *
   * @return hash map with all currently available promotions
   */
  public HashMap<Integer, Promotion> getPromotionList()
  {
    // This is the live map, not a copy. Changes made by the caller alter the manager's state but
    // are not stored until the next write.
    return promotions;
  }

  /**
   * Get All Promotions
   *
   * @return promotions in a JSON list format
   */
  public String getPromotions()
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return gson.toJson(new ArrayList<Promotion>());
    }
    ArrayList<Promotion> list = new ArrayList<>();
    list.addAll(promotions.values());
    return gson.toJson(list);
  }

  /**
   * Checks if there's an active promotion for the specified entry's id and type.
   *
   * @param entry the shop entry
   * @return whether or not that item has a promotion active
   */
  public boolean hasActiveEntryPromotion(Entry entry)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return false;
    }
    // Only "BUNDLE" and "PACKAGE" entries can carry a promotion. Any other type answers false.
    if (entry.getType().equals("BUNDLE"))
    {
      return hasBundlePromotion(entry.getId());
    }
    else if (entry.getType().equals("PACKAGE"))
    {
      return hasPackagePromotion(entry.getId());
    }
    return false;
  }

  /**
   * Checks if any entry of the specified tab has a promotion on it
   *
   * @param tab the tab
   * @return whether or not that item has a promotion active
   */
  public boolean hasActiveTabPromotion(Tab tab)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return false;
    }
    for (Entry entry : tab.getEntries())
    {
      if (entry.getType().equals("BUNDLE"))
      {
        if (hasBundlePromotion(entry.getId()))
        {
          return true;
        }
      }
      else if (entry.getType().equals("PACKAGE"))
      {
        if (hasPackagePromotion(entry.getId()))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Checks if there's a promotion for the specified bundle id
   *
   * @param bundleId the bundle's id
   * @return whether or not that bundle has a promotion active
   */
  public boolean hasBundlePromotion(int bundleId)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return false;
    }
    for (Promotion promotion : promotions.values())
    {
      for (AffectedEntity entity : promotion.getAffectedEntities())
      {
        if (entity.getType().equals("BUNDLE") && entity.getId() == bundleId)
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Checks if there's a promotion for the specified package id
   *
   * @param packageId the package's id
   * @return whether or not that package has a promotion active
   */
  public boolean hasPackagePromotion(int packageId)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return false;
    }
    // The numeric id is first resolved to a cached package. If the package is unknown, the answer
    // is false even when a promotion names that id.
    Package gamePackage = PackageManager.getInstance(context).getPackageObject(packageId);
    if (gamePackage == null)
    {
      return false;
    }
    for (Promotion promotion : promotions.values())
    {
      for (AffectedEntity entity : promotion.getAffectedEntities())
      {
        if (entity.getType().equals("PACKAGE") && entity.getId() == gamePackage.getId())
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Processes the bought promotion response and updates the promotions in the cache.
   *
   * @param promotion the promotion to update
   */
  public void processBoughtPromotionResponse(Promotion promotion)
  {
    if (promotion == null)
    {
      return;
    }
    boolean isDisabled = false;
    // Purchases at or above the maximum remove the promotion from the cache and report it as
    // disabled. For example, with a maximum of 3, a purchased amount of 3 or 4 removes it, while 2
    // keeps it and only updates the count.
    promotions.get(promotion.getId()).setAmountPurchased(promotion.getAmountPurchased());
    if (promotion.getAmountPurchased() == promotion.getMaxPurchase() || promotion.getAmountPurchased() > promotion.getMaxPurchase())
    {
      promotions.remove(promotion.getId());
      isDisabled = true;
    }
    updatePromotions();
    PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionAmountBought(promotion.getId(), promotion.getAmountPurchased(), isDisabled);
  }

  /**
   * set all available promotions
   *
   * @param promotions the promotions to set
   */
  public void processPromotions(HashMap<Integer, Promotion> promotions)
  {
    if (promotions == null)
    {
      return;
    }
    // The whole map is replaced rather than merged, so promotions missing from the new set
    // disappear. It is persisted before promotionsAvailable fires.
    this.promotions = promotions;
    storageUtil.putString("spilPromotions", gson.toJson(promotions));
    PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionsAvailable(getPromotions());
  }

  /**
   * Requests promotions by tracking a request event. Without an internet connection the cached promotions are reported.
   */
  public void requestPromotions()
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return;
    }
    PromotionEvent event = new PromotionEvent(context);
    event.setRequestPromotions();
    // The request event is tracked whether or not the device is online. Only when offline is a
    // callback fired here, and it comes from the cached promotions: available if any are cached,
    // otherwise not available.
    PelradexSDK.getInstance(context).trackEvent(event, null);

    if (!NetworkUtil.isInternetAvailable(context))
    {
      if (!promotions.isEmpty())
      {
        PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionsAvailable(getPromotions());
      }
      else
      {
        PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionsNotAvailable();
      }
    }
  }

  /**
   * Resets all promotion data including cached promotions and singleton instance.
   */
  public void resetPromotionData()
  {
    promotions.clear();
    storageUtil.remove("spilPromotions");
    // Clearing the singleton makes the next getInstance build a fresh manager, which then starts
    // from an empty map because the stored key was just removed.
    mInstance = null;
  }

  /**
   * Sends the bought promotion event based on a bundle.
   *
   * @param bundleId the bundle's id
   */
  public void sendBoughtPromotion(int bundleId)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return;
    }
    // A promotion id of 0 means no match. If several promotions cover the id, the one visited last
    // is kept.
    int promotionId = 0;
    for (Promotion promotion : promotions.values())
    {
      for (AffectedEntity entity : promotion.getAffectedEntities())
      {
        if (entity.getType().equals("BUNDLE") && entity.getId() == bundleId)
        {
          promotionId = promotion.getId();
        }
      }
    }
    if (promotionId == 0)
    {
      LoggingUtil.d("Bundle with id: " + bundleId + " not found in promotions. Bought Promotion event will not be sent");
      return;
    }
    sendBoughtPromotionEvent(promotionId);
  }

  /**
   * Sends the analytics event for the specified id
   *
   * @param promotionId the promotion's id
   */
  public void showPromotionScreen(int promotionId)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return;
    }
    final PromotionEvent event = new PromotionEvent(context);
    event.setShowPromotionScreen();
    event.addCustomData(Id, promotionId);
    PelradexSDK.getInstance(context).trackEvent(event, null);
  }

  public boolean hasPackagePromotion(String packageId)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return false;
    }
    Package gamePackage = PackageManager.getInstance(context).getPackageObject(packageId);
    if (gamePackage == null)
    {
      return false;
    }
    for (Promotion promotion : promotions.values())
    {
      for (AffectedEntity entity : promotion.getAffectedEntities())
      {
        if (entity.getType().equals("PACKAGE") && entity.getId() == gamePackage.getId())
        {
          return true;
        }
      }
    }
    return false;
  }

  public void sendBoughtPromotion(String packageId)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return;
    }
    // The string package id is resolved to its numeric id, and that number is what affected
    // entities are compared against.
    Package gamePackage = PackageManager.getInstance(context).getPackageObject(packageId);
    if (gamePackage == null)
    {
      LoggingUtil.d("Package with id: " + packageId + " not found. Bought Promotion event will not be sent");
      return;
    }
    int promotionId = 0;
    for (Promotion promotion : promotions.values())
    {
      for (AffectedEntity entity : promotion.getAffectedEntities())
      {
        if (entity.getType().equals("PACKAGE") && entity.getId() == gamePackage.getId())
        {
          promotionId = promotion.getId();
        }
      }
    }
    // When no promotion covers the package, the call is only logged and no bought event is
    // tracked.
    if (promotionId == 0)
    {
      LoggingUtil.d("Package with id: " + packageId + " not found in promotions. Bought Promotion event will not be sent");
      return;
    }
    sendBoughtPromotionEvent(promotionId);
  }
}
