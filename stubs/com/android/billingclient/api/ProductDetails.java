package com.android.billingclient.api;

/** Stand-in for Google Play Billing's ProductDetails (see BillingClient): a product on offer and its price. */
public class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offerDetails;

    public ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        // These offer details are never null here; the real method returns null for subscriptions.
        this.offerDetails = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offerDetails;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
