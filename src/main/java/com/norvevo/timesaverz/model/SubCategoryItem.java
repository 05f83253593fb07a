/*
 * Models one sub-category row that ORMLite stores in the subCategory table and that Android can
 * pass between components as a Parcelable. Each sub-category points at its parent CategoryItem
 * through a required foreign key and carries a name, description, group name, min and max
 * quantity, a priority and a preselected flag. Identity rests on subcategoryID alone: it is the
 * primary key and the only field equals compares. writeToParcel and the private Parcel constructor
 * must stay in step field by field, and CREATOR calls that constructor to rebuild items.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norvevo.timesaverz.db.Model;

import java.io.Serializable;

@DatabaseTable(tableName = "subCategory")
public class SubCategoryItem extends Model implements Serializable, Parcelable {


    public static final String COLUMN_SUB_CATEGORY_ID = "subCategoryID";
    public static final String COLUMN_SUB_CATEGORY_NAME = "subCategoryName";
    public static final String COLUMN_SUB_CATEGORY_DESCRIPTION = "subCategoryDescription";

    public static final String COLUMN_SUB_CATEGORY_GROUP_NAME = "subCategoryGroupName";
    public static final String COLUMN_MIN_QUANTITY = "minQuantity";
    public static final String COLUMN_MAX_QUANTITY = "maxQuantity";


    public static final String COLUMN_CATEGORY_ITEM = "categoryItem";
    public static final String COLUMN_PRIORITY = "priority";

    public static final String COLUMN_PRESELECTED = "preselected";//Boolean


    /**
     * id = true makes subcategoryID the primary key as supplied, not generated, so two items with
     * the same ID map to one row.
     */
    @DatabaseField(columnName = COLUMN_SUB_CATEGORY_ID, id = true)
    private int subcategoryID;
    @DatabaseField(columnName = COLUMN_SUB_CATEGORY_NAME)
    private String subcategoryName;
    @DatabaseField(columnName = COLUMN_SUB_CATEGORY_DESCRIPTION)
    private String subcategoryDescription;
    @DatabaseField(columnName = COLUMN_SUB_CATEGORY_GROUP_NAME)
    private String subcategoryGroupName;
    @DatabaseField(columnName = COLUMN_MIN_QUANTITY)
    private int minQuantity;
    @DatabaseField(columnName = COLUMN_MAX_QUANTITY)
    private int maxQuantity;
    /**
     * Required link to the parent category, matched on its categoryID column; foreignAutoRefresh
     * makes ORMLite load the whole category when this row is read, and a null category is rejected
     * on write.
     */
    @DatabaseField(columnName = COLUMN_CATEGORY_ITEM, canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignColumnName = "categoryID")
    private CategoryItem category;
    @DatabaseField(columnName = COLUMN_PRIORITY)
    private int subcategoryPriority;
    @DatabaseField(columnName = COLUMN_PRESELECTED)
    private boolean preselectedSubcategory;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public SubCategoryItem() {
    }

    public String getSubcategoryGroupName() {
        return subcategoryGroupName;
    }

    public void setSubcategoryGroupName(String subcategoryGroupName) {
        this.subcategoryGroupName = subcategoryGroupName;
    }

    public int getSubcategoryID() {
        return subcategoryID;
    }

    public void setSubcategoryID(int subcategoryID) {
        this.subcategoryID = subcategoryID;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public void setSubcategoryName(String subcategoryName) {
        this.subcategoryName = subcategoryName;
    }

    public String getSubcategoryDescription() {
        return subcategoryDescription;
    }

    public void setSubcategoryDescription(String subcategoryDescription) {
        this.subcategoryDescription = subcategoryDescription;
    }

    public int getSubcategoryPriority() {
        return subcategoryPriority;
    }

    /**
     * Equal when IDs match, whatever the names or category; two objects with ID 7 but different
     * names compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SubCategoryItem) {
            return getSubcategoryID() == ((SubCategoryItem) obj).getSubcategoryID();
        }
        return false;
    }

    public CategoryItem getCategory() {
        return category;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public boolean isPreselectedSubcategory() {
        return preselectedSubcategory;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them back; changing one side only
     * shifts every later read. The flags argument is not used, and the boolean goes through
     * writeValue, which stores a type tag before the value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.subcategoryID);
        dest.writeString(this.subcategoryName);
        dest.writeString(this.subcategoryDescription);
        dest.writeString(this.subcategoryGroupName);
        dest.writeInt(this.minQuantity);
        dest.writeInt(this.maxQuantity);
        // Nests the parent category's own parcel here, written with flags 0.
        dest.writeParcelable(this.category, 0);
        dest.writeInt(this.subcategoryPriority);
        dest.writeValue(this.preselectedSubcategory);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel wrote; the category is rebuilt with CategoryItem's
     * class loader so its CREATOR can be found.
     */
    private SubCategoryItem(Parcel in) {
        this.subcategoryID = in.readInt();
        this.subcategoryName = in.readString();
        this.subcategoryDescription = in.readString();
        this.subcategoryGroupName = in.readString();
        this.minQuantity = in.readInt();
        this.maxQuantity = in.readInt();
        this.category = in.readParcelable(CategoryItem.class.getClassLoader());
        this.subcategoryPriority = in.readInt();
        // readValue returns the Boolean written by writeValue, which is unboxed into the primitive
        // field.
        this.preselectedSubcategory = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Static CREATOR that Android uses to rebuild items from a parcel and to allocate arrays of
     * them.
     */
    public static final Creator<SubCategoryItem> CREATOR = new Creator<SubCategoryItem>() {
        @Override
        public SubCategoryItem createFromParcel(Parcel source) {
            return new SubCategoryItem(source);
        }

        @Override
        public SubCategoryItem[] newArray(int size) {
            return new SubCategoryItem[size];
        }
    };
}
