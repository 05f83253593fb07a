/*
 * Downloads the service catalogue for the saved city and stores it locally, but only when the
 * local super-category table is missing or empty. onHandleIntent reads the user and city from
 * shared preferences, checks that table, and enqueues an asynchronous Retrofit request. The
 * anonymous callback then bulk-persists the returned lists, writes payment and tax values to
 * preferences, and reports the outcome through FetchMasterDataInterface. The fields carry state
 * from onHandleIntent into that callback, and the isMasterDataParsing preference marks a run in
 * progress.
 */
package com.norvevo.timesaverz.intentservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.BannerItem;
import com.norvevo.timesaverz.model.CategoryItem;
import com.norvevo.timesaverz.model.FrequencyItem;
import com.norvevo.timesaverz.model.Payment;
import com.norvevo.timesaverz.model.QuantityItem;
import com.norvevo.timesaverz.model.ServiceObject;
import com.norvevo.timesaverz.model.ServiceResponse;
import com.norvevo.timesaverz.model.SubCategoryItem;
import com.norvevo.timesaverz.model.SubCategoryVariableItem;
import com.norvevo.timesaverz.model.SuperCategoryItem;
import com.norvevo.timesaverz.model.UserDataItem;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

//Fetches and saves Service data from API
public class FetchMasterDataService extends IntentService {
    /**
     * Logged when clearing the master-data tables fails after a failed save, so that failure is
     * recorded before the listener is told.
     */
    public static final String ERROR_CLEAR_TABLES = "Could not clear service data tables";
    /**
     * Each of these holds one part of the response body; they are assigned and read only inside
     * onResponse.
     */
    List<SuperCategoryItem> superCategoryItems;
    List<CategoryItem> categoryItems;
    List<SubCategoryItem> subCategoryItems;
    List<SubCategoryVariableItem> subCategoryVariableItems;
    List<FrequencyItem> frequencyItems;
    List<BannerItem> bannerItems;
    List<QuantityItem> quantityItems;
    Payment paymentData;
    UserDataItem userDataItem;
    float serviceTaxPercent;
    /**
     * True when the super-category table is missing or has no rows. It decides whether the
     * response is saved and whether the listener is notified. If the table check throws before
     * assigning it, the field keeps its earlier value, which is false on a new instance.
     */
    boolean isUIBlocked;

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public FetchMasterDataService() {
        super(FetchMasterDataService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The listener can be null, which is why every callback below is guarded with a null
        // check.
        FetchMasterDataInterface anInterface = BookingActivity.getInstance();
        Context context = TimeSaverzApplication.getNewApplicationContext();
        WebHelper mWebHelper = new WebHelper(context);
        SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The defaults apply when nothing is saved yet; a cityID of 0 stops the request at the
        // connectivity check.
        String userID = mSharedPreferences.getString("userID", "0");
        int cityID = mSharedPreferences.getInt("cityID", 0);
        String cityName = mSharedPreferences.getString("cityName", "");
        // Only the user ID and city name are filled in this profile update; the minutes slot stays
        // empty until the response supplies it.
        TimeSaverzApplication.sendCleverTapProfileInfo("", userID, "", "", "", "", null, "", "", cityName);
        // Every exit path sets this flag back to false, whether the table check fails, no request
        // is made, or the response or failure callback runs.
        editor.putBoolean("isMasterDataParsing", true).apply();

        try {
            Dao modelDAO = new ModelDAO(TimeSaverzApplication.getDatabase())
                    .getModelDao(SuperCategoryItem.class);
            // UI stays blocked until the local service tables hold data
            isUIBlocked = !(modelDAO.isTableExists() && modelDAO.countOf() > 0L);
        } catch (Exception e) {
            // Execution continues after this block to the connectivity check below.
            editor.putBoolean("isMasterDataParsing", false).apply();
            if (isUIBlocked && anInterface != null) anInterface.onDataParseFailed();
        }

        // A request is made only when there is a connection, the tables are empty and a city is
        // known. If data already exists locally, nothing is refetched.
        if (mWebHelper.isConnected() && isUIBlocked && cityID != 0) {
            Call<ServiceResponse> serviceResponseCall = TimeSaverzApplication
                    .getV5ApiEndpointInterface().fetchServiceData(TimeSaverzApplication
                            .getEncodedCredentialsForBasicAuthorization(), cityID, userID);

            Log.e("FETCH SERVICES API", "API CALLED");

            // enqueue returns at once, so onHandleIntent ends before the response arrives. The
            // editor and listener captured here are used later on the callback thread.
            serviceResponseCall.enqueue(new Callback<ServiceResponse>() {
                @Override
                public void onResponse(Response<ServiceResponse> response, Retrofit retrofit) {

                    Log.e("DATA PARSING", "PARSING STARTED");

                    // Retrofit leaves the body null for unsuccessful HTTP responses, which count
                    // as a failure here.
                    if(response.body() != null) {
                        ServiceResponse serviceResponse = response.body();
                        if (serviceResponse.isSuccess()) {

                            ServiceObject serviceObject = serviceResponse.getData();
                            //parsing service data (super categories, categories, sub categories)
                            superCategoryItems = serviceObject.getSupercategories();
                            categoryItems = serviceObject.getCategories();
                            subCategoryItems = serviceObject.getSubcategories();
                            subCategoryVariableItems = serviceObject.getVariables();
                            frequencyItems = serviceObject.getFrequencies();
                            bannerItems = serviceObject.getBanners();
                            paymentData = serviceObject.getPayment();
                            serviceTaxPercent = serviceObject.getServiceTaxPercent();
                            userDataItem = serviceObject.getUser();
                            quantityItems = serviceObject.getQuantities();

                            // These five lists are required. Banners, quantities, payment and user
                            // data are optional and checked separately below.
                            if (superCategoryItems != null &&
                                    categoryItems != null &&
                                    subCategoryItems != null &&
                                    subCategoryVariableItems != null &&
                                    frequencyItems != null) {
                                try {
                                    //saving the service data into the tables of super categories, categories, sub categories, frequencies
                                    ModelDAO dao = new ModelDAO(TimeSaverzApplication.getDatabase());
                                    // The request runs only when isUIBlocked was true at the check
                                    // above, so saving is tied to the tables having been empty.
                                    if (isUIBlocked) {
                                        dao.bulkPersist(superCategoryItems);
                                        dao.bulkPersist(categoryItems);
                                        dao.bulkPersist(subCategoryItems);
                                        dao.bulkPersist(subCategoryVariableItems);
                                        dao.bulkPersist(frequencyItems);
                                        // Empty or null optional lists are skipped, so no bulk
                                        // insert is attempted for them.
                                        if(bannerItems != null && !bannerItems.isEmpty()) dao.bulkPersist(bannerItems);
                                        if(quantityItems != null && !quantityItems.isEmpty())  dao.bulkPersist(quantityItems);
                                        if (paymentData != null) {
                                            // The percent is always written, but the text is
                                            // written only when present, so an older text value
                                            // can remain alongside a new percent.
                                            editor.putInt("onlinePaymentDiscountPercent", paymentData.getOnlineDiscountPercent());
                                            if(paymentData.getOnlineDiscountText() != null)
                                                editor.putString("onlinePaymentDiscountText", paymentData.getOnlineDiscountText());
                                            editor.apply();
                                        }

                                        editor.putFloat("serviceTaxPercent", serviceTaxPercent).apply();
                                    }
                                    Log.e("DATA PARSING", "PARSING DONE");
                                    if (isUIBlocked && anInterface != null) {
                                        anInterface.onDataParseSuccessful();
                                    }
                                    // This block runs whether or not anything was saved, updating
                                    // the rating flag and sending the user's minutes to the
                                    // profile.
                                    if (userDataItem != null) {
                                        int userMinutes = userDataItem.getUserMinutes();
                                        boolean androidAppRated = userDataItem.isAndroidAppRated();
                                        editor.putBoolean("isAndroidAppRated", androidAppRated).apply();
                                        TimeSaverzApplication.sendCleverTapProfileInfo("", userID, "", "", "", "", null, "", String.valueOf(userMinutes), cityName);
                                    }
                                } catch (Exception e) {
                                    // Concatenating with a space turns a null exception message
                                    // into a string before logging.
                                    Log.e("Db", e.getMessage()+" ");
                                    editor.putBoolean("isMasterDataParsing", false).apply();
                                    if (isUIBlocked && anInterface != null) {
                                        try {
                                            // Clearing the partly filled tables leaves them empty,
                                            // so the next run sees isUIBlocked as true and fetches
                                            // again.
                                            TimeSaverzApplication.clearMasterDataTables();
                                            anInterface.onDataParseFailed();
                                        }
                                        catch (Exception error) {
                                            Log.e(FetchMasterDataService.class.getSimpleName(), ERROR_CLEAR_TABLES, error);
                                            // The listener is told about the failure even when
                                            // clearing itself throws.
                                            anInterface.onDataParseFailed();
                                        }
                                    }
                                }
                            } else if (isUIBlocked && anInterface != null) {
                                anInterface.onDataParseFailed();
                            }
                        } else {
                            if (isUIBlocked && anInterface != null) {
                                anInterface.onDataParseFailed();
                            }
                        }
                    } else {
                        if (isUIBlocked && anInterface != null) {
                            anInterface.onDataParseFailed();
                        }
                    }
                    // Runs after every response branch, including the save path whose exceptions
                    // are caught above.
                    editor.putBoolean("isMasterDataParsing", false).apply();
                }

                @Override
                public void onFailure(Throwable t) {
                    // Called on network or conversion errors, when no response is produced.
                    editor.putBoolean("isMasterDataParsing", false).apply();
                    if (isUIBlocked && anInterface != null) {
                        anInterface.onDataParseFailed();
                    }
                }
            });
        } else {
            editor.putBoolean("isMasterDataParsing", false).apply();
            // noInternetConnection is reported whenever the UI is blocked and no request was made,
            // which also covers a missing city ID.
            if (isUIBlocked && anInterface != null) {
                anInterface.noInternetConnection();
            }
        }
    }

    /**
     * The listener returned by BookingActivity.getInstance receives these calls. They are made
     * only while isUIBlocked is true.
     */
    public interface FetchMasterDataInterface {
        void onDataParseSuccessful();
        void onDataParseFailed();
        void noInternetConnection();
    }
}
