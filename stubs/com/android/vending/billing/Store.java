// Stand-in for Google Play's store, which cannot be reached here. Its catalogue holds the app's two
// products with a title, description and price; nothing is owned, and a purchase flow ends without
// payment. Only a test's own call to recordPurchase may record a purchase.
package com.android.vending.billing;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Store {
    /** Response codes, as the store gives them. */
    public static final int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;

    private static final Map<String, String[]> CATALOGUE = new LinkedHashMap<>();
    private static final Map<String, Long> OWNED = new LinkedHashMap<>();

    static {
        // sku -> title, description, price, price in micros, currency
        CATALOGUE.put("more_events", new String[]{"More events (Birthday Reminders)", "Several events for each person", "0.99", "990000", "USD"});
        CATALOGUE.put("no_ads", new String[]{"No ads (Birthday Reminders)", "No ads for six months", "1.49", "1490000", "USD"});
    }

    private Store() {
    }

    /** The catalogue entry of sku, or null. */
    public static String[] details(String sku) {
        return CATALOGUE.get(sku);
    }

    /** The purchase time of an owned sku, or null. */
    public static Long purchaseTime(String sku) {
        return OWNED.get(sku);
    }

    /** No payment can be made here: the flow always ends as cancelled by the user. */
    public static int buy(String sku) {
        return USER_CANCELED;
    }

    /** Ends an owned purchase. */
    public static int consume(String sku) {
        return OWNED.remove(sku) == null ? ITEM_NOT_OWNED : OK;
    }

    /** For tests only: records that sku was bought at time. */
    public static void recordPurchase(String sku, long time) {
        OWNED.put(sku, time);
    }
}
