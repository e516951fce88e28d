package io.pelradex.sdk.utils.IAP.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products and purchases a store query found, by SKU.
 */
public class Inventory {
    final Map<String, SkuDetails> skuMap = new HashMap<>();
    final Map<String, Purchase> purchaseMap = new HashMap<>();

    public List<SkuDetails> getAllProducts() {
        return new ArrayList<>(skuMap.values());
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
