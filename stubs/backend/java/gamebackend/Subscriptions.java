package gamebackend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game backend stand-in's subscription check: a validateSubscription event is valid when its
 * skuId and token are those of a subscription listed in data/validateSubscription.json.
 */
final class Subscriptions {
    private Subscriptions() {
    }

    /** The "iap" answer's data for the event's customData: valid, reason, isSubscription, skuId. */
    static JSONObject validate(JSONArray subscriptions, JSONObject customData) throws JSONException {
        String skuId = customData.optString("skuId");
        String token = customData.optString("token");
        boolean known = false;
        boolean valid = false;
        for (int i = 0; subscriptions != null && i < subscriptions.length(); i++) {
            JSONObject subscription = subscriptions.getJSONObject(i);
            if (subscription.getString("skuId").equals(skuId)) {
                known = true;
                valid |= subscription.getString("token").equals(token);
            }
        }
        JSONObject data = new JSONObject().put("valid", valid).put("isSubscription", known).put("skuId", skuId);
        if (!valid) {
            data.put("reason", known ? "invalid token" : "unknown subscription");
        }
        return data;
    }
}
