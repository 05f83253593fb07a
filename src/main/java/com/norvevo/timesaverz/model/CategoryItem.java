/*
 * Describes one service category that is stored as a row of the "category" table through ORMLite,
 * filled from JSON by Gson, and passed between Android components as a Parcelable. Several JSON
 * keys (additionalInput*, categoryPrepaid) differ from the database column names, so the same
 * field is reached under two names. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. Each category points to one SuperCategoryItem through a foreign
 * column, and that item is loaded automatically when the category is read.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norvevo.timesaverz.db.Model;

import java.io.Serializable;

@DatabaseTable(tableName = "category")
public class CategoryItem extends Model implements Serializable, Parcelable {

    public static final String COLUMN_CATEGORY_NAME = "categoryName";

    public static final String COLUMN_SUPER_CATEGORY_ITEM = "superCategoryItem";

    public static final String COLUMN_COMPARABLE = "comparable";

    public static final String COLUMN_CATEGORY_ID = "categoryID";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_COMMENTS_MANDATORY = "commentsMandatory";
    public static final String COLUMN_COMMENTS_LABEL = "commentsLabel";

    public static final String COLUMN_CATEGORY_TEMPLATE = "categoryTemplate";
    public static final String COLUMN_RATE_CARD_AVAILABLE = "rateCardAvailable";
    public static final String COLUMN_SHOW_NEW_FLAG = "showNewFlag";
    public static final String COLUMN_CATEGORY_ICON = "categoryIcon";
    public static final String COLUMN_CATEGORY_RATE_CARD_NOTE = "categoryRateCardNote";
    public static final String COLUMN_REVIEWS_COUNT = "reviewsCount";
    public static final String COLUMN_COMMENTS_INPUT_TYPE = "commentsInputType";
    public static final String COLUMN_COMMENTS_LENGTH = "commentsLength";
    public static final String COLUMN_PREPAID = "prepaid";
    public static final String COLUMN_SERVICE_VIDEO = "serviceVideo";

    /**
     * Objects are built through the no-arg constructor, so "normal" stays in place until a
     * database row or JSON value supplies another; commentsInputType likewise starts as "text".
     */
    @DatabaseField(columnName = "categoryTemplate")
    private String categoryTemplate = "normal";

    /**
     * The JSON key is additionalInputType while the column is commentsInputType; the other
     * additionalInput* fields follow the same split naming.
     */
    @SerializedName("additionalInputType")
    @DatabaseField(columnName = "commentsInputType")
    private String commentsInputType = "text";

    /**
     * With id = true, categoryID is a primary key supplied by the data rather than generated, so
     * two items with the same ID refer to the same row.
     */
    @DatabaseField(id = true, columnName = "categoryID")
    private int categoryID;

    @DatabaseField(columnName = "categoryName")
    private String categoryName;

    @DatabaseField(columnName = "categoryIcon")
    private int categoryIcon;

    @DatabaseField(columnName = "rateCardAvailable")
    private boolean rateCardAvailable;

    @DatabaseField(columnName = "comparable")
    private boolean comparable;

    @DatabaseField(columnName = "showNewFlag")
    private boolean showNewFlag;

    /**
     * The column stores the linked item's superCategoryID rather than its own id. Because
     * canBeNull is false, a category must have a super category before it is stored. With
     * foreignAutoRefresh, the full SuperCategoryItem is fetched whenever a category is read.
     */
    @DatabaseField(columnName = "superCategoryItem", canBeNull = false, foreign = true, foreignAutoRefresh = true,
            foreignColumnName = "superCategoryID")
    private SuperCategoryItem supercategory;

    /**
     * The field is named categoryPriority, but its column is "priority", matching COLUMN_PRIORITY
     * rather than the field name.
     */
    @DatabaseField(columnName = "priority")
    private int categoryPriority;

    @DatabaseField(columnName = "categoryRateCardNote")
    private String categoryRateCardNote;

    @SerializedName("additionalInputMandatory")
    @DatabaseField(columnName = "commentsMandatory")
    private boolean commentsMandatory;

    @SerializedName("additionalInputLabelName")
    @DatabaseField(columnName = "commentsLabel")
    private String commentsLabel;

    @SerializedName("additionalInputLength")
    @DatabaseField(columnName = "commentsLength")
    private int commentsLength;

    @DatabaseField(columnName = "reviewsCount")
    private int reviewsCount;

    @SerializedName("categoryPrepaid")
    @DatabaseField(columnName = "prepaid")
    private boolean prepaid;

    /**
     * The column "serviceVideo" maps to serviceVideoAvailable, so queries must use
     * COLUMN_SERVICE_VIDEO, not the field name.
     */
    @DatabaseField(columnName = "serviceVideo")
    private boolean serviceVideoAvailable;

    /**
     * ORMLite needs this no-arg constructor to build rows, and it is also the constructor that
     * lets the field initializers apply.
     */
    public CategoryItem() {}

    /**
     * Reads fields in the same order as writeToParcel: ID, name, icon, template, three flags,
     * super category, priority, note, comment settings, reviews, prepaid and video. Moving one
     * read without moving the matching write shifts every later field.
     */
    public CategoryItem(Parcel in) {
        categoryID = in.readInt();
        categoryName = in.readString();
        categoryIcon = in.readInt();
        categoryTemplate = in.readString();
        // Boolean flags come back through readValue and are unboxed. This matches writeValue,
        // which is given a boxed primitive and so never writes null.
        rateCardAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        comparable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        showNewFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Reads a nested Parcelable, so SuperCategoryItem must implement Parcelable. The result is
        // null if a null super category was written.
        supercategory = in.readParcelable(SuperCategoryItem.class.getClassLoader());
        categoryPriority = in.readInt();
        categoryRateCardNote = in.readString();
        commentsMandatory = (Boolean) in.readValue(Boolean.class.getClassLoader());
        commentsLabel = in.readString();
        commentsInputType = in.readString();
        commentsLength = in.readInt();
        reviewsCount = in.readInt();
        prepaid = (Boolean) in.readValue(Boolean.class.getClassLoader());
        serviceVideoAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor above.
     */
    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };

    public String getCategoryRateCardNote() {
        return categoryRateCardNote;
    }

    public void setCategoryRateCardNote(final String categoryRateCardNote) {
        this.categoryRateCardNote = categoryRateCardNote;
    }


    public int getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(final String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryIcon() {
        return categoryIcon;
    }

    public String getCategoryTemplate() {
        return categoryTemplate;
    }

    public boolean isRateCardAvailable() {
        return rateCardAvailable;
    }

    public SuperCategoryItem getSupercategory() {
        return supercategory;
    }

    public void setCategoryID(final int categoryID) {
        this.categoryID = categoryID;
    }

    public boolean isComparable() {
        return comparable;
    }

    public void setComparable(final boolean comparable) {
        this.comparable = comparable;
    }

    public boolean showNewFlag() {
        return showNewFlag;
    }

    public void setShowNewFlag(final boolean showNewFlag) {
        this.showNewFlag = showNewFlag;
    }

    public int getCategoryPriority() {
        return categoryPriority;
    }

    public boolean areCommentsMandatory() {
        return commentsMandatory;
    }

    public String getCommentsLabel() {
        return commentsLabel;
    }

    public String getCommentsInputType() {
        return commentsInputType;
    }

    public int getCommentsLength() {
        return commentsLength;
    }

    public int getReviewsCount() {
        return reviewsCount;
    }

    public void setReviewsCount(final int reviewsCount) {
        this.reviewsCount = reviewsCount;
    }

    public boolean isPrepaid() {
        return prepaid;
    }

    public boolean isServiceVideoAvailable() {
        return serviceVideoAvailable;
    }

    public void setServiceVideoAvailable(final boolean serviceVideoAvailable) {
        this.serviceVideoAvailable = serviceVideoAvailable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the layout that the Parcel constructor reads back. Booleans go
     * through writeValue rather than writeInt.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryID);
        dest.writeString(categoryName);
        dest.writeInt(categoryIcon);
        dest.writeString(categoryTemplate);
        dest.writeValue(rateCardAvailable);
        dest.writeValue(comparable);
        dest.writeValue(showNewFlag);
        // Flags of 0 write the super category in full.
        dest.writeParcelable(supercategory, 0);
        dest.writeInt(categoryPriority);
        dest.writeString(categoryRateCardNote);
        dest.writeValue(commentsMandatory);
        dest.writeString(commentsLabel);
        dest.writeString(commentsInputType);
        dest.writeInt(commentsLength);
        dest.writeInt(reviewsCount);
        dest.writeValue(prepaid);
        dest.writeValue(serviceVideoAvailable);
    }
}
