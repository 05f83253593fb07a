/*
 * ORMLite-mapped row of the quantity table: a generated ID, a quantity, a discount percent and an
 * additional AMC discount percent, tied to one SubCategoryItem by a foreign key. The column-name
 * constants feed the annotations, which need compile-time constants.
 */
package com.norvevo.timesaverz.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norvevo.timesaverz.db.Model;

import java.io.Serializable;

@DatabaseTable(tableName = "quantity")
public class QuantityItem extends Model implements Serializable {
    @DatabaseField(generatedId = true, columnName = COLUMN_QUANTITY_ID)
    private int quantityID;

    @DatabaseField(columnName = COLUMN_QUANTITY)
    private int quantity;

    @DatabaseField(columnName = COLUMN_DISCOUNT_PERCENT)
    private int discountPercent;

    @DatabaseField(columnName = COLUMN_AMC_DISCOUNT_PERCENT)
    private int amcAdditionalDiscountPercent;

    /**
     * Stored as the subcategory's subCategoryID. foreignAutoRefresh makes ORMLite load the full
     * SubCategoryItem when a row is read, and canBeNull = false rejects rows with no subcategory.
     */
    @DatabaseField(columnName = COLUMN_SUBCATEGORY_ITEM, foreign = true, foreignAutoRefresh = true, foreignColumnName = "subCategoryID", canBeNull = false)
    private SubCategoryItem subcategory;

    public static final String COLUMN_QUANTITY_ID = "quantityID";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_DISCOUNT_PERCENT = "discountPercent";
    public static final String COLUMN_AMC_DISCOUNT_PERCENT = "amcAdditionalDiscountPercent";
    public static final String COLUMN_SUBCATEGORY_ITEM = "subcategoryItem";

    public int getQuantityID() {
        return quantityID;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int getDiscountPercent() {
        return this.discountPercent;
    }

    public int getAmcAdditionalDiscountPercent() {
        return this.amcAdditionalDiscountPercent;
    }

    public SubCategoryItem getSubcategory() {
        return subcategory;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof QuantityItem) &&
                ((QuantityItem) o).getQuantity() == this.getQuantity();
    }
}
