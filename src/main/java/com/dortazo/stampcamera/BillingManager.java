/*
 * Wraps the Play Billing client for a single in-app item. The constructor connects at once and,
 * when setup succeeds, queries the item details and hands them to the listener. purchaseItem
 * starts the purchase flow, and its result comes back through onPurchasesUpdated. All results go
 * to the BillingManagerListener given at construction.
 */
package com.dortazo.stampcamera;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    static final String SKU = "";

    private BillingManagerListener billingManagerListener;
    /**
     * Receives three kinds of result: item details after setup, a newly completed purchase, or
     * notice that the item is already owned.
     */
    public interface BillingManagerListener{

        void onPurchaseSucceed(Purchase purchase);
        void onPurchaseRestored();
        void onItemsAvailable(List<SkuDetails> skuDetailsList);
    }

    /** A reference to BillingClient **/
    private final BillingClient mBillingClient;
    private final Activity mActivity;

    public BillingManager(final Activity activity, BillingManagerListener billingManagerListener) {

        this.mActivity = activity;

        this.billingManagerListener = billingManagerListener;

        // The manager registers itself as the purchases listener, so every purchase flow launched
        // on this client reports to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {

                // Items are queried only when setup returns OK. On any other code, or on a
                // disconnect, the event is only logged and nothing here retries.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    Log.i(TAG, "onBillingSetupFinished() response: " + responseCode);
                    checkItems();
                }
                else {
                    Log.w(TAG, "onBillingSetupFinished() error code: " + responseCode);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "onBillingServiceDisconnected()");
            }
        });
    }

    /** Start a purchase flow */
    public void purchaseItem(String itemId) {
        // The flow is requested for a one-time in-app product, and its outcome arrives later in
        // onPurchasesUpdated rather than as a return value.
        BillingFlowParams flowParams= BillingFlowParams.newBuilder()
                .setSku(itemId).setType(BillingClient.SkuType.INAPP).build();

        mBillingClient.launchBillingFlow(mActivity, flowParams);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated() response: " + responseCode);

        // Only the first purchase in the list is passed on, and an OK code with a null or empty
        // list reports nothing. Any code other than OK or already-owned, including a user
        // cancellation, shows a generic toast.
        if(responseCode==BillingClient.BillingResponse.OK && purchases!=null) {

            if(!purchases.isEmpty()) {
                if(billingManagerListener!=null)
                    billingManagerListener.onPurchaseSucceed(purchases.get(0));
            }

        }else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {

            billingManagerListener.onPurchaseRestored();
        }else{
            Toast.makeText(mActivity, "Something went wrong" , Toast.LENGTH_SHORT).show();
        }
    }

    /** Consume purchases **/
    private void consumePurchase(String purchaseToken) {
        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = (responseCode, outToken) -> Log.w(TAG, "onConsumeResponse() response code: " + responseCode);
        // Consume purchase
        mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
    }

    /**
     * Requests details for the single SKU constant, and the listener is told only when the
     * response is OK and the list is non-null.
     */
    private void checkItems(){

        List<String> skuList = new ArrayList<>();
        skuList.add(BillingManager.SKU);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(), (@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList) -> {
            Log.d(TAG, "skuDetailsList = " + skuDetailsList);
            if (responseCode == BillingClient.BillingResponse.OK
                    && skuDetailsList != null) {

                if (billingManagerListener != null)
                    billingManagerListener.onItemsAvailable(skuDetailsList);

            }
        });
    }
}
