/*
 * Stand-in for the Play Store's in-app billing service, version 3. It knows the products of a
 * catalog that its host fills, and it answers unpaid: a buy is declined, nothing is owned. Only a
 * test can make it paid (paid()), and then a buy completes and its purchase is owned until
 * consumed. It signs nothing.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {

    private static final int OK = 0;

    private static final int ERROR = 6;

    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;

    private final Map<String, JSONObject> catalog = new LinkedHashMap<>();

    /** Owned purchases' data by purchase token. */
    private final Map<String, String> owned = new LinkedHashMap<>();

    public InAppBillingService(Context context) {
        this.context = context;
    }

    public void addProduct(String productId, String title, String price) throws JSONException {
        catalog.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                .put("title", title).put("price", price));
    }

    protected boolean paid() {
        return false;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Every API version and type gets OK here, while the Play Store answers unsupported ones
        // with an error code.
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalog.containsKey(id)) {
                details.add(catalog.get(id).toString());
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /**
     * The buy screen's intent carries the result that the screen gives when it completes.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!paid() || !catalog.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", ERROR);
            return answer;
        }
        // The purchase is owned at once, before its screen completes, and an unconsumed product
        // can be bought again, where the Play Store answers ITEM_ALREADY_OWNED.
        String token = UUID.randomUUID().toString();
        String data;
        try {
            data = new JSONObject().put("orderId", "order." + token)
                    .put("productId", sku).put("purchaseToken", token)
                    .put("developerPayload", developerPayload).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(token, data);
        Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", "");
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> signatures = new ArrayList<>();
        for (int i = 0; i < owned.size(); i++) {
            signatures.add("");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        // The type and continuation token are ignored, and no INAPP_PURCHASE_ITEM_LIST is
        // returned, though the Play Store's answer has one.
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}
