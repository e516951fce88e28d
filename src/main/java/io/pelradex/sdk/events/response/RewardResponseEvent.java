/*
 * Converts a reward response's data into Reward lists plus success, rewardType and error values.
 * processData then sends these values to the daily bonus or reward manager, depending on the
 * action.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class RewardResponseEvent extends ResponseEvent {
  private boolean success;
  private String rewardType;
  private String error;
  private ArrayList<Reward> collectibles;
  private ArrayList<Reward> rewards;

  /**
   * Copies only name, type, action and data from re, so the other fields keep their empty
   * defaults. An exception stops parsing before those copies, which leaves the action empty so
   * that processData does nothing.
   */
  RewardResponseEvent(ResponseEvent re) {
    try {
      JSONArray collectiblesJSON = null;
      if (re.responseData.has("collectibles")) {
        collectibles = new ArrayList<>();
        collectiblesJSON = re.responseData.getJSONArray("collectibles");
      }
      // When both keys exist, the "reward" array replaces the collectibles array, and each parsed
      // entry is added to both lists.
      if (re.responseData.has("reward")) {
        rewards = new ArrayList<>();
        collectiblesJSON = re.responseData.getJSONArray("reward");
      }
      if (collectiblesJSON != null) {
        for (int i = 0; i < collectiblesJSON.length(); i++) {
          Reward c = new Reward();
          // A string id fills externalId and an integer id fills id; any other value type sets
          // neither. The type and amount keys are required, and a missing one throws to the catch.
          if (collectiblesJSON.getJSONObject(i).get("id") instanceof String) {
            c.externalId = (collectiblesJSON.getJSONObject(i).getString("id"));
          } else if (collectiblesJSON.getJSONObject(i).get("id") instanceof Integer) {
            c.id = (collectiblesJSON.getJSONObject(i).getInt("id"));
          }
          c.type = (collectiblesJSON.getJSONObject(i).getString("type"));
          c.amount = (collectiblesJSON.getJSONObject(i).getInt("amount"));
          if (collectibles != null) {
            collectibles.add(c);
          }
          if (rewards != null) {
            rewards.add(c);
          }
        }
      }
      if (re.responseData.has("success")) {
        success = re.responseData.getBoolean("success");
      }
      if (re.responseData.has("rewardType")) {
        rewardType = re.responseData.getString("rewardType");
      }
      if (re.responseData.has("error")) {
        error = re.responseData.getString("error");
      }
      setName(re.getName());
      setType(re.getType());
      setAction(re.getAction());
      responseData = re.responseData;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void processData(Context context) {
    LoggingUtil.d("Processing data for RewardResponseEvent");
    // The collect action passes collectibles, which is null when the response had no
    // "collectibles" key. The claim action passes rewards under the same rule for "reward". Any
    // other action is ignored.
    switch (getAction().toLowerCase().trim()) {
      case  "collect":
        DailyBonusManager.getInstance(context).processRewardResponse(collectibles);
        break;
      case  "error":
        PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusServerError);
        break;
      case  "claim":
        RewardManager.processReward(context, rewards, success, rewardType, error);
        break;
    }
  }
}
