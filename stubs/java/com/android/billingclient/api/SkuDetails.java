// Stand-in for the Play Billing client's item details; the stand-in client never returns any.
package com.android.billingclient.api;

public class SkuDetails {
}
