/*
 * Bundles the service catalogue delivered in one reply: lists of super-categories, categories,
 * sub-categories, variables, frequencies, banners and quantities, plus the user record, payment
 * details and a service-tax percentage. Getters hand back the stored lists themselves, so changes
 * to a returned list show in this object; only the user has a setter.
 */
package com.norvevo.timesaverz.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceObject {

    List<SuperCategoryItem> supercategories;
    List<CategoryItem> categories;
    List<SubCategoryItem> subcategories;
    List<SubCategoryVariableItem> variables;
    List<FrequencyItem> frequencies;
    List<BannerItem> banners;
    List<QuantityItem> quantities;
    UserDataItem user;
    Payment payment;

    /**
     * Gson reads this field from the JSON key serviceTax, not serviceTaxPercent, so renaming the
     * Java field leaves the key unchanged.
     */
    @SerializedName("serviceTax")
    float serviceTaxPercent;

    public List<SuperCategoryItem> getSupercategories() {
        return supercategories;
    }

    public List<CategoryItem> getCategories() {
        return categories;
    }

    public List<SubCategoryItem> getSubcategories() {
        return subcategories;
    }

    public List<SubCategoryVariableItem> getVariables() {
        return variables;
    }

    public List<FrequencyItem> getFrequencies() {
        return frequencies;
    }

    public List<BannerItem> getBanners() {
        return banners;
    }

    public Payment getPayment() {
        return payment;
    }

    public float getServiceTaxPercent() {
        return serviceTaxPercent;
    }

    public UserDataItem getUser() {
        return user;
    }

    public void setUser(UserDataItem item) {
        user = item;
    }

    public List<QuantityItem> getQuantities() {
        return quantities;
    }
}
