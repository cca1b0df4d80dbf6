// Stand-in for the Play Billing client's SkuDetails: one entry of the stand-in's store catalogue.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject item;

    SkuDetails(JSONObject item) {
        this.item = item;
    }

    public String getSku() {
        return item.optString("productId");
    }

    public String getPrice() {
        return item.optString("price");
    }

    public String getTitle() {
        return item.optString("title");
    }

    public String getDescription() {
        return item.optString("description");
    }
}
