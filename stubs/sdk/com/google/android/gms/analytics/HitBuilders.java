/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics), which needs Google
 * Play services. Builds hits as the parameter maps of the Measurement Protocol.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builders of analytics hits.
 */
public class HitBuilders {

    /**
     * Builds a screen view hit, with products and a product action if given.
     */
    public static class ScreenViewBuilder {

        private final List<Product> products = new ArrayList<>();
        private ProductAction productAction;

        /**
         * Adds a product to the hit.
         *
         * @param product the product
         * @return this builder
         */
        public ScreenViewBuilder addProduct(Product product) {
            products.add(product);
            return this;
        }

        /**
         * Sets the hit's product action.
         *
         * @param action the action
         * @return this builder
         */
        public ScreenViewBuilder setProductAction(ProductAction action) {
            productAction = action;
            return this;
        }

        /**
         * Builds the hit's parameters.
         *
         * @return the parameters
         */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            for (int i = 0; i < products.size(); i++) {
                hit.putAll(products.get(i).build("&pr" + (i + 1)));
            }
            if (productAction != null) {
                hit.putAll(productAction.build());
            }
            return hit;
        }
    }
}
