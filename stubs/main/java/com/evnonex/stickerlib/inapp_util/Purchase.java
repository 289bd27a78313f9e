// Stand-in for the in-app billing helper's purchase, part of the billing stand-in (see IabHelper).
package com.evnonex.stickerlib.inapp_util;

public class Purchase {

    private final String sku;
    private final String developerPayload;

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
