/*
 * Pairs a subcategory and one of its variable items with a selected flag, and parcels the three
 * together between Android components. As with the quantity variant, two entries are equal when
 * their variable items share an ID, so a list holds at most one meaningful entry per variable for
 * contains and remove.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckBoxSelectionItem implements Parcelable {

    private SubCategoryItem subCategoryItem;

    private SubCategoryVariableItem subCategoryVariableItem;

    private boolean selected;

    /**
     * Reads selected, then the subcategory, then the variable item, the same order writeToParcel
     * uses.
     */
    private CheckBoxSelectionItem(final Parcel parcel) {
        // The flag round-trips through readValue/writeValue as a boxed Boolean, and the cast is
        // unboxed into the primitive field.
        selected = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        subCategoryItem = parcel.readParcelable(SubCategoryItem.class.getClassLoader());
        subCategoryVariableItem = parcel.readParcelable(SubCategoryVariableItem.class.getClassLoader());
    }

    public CheckBoxSelectionItem() {}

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeValue(selected);
        dest.writeParcelable(subCategoryItem, 0);
        dest.writeParcelable(subCategoryVariableItem, 0);
    }

    public static final Creator<CheckBoxSelectionItem> CREATOR = new Creator<CheckBoxSelectionItem>() {
        @Override
        public CheckBoxSelectionItem createFromParcel(Parcel in) {
            return new CheckBoxSelectionItem(in);
        }

        @Override
        public CheckBoxSelectionItem[] newArray(int size) {
            return new CheckBoxSelectionItem[size];
        }
    };

    /**
     * Neither side may have a null variable item. The selected flag and the subcategory are
     * ignored, so a selected and an unselected entry for variable ID 4 compare equal.
     */
    @Override
    public boolean equals(final Object object) {
        return object instanceof CheckBoxSelectionItem && getSubCategoryVariableItem().getVariableID() ==
                ((CheckBoxSelectionItem) object).getSubCategoryVariableItem().getVariableID();
    }
}
