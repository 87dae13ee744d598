/*
 * Wraps a Play Billing BillingClient for a single in-app product. startConnection builds the
 * client and, once setup returns code 0, notifies connection listeners and then queries owned
 * purchases and product details. Results land in the purchases and skuDetails caches, replaced per
 * product id, and are sent out to four lazily created listener lists. buyProduct looks the product
 * up in the cached details, so details must have loaded before a purchase can launch. Purchase
 * updates arrive through PurchaseUpdatedListener, and release ends the connection and drops every
 * listener.
 */
package app.util;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PurchaseManager {
    public Activity activity;
    public BillingClient billingClient;
    /**
     * These ids are the ones queried for details; isAdFreeVersion checks the same id as a literal,
     * so changing one means changing both.
     */
    public String[] productIds = {"filemgr_ad_free_version"};
    /**
     * Holds loaded product details, at most one per product id after mergeSkuDetails; read it
     * through the copying getter.
     */
    public List<ProductDetails> skuDetails = new ArrayList<>();
    /**
     * Holds known purchases, at most one per first product id after processPurchases; it is
     * emptied on each startConnection and on release.
     */
    public List<Purchase> purchases = new ArrayList<>();
    /**
     * When true, purchases of type inapp loaded by queryPurchasesAsync are consumed and removed
     * from the cache right after being recorded.
     */
    public boolean autoConsume = false;
    /**
     * The four listener lists start as null and are created on the first add; every notifier
     * checks for null, and clearListeners sets them back to null.
     */
    public List<PurchasesCallback> purchasesCallbacks;
    public List<SkuDetailsListener> detailsListeners;
    public List<ConnectionListener> connectionListeners;
    public List<PurchaseUpdateListener> updateListeners;

    /**
     * Each list is created on its first add and accepts duplicates and nulls; null entries are
     * skipped when listeners are notified.
     */
    public void addPurchaseUpdateListener(PurchaseUpdateListener purchaseUpdateListener) {
        if (this.updateListeners == null) {
            this.updateListeners = new ArrayList();
        }
        this.updateListeners.add(purchaseUpdateListener);
    }

    /**
     * Does nothing when the list was never created or the argument is null.
     */
    public void removePurchaseUpdateListener(PurchaseUpdateListener purchaseUpdateListener) {
        List<PurchaseUpdateListener> list = this.updateListeners;
        if (list != null && purchaseUpdateListener != null) {
            list.remove(purchaseUpdateListener);
        }
    }

    public void addPurchasesCallback(PurchasesCallback purchasesCallback) {
        if (this.purchasesCallbacks == null) {
            this.purchasesCallbacks = new ArrayList();
        }
        this.purchasesCallbacks.add(purchasesCallback);
    }

    public void removePurchasesCallback(PurchasesCallback purchasesCallback) {
        List<PurchasesCallback> list = this.purchasesCallbacks;
        if (list != null && purchasesCallback != null) {
            list.remove(purchasesCallback);
        }
    }

    public void addSkuDetailsListener(SkuDetailsListener skuDetailsListener) {
        if (this.detailsListeners == null) {
            this.detailsListeners = new ArrayList();
        }
        this.detailsListeners.add(skuDetailsListener);
    }

    public void removeSkuDetailsListener(SkuDetailsListener skuDetailsListener) {
        List<SkuDetailsListener> list = this.detailsListeners;
        if (list != null && skuDetailsListener != null) {
            list.remove(skuDetailsListener);
        }
    }

    public void addConnectionListener(ConnectionListener connectionListener) {
        if (this.connectionListeners == null) {
            this.connectionListeners = new ArrayList();
        }
        this.connectionListeners.add(connectionListener);
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        List<ConnectionListener> list = this.connectionListeners;
        if (list != null && connectionListener != null) {
            list.remove(connectionListener);
        }
    }

    public void startConnection(Activity activity2) {
        this.skuDetails.clear();
        this.purchases.clear();
        // The caches are emptied first so results from the new connection are not mixed with older
        // ones; purchase updates from the billing flow reach PurchaseUpdatedListener.
        this.billingClient = BillingClient.newBuilder(activity2).setListener(new PurchaseUpdatedListener()).enablePendingPurchases().build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Only code 0 counts as connected; any other code is passed to onConnectionFailed
                // and no queries run.
                if (responseCode == 0) {
                    if (PurchaseManager.this.connectionListeners != null) {
                        for (ConnectionListener connectionListener : PurchaseManager.this.connectionListeners) {
                            if (connectionListener != null) {
                                connectionListener.onConnected();
                            }
                        }
                    }
                    // Both queries run only after setup succeeds. Their results arrive
                    // asynchronously through handlePurchasesResult and SkuDetailsResponseListener.
                    PurchaseManager.this.queryPurchasesAsync("inapp");
                    PurchaseManager.this.querySkuDetails("inapp");
                } else if (PurchaseManager.this.connectionListeners != null) {
                    for (ConnectionListener connectionListener2 : PurchaseManager.this.connectionListeners) {
                        if (connectionListener2 != null) {
                            connectionListener2.onConnectionFailed(responseCode);
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (PurchaseManager.this.connectionListeners != null) {
                    for (ConnectionListener connectionListener : PurchaseManager.this.connectionListeners) {
                        if (connectionListener != null) {
                            connectionListener.onDisconnected();
                        }
                    }
                }
            }
        });
    }

    /**
     * Ends the connection only when the client reports ready, then nulls the client so every
     * query, consume and acknowledge does nothing until startConnection runs again.
     */
    public void release() {
        this.skuDetails.clear();
        this.purchases.clear();
        BillingClient billingClient2 = this.billingClient;
        if (billingClient2 != null && billingClient2.isReady()) {
            this.billingClient.endConnection();
        }
        this.billingClient = null;
        clearListeners();
    }

    /**
     * Empties the lists that exist and then drops all four references, so a listener added
     * afterwards starts a fresh list.
     */
    public void clearListeners() {
        List<PurchasesCallback> list = this.purchasesCallbacks;
        if (list != null) {
            list.clear();
        }
        List<SkuDetailsListener> list2 = this.detailsListeners;
        if (list2 != null) {
            list2.clear();
        }
        List<ConnectionListener> list3 = this.connectionListeners;
        if (list3 != null) {
            list3.clear();
        }
        List<PurchasesCallback> list4 = this.purchasesCallbacks;
        if (list4 != null) {
            list4.clear();
        }
        this.updateListeners = null;
        this.detailsListeners = null;
        this.connectionListeners = null;
        this.purchasesCallbacks = null;
    }

    /**
     * Does nothing when there is no client; the result is handed to handlePurchasesResult together
     * with the same product type.
     */
    public final void queryPurchasesAsync(final String str) {
        if (this.billingClient != null) {
            this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(str).build(), (billingResult, list) -> handlePurchasesResult(str, billingResult, list));
        }
    }

    /**
     * Acts only on response code 0, so a failed query notifies nobody. A null or empty list calls
     * onNoPurchases on each callback; a non-empty list is cached, acknowledged and passed to
     * onPurchasesLoaded.
     */
    private void handlePurchasesResult(String str, BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == 0) {
            boolean hasPurchases = true;
            if (list == null || list.size() == 0) {
                hasPurchases = false;
            }
            if (hasPurchases) {
                PurchaseManager.this.processPurchases(list);
                if (PurchaseManager.this.autoConsume) {
                    // Loops over the incoming list while removing from the purchases cache, which
                    // is a different list; the callbacks below still receive every purchase,
                    // including consumed ones.
                    for (Purchase purchase : list) {
                        if (str.equals("inapp")) {
                            consumePurchase(purchase.getPurchaseToken());
                            PurchaseManager.this.purchases.remove(purchase);
                        }
                    }
                }
                List<PurchasesCallback> list2 = PurchaseManager.this.purchasesCallbacks;
                if (list2 != null) {
                    for (PurchasesCallback purchasesCallback : list2) {
                        if (purchasesCallback != null) {
                            purchasesCallback.onPurchasesLoaded(list);
                        }
                    }
                }
            } else if (PurchaseManager.this.purchasesCallbacks != null) {
                for (PurchasesCallback purchasesCallback : purchasesCallbacks) {
                    if (purchasesCallback != null) {
                        purchasesCallback.onNoPurchases();
                    }
                }
            }
        }
    }

    /**
     * Consume results go to PurchaseHistoryListener, whose callback does nothing with them.
     */
    public void consumePurchase(String str) {
        if (this.billingClient != null) {
            this.billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(str).build(), new PurchaseHistoryListener());
        }
    }

    public void acknowledgePurchase(Purchase purchase) {
        if (this.billingClient != null) {
            // Only purchases in state 1 that are not yet acknowledged are sent; the response goes
            // to ConsumeListener, which does nothing with it.
            if (purchase.getPurchaseState() == 1) {

                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeListener());
                }
            }
        }
    }

    /**
     * For each incoming purchase, removes cached purchases with the same first product id and then
     * adds the new one, so the cache keeps the newest record per product. For example, a cache of
     * [p(a)] with incoming [p'(a), p(b)] ends as [p'(a), p(b)]. Each added purchase is also passed
     * to acknowledgePurchase. The method is synchronized with the getters.
     */
    public final synchronized void processPurchases(List<Purchase> list) {
        for (Purchase purchase : list) {
            Iterator<Purchase> it = this.purchases.iterator();
            while (it.hasNext()) {
                Purchase next = it.next();
                if (next.getProducts().size() > 0 && purchase.getProducts().size() > 0 && TextUtils.equals(next.getProducts().get(0), purchase.getProducts().get(0))) {
                    it.remove();
                }
            }
            this.purchases.add(purchase);
            acknowledgePurchase(purchase);
        }
    }

    /**
     * Without a client, each details listener gets onBillingUnavailable and no query runs. Only
     * the inapp type builds product entries from productIds; any other type sends an empty product
     * list.
     */
    public final void querySkuDetails(String str) {
        if (this.billingClient == null) {
            List<SkuDetailsListener> list = this.detailsListeners;
            if (list != null) {
                for (SkuDetailsListener detailsListener : list) {
                    if (detailsListener != null) {
                        detailsListener.onBillingUnavailable(str);
                    }
                }
            }
            return;
        }
        ArrayList arrayList = new ArrayList();
        if (str.equals("inapp")) {
            for (String productId : this.productIds) {
                arrayList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build());
            }
        }
        this.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(arrayList).build(), new SkuDetailsResponseListener(str));
    }

    /**
     * First removes every cached entry whose id appears in the new list, then appends the whole
     * list, so new details replace old ones by id while entries for other ids remain.
     */
    public final synchronized void mergeSkuDetails(List<ProductDetails> list) {
        for (ProductDetails skuDetails2 : list) {
            Iterator<ProductDetails> it = this.skuDetails.iterator();
            while (it.hasNext()) {
                if (TextUtils.equals(it.next().getProductId(), skuDetails2.getProductId())) {
                    it.remove();
                }
            }
        }
        for (ProductDetails add : list) {
            this.skuDetails.add(add);
        }
    }

    /**
     * Returns a copy taken under the lock, so later changes to the cache do not show up in it;
     * getSkuDetails does the same.
     */
    public synchronized List<Purchase> getPurchases() {
        ArrayList arrayList;
        arrayList = new ArrayList();
        for (Purchase add : this.purchases) {
            arrayList.add(add);
        }
        return arrayList;
    }

    public synchronized List<ProductDetails> getSkuDetails() {
        ArrayList arrayList;
        arrayList = new ArrayList();
        for (ProductDetails add : this.skuDetails) {
            arrayList.add(add);
        }
        return arrayList;
    }

    /**
     * Looks for a cached purchase in state 1 whose first product id is the ad-free id. An empty
     * cache or only other states give false, so the result reflects only what the last query or
     * update stored.
     */
    public boolean isAdFreeVersion() {
        List<Purchase> purchases2 = getPurchases();
        if (purchases2 != null) {
            for (Purchase purchase : purchases2) {
                if (purchase.getPurchaseState() == 1 && purchase.getProducts().size() > 0 && TextUtils.equals(purchase.getProducts().get(0), "filemgr_ad_free_version")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the flow at once when the client is ready; otherwise it reconnects and runs the flow
     * only if setup returns 0, and a failed reconnect stays silent. startConnection must have
     * built the client first, since billingClient is used directly here.
     */
    public final void launchWhenConnected(Activity activity2, String str, String str2) {
        Runnable launch = () -> launchBillingFlow(activity2, str);
        if (this.billingClient.isReady()) {
            launch.run();
        } else {
            this.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        launch.run();
                    }
                }
            });
        }
    }

    public void buyProduct(Activity activity2, String str) {
        launchWhenConnected(activity2, str, "inapp");
    }

    /**
     * Records the activity that PurchaseUpdatedListener later checks, then finds the product in
     * the cached details. If details for that id have not loaded, nothing launches and no listener
     * is told.
     */
    private void launchBillingFlow(Activity activity2, String str) {
        this.activity = activity2;
        ProductDetails skuDetails2 = null;
        Iterator<ProductDetails> it = getSkuDetails().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ProductDetails next = it.next();
            if (TextUtils.equals(str, next.getProductId())) {
                skuDetails2 = next;
                break;
            }
        }
        if (skuDetails2 != null) {
            List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
            paramsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails2).build());
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build();
            BillingClient billingClient2 = this.billingClient;
            if (billingClient2 != null) {
                billingClient2.launchBillingFlow(activity2, flowParams);
            }
        }
    }

    /**
     * Acknowledge responses end here unread.
     */
    public class ConsumeListener implements AcknowledgePurchaseResponseListener {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }

        public ConsumeListener() {
        }
    }

    /**
     * Consume responses end here unread.
     */
    public class PurchaseHistoryListener implements ConsumeResponseListener {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        }

        public PurchaseHistoryListener() {
        }
    }

    /**
     * Called from startConnection's setup and disconnect callbacks; onConnectionFailed receives
     * the non-zero response code.
     */
    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(int i);

        void onDisconnected();
    }

    /**
     * onPurchased receives a successful billing-flow list after it has been cached;
     * onPurchaseFailed receives the failing response code.
     */
    public interface PurchaseUpdateListener {
        void onPurchased(List<Purchase> list);

        void onPurchaseFailed(int i);
    }

    /**
     * Receives the results of queryPurchasesAsync: either the non-empty purchase list or a call
     * saying none were found.
     */
    public interface PurchasesCallback {
        void onPurchasesLoaded(List<Purchase> list);

        void onNoPurchases();
    }

    /**
     * onDetailsLoaded gets the newly loaded details and the queried type; onQueryFailed gets the
     * code on a failed or empty result; onBillingUnavailable fires when there is no client.
     */
    public interface SkuDetailsListener {
        void onQueryFailed(int i, String str);

        void onBillingUnavailable(String str);

        void onDetailsLoaded(List<ProductDetails> list, String str);
    }

    public class PurchaseUpdatedListener implements PurchasesUpdatedListener {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            int responseCode = billingResult.getResponseCode();
            // Updates are dropped with no listener told when launchBillingFlow never set an
            // activity, when that activity is finishing, or when the code is 7.
            if (PurchaseManager.this.activity != null && (!PurchaseManager.this.activity.isFinishing()) && responseCode != 7) {
                // Any other non-zero code, or a null list with code 0, is reported as a failure
                // carrying that code.
                if (responseCode != 0 || list == null) {
                    if (PurchaseManager.this.updateListeners != null) {
                        for (PurchaseUpdateListener listener : PurchaseManager.this.updateListeners) {
                            if (listener != null) {
                                listener.onPurchaseFailed(responseCode);
                            }
                        }
                        return;
                    }
                    return;
                }
                // A successful list is cached and acknowledged before the listeners see it.
                processPurchases(list);
                if (PurchaseManager.this.updateListeners != null) {
                    for (PurchaseUpdateListener listener : PurchaseManager.this.updateListeners) {
                        if (listener != null) {
                            listener.onPurchased(list);
                        }
                    }
                }
            }
        }

        public PurchaseUpdatedListener() {
        }
    }

    public class SkuDetailsResponseListener implements ProductDetailsResponseListener {
        public String skuType;

        public SkuDetailsResponseListener(String str) {
            this.skuType = str;
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
            int responseCode = billingResult.getResponseCode();
            // Success needs code 0 and a non-empty list; an empty success is reported to
            // onQueryFailed with code 0.
            if (responseCode == 0 && list != null && list.size() > 0) {
                mergeSkuDetails(list);
                if (PurchaseManager.this.detailsListeners != null) {
                    for (SkuDetailsListener listener : PurchaseManager.this.detailsListeners) {
                        if (listener != null) {
                            listener.onDetailsLoaded(list, this.skuType);
                        }
                    }
                    return;
                }
                return;
            }
            if (PurchaseManager.this.detailsListeners != null) {
                for (SkuDetailsListener listener : PurchaseManager.this.detailsListeners) {
                    if (listener != null) {
                        listener.onQueryFailed(responseCode, this.skuType);
                    }
                }
            }
        }
    }
}
