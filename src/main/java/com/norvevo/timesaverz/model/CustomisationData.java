/*
 * Records one customisation (type, type ID, name, quantity, price) belonging to a cart item. It is
 * stored in the "customisation" table with a generated _id and a foreign key to its CartItem, and
 * it is parcelled for passing between components. Quantity, price and type ID are boxed, so each
 * can be null in the database, in memory and across a Parcel.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norvevo.timesaverz.db.Model;

import java.io.Serializable;

@DatabaseTable(tableName = "customisation")
public class CustomisationData extends Model implements Serializable, Parcelable {

    public static final String COLUMN_CART_ITEM = "cartItem";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_CUSTOMISATION_NAME = "customisationName";
    public static final String COLUMN_CUSTOMISATION_TYPE = "customisationType";
    public static final String COLUMN_CUSTOMISATION_TYPE_ID = "customisationTypeID";
    public static final String COLUMN_CUSTOMISATION_QUANTITY = "customisationQuantity";
    public static final String COLUMN_CUSTOMISATION_PRICE = "customisationPrice";

    /**
     * The database assigns this id when it is 0. Because allowGeneratedIdInsert is true, a
     * non-zero id set beforehand is inserted as given.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true, allowGeneratedIdInsert = true)
    int id;

    @DatabaseField(columnName = "customisationType")
    String customisationType;

    @DatabaseField(columnName = "customisationTypeID")
    Integer customisationTypeID;

    @DatabaseField(columnName = "customisationName")
    String customisationName;

    @DatabaseField(columnName = "customisationQuantity")
    Integer customisationQuantity;

    @DatabaseField(columnName = "customisationPrice")
    Integer customisationPrice;

    /**
     * canBeNull false means the cart item must be set before the row is created. Without
     * foreignAutoRefresh, a CartItem loaded from the database carries only its id until it is
     * refreshed.
     */
    @DatabaseField(columnName = "cartItem", canBeNull = false, foreign = true)
    private CartItem cartItem;

    public CustomisationData() {

    }

    /**
     * Reads fields in the order writeToParcel writes them. The id is not in the Parcel, so a
     * rebuilt copy has id 0, which the generated-id column treats as unset.
     */
    protected CustomisationData(Parcel in) {
        customisationType = in.readString();
        // readValue with a cast returns null when null was written, which keeps the boxed
        // Integer's null case intact.
        customisationTypeID = (Integer) in.readValue(Integer.class.getClassLoader());
        customisationName = in.readString();
        customisationQuantity = (Integer) in.readValue(Integer.class.getClassLoader());
        customisationPrice = (Integer) in.readValue(Integer.class.getClassLoader());
        // The owning CartItem is parcelled as a nested object, so CartItem must implement
        // Parcelable. The rebuilt copy holds its own CartItem instance.
        cartItem = in.readParcelable(CartItem.class.getClassLoader());
    }

    public static final Creator<CustomisationData> CREATOR = new Creator<CustomisationData>() {
        @Override
        public CustomisationData createFromParcel(Parcel in) {
            return new CustomisationData(in);
        }

        @Override
        public CustomisationData[] newArray(int size) {
            return new CustomisationData[size];
        }
    };

    public String getCustomisationType() {
        return customisationType;
    }

    public void setCustomisationType(String customisationType) {
        this.customisationType = customisationType;
    }

    public Integer getCustomisationTypeID() {
        return customisationTypeID;
    }

    public void setCustomisationTypeID(Integer customisationTypeID) {
        this.customisationTypeID = customisationTypeID;
    }

    public String getCustomisationName() {
        return customisationName;
    }

    public void setCustomisationName(String customisationName) {
        this.customisationName = customisationName;
    }

    public Integer getCustomisationQuantity() {
        return customisationQuantity;
    }

    public void setCustomisationQuantity(Integer customisationQuantity) {
        this.customisationQuantity = customisationQuantity;
    }

    public Integer getCustomisationPrice() {
        return customisationPrice;
    }

    public void setCustomisationPrice(Integer customisationPrice) {
        this.customisationPrice = customisationPrice;
    }

    public CartItem getCartItem() {
        return cartItem;
    }

    public void setCartItem(CartItem cartItem) {
        this.cartItem = cartItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue keeps the three Integer fields boxed, so a null is parcelled and read back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customisationType);
        dest.writeValue(customisationTypeID);
        dest.writeString(customisationName);
        dest.writeValue(customisationQuantity);
        dest.writeValue(customisationPrice);
        // This is the last field written and the last read; id is deliberately absent from both
        // sides.
        dest.writeParcelable(cartItem, 0);
    }
}
