/*
 * Shows the price of the ad-free product and starts its purchase. initViews builds the screen,
 * opens a cancelable loading dialog and creates a PurchaseManager with three listeners before
 * connecting. Connection and product-detail callbacks are posted to the UI handler or run
 * directly. They close the dialog and then either refresh the price label or finish on a
 * connection failure. A purchase update marks the user as paid when the manager reports the
 * ad-free version. onDestroy removes each listener before releasing the manager.
 */
package com.melsavio.filemanager.activities;

import app.dialog.LoadingDialog;
import app.util.PurchaseManager;
import app.util.UserPaidState;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.melsavio.filemanager.R;

import java.util.Iterator;
import java.util.List;

public class NoAdActivity extends Activity {
    public TextView priceText;
    public LoadingDialog loadingDialog;
    /**
     * Built with no looper argument while the activity is constructed on the main thread, so
     * posted work runs on the UI thread, where the dialog and finish() calls below need to happen.
     */
    public final Handler handler = new Handler();
    public PurchaseManager billingManager;

    /**
     * Reacts only when the manager then reports the ad-free version; the purchase list itself is
     * not inspected. A failed purchase is ignored, so the screen just stays open.
     */
    public PurchaseManager.PurchaseUpdateListener purchaseListener = new PurchaseManager.PurchaseUpdateListener() {
        @Override
        public void onPurchased(List<Purchase> purchases) {
            if (billingManager.isAdFreeVersion()) {
                Toast.makeText(NoAdActivity.this, getResources().getString(R.string.has_removed_ad_toast), Toast.LENGTH_LONG).show();
                // Sets the shared paid flag that other parts of the app can read, alongside the
                // toast shown here.
                UserPaidState.getInstance().setPaid(true);
            }
        }

        @Override
        public void onPurchaseFailed(int responseCode) {
        }
    };

    /**
     * onConnected does nothing, so the loading dialog stays up until a product-detail callback, a
     * disconnect or a connection failure closes it.
     */
    public PurchaseManager.ConnectionListener initListener = new PurchaseManager.ConnectionListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
            // A method reference on this anonymous class, so the dismissLoading below is the one
            // that runs and not an activity method.
            handler.post(this::dismissLoading);
        }

        @Override
        public void onConnectionFailed(int responseCode) {
            handler.post(this::onInitFailed);
        }

        private void dismissLoading() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

        // Nulls the dialog after dismissing so a later callback's null check skips it instead of
        // dismissing twice.
        private void onInitFailed() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            Toast.makeText(NoAdActivity.this, "Payment system initialization failed, please check the network and restart app.", Toast.LENGTH_LONG).show();
            // Without billing the screen has nothing to offer, so it closes after telling the
            // user.
            finish();
        }
    };

    /**
     * Every outcome, whether loaded, failed or unavailable, ends in refreshPrice. The label
     * therefore always leaves the loading state with either the store price or the default.
     */
    public PurchaseManager.SkuDetailsListener queryListener = new PurchaseManager.SkuDetailsListener() {
        @Override
        public void onDetailsLoaded(List<ProductDetails> skuDetailsList, String currentOfferId) {
            handler.post(this::dismissLoadingAndRefresh);
        }

        @Override
        public void onQueryFailed(int responseCode, String debugMessage) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            refreshPrice();
        }

        @Override
        public void onBillingUnavailable(String debugMessage) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            refreshPrice();
        }

        private void dismissLoadingAndRefresh() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            refreshPrice();
        }
    };

    /**
     * All three listeners are added before startConnection so no early callback is missed.
     */
    public final void initViews() {
        setContentView(R.layout.activity_no_ad);

        findViewById(R.id.image_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.text_title).setOnClickListener(this::onCloseClick);
        findViewById(R.id.text_get).setOnClickListener(this::onBuyClick);

        priceText = (TextView) findViewById(R.id.text_curr_price);
        loadingDialog = new LoadingDialog(this, getString(R.string.loading));
        // Lets the user back out of the loading dialog instead of waiting for billing.
        loadingDialog.setCancelable2(true);
        loadingDialog.show();

        // 初始化内购
        billingManager = new PurchaseManager();
        billingManager.addConnectionListener(initListener);
        billingManager.addSkuDetailsListener(queryListener);
        billingManager.addPurchaseUpdateListener(purchaseListener);
        billingManager.startConnection(this);
    }

    /**
     * Writes the default price first and then overwrites it with the first matching product's
     * formatted price. With details [other, filemgr_ad_free_version], the loop skips the first
     * entry, uses the second and stops. With a null list or no match, the default stays.
     */
    public final void refreshPrice() {
        final List<ProductDetails> details = billingManager.getSkuDetails();
        priceText.setText("US$2.99");
        if (details != null) {
            Iterator<ProductDetails> skuDetailsIterator = details.iterator();
            while (skuDetailsIterator.hasNext()) {
                ProductDetails skuDetails = skuDetailsIterator.next();
                // The same product id that onBuyClick passes to buyProduct, so the price shown is
                // the one for the product bought.
                if (TextUtils.equals(skuDetails.getProductId(), "filemgr_ad_free_version")) {
                    priceText.setText(skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroy() {
        // Each listener is removed and nulled before release() so the manager holds no callback
        // into the destroyed activity. The null checks make a second pass skip removal.
        if (purchaseListener != null) {
            billingManager.removePurchaseUpdateListener(purchaseListener);
            purchaseListener = null;
        }

        if (queryListener != null) {
            billingManager.removeSkuDetailsListener(queryListener);
            queryListener = null;
        }

        if (initListener != null) {
            billingManager.removeConnectionListener(initListener);
            initListener = null;
        }

        billingManager.release();

        super.onDestroy();
    }

    //点击返回
    private void onBackClick(View v) {
        finish();
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onBuyClick(View v) {
        // An owner who has already paid gets the toast instead of a second purchase flow.
        if (billingManager.isAdFreeVersion()) {
            Toast.makeText(this, getResources().getString(R.string.has_removed_ad_toast), Toast.LENGTH_LONG).show();
        } else {
            billingManager.buyProduct(this, "filemgr_ad_free_version");
        }
    }
}
