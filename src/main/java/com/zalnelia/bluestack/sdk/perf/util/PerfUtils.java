/*
 * Static helpers used around ad display: expanding placeholder macros in tracking URLs, firing
 * URLs on background threads, unit and layout conversions, device capability and permission
 * checks, location and memory lookups, and opening URLs or activities. Most methods stand alone.
 * openUrl hands its intent to startActivity, the is*Available checks go through
 * deviceCanHandleIntent, and callHttpURLBackground reads responses with readStream. The only
 * mutable shared state is the process-wide limit-ad-tracking flag, which setLimitAdTrackingEnabled
 * writes and isLimitAdTrackingEnabled reads.
 */
package com.zalnelia.bluestack.sdk.perf.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.global.GlobalConfig;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.video.VideoPlayerActivity;
import com.zalnelia.bluestack.sdk.perf.view.InAppWebView;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidEventListener;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidWebViewClient;
import com.zalnelia.bluestack.util.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PerfUtils {
	public static final String ANDROID_CALENDAR_CONTENT_TYPE = "vnd.android.cursor.item/event";
	/**
	 * Process-wide flag that starts false until setLimitAdTrackingEnabled is called, and within
	 * this class only isLimitAdTrackingEnabled reads it.
	 */
	private static boolean mIsLimitAdTrackingEnabled;
    /**
     * Matches a whole offset of one or two digits, or exactly 100, followed by '%', such as "5%",
     * "75%" or "100%"; "101%" fails.
     */
    private static Pattern percentagePattern = Pattern.compile("((\\d{1,2})|(100))%");
    /**
     * Matches HH:MM:SS with an optional three-digit fraction after one more character, such as
     * "00:01:30.250".
     */
    private static Pattern absolutePattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(.\\d{3})?");

	/**
	 * Chrome client installed by loadWebView, which supplies a blank 10x10 ARGB bitmap as the
	 * video poster in place of the WebView's default one.
	 */
	public static class PosterChromeClient extends WebChromeClient {
		@Override
		public Bitmap getDefaultVideoPoster() {
			return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		}
	}

    /**
     * Expands PerfParameter placeholder keys into real values. String.replace swaps every
     * occurrence, and a key that is absent leaves the URL unchanged. The scheme rewrite runs
     * first, then the ad and publisher ids, a random value, the optional click target, and the
     * targeting and device values from reqBuild.
     */
    public static String applayMacro(String url, int adId, String click, RequestBuilder reqBuild, String pubId) {
    	if (url == null) {
    		return null;
    	}
		
        url = url.replace("mngads:", "mngperf:");
        url = url.replace(PerfParameter.ADID.getKey(), adId + "");
        url = url.replace(PerfParameter.PUBLISHER_ID.getKey(), pubId);
        // Microseconds from the monotonic clock give a value that differs between calls; for
        // example, nanoTime 5,000,000,000 gives "5000000".
        String random = "" + System.nanoTime() / 1000L;
        url = url.replace(PerfParameter.RANDOM_ID.getKey(), random);

        // Without a click target, the click key stays in the URL as written.
        if (click != null)
            url = url.replace(PerfParameter.CLICK.getKey(), click);

        String gender = "";
        if (reqBuild.getGender() != null)
            gender = reqBuild.getGender().getGender();

        url = url.replace(PerfParameter.GENDER.getKey(), gender);

        String age = "";
        if (reqBuild.getAge() != null)
            age = reqBuild.getAge();

        url = url.replace(PerfParameter.AGE.getKey(), age);

        String zip = "";
        if (reqBuild.getZip() != null)
            zip = reqBuild.getZip();

        url = url.replace(PerfParameter.ZIP.getKey(), zip);

        // A latitude of exactly 0 is treated as unset and becomes an empty string, and the same
        // holds for a longitude of 0 below.
        String lat = "";
        if (reqBuild.getLatitude() != 0)
            lat = Double.toString(reqBuild.getLatitude());

        url = url.replace(PerfParameter.LAT.getKey(), lat);

        String lan = "";
        if (reqBuild.getLongitude() != 0)
            lan = Double.toString(reqBuild.getLongitude());

        url = url.replace(PerfParameter.LAN.getKey(), lan);
        url = url.replace(PerfParameter.DEVICEID.getKey(), reqBuild.getAdvertisingId());
        url = url.replace(PerfParameter.LOCAL.getKey(), reqBuild.getLocal());
        url = url.replace(PerfParameter.OSVERSION.getKey(), Build.VERSION.RELEASE);
        url = url.replace(PerfParameter.OS.getKey(), "Android");
        url = url.replace(PerfParameter.PACKAGE_NAME.getKey(), reqBuild.getPackageName());
        url = url.replace(PerfParameter.PLACEMENT_ID.getKey(), reqBuild.getPublisherId());
        url = url.replace(PerfParameter.CONNEXION.getKey(), reqBuild.getConnexion());
        url = url.replace(PerfParameter.CARRIER.getKey(), reqBuild.getCarrierName());

        return url;
    }

	/**
	 * Returns true when any bit of flag is set in bitmask, not only when all of them are: bitmask
	 * 6 (0110) with flag 3 (0011) gives true.
	 */
	public static boolean bitMaskContainsFlag(int bitmask, int flag) {
        return (bitmask & flag) != 0;
    }

    /**
     * Starts a new thread for each call and returns before the request runs. The GET body is read
     * fully through readStream and discarded, failures are only logged, and the connection is
     * disconnected either way.
     */
    public static void callHttpURLBackground(final String url) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection)new URL(url).openConnection();


                    readStream(connection.getInputStream());
                } catch (Exception e) {
                    DebugLog.d("HttpURLCall", "Url: " + url + " error: " + e.getMessage());
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }.start();
    }

    /**
     * Scales by densityDpi / 160, the baseline density, so at 480 dpi, 10 dp becomes 30 px. A null
     * context yields 0 instead of an exception.
     */
    public static float convertDpToPixel(float dp, Context context){
    	if(context == null) {
    		return 0;
    	}
    	
    	Resources resources = context.getResources();
    	DisplayMetrics metrics = resources.getDisplayMetrics();
    	float px = dp * (metrics.densityDpi / 160f);
    	
    	return px;
    }
    
    /**
     * Inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp. A null context yields 0.
     */
    public static float convertPixelsToDp(float px, Context context){
    	if(context == null) {
    		return 0;
    	}
    	
    	Resources resources = context.getResources();
    	DisplayMetrics metrics = resources.getDisplayMetrics();
    	float dp = px / (metrics.densityDpi / 160f);
    	
    	return dp;
    }

    /**
     * Pins a wrap-content view to the given corner of a RelativeLayout parent; TOPRIGHT is handled
     * by the default branch.
     */
    public static RelativeLayout.LayoutParams createLayoutParams(ScreenCorner screenCorner) {
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		switch (screenCorner) {
		case BOTTOMLEFT:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case BOTTOMRIGHT:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case TOPLEFT:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		default:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		}
		
		return layoutParams;
    }
    
    /**
     * Decodes base64 image bytes and scales them to a square of iconSize pixels on each side, so a
     * non-square source is stretched.
     */
    public static Drawable decodeBase64(String base64, Context context, int iconSize) {
    	byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
    	Bitmap icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    	
    	Bitmap resizedIcon = Bitmap.createScaledBitmap(icon, iconSize, iconSize, true);
    	BitmapDrawable drawable = new BitmapDrawable(context.getResources(), resizedIcon);
    	
    	return drawable;
    }
    
    /**
     * Returns true when at least one installed activity resolves the intent; the is*Available
     * checks use this to probe for a handler.
     */
    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        if(infos.size() > 0){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Falls back to "unknown" when the package manager cannot find this app's own package.
     */
    public static String getApplicationName(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final NameNotFoundException ignored) {
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "unknown");
    }
	
	/**
	 * Returns the provider's value, or "UNKNOWN" when the provider gives null or throws.
	 */
	public static String getConnectionType(Context context) {
		try {
			ConnectionTypeProvider provider = new ConnectionTypeProvider(context);
			ConnectionTypeProvider.ConnectionType connectionType = provider.getConnectionType();
			return (connectionType != null ? connectionType.getValue() : "UNKNOWN");
		} catch(Exception e) {
			Log.e("PerfUtils", "Error getting connection type", e);
		}
		return "UNKNOWN";
	}

	/**
	 * Parses timestamps of the form yyyy-MM-dd'T'HH:mm:ss in the default time zone. parse ignores
	 * trailing text after the seconds, and any failure prints the stack trace and yields null.
	 */
	public static Date getDate(String date) {
		if ((date == null)) {
			return null;
		}

		Date formattedDate = null;
		try {
			formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return formattedDate;
	}
	
	/**
	 * Returns a recent, fairly accurate last-known fix, or null. GPS is tried first, and only with
	 * fine permission; the network provider is tried next with either permission. A fix is
	 * accepted only if it reports an accuracy under 1000 m and is less than 20 minutes old.
	 */
	public static Location getLocation(Context context){
        boolean fineLocationPermission = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Fine location also allows the network provider
        boolean coarseLocationPermission = fineLocationPermission || context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

		if (!coarseLocationPermission && !fineLocationPermission) {
			return null;
		}
		
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		Location locationGps = null;
		// 20min
		long timeThreshold = 1000 * 60 * 20;

		// Try to get the location of the GPS provider first
		if (locationManager != null && fineLocationPermission && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (locationGps != null) {

            // The difference is taken as an absolute value, so a fix stamped slightly in the
            // future also counts as fresh.
            long timeDelta = Math.abs(System.currentTimeMillis() - locationGps.getTime());

			// Accuracy < 1 km && fresh enough
			if (locationGps.hasAccuracy() && locationGps.getAccuracy() < 1000
					&& timeDelta < timeThreshold) {

				return locationGps;
			}
			}
		}

		Location locationNetwork = null;

		if (locationManager != null && coarseLocationPermission && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
            // With no cached network fix there is nothing left to try.
            if (locationNetwork == null)
                return null;

            long timeDelta = Math.abs(System.currentTimeMillis() - locationNetwork.getTime());

			if (locationNetwork.hasAccuracy() && locationNetwork.getAccuracy() < 1000
					&& timeDelta < timeThreshold) {
				return locationNetwork;
			}
		}
		
		return null;
	}

	/**
	 * Splits the raw query on '&' and '=' and decodes each side. Pieces without exactly two parts,
	 * such as "flag", "a=" or "a=b=c", are dropped, and for a repeated key the last value wins.
	 * Opaque URIs such as "mailto:x" are rejected with an exception.
	 */
	public static Map<String, String> getParametersFromUri(Uri uri) {
		if (uri.isOpaque()) {
			throw new UnsupportedOperationException("This isn't a hierarchical URI.");
		}

		Map<String, String> queryParameters = new HashMap<String, String>();
		String query = uri.getEncodedQuery();
		if (query != null) {
			String[] pairs = query.split("&");
			for (String pair : pairs) {
				String[] keyValue = pair.split("=");
				if (keyValue.length == 2) {
					queryParameters.put(Uri.decode(keyValue[0]),Uri.decode(keyValue[1]));
				}
			}
		}
		
		return queryParameters;
	}
	
	/**
	 * Returns the height in dp, truncated toward zero by the int cast.
	 */
	public static int getScreenHeightDP(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int heightDP = (int)convertPixelsToDp(displayMetrics.heightPixels, context);
		
		return heightDP;
	}
	
	/**
	 * Combines the display rotation with the configuration orientation to tell normal from reverse
	 * portrait or landscape.
	 */
	public static int getScreenOrientation(Activity activity) {
		Display screen = activity.getWindowManager().getDefaultDisplay();
		int rotation = screen.getRotation();
		int orientation = activity.getResources().getConfiguration().orientation;
		
		return getScreenOrientationFromRotationAndOrientation(rotation, orientation);
	}
	
	/**
	 * Portrait with rotation 90 or 180 maps to reverse portrait, and landscape with 180 or 270
	 * maps to reverse landscape. Other rotations give the plain orientation, and a configuration
	 * that is neither portrait nor landscape gives UNSPECIFIED. For example, LANDSCAPE with
	 * ROTATION_270 returns REVERSE_LANDSCAPE.
	 */
	static int getScreenOrientationFromRotationAndOrientation(int rotation, int orientation) {
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			switch (rotation) {
			case Surface.ROTATION_90:
			case Surface.ROTATION_180:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			switch (rotation) {
			case Surface.ROTATION_180:
			case Surface.ROTATION_270:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		} 
		
		return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}
	
	public static int getScreenWidthDP(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int widthDP = (int)convertPixelsToDp(displayMetrics.widthPixels, context);
		
		return widthDP;
	}
	

	
    /**
     * Copies the stream in 4096-byte chunks until end of stream and decodes it with the platform
     * default charset. The stream is left open for the caller to close.
     */
    public static String getStringFromIs(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = is.read(b)) != -1; ) {
            bos.write(b, 0, n);
        }
        return bos.toString();
    }

    /**
     * Reads only the first line of /proc/meminfo and keeps the last run of digits on it. For
     * example, "MemTotal: 3901440 kB" gives 3901440, which divided by 1024*1024 is about 3.72. On
     * an IOException the result is 0.
     */
    public static double getTotalRAM() {
        RandomAccessFile reader = null;
        String load = null;
        double totRam = 0;
        String lastValue = "";
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
                lastValue = value;
            }
            reader.close();

            totRam = Double.parseDouble(lastValue);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return totRam / (1024 * 1024); //GIGA BYTES
    }
    
    /**
     * Returns true for a non-empty offset in HH:MM:SS form, which parseAbsoluteOffset converts to
     * milliseconds.
     */
    public static boolean isAbsoluteTracker(String offset) {
        return !TextUtils.isEmpty(offset) && absolutePattern.matcher(offset).matches();
    }

	/**
	 * Probes for an activity that can insert an event of ANDROID_CALENDAR_CONTENT_TYPE.
	 */
	public static boolean isCalendarAvailable(Context context){
		Intent calendarIntent = new Intent(Intent.ACTION_INSERT).setType(ANDROID_CALENDAR_CONTENT_TYPE);
		return deviceCanHandleIntent(context, calendarIntent);
	}

    /**
     * When the class is found, Class.forName also initializes it.
     */
    public static boolean isClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException cnfe) {
            return false;
        }
    }
    
	/**
	 * Checks that VideoPlayerActivity resolves as an activity of this app.
	 */
	public static boolean isInlineVideoAvailable(Context context, View rootView){
        return deviceCanHandleIntent(context, new Intent(context, VideoPlayerActivity.class));
	}
	
	public static boolean isLimitAdTrackingEnabled() {
		return mIsLimitAdTrackingEnabled;
	}

    /**
     * Without ACCESS_NETWORK_STATE the state cannot be queried, so the method reports the network
     * as available. With the permission, it returns true only when an active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null)
                return false;

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return false;
            }
            return activeNetwork.isConnected();
        }
        return true;
    }
    
    /**
     * Returns true for a non-empty offset such as "25%" or "100%".
     */
    public static boolean isPercentageTracker(String offset) {
        return !TextUtils.isEmpty(offset) && percentagePattern.matcher(offset).matches();
    }
	
	/**
	 * Probes for an sms: handler using an empty recipient.
	 */
	public static boolean isSmsAvailable(Context context){
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setData(Uri.parse("sms:"));

		return deviceCanHandleIntent(context, smsIntent);
	}
    
    /**
     * Requires both mounted external storage and the write permission.
     */
    public static boolean isStorePictureSupported(Context context){
        boolean externalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        boolean writePermission = context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        return externalStorage && writePermission;
    }
    
	/**
	 * Probes for a dialer using an empty tel: number.
	 */
	public static boolean isTelAvailable(Context context){	
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:"));

		return deviceCanHandleIntent(context, dialIntent);
	}

	/**
	 * Prepares a WebView to host the bundled VPAID player page. Events go to vpaidEventListener
	 * through VpaidWebViewClient, JavaScript and the app cache directory are enabled, and pages
	 * loaded from file URLs cannot reach other origins or files.
	 */
	public static void loadWebView(WebView webView, VpaidEventListener vpaidEventListener){
		webView.setBackgroundColor(Color.BLACK);		
		webView.setWebViewClient(new VpaidWebViewClient(vpaidEventListener));
		webView.setWebChromeClient(new PosterChromeClient());
		
		webView.getSettings()
				.setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings()
				.setAllowFileAccessFromFileURLs(false);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCachePath(webView.getContext().getCacheDir().getPath());
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		// setWebContentsDebuggingEnabled is static, so for debuggable builds it enables inspection
		// of every WebView in the process.
		if ((webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// The page is loaded last, so the client, settings and cache path are already in place
		// when it starts.
		webView.loadUrl("file:android_asset/www/vpaid_player.html");
	}


    /**
     * INAPP opens the URL in InAppWebView through the "extra_url" extra. Any other mode, or a null
     * mode, sends an ACTION_VIEW intent to whichever app handles the URL. Returns false when no
     * activity can take the intent.
     */
    public static boolean openUrl(String url, UrlOpenMode urlOpenMode, Context context){
		Intent intent = null; 
		
		if (urlOpenMode != null) {
			
			switch (urlOpenMode) {
			case INAPP:
				intent  = new Intent(context, InAppWebView.class);
				intent.putExtra("extra_url", url);
				break;
			default:				
				intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				break;
			}
		}
		else{
			intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}		
		return startActivity(intent, context);
    }
    
    /**
     * Converts HH:MM:SS[.fff] to milliseconds: "01:02:03.500" gives 3,600,000 + 120,000 + 3,500 =
     * 3,723,500. Null, or a string without exactly three colon-separated parts, gives null;
     * non-numeric parts throw NumberFormatException.
     */
    public static Integer parseAbsoluteOffset(String time) {
        if (time == null) {
            return null;
        }

        String parts[] = time.split(":");
        if (parts.length != 3) {
            return null;
        }

        return (Integer.parseInt(parts[0]) * 60 * 60 * 1000)
                + (Integer.parseInt(parts[1]) * 60 * 1000)
                + (int) ((Float.parseFloat(parts[2])) * 1000);
    }

    /**
     * Joins lines with "\n", so "\r\n" endings are normalized and a trailing newline is always
     * added; for example, "a\r\nb" becomes "a\nb\n" and empty input gives "". Closing the reader
     * also closes the stream.
     */
    public static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }
	
	/**
	 * Returns total memory in bytes as reported by ActivityManager, or 0 when the service is
	 * unavailable. MemoryInfo.totalMem needs API 16.
	 */
	@TargetApi(16)
	public static long readTotalMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return 0;
		}

		MemoryInfo memoryInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		
		return memoryInfo.totalMem;
	}
	
	/**
	 * Sets the global debug flag held in GlobalConfig.
	 */
	public static void setDebugModeEnabled(boolean enabled) {
		GlobalConfig.enabled = enabled;
	}
	
	/**
	 * Stores the process-wide flag and returns the new value.
	 */
	public static boolean setLimitAdTrackingEnabled(boolean isEnabled) {
		mIsLimitAdTrackingEnabled = isEnabled;
		
		return mIsLimitAdTrackingEnabled;
	}
    
    /**
     * Adds FLAG_ACTIVITY_NEW_TASK for non-Activity contexts, which Android requires when an
     * activity is started from outside an activity. Only ActivityNotFoundException is turned into
     * false; other exceptions propagate.
     */
    public static boolean startActivity(Intent intent, Context context){
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        boolean canStart = true;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            canStart = false;
        }
        return canStart;
    }
}
