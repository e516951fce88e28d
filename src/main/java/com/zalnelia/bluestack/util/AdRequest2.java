/*
 * Collects the details of one ad request and turns them into a JSON object. The constructor
 * records the start time, network class, carrier name and capping counters. Later calls add a
 * frame, an auto-display flag and stack records, and setStatus stamps the end time. toJson then
 * serializes all of it, so endDate stays null until setStatus has run.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest2 {

	private static final String TAG = "i";

	private String placementId;
	private String method;
	private String autoDisplay;
	private String connexion;
	private String carrierName;
	private String currentCapping;
	private String maxCapping;
	private String status;
	private Date startDate;
	private Date endDate;

	private Preference preferences;
	/**
	 * Filled only through addStackEntry, so every element is an AdStackRecord, and toJson emits
	 * them in the order they were added.
	 */
	private ArrayList stack;
	private Frame frame;

	public AdRequest2(
			final Context context,
			final String placementId,
			final String method,
			final int requestNumber,
			final int capping,
			final Preference preferences) {

		startDate = new Date();

		this.placementId = placementId;

		this.method = method;

		connexion = SDKUtils.getNetworkClass(context);

		// When the system gives no telephony service, carrierName stays null and is written as
		// such.
		final TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager != null)
		{
			carrierName = telephonyManager.getNetworkOperatorName();
		}
		else
		{
			DebugLog.w(TAG, "Carrier name reading failed: System did not provide telephony service");
		}

		// Stored as text one above the given capping, so a capping of 3 becomes "4".
		maxCapping = ""+(capping+1);

		// Negative request numbers are clamped, so -1 gives "0" while 5 stays "5".
		if (requestNumber < 0) {
			currentCapping = "" + 0;
		} else {
			currentCapping = "" + requestNumber;
		}

		this.preferences = preferences;

		stack = new ArrayList<AdStackRecord>();

		// Initial status string, kept until setStatus replaces it.
		status = "8";
	}

	public JSONObject toJson(final Context context) {

		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("start",  SDKUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", startDate));
			jsonRequest.put("end",  SDKUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", endDate));
			jsonRequest.put("placementId", placementId);
			jsonRequest.put("method", method);
			jsonRequest.put("connexion", connexion);
			jsonRequest.put("carrier_name", carrierName);
			jsonRequest.put("currentCapping", currentCapping);
			jsonRequest.put("maxCapping", maxCapping);
			jsonRequest.put("status", status);

			// At most one method-specific key is added. "frame" is added for createBanner once
			// setFrame has run, and "autoDisplay" for createInterstitial once setAutoDisplay has
			// run. Other methods get neither.
			if("createBanner".equals(method) && frame != null) {
				JSONObject jsonFrame = new JSONObject();
				jsonFrame.put("w", frame.getWidth());
				jsonFrame.put("h", frame.getHeight());
				jsonRequest.put("frame", jsonFrame);
			} else if("createInterstitial".equals(method) && autoDisplay != null) {
				jsonRequest.put("autoDisplay", Boolean.valueOf(autoDisplay));
			}

			// An empty object is written when no preferences were given, so the "preferences" key
			// is present either way.
			if (preferences != null) {
				jsonRequest.put("preferences", preferences.getJson(context));
			} else {
				jsonRequest.put("preferences", new JSONObject());
			}

			JSONArray jsonStack = new JSONArray();
			for(final Iterator it = stack.iterator(); it.hasNext();) {
				AdStackRecord ASR = (AdStackRecord)it.next();
				jsonStack.put(ASR.toJson());
			}

			jsonRequest.put("stack", jsonStack);
		} catch (JSONException e) {
			DebugLog.e(TAG, e.toString());
		}

		return jsonRequest;
	}

	public void setFrame(final int width, final int height) {
		frame = new Frame(width, height);
	}

	public void addStackEntry(AdStackRecord stackEntry) {
		stack.add(stackEntry);
	}

	/**
	 * Setting the status also fixes the end time, so "end" reflects the last setStatus call.
	 */
	public void setStatus(String status) {
		endDate = new Date();
		this.status = status;
	}

	public void setAutoDisplay(boolean isAutoDisplay) {
		this.autoDisplay = String.valueOf(isAutoDisplay);
	}
}
