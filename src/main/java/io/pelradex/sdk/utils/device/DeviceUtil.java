/*
 * Device and app helpers built around PelradexSDK's storage. On each start it compares the stored
 * version code with the package's current one to classify the launch as first install, update or
 * normal, and sends an "install" or "update" event through PelradexSDK. The keys "appVersion",
 * "spilSdkInstall", "store" and "installReferrer" in the storage util are shared state. It also
 * reads a debug flag from a content provider, looks up an app label, opens the app settings page,
 * checks class presence, formats durations and shows a dialog on the main thread.
 */
package io.pelradex.sdk.utils.device;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.pelradex.sdk.R;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.List;
import java.util.Locale;

public class DeviceUtil
{
    enum AppStart {
        FIRST_TIME, UPDATE, NORMAL;
    }

    /**
     * The current version is written only after classification, so a second call in the same
     * install and version returns NORMAL. If the package lookup fails, nothing is stored and
     * NORMAL is returned.
     */
    private static AppStart checkAppStart(Context context) {
        PackageInfo pInfo;
        AppStart appStart = AppStart.NORMAL;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int lastVersionCode = PelradexSDK.getInstance(context).getStorageUtil().getInt("appVersion",-1);
            int currentVersionCode = pInfo.versionCode;
            LoggingUtil.d("current version code "+currentVersionCode+" previous vc "+lastVersionCode);
            appStart = checkVersionCode(context, currentVersionCode,lastVersionCode);
            // Update version in preferences
            PelradexSDK.getInstance(context).getStorageUtil().putInt("appVersion",currentVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LoggingUtil.w("Unable to determine current app version from pacakge manager. Defenisvely assuming normal app start.");
        }
        return appStart;
    }

    /**
     * Traces: first launch has no stored version (-1) and the flag defaults to true, giving
     * FIRST_TIME and clearing the flag. With current 12, last 11 gives UPDATE, last 12 gives
     * NORMAL, and last 13 gives NORMAL with a warning. Once the flag is cleared, a stored value of
     * -1 falls to the UPDATE branch.
     */
    private static AppStart checkVersionCode(Context context, int currentVersionCode, int lastVersionCode) {
        boolean sdkInstalled = PelradexSDK.getInstance(context).getStorageUtil().getBoolean("spilSdkInstall",true);
        if (lastVersionCode == -1 && sdkInstalled) {
            PelradexSDK.getInstance(context).getStorageUtil().putBoolean("spilSdkInstall",false);
            return AppStart.FIRST_TIME;
        } else if (lastVersionCode < currentVersionCode) {
            return AppStart.UPDATE;
        } else if (lastVersionCode > currentVersionCode) {
            LoggingUtil.w("Current version code (" + currentVersionCode
                    + ") is less then the one recognized on last startup ("
                    + lastVersionCode
                    + "). Defenisvely assuming normal app start.");
            return AppStart.NORMAL;
        } else {
            return AppStart.NORMAL;
        }
    }

    /**
     * The * quantifier lets the empty string match, so "" returns true. "abc-1_2" returns true and
     * "a b" returns false. A null argument throws NullPointerException.
     */
    public static boolean isAlphaNumeric(String s){
        String pattern= "^[a-zA-Z0-9_-]*$";
        return s.matches(pattern);
    }

    /**
     * Returns true only when the provider yields a first row whose "debug" column equals "true". A
     * null cursor, an empty result or a SecurityException all give false.
     */
    public static boolean getDebugMode(Context context)
    {
        try
        {
            Uri uri = Uri.parse("content://io.pelradex.sdk.android.application.provider.PelradexProvider");
            Cursor c = context.getContentResolver().query(uri, null, null, null, null);
            if (c != null && c.moveToFirst())
            {
                int col = c.getColumnIndex("debug");
                String debugMode = c.getString(col);
                c.close();
                return debugMode.equals("true");
            }
            if (c != null)
            {
                c.close();
            }
        }
        catch (SecurityException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Because checkAppStart stores the current version as it classifies, each call sends at most
     * one event, and only on the first call after an install or version change. Exceptions are
     * printed and swallowed.
     */
    public static void reportAppStatus(Context context)
    {
        try
        {
            Event event = new Event(context);
            AppStart status = checkAppStart(context);

            if (status == AppStart.FIRST_TIME)
            {
                LoggingUtil.d("First time start");
                event.setName("install");
                // The store value may be null if nothing was stored under "store"; it is added as
                // is, while the referrer is added only when present.
                event.addCustomData("store",PelradexSDK.getInstance(context).getStorageUtil().getString("store",null));

                String referrer = getInstallReferrer(context);
                if ( referrer != null)
                {
                    event.addCustomData("referrer",referrer);
                }
                PelradexSDK.getInstance(context).trackEvent(event,null);
            }
            else if (status == AppStart.UPDATE)
            {
                LoggingUtil.d("Update start ");
                event.setName("update");
                PelradexSDK.getInstance(context).trackEvent(event,null);
            }

            if (status == AppStart.NORMAL) {
                LoggingUtil.d("Normal start");
            } else {
                LoggingUtil.d("Special start");
            }
        }catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }


    private static String getInstallReferrer(Context context)
    {
        return PelradexSDK.getInstance(context).getStorageUtil().getString("installReferrer",null);
    }


    /**
     * Returns the label of the first running process whose name resolves as a package. Processes
     * that fail the lookup are skipped. The result is null when there is no ActivityManager or no
     * process resolves.
     */
    public static String getAppName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = am
                    .getRunningAppProcesses();

            PackageManager pm = context.getPackageManager();

            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                try {
                    ApplicationInfo ai = pm.getApplicationInfo(procInfo.processName, PackageManager.GET_META_DATA);
                    return pm.getApplicationLabel(ai).toString();
                } catch (Exception e) {
                }
            }
        }

        return null;
    }
    public static void showAppSettings(Context context)
    {
        try {
            // Opens the system details page for this package, using a URI of the form
            // "package:<packageName>". A missing activity or a null pointer is printed and
            // swallowed.
            Intent settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            settings.setData(uri);
            context.startActivity(settings);
        }
        catch (NullPointerException | ActivityNotFoundException exception)
        {
            exception.printStackTrace();
        }
    }
    /**
     * Both a missing class and a class that fails to link count as absent.
     */
    public static boolean isClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (NoClassDefFoundError e) {
            return false;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    /**
     * Negative input is clamped to zero. For 3725: hours 1, remainder 125, minutes 2, seconds 5,
     * giving "01:02:05". %02d only pads, so 360000 gives "100:00:00". Locale.ENGLISH keeps the
     * digits ASCII.
     */
    public static String formatTime(long seconds){

        if(seconds < 0)
            seconds = 0;

        int hr = (int)(seconds/3600);
        long rem = seconds%3600;
        int mn = (int)(rem/60);
        int sec = (int)(rem%60);
        String hrStr = String.format(Locale.ENGLISH, "%02d", hr);
        String mnStr = String.format(Locale.ENGLISH, "%02d", mn);
        String secStr = String.format(Locale.ENGLISH, "%02d", sec);
        return hrStr+":"+mnStr+":"+secStr;
    }
    public static void showNativeDialog(Context context, String title, String message, String buttonText)
    {
        // getIdentifier returns 0 when the host app has no drawable named
        // permission_header_custom, which selects the SDK's own header.
        int resId = context.getResources().getIdentifier("permission_header_custom","drawable", context.getPackageName());
        int headerResource = resId == 0 ? R.drawable.permission_header : resId;

        // The dialog is built inside a Runnable posted to the main looper, so this method can be
        // called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(message)
                        .setHeaderDrawable(headerResource)
                        .autoDismiss(Boolean.FALSE)
                        .withDialogAnimation(Boolean.TRUE)
                        .setPositiveText(buttonText)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

    }
}
