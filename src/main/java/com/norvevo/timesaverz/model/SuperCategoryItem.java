/*
 * Models a top-level service category, stored by ORMLite in the superCategory table and passed
 * between Android components as a Parcelable. Besides its ID and name it holds a float rating,
 * counts of votes, customers and agents, a tat value, a color string, an int icon value, a
 * show-new flag and a priority. It has no foreign key and declares no equals of its own, and its
 * Parcel constructor reads back exactly what writeToParcel wrote, in the same order.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norvevo.timesaverz.db.Model;

import java.io.Serializable;

@DatabaseTable(tableName = "superCategory")
public class SuperCategoryItem extends Model implements Serializable, Parcelable {

    public static final String COLUMN_SUPER_CATEGORY_ID = "superCategoryID";
    public static final String COLUMN_SUPER_CATEGORY_NAME = "superCategoryName";

    /**
     * The rating column is named ratings, while the getter is getRating.
     */
    public static final String COLUMN_RATING = "ratings";
    public static final String COLUMN_VOTES = "votes";
    public static final String COLUMN_CUSTOMERS = "customers";
    public static final String COLUMN_AGENTS = "agents";

    public static final String COLUMN_TAT = "tat";
    public static final String COLUMN_COLOR= "color";
    public static final String COLUMN_SUPER_CATEGORY_ICON= "superCategoryIcon";
    public static final String COLUMN_SHOW_NEW_FLAG = "showNewFlag";
    public static final String COLUMN_PRIORITY = "priority";

    /**
     * Primary key as supplied; it has no setter, so it is filled by ORMLite or the Parcel
     * constructor.
     */
    @DatabaseField(columnName = COLUMN_SUPER_CATEGORY_ID, id = true)
    private int supercategoryID;
    @DatabaseField(columnName = COLUMN_SUPER_CATEGORY_NAME)
    private String supercategoryName;
    @DatabaseField(columnName = COLUMN_RATING)
    private float ratings;
    @DatabaseField(columnName = COLUMN_VOTES)
    private int votes;
    @DatabaseField(columnName = COLUMN_CUSTOMERS)
    private int customers;
    @DatabaseField(columnName = COLUMN_AGENTS)
    private int agents;
    @DatabaseField(columnName = COLUMN_TAT)
    private int tat;
    @DatabaseField(columnName = COLUMN_COLOR)
    private String color;
    @DatabaseField(columnName = COLUMN_SUPER_CATEGORY_ICON)
    private int supercategoryIcon;
    @DatabaseField(columnName = COLUMN_SHOW_NEW_FLAG)
    private boolean showNewFlag;
    @DatabaseField(columnName = COLUMN_PRIORITY)
    private int supercategoryPriority;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public SuperCategoryItem() {
    }

    public float getRating() {
        return ratings;
    }

    public int getVotes() {
        return votes;
    }

    public int getCustomers() {
        return customers;
    }

    public int getAgents() {
        return agents;
    }

    public int getSuperCategoryID() {
        return supercategoryID;
    }

    public String getSuperCategoryName() {
        return supercategoryName;
    }

    public void setSuperCategoryName(String supercategoryName) {
        this.supercategoryName = supercategoryName;
    }

    public int getTat() {
        return tat;
    }

    public void setTat(int tat) {
        this.tat = tat;
    }

    public int getSupercategoryIcon() {
        return supercategoryIcon;
    }

    public void setSupercategoryIcon(int supercategoryIcon) {
        this.supercategoryIcon = supercategoryIcon;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Accessor for showNewFlag named without an is or get prefix, so bean-style tools will not
     * treat it as a property.
     */
    public boolean showNewFlag() {
        return showNewFlag;
    }

    public void setShowNewFlag(boolean showNewFlag) {
        this.showNewFlag = showNewFlag;
    }

    public int getSupercategoryPriority() {
        return supercategoryPriority;
    }

    /**
     * Writes the eleven fields in the order the Parcel constructor reads them; changing one side
     * only misreads every later field. The float goes through writeFloat and the boolean through
     * writeValue.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.supercategoryID);
        dest.writeString(this.supercategoryName);
        dest.writeFloat(this.ratings);
        dest.writeInt(this.votes);
        dest.writeInt(this.customers);
        dest.writeInt(this.agents);
        dest.writeInt(this.tat);
        dest.writeString(this.color);
        dest.writeInt(this.supercategoryIcon);
        // writeValue boxes showNewFlag and tags it, so the constructor must read it with readValue
        // and cast to Boolean.
        dest.writeValue(this.showNewFlag);
        dest.writeInt(this.supercategoryPriority);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors writeToParcel field for field; for example ratings is read with readFloat right
     * after the name, matching its writeFloat.
     */
    private SuperCategoryItem(Parcel in) {
        this.supercategoryID = in.readInt();
        this.supercategoryName = in.readString();
        this.ratings = in.readFloat();
        this.votes = in.readInt();
        this.customers = in.readInt();
        this.agents = in.readInt();
        this.tat = in.readInt();
        this.color = in.readString();
        this.supercategoryIcon = in.readInt();
        this.showNewFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.supercategoryPriority = in.readInt();
    }

    /**
     * Static CREATOR that Android uses to rebuild super-categories from a parcel and to allocate
     * arrays of them.
     */
    public static final Parcelable.Creator<SuperCategoryItem> CREATOR = new Parcelable.Creator<SuperCategoryItem>() {
        @Override
        public SuperCategoryItem createFromParcel(Parcel source) {
            return new SuperCategoryItem(source);
        }

        @Override
        public SuperCategoryItem[] newArray(int size) {
            return new SuperCategoryItem[size];
        }
    };
}
