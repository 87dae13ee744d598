package com.android.billingclient.api;

/** Stand-in for Google Play Billing's ConsumeParams (see BillingClient): the purchase token it acts on. */
public class ConsumeParams {
    final String purchaseToken;

    ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // A missing token is accepted here, while the real builder throws
            // IllegalArgumentException.
            return new ConsumeParams(purchaseToken);
        }
    }
}
