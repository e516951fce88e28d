/*
 * Caches the game's package catalogue as one JSON string in storage under "GamePackages" and
 * answers lookups from it. processPackageJSON fills the cache from a server array and notifies the
 * package callbacks, and resetPackages removes it. getAllPackages returns the stored string, while
 * each getPackage call parses the whole list and matches on the numeric id or the string package
 * id. Reads return "[]" or null while the "virtualGoods" feature is off.
 */
package io.pelradex.sdk.gamedata.packages;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.gamedata.packages.Package;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PackageManager
{
  /* Feature Name */
  public static final String FEATURE_NAME = "virtualGoods";
  /* Singleton */
  private static volatile PackageManager mInstance;
  private static final Object lock = new Object();
  // Pelradex Related variables
  private Context context;
  private Gson gson;
  /**
   * Gson needs the full generic list type here to build Package objects from the stored array.
   */
  private Type packagesTypeToken = new TypeToken<ArrayList<Package>>() {}.getType();
  private StorageUtil storageUtil;

  private PackageManager(Context context)
  {
    this.context = context;
    gson = PelradexSDK.getInstance(this.context).getGson();
    storageUtil = PelradexSDK.getInstance(this.context).getStorageUtil();
  }

  /**
   * Double-checked locking on lock, with the volatile field, creates one instance; once it exists,
   * any later context argument is ignored.
   */
  public static PackageManager getInstance(Context context)
  {
    if (mInstance == null)
    {
      synchronized (lock)
      {
        if (mInstance == null)
        {
          mInstance = new PackageManager(context);
        }
      }
    }
    return mInstance;
  }

  public String getAllPackages()
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return "[]";
    }
    // The default is "[]", while getPackage passes null, so a missing cache gives an empty list
    // here.
    String packages = storageUtil.getString("GamePackages", "[]");
    if (packages == null)
    {
      PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
      return "[]";
    }
    return packages;
  }

  public String getPackage(int id)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return null;
    }
    String packagesList = storageUtil.getString("GamePackages", null);
    if (packagesList == null)
    {
      PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
      return null;
    }
    // The stored list is parsed again on every call and scanned in order: with repeated ids the
    // first match wins, and a miss returns null without a callback.
    ArrayList<Package> list = gson.fromJson(packagesList, packagesTypeToken);
    for (Package filter : list)
    {
      if (filter.getId() == id)
      {
        return gson.toJson(filter);
      }
    }
    return null;
  }

  public Package getPackageObject(int id)
  {
    String packageData = getPackage(id);
    // Gson returns null for a null string, so this yields null whenever getPackage finds nothing.
    return gson.fromJson(packageData, Package.class);
  }

  public void processPackageJSON(JSONArray response)
  {
    if (response != null)
    {
      try
      {
        ArrayList<Package> packages = new ArrayList<>();
        JsonParser jsonParser = new JsonParser();

        for (int i = 0; i < response.length(); i++)
        {
          Package gamePackage = gson.fromJson(response.getJSONObject(i).toString(), Package.class);
          if (response.getJSONObject(i).has("properties"))
          {
            // The properties object is parsed into a Gson JsonObject and set after binding,
            // replacing what the binding put in that field.
            JsonObject properties = (JsonObject) jsonParser.parse(response.getJSONObject(i).getJSONObject("properties").toString());
            gamePackage.setProperties(properties);
          }
          packages.add(gamePackage);
        }
        // The list is stored before the callback fires, so a listener reading the cache sees the
        // new list.
        storageUtil.putString("GamePackages", gson.toJson(packages));
        PelradexSDK.getInstance(context).getPackagesCallbacks().packagesAvailable(gson.toJson(packages));
      }
      catch (JSONException e)
      {
        // One malformed element aborts the batch; nothing is stored and the previous cache stays.
        e.printStackTrace();
        PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
      }
    }
    else
    {
      PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
    }
  }

  public void resetPackages()
  {
    // After removal, both getPackage overloads take the null branch and fire packagesNotAvailable.
    PelradexSDK.getInstance(context).getStorageUtil().remove("GamePackages");
  }

  public String getPackage(String packageId)
  {
    if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
    {
      return null;
    }
    String packagesList = storageUtil.getString("GamePackages", null);
    if (packagesList == null)
    {
      PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
      return null;
    }
    ArrayList<Package> list = gson.fromJson(packagesList, packagesTypeToken);
    for (Package filter : list)
    {
      if (filter.getPackageId().equals(packageId))
      {
        return gson.toJson(filter);
      }
    }
    return null;
  }

  public Package getPackageObject(String packageId)
  {
    String packageData = getPackage(packageId);
    return gson.fromJson(packageData, Package.class);
  }
}
