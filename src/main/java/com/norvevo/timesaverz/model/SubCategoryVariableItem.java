/*
 * Models one purchasable option under a sub-category, stored by ORMLite in the subCategoryVariable
 * table and passed between Android components as a Parcelable. It carries integer pay-now and
 * pay-later costs, a discount, earned minutes, combo and preselected flags and a priority, and
 * points to its SubCategoryItem through a required foreign key. Parceling nests that sub-category,
 * which in turn nests its category, so one variable carries its whole chain. Equality and the
 * primary key both rest on variableID.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norvevo.timesaverz.db.Model;

import java.io.Serializable;

@DatabaseTable(tableName = "subCategoryVariable")
public class SubCategoryVariableItem extends Model implements Serializable, Parcelable {

    public static final String COLUMN_VARIABLE_ID = "variableID";
    public static final String COLUMN_VARIABLE_NAME = "variableName";
    public static final String COLUMN_VARIABLE_GROUP_NAME = "variableGroupName";

    public static final String COLUMN_VARIABLE_PAY_NOW_COST = "variablePayNowCost";
    public static final String COLUMN_VARIABLE_PAY_LATER_COST = "variablePayLaterCost";
    public static final String COLUMN_DISCOUNT_RECEIVED = "discountReceived";
    public static final String COLUMN_EARNED_MINUTES = "earnedMinutes";

    public static final String COLUMN_IS_COMBO = "isCombo";
    public static final String COLUMN_SUBCATEGORY_ITEM = "subcategoryItem";
    public static final String COLUMN_PRIORITY = "priority";

    public static final String COLUMN_PRESELECTED = "preselected";//Boolean

    /**
     * variableID is the primary key as supplied, not generated by the database.
     */
    @DatabaseField(columnName = COLUMN_VARIABLE_ID, id = true)
    private int variableID;
    @DatabaseField(columnName = COLUMN_VARIABLE_NAME)
    private String variableName;
    @DatabaseField(columnName = COLUMN_VARIABLE_GROUP_NAME)
    private String variableGroupName;
    @DatabaseField(columnName = COLUMN_VARIABLE_PAY_NOW_COST)
    private int variablePayNowCost;
    @DatabaseField(columnName = COLUMN_VARIABLE_PAY_LATER_COST)
    private int variablePayLaterCost;
    @DatabaseField(columnName = COLUMN_DISCOUNT_RECEIVED)
    private int discountReceived;
    @DatabaseField(columnName = COLUMN_EARNED_MINUTES)
    private int earnedMinutes;
    @DatabaseField(columnName = COLUMN_IS_COMBO)
    private boolean isCombo;
    /**
     * Joins on SubCategoryItem.COLUMN_SUB_CATEGORY_ID, so changing that constant changes the
     * column this link matches; foreignAutoRefresh loads the full sub-category whenever a variable
     * is read, and a null sub-category is rejected on write.
     */
    @DatabaseField(columnName = COLUMN_SUBCATEGORY_ITEM, canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignColumnName = SubCategoryItem.COLUMN_SUB_CATEGORY_ID)
    private SubCategoryItem subcategory;
    @DatabaseField(columnName = COLUMN_PRIORITY)
    private int variablePriority;
    @DatabaseField(columnName = COLUMN_PRESELECTED)
    private boolean preselectedVariable;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public SubCategoryVariableItem() {
    }

    public int getVariableID() {
        return variableID;
    }

    public void setVariableID(int variableID) {
        this.variableID = variableID;
    }

    public String getVariableName() {
        return variableName;
    }

    public int getVariablePayLaterCost() {
        return variablePayLaterCost;
    }

    public int getVariablePayNowCost() {
        return variablePayNowCost;
    }

    public int getDiscountReceived() {
        return discountReceived;
    }

    public int getEarnedMinutes() {
        return earnedMinutes;
    }

    public boolean isCombo() {
        return isCombo;
    }

    public SubCategoryItem getSubCategoryItem() {
        return subcategory;
    }

    public void setVariableGroupName(String variableGroupName) {
        this.variableGroupName = variableGroupName;
    }

    public String getVariableGroupName() {
        return variableGroupName;
    }

    public boolean isPreselectedVariable() {
        return preselectedVariable;
    }

    /**
     * Equal when variableIDs match; a variable with ID 12 equals any other with ID 12 even if
     * their costs differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SubCategoryVariableItem) {
            return getVariableID() == ((SubCategoryVariableItem) obj).getVariableID();
        }
        return false;
    }

    /**
     * Field order here must match the Parcel constructor one for one. isCombo and
     * preselectedVariable go through writeValue as boxed Booleans and are read back with
     * readValue.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.variableID);
        dest.writeString(this.variableName);
        dest.writeString(this.variableGroupName);
        dest.writeInt(this.variablePayNowCost);
        dest.writeInt(this.variablePayLaterCost);
        dest.writeInt(this.discountReceived);
        dest.writeInt(this.earnedMinutes);
        dest.writeValue(this.isCombo);
        // Writes the whole SubCategoryItem parcel inline, which itself nests the parent
        // CategoryItem.
        dest.writeParcelable(this.subcategory, 0);
        dest.writeInt(this.variablePriority);
        dest.writeValue(this.preselectedVariable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors writeToParcel's order; a mismatch would shift every later field, so an int could be
     * read from bytes written for a string. The readValue results are cast to Boolean and unboxed.
     */
    private SubCategoryVariableItem(Parcel in) {
        this.variableID = in.readInt();
        this.variableName = in.readString();
        this.variableGroupName = in.readString();
        this.variablePayNowCost = in.readInt();
        this.variablePayLaterCost = in.readInt();
        this.discountReceived = in.readInt();
        this.earnedMinutes = in.readInt();
        this.isCombo = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // SubCategoryItem's class loader lets readParcelable find its CREATOR.
        this.subcategory = in.readParcelable(SubCategoryItem.class.getClassLoader());
        this.variablePriority = in.readInt();
        this.preselectedVariable = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Static CREATOR that Android uses to rebuild variables from a parcel and to allocate arrays
     * of them.
     */
    public static final Parcelable.Creator<SubCategoryVariableItem> CREATOR = new Parcelable.Creator<SubCategoryVariableItem>() {
        @Override
        public SubCategoryVariableItem createFromParcel(Parcel source) {
            return new SubCategoryVariableItem(source);
        }

        @Override
        public SubCategoryVariableItem[] newArray(int size) {
            return new SubCategoryVariableItem[size];
        }
    };
}
