/*
 * Binds once to the Play Store billing service and keeps the proxy from the connection callback in
 * service, which every query checks first, so before the connection or after unbinding the methods
 * fall back to 0, "[]", "" or null. A purchase runs requestPurchase, which keeps the game's
 * category in private preferences under the product id and opens the buy screen, and then
 * handleActivityResult, which stores the data and signature on OOMainActivity. finishPurchase
 * consumes the purchase by the token in that stored data and clears it, while recoverPurchase
 * rebuilds the stored data from the first owned purchase.
 */
package net.mivofen.common.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import net.mivofen.common.OOMainActivity;
import net.mivofen.common.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app billing over the Play Store's billing service, version 3. Results go back to the game
 * through OOMainActivity's native methods.
 */
public class OOAppBilling {

    private static final String TAG = OOAppBilling.class.getSimpleName();

    private static final int API_VERSION = 3;

    public static final int REQUEST_CODE = 1001;

    /**
     * The billing service's OK code, compared with RESPONSE_CODE in each answer bundle; any other
     * code takes the fallback path.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    private static OOAppBilling instance = null;

    /**
     * Set only by the connection callback and cleared on disconnect and on unbind; while it is
     * null, every method skips its remote call.
     */
    private IInAppBillingService service = null;

    /**
     * True only when bindService accepted the binding, so unbindService never unbinds a connection
     * the system refused.
     */
    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogUtil.d(TAG, LogUtil.getMethodName());
            service = IInAppBillingService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d(TAG, LogUtil.getMethodName());
            service = null;
        }
    };

    private OOAppBilling() {

    }

    public static OOAppBilling getInstance() {
        if (instance == null) {
            instance = new OOAppBilling();
        }
        return instance;
    }

    public void bindService() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to the Play Store package makes it explicit, which bindService
        // requires from Android 5.0 on; the call returns false when no such service exists.
        intent.setPackage("com.android.vending");
        bound = OOMainActivity.getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        if (bound) {
            OOMainActivity.getActivity().unbindService(connection);
            bound = false;
        }
        // Cleared on both paths because onServiceDisconnected is not called for an unbind the app
        // makes itself.
        service = null;
    }

    /**
     * @return 1 when bound and in-app billing is supported, else 0
     */
    public int getCanPayment() {
        try {
            // Only the "inapp" type is checked, so subscription support is not part of the answer.
            if (service != null && service.isBillingSupported(API_VERSION, packageName(), "inapp") == BILLING_RESPONSE_RESULT_OK) {
                return 1;
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, LogUtil.getMethodName(), e);
        }
        return 0;
    }

    /**
     * Hands the game a JSON array of the details of the known ids; "[]" on an error or with no
     * service.
     */
    public void querySkuDetails(List<String> ids) throws JSONException {
        JSONArray details = new JSONArray();
        try {
            if (service != null) {
                Bundle query = new Bundle();
                // Copied because the bundle key takes an ArrayList, whatever List the caller
                // passes.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(ids));
                Bundle answer = service.getSkuDetails(API_VERSION, packageName(), "inapp", query);
                // A non-OK answer leaves the array empty, and ids the store does not know are
                // simply absent: asking for gem100, unknown and gem500 yields two objects.
                if (answer.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
                    for (String json : answer.getStringArrayList("DETAILS_LIST")) {
                        // A malformed details string throws JSONException out of the method, and
                        // then no result is handed to the game.
                        details.put(new JSONObject(json));
                    }
                }
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, LogUtil.getMethodName(), e);
        }
        // Reached after a RemoteException too, so the game gets an answer unless JSON parsing
        // failed.
        OOMainActivity.getActivity().nativeRequestProductsResult(details.toString());
    }

    /**
     * Starts the buy screen for 1001 and keeps imCategory for the product; a refusal hands "".
     */
    public void requestPurchase(String productId, int imCategory, String payload, boolean isSubscription) {
        LogUtil.d(TAG, LogUtil.getMethodName(), " ", productId);
        OOMainActivity activity = OOMainActivity.getActivity();
        try {
            if (service != null) {
                // The payload travels with the purchase and comes back in its JSON as
                // developerPayload.
                Bundle answer = service.getBuyIntent(API_VERSION, packageName(), productId,
                        isSubscription ? "subs" : "inapp", payload);
                if (answer.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
                    // Kept before the buy screen opens, so recoverPurchase can later find the
                    // category; a later request for the same product overwrites it.
                    preferences().edit().putInt(productId, imCategory).apply();
                    PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
                    // The result comes back to the activity under REQUEST_CODE; the empty Intent
                    // and zero flags add nothing to the sent intent.
                    activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
                    return;
                }
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            LogUtil.e(TAG, LogUtil.getMethodName(), e);
        }
        // Reported when the service is missing, the answer is not OK, or sending fails.
        activity.nativePurchasingResult("");
    }

    /**
     * The buy screen's result: the purchase data is stored and handed over, else "".
     */
    public void handleActivityResult(int resultCode, Intent data) {
        String purchaseData = "";
        if (resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) == BILLING_RESPONSE_RESULT_OK) {
            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            OOMainActivity.setPurchaseJson(purchaseData);
            OOMainActivity.setPurchaseSignature(data.getStringExtra("INAPP_DATA_SIGNATURE"));
        }
        OOMainActivity.getActivity().nativePurchasingResult(purchaseData);
    }

    public boolean isUntreatedTransaction() {
        return untreatedPurchase() != null;
    }

    /**
     * Stores the first owned purchase and hands the game the category kept for its product.
     */
    public boolean recoverPurchase() {
        String[] purchase = untreatedPurchase();
        if (purchase == null) {
            return false;
        }
        try {
            // Parsing comes first, so malformed purchase data returns false before any stored
            // state changes.
            String productId = new JSONObject(purchase[0]).getString("productId");
            OOMainActivity.setPurchaseJson(purchase[0]);
            OOMainActivity.setPurchaseSignature(purchase[1]);
            // A product with no kept category reports 0.
            OOMainActivity.getActivity().nativePurchasingRetryResult(preferences().getInt(productId, 0));
            return true;
        } catch (JSONException e) {
            LogUtil.e(TAG, LogUtil.getMethodName(), e);
            return false;
        }
    }

    /**
     * Consumes the stored purchase and clears it.
     */
    public void finishPurchase() {
        try {
            if (service != null) {
                // The token comes from the data stored by handleActivityResult or recoverPurchase;
                // with nothing stored, the parse fails and is only logged.
                String token = new JSONObject(OOMainActivity.getPurchaseJson()).getString("purchaseToken");
                int response = service.consumePurchase(API_VERSION, packageName(), token);
                // The response is only logged; the stored purchase is cleared whatever it says.
                LogUtil.d(TAG, LogUtil.getMethodName(), " response=", String.valueOf(response));
            }
        } catch (JSONException | RemoteException e) {
            LogUtil.e(TAG, LogUtil.getMethodName(), e);
        }
        OOMainActivity.clearPurchaseInfo();
    }

    /**
     * @return the data and signature of the first owned purchase, or null
     */
    private String[] untreatedPurchase() {
        try {
            if (service != null) {
                // A null continuation token reads from the first page, and no later page is
                // fetched.
                Bundle owned = service.getPurchases(API_VERSION, packageName(), "inapp", null);
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (owned.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK && data != null && !data.isEmpty()) {
                    // The data and signature lists run in parallel, so index 0 of each belongs to
                    // the same purchase.
                    return new String[] { data.get(0), owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(0) };
                }
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, LogUtil.getMethodName(), e);
        }
        return null;
    }

    private String packageName() {
        return OOMainActivity.getActivity().getPackageName();
    }

    private SharedPreferences preferences() {
        // One private preferences file, named after this class, maps product ids to categories.
        return OOMainActivity.getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }
}
