/*
 * Stand-in for GamePot's SDK (not served by any registry here). Billing is not rebuilt: every
 * purchase answers unpaid through the purchase listener's onFailure. Notices are logged.
 */
package io.gamepot.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GamePot {
    public static final String TAG = "GamePot";
    private static final GamePot INSTANCE = new GamePot();
    private GamePotPurchaseListener<GamePotPurchaseInfo> purchaseListener;

    public static GamePot getInstance() {
        return INSTANCE;
    }

    public void setup(Context context) {
        Log.i(TAG, "setup " + context.getPackageName());
    }

    public void setPurchaseListener(GamePotPurchaseListener<GamePotPurchaseInfo> listener) {
        purchaseListener = listener;
    }

    /**
     * Fails at once on the caller's thread, whereas the real SDK opens the store's purchase flow
     * and answers later.
     */
    public void purchase(String productId) {
        Log.i(TAG, "purchase " + productId);
        purchaseListener.onFailure(new GamePotError("Purchase of " + productId + " was not paid: billing is not available."));
    }

    public void getPurchaseDetailList() {
        Log.i(TAG, "getPurchaseDetailList");
    }

    public void showNotice(Activity activity, GamePotNoticeDialog.onSchemeListener listener) {
        Log.i(TAG, "showNotice");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
