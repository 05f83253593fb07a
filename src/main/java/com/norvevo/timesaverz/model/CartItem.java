/*
 * Describes one cart entry and keeps it in two forms: a row of the ORMLite table cart, and a
 * Parcelable or Serializable object passed between components. Each entry records a service choice
 * with its category chain, a variable, costs, a job schedule and flags. Most fields carry
 * DatabaseField annotations, but customisationData and cityID carry none, so neither is stored in
 * the table. writeToParcel and the Parcel constructor must stay in lockstep, since Parcel values
 * are read purely by position; CREATOR rebuilds instances through that constructor. Equality rests
 * on the table key id alone.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norvevo.timesaverz.db.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "cart")
public class CartItem extends Model implements Serializable, Parcelable {

    /**
     * These constants are shared by the annotations below; renaming one changes the column ORMLite
     * reads and writes, so it would no longer match that column in an existing table.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CATEGORY_ID = "categoryID";
    public static final String COLUMN_CATEGORY_NAME = "categoryName";
    public static final String COLUMN_CATEGORY_ICON = "categoryIcon";
    public static final String COLUMN_SUPERCATEGORY_ID = "supercategoryID";
    public static final String COLUMN_SUPERCATEGORY_NAME = "supercategoryName";
    public static final String COLUMN_SUBCATEGORY_ID = "subcategoryID";
    public static final String COLUMN_SUBCATEGORY_NAME = "subcategoryName";
    public static final String COLUMN_VARIABLE_ID = "variableID";
    public static final String COLUMN_VARIABLE_NAME = "variableName";
    public static final String COLUMN_DISCOUNT_RECEIVED = "discountReceived";
    public static final String COLUMN_COUPON_ID = "couponID";
    public static final String COLUMN_TOTAL_COST = "totalCost";
    public static final String COLUMN_ACTUAL_COST = "actualCost";
    public static final String COLUMN_JOB_DATE = "jobDate";
    public static final String COLUMN_JOB_TIME = "jobTime";
    public static final String COLUMN_JOB_FIXED_TIME = "jobFixedTime";
    public static final String COLUMN_JOB_QUANTITY = "jobQuantity";
    public static final String COLUMN_JOB_IS_COMBO = "jobIsCombo";
    public static final String COLUMN_NUMBER_OF_SERVICES = "numberOfServices";
    public static final String COLUMN_JOB_REMARKS = "jobRemark";
    public static final String COLUMN_HUMANIZED_DATE_WITH_TIME = "humanizedDateWithTime";
    public static final String COLUMN_SERVICE_NAME = "serviceName";
    public static final String COLUMN_JOB_IS_AMC = "jobIsAMC";
    public static final String COLUMN_MINUTES_USED = "minutesUsed";
    public static final String COLUMN_CATEGORY_TEMPLATE = "categoryTemplate";
    public static final String COLUMN_PREPAID = "prepaid";

    /**
     * generatedId makes the database assign the key on insert, while allowGeneratedIdInsert lets
     * an insert keep a non-zero id already set through setId instead of generating a new one.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true, allowGeneratedIdInsert = true)
    int id;
    @DatabaseField(columnName = COLUMN_CATEGORY_ID)
    private int categoryID;
    @DatabaseField(columnName = COLUMN_CATEGORY_NAME)
    private String categoryName;
    @DatabaseField(columnName = COLUMN_SUPERCATEGORY_ID)
    private int supercategoryID;
    @DatabaseField(columnName = COLUMN_SUPERCATEGORY_NAME)
    private String supercategoryName;
    @DatabaseField(columnName = COLUMN_CATEGORY_ICON)
    private int categoryIcon;
    @DatabaseField(columnName = COLUMN_SUBCATEGORY_ID)
    private int subcategoryID;
    @DatabaseField(columnName = COLUMN_SUBCATEGORY_NAME)
    private String subcategoryName;
    @DatabaseField(columnName = COLUMN_VARIABLE_ID)
    private int variableID;
    @DatabaseField(columnName = COLUMN_VARIABLE_NAME)
    private String variableName;
    @DatabaseField(columnName = COLUMN_COUPON_ID)
    private int couponID = 0;
    @DatabaseField(columnName = COLUMN_DISCOUNT_RECEIVED)
    private int discountReceived = 0;
    @DatabaseField(columnName = COLUMN_TOTAL_COST)
    private int totalCost;
    @DatabaseField(columnName = COLUMN_ACTUAL_COST)
    private int actualCost;
    @DatabaseField(columnName = COLUMN_JOB_DATE)
    private String jobDate;
    @DatabaseField(columnName = COLUMN_JOB_TIME)
    private int jobTime;
    /**
     * These defaults apply both to new CartItem() and to rows ORMLite builds through the no-arg
     * constructor before it fills in column values: jobFixedTime starts as 00:00:00, and
     * jobQuantity and numberOfServices start at 1.
     */
    @DatabaseField(columnName = COLUMN_JOB_FIXED_TIME)
    private String jobFixedTime = "00:00:00";
    @DatabaseField(columnName = COLUMN_JOB_QUANTITY)
    private int jobQuantity = 1;
    @DatabaseField(columnName = COLUMN_JOB_IS_COMBO)
    private int jobIsCombo = 0;
    @DatabaseField(columnName = COLUMN_NUMBER_OF_SERVICES)
    private int numberOfServices = 1;
    @DatabaseField(columnName = COLUMN_JOB_REMARKS)
    private String jobRemarks="";
    @DatabaseField(columnName = COLUMN_HUMANIZED_DATE_WITH_TIME)
    private String humanizedDateWithTime;
    @DatabaseField(columnName = COLUMN_SERVICE_NAME)
    private String serviceName;
    @DatabaseField(columnName = COLUMN_JOB_IS_AMC)
    private int jobIsAMC = 0;
    /**
     * This field has no DatabaseField annotation, so the list is not stored in the table and comes
     * back empty on rows loaded from it; it does travel through the Parcel.
     */
    private List<CustomisationData> customisationData = new ArrayList<>();

    /**
     * cityID is neither a table column nor written to the Parcel, so a copy rebuilt from either
     * source comes back with null here, and getCityID then returns null.
     */
    private Integer cityID;

    @DatabaseField(columnName = COLUMN_MINUTES_USED)
    private int minutesUsed;
    @DatabaseField(columnName = COLUMN_CATEGORY_TEMPLATE)
    private String categoryTemplate;
    @DatabaseField(columnName = COLUMN_PREPAID)
    private boolean prepaid;



    /**
     * The explicit no-arg constructor is needed because declaring the Parcel constructor removes
     * the implicit default one, and ORMLite needs a no-arg constructor to create objects for the
     * rows it reads.
     */
    public CartItem(){

    }

    public Integer getCityID() {
        return cityID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setSupercategoryID(int supercategoryID) {
        this.supercategoryID = supercategoryID;
    }

    public String getSupercategoryName() {
        return supercategoryName;
    }

    public void setSupercategoryName(String supercategoryName) {
        this.supercategoryName = supercategoryName;
    }

    public int getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(int categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public void setSubCategoryID(int subCategoryID) {
        this.subcategoryID = subCategoryID;
    }

    public String getSubCategoryName() {
        return subcategoryName;
    }

    public void setSubCategoryName(String subcategoryName) {
        this.subcategoryName = subcategoryName;
    }

    public void setVariableID(int variableID) {
        this.variableID = variableID;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }


    public void setDiscountReceived(int discountReceived) {
        this.discountReceived = discountReceived;
    }

    public int getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(int totalCost) {
        this.totalCost = totalCost;
    }

    public void setActualCost(int actualCost) {
        this.actualCost = actualCost;
    }

    public int getActualCost() {
        return actualCost;
    }

    public String getJobDate() {
        return jobDate;
    }

    public void setJobDate(String jobDate) {
        this.jobDate = jobDate;
    }

    public int getJobTime() {
        return jobTime;
    }

    public void setJobTime(int jobTime) {
        this.jobTime = jobTime;
    }

    public String getJobFixedTime() {
        return jobFixedTime;
    }

    public void setJobFixedTime(String jobFixedTime) {
        this.jobFixedTime = jobFixedTime;
    }


    /**
     * Any int is accepted as is; the starting value 1 is only a default.
     */
    public void setJobQuantity(int jobQuantity) {
        this.jobQuantity = jobQuantity;
    }

    public void setJobIsCombo(int jobIsCombo) {
        this.jobIsCombo = jobIsCombo;
    }

    public void setNumberOfServices(int numberOfServices) {
        this.numberOfServices = numberOfServices;
    }

    public void setJobRemarks(String jobRemarks) {
        this.jobRemarks = jobRemarks;
    }


    public String getHumanizedDateWithTime() {
        return humanizedDateWithTime;
    }

    public void setHumanizedDateWithTime(String humanizedDateWithTime) {
        this.humanizedDateWithTime = humanizedDateWithTime;
    }


    /**
     * Returns the live list, so a caller that adds to it changes this item and what writeToParcel
     * sends.
     */
    public List<CustomisationData> getCustomisationData() {
        return customisationData;
    }

    /**
     * Stores the given reference without copying, so later changes made by the caller show up
     * here.
     */
    public void setCustomisationData(List<CustomisationData> customisationData) {
        this.customisationData = customisationData;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setJobIsAMC(int jobIsAMC) {
        this.jobIsAMC = jobIsAMC;
    }
    public int getJobIsAMC() {
        return jobIsAMC;
    }

    public int getVariableID() {
        return variableID;
    }

    public int getJobQuantity() {
        return jobQuantity;
    }

    public int getMinutesUsed() {
        return minutesUsed;
    }

    public void setMinutesUsed(int minutesUsed) {
        this.minutesUsed = minutesUsed;
    }

    public String getCategoryTemplate() {
        return categoryTemplate;
    }

    public void setCategoryTemplate(String categoryTemplate) {
        this.categoryTemplate = categoryTemplate;
    }

    /**
     * Together with allowGeneratedIdInsert, this lets a chosen key survive insert; id is also the
     * only input to equals.
     */
    public void setId(int id) {
        this.id = id;
    }


    public int getId() {
        return id;
    }

    public boolean isPrepaid() {
        return prepaid;
    }

    public void setPrepaid(boolean prepaid) {
        this.prepaid = prepaid;
    }

    /**
     * Two CartItems are equal exactly when their id values match, whatever their other fields. For
     * example, two unsaved items both holding the default id 0 compare equal, and so do a saved
     * item and its Parcel copy, because id is the first value parceled.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof CartItem) && (this.getId() == ((CartItem) obj).getId());

    }

    /**
     * Returns 0 because the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one.
     * Inserting, removing or reordering a write here needs the same change there, or each later
     * read picks up the wrong value or type. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(categoryID);
        parcel.writeString(categoryName);
        parcel.writeInt(supercategoryID);
        parcel.writeString(supercategoryName);
        parcel.writeInt(categoryIcon);
        parcel.writeInt(subcategoryID);
        parcel.writeString(subcategoryName);
        parcel.writeInt(variableID);
        parcel.writeString(variableName);
        parcel.writeInt(couponID);
        parcel.writeInt(discountReceived);
        parcel.writeInt(totalCost);
        parcel.writeInt(actualCost);
        parcel.writeString(jobDate);
        parcel.writeInt(jobTime);
        parcel.writeString(jobFixedTime);
        parcel.writeInt(jobQuantity);
        parcel.writeInt(jobIsCombo);
        parcel.writeInt(numberOfServices);
        parcel.writeString(jobRemarks);
        parcel.writeString(humanizedDateWithTime);
        parcel.writeString(serviceName);
        parcel.writeInt(jobIsAMC);
        // writeList writes the size and then each element through writeValue, so every element in
        // the list must be a type writeValue supports, such as a Parcelable or Serializable.
        parcel.writeList(customisationData);
        parcel.writeInt(minutesUsed);
        parcel.writeString(categoryTemplate);
        // writeValue boxes prepaid into a Boolean and tags it with its type, so the constructor
        // must read it back with readValue rather than a plain int read.
        parcel.writeValue(prepaid);
    }

    /**
     * Rebuilds an item from a Parcel in the same order writeToParcel wrote it; cityID is not read
     * and stays null.
     */
    protected CartItem(Parcel in) {
        id = in.readInt();
        categoryID = in.readInt();
        categoryName = in.readString();
        supercategoryID = in.readInt();
        supercategoryName = in.readString();
        categoryIcon = in.readInt();
        subcategoryID = in.readInt();
        subcategoryName = in.readString();
        variableID = in.readInt();
        variableName = in.readString();
        couponID = in.readInt();
        discountReceived = in.readInt();
        totalCost = in.readInt();
        actualCost = in.readInt();
        jobDate = in.readString();
        jobTime = in.readInt();
        jobFixedTime = in.readString();
        jobQuantity = in.readInt();
        jobIsCombo = in.readInt();
        numberOfServices = in.readInt();
        jobRemarks = in.readString();
        humanizedDateWithTime = in.readString();
        serviceName = in.readString();
        jobIsAMC = in.readInt();
        // Field initializers run before this constructor body, so readList appends into the empty
        // ArrayList already in customisationData; the class loader lets the reader resolve the
        // element classes.
        in.readList(customisationData, CustomisationData.class.getClassLoader());
        minutesUsed = in.readInt();
        categoryTemplate = in.readString();
        // readValue returns an Object; the cast and auto-unboxing succeed because writeToParcel
        // wrote a non-null Boolean boxed from the primitive field.
        prepaid = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android reads this static field to rebuild CartItems and arrays of them; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
        @Override
        public CartItem createFromParcel(Parcel in) {
            return new CartItem(in);
        }

        @Override
        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }
    };
}
