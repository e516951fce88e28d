/*
 * Decodes promotion responses in two shapes. A request carries a "promotions" array, which Gson
 * maps into a map keyed by promotion id. An update carries one bought promotion's id and purchase
 * counts at the top level of the data. processData sends the map or the single promotion to the
 * promotions manager, matching the action the same way the constructor does.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.models.gamedata.promotion.Promotion;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.HashMap;

import org.json.JSONArray;

public class PromotionsResponseEvent extends ResponseEvent {
    /**
     * Set only for a request with a "promotions" key; a repeated id keeps the last promotion
     * mapped.
     */
    private HashMap<Integer, Promotion> promotions = null;
    /**
     * Set only for an update, and created even when none of its keys are present.
     */
    private Promotion boughtPromotion = null;

    PromotionsResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.d("Received Promotion Data: " + responseEvent.toJSONString(false));
        try {
            Gson gson = new Gson();

            if(responseEvent.getAction().toLowerCase().trim().equals("request")) {
                if (responseEvent.responseData.has("promotions")) {
                    promotions = new HashMap<>();

                    JSONArray promotionsJSONArray = responseEvent.responseData.getJSONArray("promotions");
                    for(int i = 0; i < promotionsJSONArray.length(); i++) {
                        Promotion gsonPromotion = gson.fromJson(promotionsJSONArray.getJSONObject(i).toString(), Promotion.class);

                        promotions.put(gsonPromotion.getId(), gsonPromotion);
                    }
                }
            } else if(responseEvent.getAction().toLowerCase().trim().equals("update")) {
                // Each of id, amountPurchased and maxPurchase is set only when present. An update
                // carrying just {"id":7} yields a promotion with id 7, and the other two setters
                // are never called.
                boughtPromotion = new Promotion();

                if(responseEvent.responseData.has("id")) {
                    boughtPromotion.setId(responseEvent.responseData.getInt("id"));
                }

                if(responseEvent.responseData.has("amountPurchased")) {
                    boughtPromotion.setAmountPurchased(responseEvent.responseData.getInt("amountPurchased"));
                }

                if(responseEvent.responseData.has("maxPurchase")) {
                    boughtPromotion.setMaxPurchase(responseEvent.responseData.getInt("maxPurchase"));
                }
            }

            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.setMessage(responseEvent.getMessage());
            this.responseData = responseEvent.responseData;

        } catch (Exception e) {
            // On failure, the results parsed so far remain and the header fields are not copied.
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context ctx) {
        LoggingUtil.d("Processing data for PromotionsResponseEvent");
        // This match ignores case and spaces, the same as the match used when parsing.
        if(this.getAction().toLowerCase().trim().equals("request")) {
            PromotionsManager.getInstance(ctx).processPromotions(this.promotions);
        } else if(this.getAction().toLowerCase().trim().equals("update")) {
            PromotionsManager.getInstance(ctx).processBoughtPromotionResponse(this.boughtPromotion);
        }
    }
}
