package com.galnotec.vid_lite.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The products and purchases that a query found.
 */
public class Inventory {
    final Map<String, ProductDetails> products = new HashMap<>();
    final Map<String, BillingPurchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public BillingPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public ProductDetails getProductDetails(String sku) {
        return products.get(sku);
    }

    public void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
