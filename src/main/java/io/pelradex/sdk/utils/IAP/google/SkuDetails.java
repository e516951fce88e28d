/*
 * Holds one product's id, price and currency code, parsed from one JSON line of the store's
 * details list. optString returns "" for an absent key, so a missing field reads as an empty
 * string, never null. Text that is not a JSON object makes the constructor throw JSONException.
 */
package io.pelradex.sdk.utils.IAP.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it in JSON: productId, price, price_currency_code.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;

    public SkuDetails(String itemType, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.sku = object.optString("productId");
        this.price = object.optString("price");
        this.priceCurrencyCode = object.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
