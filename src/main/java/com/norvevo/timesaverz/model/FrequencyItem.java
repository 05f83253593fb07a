/*
 * ORMLite maps this class to the frequency table: each row has a generated integer ID, a service
 * count, a caption, a float multiplier and a required foreign reference to a SubCategoryItem row
 * keyed by subCategoryID. The COLUMN_ constants repeat the column names for building queries, and
 * equality uses the caption alone.
 */
package com.norvevo.timesaverz.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norvevo.timesaverz.db.Model;

import java.io.Serializable;

@DatabaseTable(tableName="frequency")
public class FrequencyItem extends Model implements Serializable {

    /**
     * The database assigns this on insert, so an unsaved instance still reads 0.
     */
    @DatabaseField(columnName = "frequencyID",generatedId = true)
    private int frequencyID;

    @DatabaseField(columnName = "frequencyNumberOfServices")
    private int frequencyNumberOfServices;

    @DatabaseField(columnName = "frequencyCaption")
    private String frequencyCaption;

    @DatabaseField(columnName = "frequencyMultiplyingFactor")
    private float frequencyMultiplyingFactor;

    /**
     * Stored as the referenced row's subCategoryID; foreignAutoRefresh makes ORMLite load the full
     * SubCategoryItem when this row is read, and canBeNull=false rejects rows without one.
     */
    @DatabaseField(columnName = "subcategoryItem",foreign = true, foreignAutoRefresh = true, foreignColumnName = "subCategoryID",canBeNull = false)
    private SubCategoryItem subcategory;

    public String getFrequencyCaption() {
        return frequencyCaption;
    }

    public float getFrequencyMultiplyingFactor() {
        return frequencyMultiplyingFactor;
    }

    public int getFrequencyNumberOfServices() {
        return frequencyNumberOfServices;
    }

    public int getFrequencyID() {
        return frequencyID;
    }

    public SubCategoryItem getSubCategory() {
        return subcategory;
    }

    /**
     * These strings must equal the columnName values above; renaming a column in only one place
     * breaks queries built from the constants.
     */
    public static final String COLUMN_FREQUENCY_ID="frequencyID";
    public static final String COLUMN_FREQUENCY_NUMBER_OF_SERVICES ="frequencyNumberOfServices";
    public static final String COLUMN_FREQUENCY_CAPTION="frequencyCaption";
    public static final String COLUMN_FREQUENCY_MULTIPLYING_FACTOR="frequencyMultiplyingFactor";
    public static final String COLUMN_SUBCATEGORY_ITEM="subcategoryItem";

    /**
     * Caption comparison ignores case, so captions "Weekly" and "weekly" match even when they
     * belong to different subcategories.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof FrequencyItem && getFrequencyCaption().equalsIgnoreCase(((FrequencyItem) object).getFrequencyCaption());

    }
}
