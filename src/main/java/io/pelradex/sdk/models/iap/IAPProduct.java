/*
 * A product's id, price and currency as public strings.
 */
package io.pelradex.sdk.models.iap;

public class IAPProduct {
    public String skuId;
    public String price;
    public String currency;
}
