package com.android.billingclient.api;

/** Test side only: switches the billing stand-in of this process to answer purchases as paid. */
public final class PaidBilling {
    private PaidBilling() {
    }

    public static void on() {
        BillingClient.paidForTests = true;
    }
}
