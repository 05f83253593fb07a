/*
 * Stand-in for Google Analytics for Android's enhanced ecommerce
 * (com.google.android.gms.analytics.ecommerce), which needs Google Play services. A product of a
 * hit.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * A product sent with an analytics hit.
 */
public class Product {

    private final Map<String, String> fields = new HashMap<>();

    /**
     * Sets the product id.
     *
     * @param id the id
     * @return this product
     */
    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    /**
     * Sets the product name.
     *
     * @param name the name
     * @return this product
     */
    public Product setName(String name) {
        fields.put("nm", name);
        return this;
    }

    /**
     * Sets the unit price.
     *
     * @param price the price
     * @return this product
     */
    public Product setPrice(double price) {
        fields.put("pr", String.valueOf(price));
        return this;
    }

    /**
     * Sets the quantity.
     *
     * @param quantity the quantity
     * @return this product
     */
    public Product setQuantity(int quantity) {
        fields.put("qt", String.valueOf(quantity));
        return this;
    }

    /**
     * Returns the product's hit parameters under a prefix such as "&pr1".
     *
     * @param prefix the prefix
     * @return the parameters
     */
    public Map<String, String> build(String prefix) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            params.put(prefix + field.getKey(), field.getValue());
        }
        return params;
    }
}
