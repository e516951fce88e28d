/*
 * Tracking adapter that starts an optional location library through reflection. It does so only
 * when the context is an Application, the library class is present and fine or coarse location
 * permission is granted. The app id and an integer consent flag come from the adapter config's
 * params, and the consent flag falls back to 0 when it is not a number. Consent changes pushed
 * later through setConsent have no effect.
 */
package com.zalnelia.bluestack.trackings;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zalnelia.bluestack.internal.config.TrackingAdapterConfig;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.SDKUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MadvertiseLocationTracking extends Tracking {

  private Context context;

  public MadvertiseLocationTracking(Context context) {
    this.context = context;
  }

  public static MadvertiseLocationTracking create(Context context) {
    return new MadvertiseLocationTracking(context);
  }

  @Override
  void setConsent(boolean value) {
    // Method not implemented
  }

  /**
   * Always returns this, even when nothing was started, so the handler stores the adapter either
   * way.
   */
  synchronized Tracking configure(TrackingAdapterConfig config) {

    // The location SDK is only started when fine or coarse location permission is granted.
    if (this.context instanceof Application) {
      try {
        if (SDKUtils.isClass("com.madvertiselocation.MadvertiseLocation") &&
            (context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ||
                context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
          String appId = config.getParams().get("app_id");
          String consent = config.getParams().get("consentFlag");
          try {
            // Integer.parseInt throws NumberFormatException on null too, so a missing consentFlag
            // also yields 0.
            configureAndStart(appId, Integer.parseInt(consent));
          } catch (NumberFormatException ne) {
            configureAndStart(appId, 0);
          }
        }
      } catch (Exception e) {
        // Reflection and permission failures are logged and otherwise ignored.
        DebugLog.d("LocationDataHandler", e.getMessage());
      }
    }
    return this;
  }

  private void configureAndStart(String appId, int consentFlag) throws ClassNotFoundException, IllegalAccessException,
          NoSuchMethodException, InvocationTargetException {
    Class<?> clazz = Class.forName("com.madvertiselocation.MadvertiseLocation");
    Method configure = clazz.getMethod("configure", Context.class, String.class, int.class);
    Method mstart = clazz.getMethod("start");
    // configure is invoked as a static method (null receiver); its return value is the instance
    // whose start is then called.
    Object instance = configure.invoke(null, context, appId, consentFlag);
    mstart.invoke(instance);
    DebugLog.d("LocationDataHandler", "Configured and call start MAdvertiseLocation. appId: "
            + appId + " consentFlag: " + consentFlag);
  }
}
