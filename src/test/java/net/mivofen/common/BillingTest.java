/*
 * Billing tests go through OOMainActivity's iap_ methods and read the game's callbacks from the
 * "game" log, where each appears as the callback name and its argument. Entry 0 there is written
 * during launch, so results start at entry 1. PaidBillingService lets the buy flow end in a paid
 * purchase.
 */
package net.mivofen.common;

import static net.mivofen.common.AppTest.log;
import static net.mivofen.host.Launcher.fillCatalog;
import static net.mivofen.host.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** The Play Store stand-in set to paid, as only a test may. */
    static class PaidBillingService extends InAppBillingService {
        /**
         * Fills the same catalog as the unpaid store and answers paid() with true, so the buy
         * screen returns purchase data.
         */
        PaidBillingService() throws Exception {
            super(RuntimeEnvironment.getApplication());
            fillCatalog(this);
        }

        @Override
        protected boolean paid() {
            return true;
        }
    }

    @Test
    public void withoutServiceNothingCanBePaid() {
        // With no billing service, every call takes its fallback: 0 and an empty product array.
        OOMainActivity activity = launch(null).get();
        assertEquals(0, activity.iap_canPayment());
        activity.iap_requestProducts(new String[] { "gem100" });
        assertEquals("nativeRequestProductsResult []", log("game").get(1));
    }

    @Test
    public void productsAndAnUnpaidPurchase() throws Exception {
        InAppBillingService store = new InAppBillingService(RuntimeEnvironment.getApplication());
        fillCatalog(store);
        OOMainActivity activity = launch(store).get();

        // The unknown id is dropped and the other two come back in order, gem100 first.
        activity.iap_requestProducts(new String[] { "gem100", "unknown", "gem500" });
        JSONArray products = new JSONArray(log("game").get(1).substring("nativeRequestProductsResult ".length()));
        assertEquals(2, products.length());
        assertEquals("gem100", products.getJSONObject(0).getString("productId"));
        assertEquals("$3.99", products.getJSONObject(1).getString("price"));

        activity.iap_requestPurchasing("gem100", 2, 3, false);
        // The unpaid store refuses the purchase, so "" is reported at once.
        assertEquals("nativePurchasingResult ", log("game").get(2));
        // A cancelled result under the buy request code also reports "".
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals("nativePurchasingResult ", log("game").get(3));
        assertFalse(activity.iap_isUntreatedTransaction());
        assertFalse(activity.iap_recoverPurchase());
    }

    @Test
    public void paidPurchaseIsStoredRecoveredAndConsumed() throws Exception {
        OOMainActivity activity = launch(new PaidBillingService()).get();
        activity.iap_requestPurchasing("gem100", 2, 3, false);
        // Sending the recorded intent sender starts the buy screen; its intent is then handed back
        // as the result data.
        shadowOf(activity).getLastIntentSenderRequest().send();
        Intent buyScreen = shadowOf(activity.getApplication()).getNextStartedActivity();
        activity.onActivityResult(1001, Activity.RESULT_OK, buyScreen);

        JSONObject purchase = new JSONObject(OOMainActivity.getPurchaseJson());
        assertEquals("gem100", purchase.getString("productId"));
        // The payload 3 returns as developerPayload, while the category 2 is kept for recovery.
        assertEquals("3", purchase.getString("developerPayload"));
        assertEquals("nativePurchasingResult " + OOMainActivity.getPurchaseJson(), log("game").get(1));

        // Clearing the stored purchase leaves it owned but unhandled; recoverPurchase restores it
        // and reports the kept category 2.
        OOMainActivity.clearPurchaseInfo();
        assertTrue(activity.iap_isUntreatedTransaction());
        assertTrue(activity.iap_recoverPurchase());
        assertEquals("nativePurchasingRetryResult 2", log("game").get(2));
        assertEquals(purchase.toString(), OOMainActivity.getPurchaseJson());

        // Finishing consumes the purchase, so nothing owned is left and the stored data is empty.
        activity.iap_finishPurchase();
        assertEquals("", OOMainActivity.getPurchaseJson());
        assertFalse(activity.iap_isUntreatedTransaction());
    }
}
