package com.calterel.android.calterel.manager;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import org.tinylog.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide access to the "extra" subscriptions through Google Play Billing: connects the
 * billing client, lists the three plans, launches the purchase and keeps whether an extra
 * subscription is held. The state starts as not held and becomes held only when Play reports a
 * purchase of one of the extras.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static final String EXTRA_SUB_ANNUALE = "extra_sub_annuale";
    public static final String EXTRA_SUB_SEMESTRALE = "extra_sub_semestrale";
    public static final String EXTRA_SUB_MENSILE = "extra_sub_mensile";

    /**
     * These ids are both what is queried and what counts as an extra in handlePurchases. A new
     * plan must be added here to count.
     */
    private static final List<String> EXTRA_SUBSCRIPTIONS = Arrays.asList(EXTRA_SUB_ANNUALE, EXTRA_SUB_SEMESTRALE, EXTRA_SUB_MENSILE);

    /**
     * Told when a purchase changes what the user holds.
     */
    public interface BillingListener {
        void needsToRefreshUI(boolean hasPurchases);
    }

    /**
     * Receives the plans on sale, as Play describes them.
     */
    public interface SubscriptionsListener {
        void onSubscriptionsAvailable(List<ProductDetails> productDetailsList);
    }

    /**
     * Created once on the application context by getInstance(Context), then shared by the whole
     * process.
     */
    private static BillingManager mInstance = null;

    private final BillingClient billingClient;
    private final List<Runnable> pendingActions = new ArrayList<>();
    private boolean connecting = false;
    private boolean extraActive = false;
    private BillingListener billingListener = null;
    /**
     * Set by each launchBillingFlow and cleared by removeBillingListener. Without it, failures are
     * only logged.
     */
    private boolean reportFailedPurchase = false;

    private BillingManager(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // The first read of held subscriptions starts at creation. Until Play answers,
        // isExtraActive stays false.
        executeWhenReady(this::queryPurchases);
    }

    public static synchronized BillingManager getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept so the shared instance never holds an activity.
            mInstance = new BillingManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * The instance created by getInstance(Context); null before it.
     */
    public static BillingManager getInstance() {
        return mInstance;
    }

    /**
     * True only while Play reports a purchase of one of the extra subscriptions.
     */
    public boolean isExtraActive() {
        return extraActive;
    }

    public void setBillingListener(BillingListener listener) {
        this.billingListener = listener;
    }

    public void removeBillingListener() {
        this.billingListener = null;
        this.reportFailedPurchase = false;
    }

    /**
     * Queries the three extra plans; the listener is called on the main thread once Play answers,
     * and not at all when billing is unavailable.
     */
    public void getAvailableSubscriptions(SubscriptionsListener listener) {
        executeWhenReady(() -> {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String productId : EXTRA_SUBSCRIPTIONS) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
            }
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
            billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
                // On an error the listener is never called. Callers must not wait on it.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onSubscriptionsAvailable(productDetailsList);
                } else {
                    Logger.warn("Subscriptions not available: " + billingResult.getDebugMessage());
                }
            });
        });
    }

    public void launchBillingFlow(Activity activity, ProductDetails productDetails) {
        launchBillingFlow(activity, productDetails, false);
    }

    /**
     * Starts the Play purchase of the plan with its first offer. The listener hears the result of
     * a completed purchase; with reportFailedPurchase it also hears a cancelled or failed one, as
     * needsToRefreshUI(false). A missing plan (not loaded from Play) starts nothing and counts as a
     * failed purchase.
     */
    public void launchBillingFlow(Activity activity, ProductDetails productDetails, boolean reportFailedPurchase) {
        // The flag is stored before the null check so a missing plan's failure is already reported
        // by its rule.
        this.reportFailedPurchase = reportFailedPurchase;
        if (productDetails == null) {
            onPurchaseFailed(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build());
            return;
        }
        executeWhenReady(() -> {
            BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails);
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
            if (offers != null && !offers.isEmpty()) {
                // Only the first offer is ever used. Without offers no token is set.
                productParams.setOfferToken(offers.get(0).getOfferToken());
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                    .build();
            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
            // A non-OK result means the Play sheet never opened. A purchase the user cancels
            // arrives later in onPurchasesUpdated.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                onPurchaseFailed(result);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with no purchase list is handled as a failure.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
            if (billingListener != null) {
                // extraActive is recomputed from just the purchases in this update.
                billingListener.needsToRefreshUI(extraActive);
            }
        } else {
            onPurchaseFailed(billingResult);
        }
    }

    private void onPurchaseFailed(BillingResult billingResult) {
        Logger.info("Purchase not completed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // Failures reach the listener only when the last launch asked for it, and always as false.
        if (reportFailedPurchase && billingListener != null) {
            billingListener.needsToRefreshUI(false);
        }
    }

    /**
     * Reads the subscriptions Play says the user holds.
     */
    private void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, purchases) -> {
                    // On an error the previous state is kept.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        handlePurchases(purchases);
                    }
                });
    }

    /**
     * An extra counts as held when one of the purchases is a completed purchase of an extra
     * subscription; completed purchases not yet acknowledged are acknowledged, as Play requires.
     */
    private void handlePurchases(List<Purchase> purchases) {
        boolean active = false;
        for (Purchase purchase : purchases) {
            // Pending purchases neither count as held nor get acknowledged until Play reports them
            // completed.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            for (String productId : purchase.getProducts()) {
                if (EXTRA_SUBSCRIPTIONS.contains(productId)) {
                    active = true;
                }
            }
            // Play refunds completed purchases that stay unacknowledged. The result is only
            // logged, so a failed acknowledgement is retried on the next read.
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        result -> Logger.info("Purchase acknowledged: " + result.getResponseCode()));
            }
        }
        // This is assigned once after the loop, so an empty list clears the state.
        extraActive = active;
    }

    /**
     * Runs the action once the client is connected, connecting first when needed. When the
     * connection cannot be made the waiting actions are dropped.
     */
    private void executeWhenReady(Runnable action) {
        if (billingClient.isReady()) {
            action.run();
            return;
        }
        // Actions wait in arrival order. Only one connection attempt runs at a time.
        pendingActions.add(action);
        if (connecting) {
            return;
        }
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                connecting = false;
                // The list is copied and cleared first so actions that queue new work do not
                // change the list being iterated.
                List<Runnable> actions = new ArrayList<>(pendingActions);
                pendingActions.clear();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Runnable pending : actions) {
                        pending.run();
                    }
                } else {
                    Logger.warn("Billing not available: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The waiting actions stay queued. The next executeWhenReady reconnects and runs
                // them.
                connecting = false;
            }
        });
    }
}
