/*
 * Pairs a subcategory and one of its variable items with a chosen quantity, and parcels the three
 * together so they can move between Android components. Equality looks only at the variable item's
 * ID, so list lookups such as contains or indexOf find an entry by its variable, whatever its
 * quantity.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckBoxQuantityItem implements Parcelable {

    private SubCategoryItem subCategoryItem;

    private SubCategoryVariableItem subCategoryVariableItem;

    private int quantity;

    /**
     * Private and reached only through CREATOR. It reads quantity first, then the two nested
     * Parcelables, matching writeToParcel.
     */
    private CheckBoxQuantityItem(final Parcel parcel) {
        quantity = parcel.readInt();
        subCategoryItem = parcel.readParcelable(SubCategoryItem.class.getClassLoader());
        subCategoryVariableItem = parcel.readParcelable(SubCategoryVariableItem.class.getClassLoader());
    }

    public CheckBoxQuantityItem() {}

    public SubCategoryItem getSubCategoryItem() {
        return subCategoryItem;
    }

    public void setSubCategoryItem(final SubCategoryItem subCategoryItem) {
        this.subCategoryItem = subCategoryItem;
    }

    public SubCategoryVariableItem getSubCategoryVariableItem() {
        return subCategoryVariableItem;
    }

    public void setSubCategoryVariableItem(final SubCategoryVariableItem subCategoryVariableItem) {
        this.subCategoryVariableItem = subCategoryVariableItem;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(quantity);
        dest.writeParcelable(subCategoryItem, 0);
        dest.writeParcelable(subCategoryVariableItem, 0);
    }

    public static final Creator<CheckBoxQuantityItem> CREATOR = new Creator<CheckBoxQuantityItem>() {
        @Override
        public CheckBoxQuantityItem createFromParcel(Parcel in) {
            return new CheckBoxQuantityItem(in);
        }

        @Override
        public CheckBoxQuantityItem[] newArray(int size) {
            return new CheckBoxQuantityItem[size];
        }
    };

    /**
     * Both objects need a non-null variable item, because each ID is read directly. For example,
     * entries with variable ID 7 and quantities 1 and 3 are equal, while the same quantity under
     * IDs 7 and 8 is not.
     */
    @Override
    public boolean equals(final Object object) {
        return object instanceof CheckBoxQuantityItem && getSubCategoryVariableItem().getVariableID() ==
                ((CheckBoxQuantityItem) object).getSubCategoryVariableItem().getVariableID();
    }
}
