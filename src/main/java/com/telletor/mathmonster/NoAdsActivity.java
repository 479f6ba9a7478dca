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

    static final String SKU_NO_ADS = "no_ads";

    BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_no_ads);

        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
    }

    public void Buy(View view)
    {
        // Answers at once when already connected.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    querySkuAndBuy();
                else
                    showBillingAnswer(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                ((TextView) findViewById(R.id.tvBillingStatus)).setText("Billing disconnected");
            }
        });
    }

    private void querySkuAndBuy()
    {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU_NO_ADS))
                .setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(0)).build();
                    billingClient.launchBillingFlow(NoAdsActivity.this, flowParams);
                } else {
                    showBillingAnswer(billingResult);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSkus().contains(SKU_NO_ADS)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged())
                        acknowledge(purchase);

                    SharedPreferences.Editor spEditor = getSharedPreferences("MathAddict", 0).edit();
                    spEditor.putInt("no_ads", 1);
                    spEditor.apply();
                    ((TextView) findViewById(R.id.tvBillingStatus)).setText("Ads removed");
                }
            }
        } else {
            showBillingAnswer(billingResult);
        }
    }

    private void acknowledge(Purchase purchase)
    {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }
        });
    }

    private void showBillingAnswer(BillingResult billingResult)
    {
        ((TextView) findViewById(R.id.tvBillingStatus)).setText("Billing answered "
                + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
    }
}
