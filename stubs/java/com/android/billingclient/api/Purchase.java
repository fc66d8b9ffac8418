// Stand-in for the Play Billing client's purchase record; the stand-in client never makes one.
package com.android.billingclient.api;

public class Purchase {

    public Purchase(String originalJson, String signature) {
    }
}
