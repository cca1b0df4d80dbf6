package com.talralix.webcast.model;

import com.google.gson.annotations.SerializedName;

/**
 * One in-app package offered by GetInAppPackages: its store product id and the title and
 * description to show.
 */
public class PurchaseModel {

    @SerializedName("ProductId")
    private String productId;

    @SerializedName("ProductTitle")
    private String productTitle;

    @SerializedName("ProductDescription")
    private String productDescription;

    public String getProductId() {
        return productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductDescription() {
        return productDescription;
    }
}
