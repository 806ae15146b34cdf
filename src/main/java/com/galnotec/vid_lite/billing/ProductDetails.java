package com.galnotec.vid_lite.billing;

/**
 * A product as the store lists it: {title, description, price, price in micros, currency}, and
 * the transaction of its purchase ("" when not owned).
 */
public class ProductDetails {
    private final String[] entry;
    private final String transactionId;

    ProductDetails(String[] entry, String transactionId) {
        this.entry = entry;
        this.transactionId = transactionId;
    }

    public String getTitle() {
        return entry[0];
    }

    public String getDescription() {
        return entry[1];
    }

    public String getPrice() {
        return entry[2];
    }

    public long getPriceMicros() {
        return Long.parseLong(entry[3]);
    }

    public String getCurrencyCode() {
        return entry[4];
    }

    public String getCurrency() {
        return entry[4];
    }

    public String getTransactionId() {
        return transactionId;
    }
}
