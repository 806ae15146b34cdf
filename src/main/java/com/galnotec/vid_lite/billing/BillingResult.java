package com.galnotec.vid_lite.billing;

/**
 * The store's answer: a response code (0 is success) and a message.
 */
public class BillingResult {
    private final int code;
    private final String message;

    BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response: " + code + ")";
    }
}
