/*
 * Sells the one-time product "no_ads". A tap on Buy connects billingClient, asks for that
 * product's details, and opens the purchase flow with the first one returned. If any of these
 * steps fails, showBillingAnswer puts the response code and debug message on tvBillingStatus. Play
 * then reports the outcome to onPurchasesUpdated, because this activity is the client's listener.
 * A purchase that is made gets acknowledged if needed and stores no_ads = 1 in the "MathAddict"
 * preferences. billingClient is built in onCreate, so Buy works only after onCreate has run.
 */
package com.telletor.mathmonster;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Sells the one-time product "no_ads" through the Play Billing client. Only a purchase that
 * billing reports as made stores "no_ads" = 1, which GamePlayActivity reads to keep ads off.
 */
public class NoAdsActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * The only billing client here, with this activity as its purchases listener, so every
     * purchase result comes to onPurchasesUpdated; each tap on Buy reuses it.
     */
    BillingClient billingClient;
    /**
     * Shows the result of the latest billing step; both showBillingAnswer and a made purchase
     * write to it.
     */
    TextView tvBillingStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any content is set, so this call
        // has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_no_ads);
        tvBillingStatus = (TextView) findViewById(R.id.tvBillingStatus);

        // Pending purchases are allowed, so a purchase can arrive in a state other than PURCHASED;
        // onPurchasesUpdated stores nothing for those.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
    }

    public void Buy(View view)
    {
        // When already connected, the client answers at once with OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any answer other than OK ends the flow here with the code shown; the tests
                // expect BILLING_UNAVAILABLE where there is no store.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showBillingAnswer(billingResult);
                    return;
                }
                // Asks for a single in-app product, "no_ads".
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList("no_ads"))
                        .setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        // A null or empty list means the store offered no such product, so its
                        // answer is shown instead; otherwise the first entry, for the only SKU
                        // asked, opens the flow.
                        if (skuDetailsList == null || skuDetailsList.isEmpty())
                            showBillingAnswer(result);
                        else
                            billingClient.launchBillingFlow(NoAdsActivity.this, BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0)).build());
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next tap on Buy connects again.
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed purchase, or an OK with no list, only shows the code; nothing is
        // stored.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            showBillingAnswer(billingResult);
            return;
        }
        for (Purchase purchase : purchases) {
            // Only a purchase that holds "no_ads" and is in state PURCHASED counts; a pending one
            // skips this block.
            if (purchase.getSkus().contains("no_ads")
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // A purchase that is already acknowledged skips the call; the flag below is stored
                // without waiting for the acknowledgement's answer.
                if (!purchase.isAcknowledged())
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(),
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult result) {
                                }
                            });

                // Mode 0 is MODE_PRIVATE, and the file is the same "MathAddict" that the menu and
                // the game use; apply makes the value readable in memory at once.
                SharedPreferences.Editor spEditor = getSharedPreferences("MathAddict", 0).edit();
                spEditor.putInt("no_ads", 1);
                spEditor.apply();
                tvBillingStatus.setText("Ads removed");
            }
        }
    }

    /**
     * Gives "Billing answered <code>: <message>"; NoAdsActivityTest matches the start of this
     * text.
     */
    private void showBillingAnswer(BillingResult billingResult)
    {
        tvBillingStatus.setText("Billing answered " + billingResult.getResponseCode() + ": "
                + billingResult.getDebugMessage());
    }
}
