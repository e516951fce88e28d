/*
 * Parses a server response string into a typed event. Build fills a base ResponseEvent from the
 * JSON, then picks a subclass by the lowercased, trimmed type and hands the base object to that
 * subclass's constructor. Callers then run processData, which subclasses override to pass their
 * parsed fields to a manager. Parsing the ids object also pushes feature version ids into
 * FeaturesUtil as a side effect. The remaining methods turn the event back into text.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;
import android.util.Log;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements a ResponseEvent. It builds the response event from a JSON Object
 * Extends @{@link Event}
 */
public class ResponseEvent extends Event {
  private static String TAG = ResponseEvent.class.getSimpleName();
  // Keeps the action response value
  private String action;
  /**
   * Holds the response's "ids" object; setIds also forwards each entry to FeaturesUtil, which
   * assigning this public field directly does not.
   */
  public JSONObject ids;
  // Keeps the type response value
  private String type;
  // Keeps the message
  private String message;
  // Keeps the segments
  private String segments;
  // Keeps the service data
  private String serviceData;
  /**
   * Keeps the response data
   */
  public JSONObject responseData;

  /**
   * Every field starts non-null, so the getters and the type switch in Build never see null when a
   * key is absent. Subclass constructors run this constructor too.
   */
  public ResponseEvent() {
    responseData = new JSONObject();
    ids = new JSONObject();
    action = "";
    type = "";
    message = "";
    segments="";
    serviceData="";
  }

  /**
   * Builds the response event
   *
   * @param response The response JSON Object
   * @return The ResponseEvent Object
   */
  public static ResponseEvent Build(String response) {
    // Stays null only when the string cannot be parsed as JSON; once the object exists, it is
    // returned even if a later step fails.
    ResponseEvent re = null;
    try {
      JSONObject obj = new JSONObject(response);
      re = new ResponseEvent();
      // The name key is required: getString throws when it is missing, so the catch returns the
      // bare ResponseEvent with its defaults and skips the type switch.
      re.setName(obj.getString("name"));
      if (obj.has("type")) {
        re.setType(obj.getString("type"));
      }
      if (obj.has("action")) {
        re.setAction(obj.getString("action"));
      }
      if (obj.has("message")) {
        re.setMessage(obj.getString("message"));
      }
      if (obj.has("data")) {
        re.responseData = obj.getJSONObject("data");
      }
      if (obj.has("ids")) {
        // Runs during parsing, so feature version ids reach FeaturesUtil before any subclass is
        // chosen.
        re.setIds(obj.getJSONObject("ids"));
      }
      if (obj.has("segments")) {
        re.setSegments(obj.getString("segments"));
      }
      if (obj.has("serviceData")) {
        re.setServiceData(obj.getString("serviceData"));
      }
      // Matching ignores case and surrounding spaces, so " GameConfig" picks ConfigResponseEvent.
      // A missing or unknown type falls through, and the base event is returned.
      switch (re.getType().toLowerCase().trim()) {
        case  "sdk":
          return new InitializeSDKResponseEvent(re);
        case  "advertisement":
          return new AdvertisementResponseEvent(re);
        case  "overlay":
          return new OverlayResponseEvent(re);
        case  "gameconfig":
          return new ConfigResponseEvent(re);
        case  "notification":
          return new NotificationResponseEvent(re);
        case  "userdata":
          return new UserDataResponseEvent(re);
        case  "playerdata":
          return new PlayerDataResponseEvent(re);
        case  "gamestate":
          return new GameStateResponseEvent(re);
        case  "missiondata":
          return new MissionDataResponseEvent(re);
        case  "gamedata":
          return new GameDataResponseEvent(re);
        case  "missions":
          return new MissionResponseEvent(re);
        case  "promotions":
          return new PromotionsResponseEvent(re);
        case  "iap":
          return new IAPResponseEvent(re);
        case  "reward":
          return new RewardResponseEvent(re);
        case  "serverdata":
          return new ServerDataResponseEvent(re);
        case  "assetbundles":
          return new AssetBundlesResponseEvent(re);
        case  "localization":
          return new LocalizationResponseEvent(re);
        case  "moreapps":
          return new MoreAppsResponseEvent(re);
        case  "authentication":
          return new SocialLoginResponseEvent(re);
      }
    } catch (Exception e) {
      // Logs the raw input alongside the error, printing Null when the input is null or empty.
      LoggingUtil.e("Error building response event: " + e.getMessage() + "\nFrom response value: "+ ( (response==null || response.isEmpty())? "Null" : response ) );
    }
    return re;
  }


  public void processData(Context context) {
    //Method to be overridden by Response Event Data Types
  }


  @Override
  public void addData(String eventName, JSONObject value) {
    try {
      responseData.put(eventName, value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public String getAction() {
    return action;
  }

  public JSONObject getIds() {
    return ids;
  }

  public String getMessage() {
    return message;
  }

  public String getSegments() {
    return segments;
  }

  public String getServiceData() {
    return serviceData;
  }

  public String getType() {
    return type;
  }

  public void setAction(String action) {
    this.action = action;
  }

  /**
   * Each key is sent with its value read as a long, so {"x":5} gives ("x", 5). A value that cannot
   * be read as a long throws and stops the loop, so keys after it are not forwarded.
   */
  public void setIds(JSONObject  ids) {
    this.ids = ids;
    if(ids.length()!=0) {
      try {
        for (int i = 0; i < ids.names().length(); i++) {
          FeaturesUtil.setFeatureVersionId(ids.names().getString(i),ids.getLong( ids.names().getString(i) ) );
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setSegments(String segments) {
    this.segments = segments;
  }

  public void setServiceData(String serviceData) {
    this.serviceData = serviceData;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * Returns the response event JSON representation as a String
   *
   * @return The response event JSON String
   */
  public String toJSONString(boolean beautified) {
    // Writes only name, action, type and data. With beautified set, toString(1) indents each level
    // by one space; if building fails, the method returns an empty string.
    try {
        JSONObject json = new JSONObject();
        json.put("name", getName());
        json.put("action", getAction());
        json.put("type", getType());
        json.put("data", responseData);
      return beautified ? json.toString(1) : json.toString();
    } catch (Exception e) {
      Log.e(TAG,"cannot parse response event to json "+e.getMessage());
    }
    return "";
  }

  @Override
  public String toString() {
    // Unlike toJSONString, this includes ids, segments and serviceData, but not message.
    return "name="+getName()+"; action="+getAction()+"; type="+getType()+"; ids="+getIds()+"; segments="+getSegments()+"; serviceData="+getServiceData()+"; data="+responseData.toString();
  }
  public String toStringNotification() {
    try {
      // Builds the text by concatenation and keeps only eventData from the data object. When
      // eventData is absent, org.json's get throws, so the catch yields an empty string.
      return "{" +
              "\"name\":\"" + getName() + '\"'+"," +
              "\"" + "action" + '\"' + ":" + '\"' + getAction()+'\"'+"," +
              "\""+"type"+'\"'+":"+'\"'+getType()+'\"' +","+
              "\""+"data"+'\"'+":"+
              (responseData.get("eventData")!=null ? "{\"eventData\":"+ responseData.get("eventData").toString()+"}" : "{}")   +
              "}";
    }catch(JSONException e){
      e.printStackTrace();
    }
    return "";
  }
}
