/*
 * Checks the Remove Ads page reached from a lost game. Only a made purchase stores no_ads, and
 * whether ads show is judged by whether a new game's own-ad image has a background.
 */
package com.telletor.mathmonster;

import static com.telletor.mathmonster.GamePlayActivityTest.idle;
import static com.telletor.mathmonster.GamePlayActivityTest.startGame;
import static com.telletor.mathmonster.GamePlayActivityTest.startNext;
import static com.telletor.mathmonster.GamePlayActivityTest.tap;
import static com.telletor.mathmonster.GamePlayActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NoAdsActivityTest {

    @After
    public void tearDown() {
        GamePlayActivityTest.destroyStarted();
    }

    /** Plays a game to its end and taps Remove Ads there. */
    private NoAdsActivity openFromGame() {
        // Normal mode times out after 100 ticks of 40 ms, which opens the game-over modal that
        // holds Remove Ads.
        GamePlayActivity game = startGame();
        idle(100 * 40);
        tap(game, "Remove Ads");
        return startNext(game, NoAdsActivity.class);
    }

    private int noAds(NoAdsActivity noAds) {
        return noAds.getSharedPreferences("MathAddict", Context.MODE_PRIVATE).getInt("no_ads", 0);
    }

    @Test
    public void withoutPlayStoreBuyingShowsBillingsAnswerAndAdsStayOn() {
        NoAdsActivity noAds = openFromGame();
        // Under Robolectric, billing setup answers BILLING_UNAVAILABLE, so the status text starts
        // with that code and no_ads stays 0.
        tap(noAds, "Buy");
        assertTrue(text(noAds, R.id.tvBillingStatus).startsWith(
                "Billing answered " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE));
        assertEquals(0, noAds(noAds));
        assertNotNull(startGame().findViewById(R.id.ownAdImage).getBackground());
    }

    @Test
    public void aMadePurchaseTurnsAdsOff() throws Exception {
        NoAdsActivity noAds = openFromGame();
        // A purchase read from JSON, where purchaseState 0 gives PURCHASED; calling the listener
        // directly skips the store's own flow.
        Purchase bought = new Purchase(
                "{\"productId\":\"no_ads\",\"purchaseState\":0,\"purchaseToken\":\"token\"}", "");
        noAds.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(bought));
        assertEquals(1, noAds(noAds));
        // A null background means a new game leaves the own-ad image blank once no_ads is 1.
        assertNull(startGame().findViewById(R.id.ownAdImage).getBackground());
    }
}
