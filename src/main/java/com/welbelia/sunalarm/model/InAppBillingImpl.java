package com.welbelia.sunalarm.model;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welbelia.sunalarm.R;
import com.welbelia.sunalarm.logging.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing implementation.
 */
public class InAppBillingImpl implements PurchasesUpdatedListener {

    private static final String TAG = "InAppBillingImpl";

    /**
     * The product id for the pro version
     */
    private static final String proId = "sun_alarm_pro";

    /** Google Play Billing client */
    private BillingClient billingClient;

    /** Context used to show toasts */
    private Context context;

    /** Listener for in-app billing operations */
    private InAppBillingListener iabListener;

    /** true if the billing client has been set up, false otherwise */
    private boolean isSetup = false;

    /** The product details of the pro version product */
    private ProductDetails proDetails;

    /** string resources */
	private String msgCancelled;
    private String msgSuccess;

	/** true for pro version or false for free version */
	private boolean isProVersion;

    /**
     * Constructor.
     * @param proVersion <b>true</b> for pro version or <b>false</b> for free version.
     */
    public InAppBillingImpl(boolean proVersion) {
        isProVersion = proVersion;
    }

    /**
     * Reads the upgrade price from the billing client and updates {@link #proDetails}
     * if the pro version product is found.
     */
    private void readUpgradePrice() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductType("inapp").setProductId(proId).build();
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(product);
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (ProductDetails details: productDetailsList) {
                    if (details.getProductId().equalsIgnoreCase(proId)) {
                        proDetails = details;
                    }
                }
            }
        });
    }

    /**
     * Verifies the purchases.
     *
     * @param purchases the list of purchases to verify
     */
    private void verifyPurchases(List<Purchase> purchases) {
        for (Purchase purchase: purchases) {
            List<String> skuList = purchase.getProducts();
            if (!skuList.isEmpty() && skuList.get(0).equalsIgnoreCase(proId)) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    DataModel.getDataModel().setProVersion(true);
                    isProVersion = true;
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                            int responseCode = billingResult.getResponseCode();
                            if (responseCode != BillingClient.BillingResponseCode.OK) {
                                String message = "Failed to acknowledge purchase with response code: " + responseCode;
                                FileLog.e(TAG, message);
                                FirebaseCrashlytics.getInstance().log(message);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Returns the formatted price of the pro version product or an empty string if no proDetails
     * are available
     *
     * @return the formatted price of the pro version product
     */
	public String getUpgradePrice() {
        if (proDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = proDetails.getOneTimePurchaseOfferDetails();
            if (offerDetails != null) {
                return offerDetails.getFormattedPrice();
            }
        }
		return "";
	}

    /**
     * Initializes the in app billing operations.
     * @param context the context used by the billing client
	 */
	public void init(Context context)
	{
		this.context = context;

        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
				@Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        isSetup = true;
                        queryPurchases();
                    } else {
                        FileLog.e(TAG, "Billing setup finished with error: " + billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    isSetup = false;
                    proDetails = null;
                }
        });
    }

	/**
	 * Returns true if the billing client has been initialized, false otherwise.
	 * @return true if the billing client has been initialized, false otherwise.
	 */
	public boolean isBillingSetup()
	{
		return isSetup;
	}

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        String msg = msgCancelled;

        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                verifyPurchases(purchases);
                if (isProVersion) {
                    msg = msgSuccess;
                    if (iabListener != null) {
                        iabListener.onPurchaseSucceeded();
                    }
                }
            }
        } else {
            String message = "Purchase failed with response code: " + responseCode;
            FileLog.e(TAG, message);
            FirebaseCrashlytics.getInstance().log(message);
        }

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

	/**
     * Queries for in-app purchases asynchronously and reads the upgrade price if the
     * pro version has not been purchased.
     */
    public void queryPurchases() {
        if (isSetup) {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
            billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    verifyPurchases(purchases);
                }

                if (!isProVersion) {
                    readUpgradePrice();
                }
            });
        }
	}

	/**
	 * Restore an in-app purchase of the pro version.
	 *
	 * @return <b>true</b> if purchase found, otherwise <b>false</b>
	 */
	public boolean restorePurchase() {
        queryPurchases();
		return isProVersion;
	}

    /**
     * Kick off Google Play Store purchase flow.
     * @param activity the current activity
     * @param iabListener the listener for status updates
     */
    public void startPurchase(Activity activity, InAppBillingListener iabListener)
	{
        this.iabListener = iabListener;

		if (msgSuccess == null)
		{
			msgSuccess = activity.getString(R.string.upgradeSuccessMessage);
			msgCancelled = activity.getString(R.string.upgradeCancelledMessage);
		}

        if (proDetails != null) {
            BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(proDetails).build();
            List<BillingFlowParams.ProductDetailsParams> productDetailsList = new ArrayList<>();
            productDetailsList.add(productDetailsParams);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsList)
                    .build();
            int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                String message = "Could not start purchase - response code: " + responseCode;
                FileLog.e(TAG, message);
                FirebaseCrashlytics.getInstance().log(message);
            }
        } else {
            String message = "Could not start purchase - no sku details available";
            FileLog.e(TAG, message);
            FirebaseCrashlytics.getInstance().log(message);
        }
	}


}
