/*
 * Carries the full detail of one booked job, covering category and subcategory identity, schedule,
 * cost and payment, assigned worker, location, customisation entries and duration, so it can be
 * handed between Android components. Most values are kept as strings, including fields whose names
 * suggest numbers or flags, leaving any parsing to callers. writeToParcel and the protected
 * constructor transfer every field in one fixed order that differs from declaration order, and
 * CREATOR rebuilds objects from that stream. Several accessor pairs differ only in capitalisation
 * and share one field.
 */
package com.norvevo.timesaverz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class JobData implements Parcelable {

    /**
     * All of these are Strings even where the name suggests an ID, amount, count or rating, so
     * comparisons and arithmetic need explicit parsing; writeString and readString carry null
     * values through the parcel unchanged.
     */
    String categoryName, jobID, jobStatus, areaPinCode, discountReceived, iconID,
           jobDate, jobTime, subcategoryID, totalCost, workerID, cityName, endTime,
           jobRating, jobTimeHours, subcategoryName, workerMobileNumber, workerName,
           workerType, jobIsAMC, amcAvailable, supercategoryName, returnDate, variablePayNowCost, variableID,
           variableName, jobQuantity, jobIsCombo,supercategoryID, ratingSubmitted,jobAddress,categoryID;
           /**
            * Declared apart from the other strings but parcelled like them, between
            * discountReceived and workerID.
            */
           String jobPaymentType;
    /**
     * Parcelled with writeTypedList and createTypedArrayList, which depend on CustomisationData
     * exposing its own CREATOR; a null list is written as a count of -1 and read back as null.
     */
    List<CustomisationData> customisationData;
    /**
     * Sent through the parcel as a single byte, 1 for true and 0 for false.
     */
    boolean showPaymentButton;
    /**
     * Readable through getCityID; this class offers no setter, so apart from the parcel
     * constructor it keeps its default of 0 unless same-package code or reflection assigns the
     * field.
     */
    int cityID;
    String categoryTemplate;
    /**
     * The only floating-point field; it travels through writeDouble and readDouble, so fractional
     * hours such as 1.5 come back as 1.5.
     */
    double jobDurationHours;
    String agentExotelNumber;


    /**
     * Leaves every String and the list null, the boolean false and the numbers zero until setters
     * fill them.
     */
    public JobData() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them; since almost all are strings, a
     * swapped pair would not fail but would silently exchange contents, for example jobDate and
     * jobTime, while a misplaced byte, list, int or double would misalign every read after it.
     */
    protected JobData(Parcel in) {
        categoryName = in.readString();
        jobID = in.readString();
        jobStatus = in.readString();
        jobDate = in.readString();
        jobTime = in.readString();
        subcategoryID = in.readString();
        areaPinCode = in.readString();
        totalCost = in.readString();
        discountReceived = in.readString();
        jobPaymentType = in.readString();
        workerID = in.readString();
        iconID = in.readString();
        subcategoryName = in.readString();
        jobTimeHours = in.readString();
        workerName = in.readString();
        workerMobileNumber = in.readString();
        workerType = in.readString();
        jobRating = in.readString();
        endTime = in.readString();
        cityName = in.readString();
        amcAvailable = in.readString();
        jobIsAMC = in.readString();
        returnDate = in.readString();
        variablePayNowCost = in.readString();
        variableID = in.readString();
        variableName = in.readString();
        jobQuantity = in.readString();
        jobIsCombo = in.readString();
        supercategoryID = in.readString();
        supercategoryName = in.readString();
        ratingSubmitted = in.readString();
        jobAddress = in.readString();
        // Any nonzero byte counts as true, matching the 1 or 0 written for showPaymentButton.
        showPaymentButton =in.readByte()!=0;
        categoryID = in.readString();
        // Returns null when the writer stored a null list, otherwise a new ArrayList rebuilt
        // element by element through CustomisationData.CREATOR.
        customisationData = in.createTypedArrayList(CustomisationData.CREATOR);
        cityID = in.readInt();
        categoryTemplate = in.readString();
        jobDurationHours = in.readDouble();
        agentExotelNumber = in.readString();
    }

    public String getSupercategoryID() {
        return supercategoryID;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getSupercategoryName() {
        return supercategoryName;
    }

    public void setSupercategoryName(String supercategoryName) {
        this.supercategoryName = supercategoryName;
    }

    public String getRatingSubmitted() {
        return ratingSubmitted;
    }

    public void setRatingSubmitted(String ratingSubmitted) {
        this.ratingSubmitted = ratingSubmitted;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public void setJobAddress(String jobAddress) {
        this.jobAddress = jobAddress;
    }

    public boolean isShowPaymentButton() {
        return showPaymentButton;
    }

    public void setShowPaymentButton(boolean showPaymentButton) {
        this.showPaymentButton = showPaymentButton;
    }

    public List<CustomisationData> getCustomisationData() {
        return customisationData;
    }

    public void setCustomisationData(List<CustomisationData> customisationData) {
        this.customisationData = customisationData;
    }

    public String getVariablePayNowCost() {
        return variablePayNowCost;
    }

    public void setVariablePayNowCost(String variablePayNowCost) {
        this.variablePayNowCost = variablePayNowCost;
    }

    public String getJobQuantity() {
        return jobQuantity;
    }

    public void setJobQuantity(String jobQuantity) {
        this.jobQuantity = jobQuantity;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public String getVariableID() {
        return variableID;
    }

    public void setVariableID(String variableID) {
        this.variableID = variableID;
    }

    public String getJobIsCombo() {
        return jobIsCombo;
    }

    public void setJobIsCombo(String jobIsCombo) {
        this.jobIsCombo = jobIsCombo;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public String getJobID() {
        return jobID;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setAreaPinCode(String areaPinCode) {
        this.areaPinCode = areaPinCode;
    }

    public String getAreaPinCode() {
        return areaPinCode;
    }

    public void setDiscountReceived(String discountReceived) {
        this.discountReceived = discountReceived;
    }

    public String getDiscountReceived() {
        return discountReceived;
    }

    public void setIconID(String iconID) {
        this.iconID = iconID;
    }

    public String getIconID() {
        return iconID;
    }

    public void setJobDate(String jobDate) {
        this.jobDate = jobDate;
    }

    public String getJobDate() {
        return jobDate;
    }

    public void setJobTime(String jobTime) {
        this.jobTime = jobTime;
    }

    public String getJobTime() {
        return jobTime;
    }

    public void setJobPaymentType(String jobPaymentType) {
        this.jobPaymentType = jobPaymentType;
    }

    public String getJobPaymentType() {
        return jobPaymentType;
    }

    public void setSubcategoryID(String subCategoryID) {
        this.subcategoryID = subCategoryID;
    }

    public String getSubcategoryID() {
        return subcategoryID;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setWorkerID(String workerID) {
        this.workerID = workerID;
    }

    public String getWorkerID() {
        return workerID;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setJobRating(String jobRating) {
        this.jobRating = jobRating;
    }

    public String getJobRating() {
        return jobRating;
    }

    public void setJobTimeHours(String jobTimeHours) {
        this.jobTimeHours = jobTimeHours;
    }

    public String getJobTimeHours() {
        return jobTimeHours;
    }

    public void setSubcategoryName(String subcategoryName) {
        this.subcategoryName = subcategoryName;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public void setWorkerMobileNumber(String workerMobileNumber) {
        this.workerMobileNumber = workerMobileNumber;
    }

    public String getWorkerMobileNumber() {
        return workerMobileNumber;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    public String getWorkerName() {
        return workerName;
    }

    public void setWorkerType(String workerType) {
        this.workerType = workerType;
    }

    public String getWorkerType() {
        return workerType;
    }

    public void setAmcAvailable(String amcAvailable) {
        this.amcAvailable = amcAvailable;
    }

    public String getAmcAvailable() {
        return amcAvailable;
    }

    public void setJobIsAMC(String jobIsAMC) {
        this.jobIsAMC = jobIsAMC;
    }

    public String getJobIsAMC() {
        return jobIsAMC;
    }

    /**
     * Reads the same field as getSupercategoryName, so both getters return the same value.
     */
    public String getsupercategoryName() {
        return supercategoryName;
    }

    /**
     * Writes the same field as setSupercategoryName, so calling either changes what both getters
     * return.
     */
    public void setsupercategoryName(String supercategoryName) {
        this.supercategoryName = supercategoryName;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    /**
     * Writes the same field as setRatingSubmitted.
     */
    public void setratingSubmitted(String ratingSubmitted) {
        this.ratingSubmitted = ratingSubmitted;
    }

    /**
     * Reads the same field as getRatingSubmitted.
     */
    public String getratingSubmitted() {
        return ratingSubmitted;
    }

    /**
     * Writes the same field as setJobAddress.
     */
    public void setjobAddress(String jobAddress) {
        this.jobAddress = jobAddress;
    }

    /**
     * Reads the same field as getJobAddress.
     */
    public String getjobAddress() {
        return jobAddress;
    }

    public int getCityID() {
        return cityID;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryTemplate() {
        return categoryTemplate;
    }

    public void setCategoryTemplate(String categoryTemplate) {
        this.categoryTemplate = categoryTemplate;
    }

    public double getJobDurationHours() {
        return jobDurationHours;
    }

    public void setJobDurationHours(double jobDurationHours) {
        this.jobDurationHours = jobDurationHours;
    }

    public String getAgentExotelNumber() {
        return agentExotelNumber;
    }

    public void setAgentExotelNumber(String agentExotelNumber) {
        this.agentExotelNumber = agentExotelNumber;
    }

    /**
     * This write order is the contract the Parcel constructor follows; adding a field means adding
     * a write here and the matching read there at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryName);
        dest.writeString(jobID);
        dest.writeString(jobStatus);
        dest.writeString(jobDate);
        dest.writeString(jobTime);
        dest.writeString(subcategoryID);
        dest.writeString(areaPinCode);
        dest.writeString(totalCost);
        dest.writeString(discountReceived);
        dest.writeString(jobPaymentType);
        dest.writeString(workerID);
        dest.writeString(iconID);
        dest.writeString(subcategoryName);
        dest.writeString(jobTimeHours);
        dest.writeString(workerName);
        dest.writeString(workerMobileNumber);
        dest.writeString(workerType);
        dest.writeString(jobRating);
        dest.writeString(endTime);
        dest.writeString(cityName);
        dest.writeString(amcAvailable);
        dest.writeString(jobIsAMC);
        dest.writeString(returnDate);
        dest.writeString(variablePayNowCost);
        dest.writeString(variableID);
        dest.writeString(variableName);
        dest.writeString(jobQuantity);
        dest.writeString(jobIsCombo);
        dest.writeString(supercategoryID);
        dest.writeString(supercategoryName);
        dest.writeString(ratingSubmitted);
        dest.writeString(jobAddress);
        // The boolean is encoded as one byte because this code uses writeByte.
        dest.writeByte((byte) (showPaymentButton?1:0));
        dest.writeString(categoryID);
        // Writes the list size followed by each CustomisationData, or -1 when the list is null.
        dest.writeTypedList(customisationData);
        dest.writeInt(cityID);
        dest.writeString(categoryTemplate);
        dest.writeDouble(jobDurationHours);
        dest.writeString(agentExotelNumber);
    }

    /**
     * Zero signals that the parcel contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR field; newArray returns an array of nulls of the
     * given size.
     */
    public static final Creator<JobData> CREATOR = new Creator<JobData>() {
        @Override
        public JobData createFromParcel(Parcel in) {
            return new JobData(in);
        }

        @Override
        public JobData[] newArray(int size) {
            return new JobData[size];
        }
    };
}
