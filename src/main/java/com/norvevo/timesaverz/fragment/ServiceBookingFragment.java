/*
 * Drives the service booking screen for one category. onCreate reads the city from preferences,
 * the category from the hosting ServiceBookingActivity and optional subcategory and variable IDs
 * from the arguments, starts the recommendation, article and booking-date requests, and picks
 * default selections from the local database. onCreateView binds the views and wires them by the
 * category's template string: "normal", "checkbox-quantity", "checkbox-dropdown" or
 * "checkbox-multi-dropdown", each with an optional "-singlecheckout" suffix. Every selection
 * change runs one of three cost calculations into shared cost fields that setCostFields renders.
 * The main button checks slot freshness, date, items and comments, then AddCartItemAsyncTask
 * builds a CartItem that is either stored for the cart or handed to address selection.
 */
package com.norvevo.timesaverz.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.AddressSelectionActivity;
import com.norvevo.timesaverz.activity.CartViewActivityNew;
import com.norvevo.timesaverz.activity.CategorySelectionActivityNew;
import com.norvevo.timesaverz.activity.CheckBoxDropdownActivity;
import com.norvevo.timesaverz.activity.CheckBoxMultiDropdownActivity;
import com.norvevo.timesaverz.activity.CheckBoxQuantityActivity;
import com.norvevo.timesaverz.activity.LoginActivity;
import com.norvevo.timesaverz.activity.ServiceBookingActivity;
import com.norvevo.timesaverz.activity.ServiceDescriptionActivity;
import com.norvevo.timesaverz.activity.ViewArticleActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.FrequencyDAO;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.dao.QuantityDao;
import com.norvevo.timesaverz.dao.SubCategoryDAO;
import com.norvevo.timesaverz.dao.SubCategoryVariableDAO;
import com.norvevo.timesaverz.dialogfragment.BookingDateTimeSelectionDialogFragment;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.ArticleContent;
import com.norvevo.timesaverz.model.ArticleContentResponse;
import com.norvevo.timesaverz.model.ArticleData;
import com.norvevo.timesaverz.model.ArticleDataResponse;
import com.norvevo.timesaverz.model.BookingDateResponse;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.CategoryItem;
import com.norvevo.timesaverz.model.CheckBoxQuantityItem;
import com.norvevo.timesaverz.model.CheckBoxSelectionItem;
import com.norvevo.timesaverz.model.CustomisationData;
import com.norvevo.timesaverz.model.DateData;
import com.norvevo.timesaverz.model.DateItem;
import com.norvevo.timesaverz.model.FrequencyItem;
import com.norvevo.timesaverz.model.OrderData;
import com.norvevo.timesaverz.model.QuantityItem;
import com.norvevo.timesaverz.model.Recommendation;
import com.norvevo.timesaverz.model.RecommendationsResponse;
import com.norvevo.timesaverz.model.SlotItem;
import com.norvevo.timesaverz.model.StatusResponse;
import com.norvevo.timesaverz.model.SubCategoryItem;
import com.norvevo.timesaverz.model.SubCategoryVariableItem;
import com.norvevo.timesaverz.model.SuperCategoryItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * A fragment for booking a service
 */

public class ServiceBookingFragment extends Fragment {

    private static final String TAG = ServiceBookingFragment.class.getSimpleName();

    /**
     * Copied from the selected category in onCreate, and compared case-insensitively by every
     * layout, cost and cart branch. If the category cannot be loaded it stays the empty string, so
     * no equality branch matches, and the "contains singlecheckout" checks treat the screen as a
     * cart template.
     */
    String categoryTemplate = "";

    /**
     * Current choices for the normal templates. onCreate seeds them from the database, and the
     * option list click handlers replace them. The cost methods and AddCartItemAsyncTask read them
     * directly, so a change made here without a recalculation leaves the shown price stale.
     */
    SubCategoryItem selectedSubCategoryItem;
    SubCategoryVariableItem selectedVariableItem;
    /**
     * Stays null until a booking-date response arrives or the picker dialog reports a choice.
     * While null, the cost methods use a surge factor of 1.0 and both submit paths stop with a
     * "select a booking date" toast.
     */
    DateItem selectedDate;
    SlotItem selectedSlot;
    /**
     * First QuantityItem of the selected subcategory, or an empty new QuantityItem when the
     * subcategory defines none. This lets the cost methods read its discount percentages without a
     * null check.
     */
    QuantityItem selectedQuantityItem;
    /**
     * Filled from the comments field, trimmed, on the UI thread in
     * AddCartItemAsyncTask.onPreExecute, so the background step never touches the EditText.
     */
    String additionalComments = "";
    /**
     * First frequency of the subcategory. Its number of services multiplies every cost, and a
     * value above 1 switches pricing to the multiplying-factor formula and marks the cart item as
     * AMC.
     */
    FrequencyItem selectedFrequency;
    /**
     * Tag under which the date and time picker is added to the child fragment manager.
     */
    public static final String DATE_TIME_SELECTION_DIALOG = "DateTimeSelectionDialog";
    private static final String COMPARE_SERVICES_DIALOG = "CompareServicesDialog";
    /**
     * Text that showBookingErrorScreen puts in the info card when loading or a cost calculation
     * fails.
     */
    public static final String ERROR_LOADING_BOOKING_SCREEN = "Something went wrong! " + "\n" +
            "Please try again later.";

    /**
     * Shared result of the most recent cost calculation. actualBookingCost is the undiscounted
     * price and totalBookingCost is what the user pays. bookingDiscount is their difference,
     * clamped at zero. setCostFields, the cart task and generateLead read whatever values the last
     * calculation left.
     */
    int actualBookingCost;
    int totalBookingCost;
    int bookingDiscount;
    /**
     * Running sums over the selected checkbox items. Each checkbox cost calculation resets them to
     * zero before adding, so they never carry over between recalculations.
     */
    int selectedItemsPayNowCost;
    int selectedItemsDiscount;
    /**
     * Set in onCreate when the category row is missing or the database throws. onCreateView then
     * shows the error card and skips all wiring, because the selection fields it relies on may be
     * null.
     */
    boolean errorLoadingBookingScreen = false;
    /**
     * True while a booking-date request is in flight. It is cleared in both callbacks, and the
     * date row click uses it to show a waiting dialog rather than start a second request.
     */
    boolean fetchingDates;
    /**
     * Becomes true on the first submit attempt. After that the comments TextWatcher validates on
     * every edit, so errors stay hidden until the user first tries to submit.
     */
    boolean submittedOnce;
    /**
     * Set when onCreate seeded the checkbox selection list from a preselected variable.
     * onCreateView then refreshes the item count and cost for that seeded entry.
     */
    boolean itemsArePreselected;

    /**
     * Built by AddCartItemAsyncTask. For single checkout the same instance goes to generateLead
     * and to AddressSelectionActivity, including the later launch after a login returns.
     */
    CartItem cartItem;

    /**
     * Set to the cash constant by generateLead and sent lower-cased as the transaction mode.
     */
    String selectedPaymentType;

    /**
     * True from the request start until its callback runs. onCreateView checks it to tell a list
     * that has not arrived yet from one that arrived empty or failed, because the response may
     * come before or after the views exist.
     */
    boolean loadingRecommendations;

    /**
     * Same role as loadingRecommendations, for the article request.
     */
    boolean loadingArticles;

    //Views
    RelativeLayout recommendationsContainer;
    /**
     * The outer recommendations container is hidden entirely on any failure or empty result. This
     * inner layout is made visible only after showRecommendations has set an adapter and hidden
     * the loader.
     */
    RelativeLayout recommendationsLayout;
    RecyclerView recommendationsRecyclerView;
    ProgressBar recommendationsLoader;

    /**
     * Articles section, following the same container, inner layout and loader pattern as
     * recommendations.
     */
    RelativeLayout articlesContainer;
    RelativeLayout articlesLayout;
    RecyclerView articlesRecyclerView;
    ProgressBar articlesLoader;

    //Date & time views
    TextView dateTimeCaptionText;
    /**
     * Shows either DATE_TIME_DEFAULT_TEXT or "humanized date, formatted slot". fetchBookingDates
     * compares it with the placeholder to decide whether to write the new default slot.
     */
    TextView dateTimeValueText;

    //Expandable Booking Views
    ImageView primaryExpandButton;
    /**
     * Three accordion rows: subcategory, variable and frequency. The expand methods close the
     * other two, so at most one option list is open at a time.
     */
    RelativeLayout primaryOptionsLayout;
    ImageView secondaryExpandButton;
    RelativeLayout secondaryOptionsLayout;
    ImageView frequencyExpandButton;
    RelativeLayout frequencyOptionsLayout;

    //Quantity Selection
    RelativeLayout quantitySelectionLayout;
    /**
     * Quantity stepper. doQuantityLayoutConfig hides the whole row when only one quantity is
     * possible.
     */
    TextView quantityCaptionText;
    TextView quantityValueText;
    ImageView incrementQuantityBtn;
    ImageView decrementQuantityBtn;

    //Checkbox MultiSelect Booking Views
    TextView multiSelectValue;

    /**
     * Server timestamp from the last successful date response. areSlotsValid compares it with the
     * device clock. It starts at 0, so the first submit before any response is treated as stale
     * and triggers a fetch.
     */
    private long timeStamp;

    /**
     * Subcategory, variable, frequency and quantity lists come from the local database in
     * onCreate, while dateItems comes from the server. refreshFrequencyItemList later rewrites
     * frequencyItems in place because the frequency adapter is backed by this field.
     */
    List<SubCategoryItem> subCategoryItems;
    List<SubCategoryVariableItem> subCategoryVariableItems;
    List<DateItem> dateItems;
    List<FrequencyItem> frequencyItems;
    List<QuantityItem> quantityItems;
    /**
     * Selection for the dropdown templates. onCreate creates it only for those templates, and
     * onActivityResult replaces it with the list returned by the picker activity.
     */
    ArrayList<CheckBoxSelectionItem> selectedCheckBoxItems;

    /**
     * Selection for the checkbox-quantity templates, created in onCreate only for them. Each entry
     * carries its own quantity, which the cost calculation and the customisation prices multiply
     * in.
     */
    ArrayList<CheckBoxQuantityItem> selectedQuantityItems;
    RelativeLayout costLayout;
    RelativeLayout actualCostLayout;
    TextView actualCostLabel;
    TextView actualCostValue;
    TextView finalCostLabel;
    TextView finalCostValue;

    TextInputLayout additionalCommentsTil;

    EditText additionalCommentsEditText;

    /**
     * Quantity multiplier used by every cost formula and stored as the job quantity.
     * doQuantityLayoutConfig sets it, and the stepper buttons change it.
     */
    int selectedQuantity;

    /**
     * Its label doubles as the mode switch. The click handler and the date picker callback compare
     * the text with the add_to_cart and book_now_text strings to choose the cart path or the
     * direct booking path.
     */
    Button addToCartBtn;

    TextView viewDescriptionBtn;

    View descriptionView;

    TextView descriptionTextView;

    TextView discountPercentageText;

    CardView infoCardLayout;

    RelativeLayout bookingContainer;

    TextView infoTextView;

    /**
     * City from preferences, defaulting to 1. It is sent with the recommendation and booking-date
     * requests.
     */
    int cityID;

    WebHelper webHelper;

    SharedPreferences prefs;

    /**
     * Category row loaded in onCreate. It supplies the template, the comment field rules,
     * comparability and the cart item's category fields.
     */
    CategoryItem selectedCategory;

    int selectedCategoryID;

    String selectedCategoryName;

    /**
     * Recommendation list after onCreate drops entries with neither a category nor a supercategory
     * ID. The adapter in showRecommendations reads this field on every bind.
     */
    List<Recommendation> recommendations;

    List<ArticleData> articles;

    TextView minutesLoginText;

    /**
     * Card shown for cart templates only. Its text and enabled state depend on the "LoggedIn"
     * preference, and onActivityResult refreshes them after checkout or login.
     */
    CardView cardViewMinutesDescription;

    public SubCategoryItem getSelectedSubCategoryItem() {
        return selectedSubCategoryItem;
    }

    public String getSelectedCategoryName() {
        return selectedCategoryName;
    }

    public DateItem getSelectedDate() {
        return selectedDate;
    }

    /**
     * Called by the date picker callback and by fetchBookingDates. A new date changes the surge
     * factor only after a cost method runs again.
     */
    public void setSelectedDate(DateItem selectedDate) {
        this.selectedDate = selectedDate;
    }

    public SlotItem getSelectedSlot() {
        return selectedSlot;
    }

    public void setSelectedSlot(SlotItem selectedSlot) {
        this.selectedSlot = selectedSlot;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences file named by a string resource. The same file supplies the login state, the
        // user ID sent with analytics events and the UTM fields used in generateLead.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        cityID = prefs.getInt("cityID", 1);
        // The cast requires the host to be ServiceBookingActivity; any other host throws
        // ClassCastException here.
        selectedCategoryID = ((ServiceBookingActivity)getActivity()).getSelectedCategoryID();
        int subCategoryID = 0;
        int variableID = 0;
        // Both IDs stay 0 when no arguments are passed. The ID lookups below then miss unless an
        // item carries ID 0, and the defaults are used instead.
        if(getArguments() != null){
            subCategoryID = getArguments().getInt("subCategoryID");
            variableID = getArguments().getInt("variableID");
        }

        webHelper = new WebHelper(getActivity());
        boolean preselectedItemFound = false;
        // When offline, none of the requests start and the loading flags stay false. errorLoading*
        // do nothing yet because their containers are null, but onCreateView later sees "not
        // loading and empty" and hides both sections.
        if(webHelper.isConnected()) {
            loadingRecommendations = true;
            // Asynchronous call with basic-auth credentials, the city, the category and the
            // platform string "android". The result is delivered on the callback below.
            TimeSaverzApplication.getV5ApiEndpointInterface().fetchRecommendationData(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                    cityID, selectedCategoryID, "android").enqueue(new Callback<RecommendationsResponse>() {
                @Override
                public void onResponse(Response<RecommendationsResponse> response, Retrofit retrofit) {
                    // A response that arrives while the fragment is detached or not visible is
                    // dropped without touching any state.
                    if(!isAdded() || !isVisible()){
                        return;
                    }
                    loadingRecommendations = false;
                    if(response.body() != null){
                        RecommendationsResponse recommendationsResponse = response.body();
                        if(recommendationsResponse.isSuccess()){
                            recommendations = recommendationsResponse.getData();
                            List<Recommendation> filteredRecommendations = new ArrayList<>();
                            for(int i = 0; i < recommendations.size(); i++){
                                Recommendation recommendation = recommendations.get(i);
                                // Keeps an entry unless both IDs are 0. For example, category 0
                                // with supercategory 7 is kept, but category 0 with supercategory
                                // 0 is discarded.
                                if(!(recommendation.getCategoryID() == 0 && recommendation.getSupercategoryID() == 0))
                                    filteredRecommendations.add(recommendation);
                            }
                            recommendations = filteredRecommendations;
                            // An empty list after filtering, or a RecyclerView not yet inflated,
                            // hides the section instead of binding.
                            if(recommendations.isEmpty() || !isAdded() || recommendationsRecyclerView == null){
                                errorLoadingRecommendations();
                            }
                            else{
                                showRecommendations();
                            }
                        }
                        else {
                            errorLoadingRecommendations();
                        }
                    }
                    else {
                        errorLoadingRecommendations();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if(!isAdded() || !isVisible()){
                        return;
                    }
                    loadingRecommendations = false;
                    Log.e(TAG, t.getMessage(), t);
                    errorLoadingRecommendations();
                }
            });

            loadingArticles = true;
            // Articles are searched by the host's service name, or by the empty string when the
            // host is another activity or has no name.
            String searchText = "";
            if(getActivity() instanceof ServiceBookingActivity){
                String serviceName = ((ServiceBookingActivity)getActivity()).getServiceName();
                if(serviceName != null){
                    searchText = serviceName;
                }
            }
            TimeSaverzApplication.getV5ApiEndpointInterface().fetchArticleData(
                    TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), searchText).enqueue(
                    new Callback<ArticleDataResponse>() {
                        @Override
                        public void onResponse(Response<ArticleDataResponse> response, Retrofit retrofit) {
                            if(!isAdded() || !isVisible()){
                                return;
                            }
                            loadingArticles = false;
                            if(response.body() != null) {
                                ArticleDataResponse articleDataResponse = response.body();
                                if(articleDataResponse.isSuccess()){
                                    articles = articleDataResponse.getData();
                                    // An empty article list hides the section. Otherwise one
                                    // analytics event records the service name, article count and
                                    // user ID before the list is bound.
                                    if(articles.isEmpty() || !isAdded() || articlesRecyclerView == null){
                                        errorLoadingArticles();
                                    }
                                    else{
                                        Map<String, Object> clevertapEventData = new HashMap<>();
                                        clevertapEventData.put("Article Loaded For Service", ((ServiceBookingActivity) getActivity()).getServiceName());
                                        clevertapEventData.put("Number of Articles Loaded", articles.size());
                                        clevertapEventData.put("User ID", prefs.getString("userID", "0"));
                                        TimeSaverzApplication.sendCleverTapEvent("Articles Loaded", clevertapEventData);
                                        showArticles();
                                    }
                                }
                                else {
                                    errorLoadingArticles();
                                }
                            }
                            else {
                                errorLoadingArticles();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (!isAdded() || !isVisible()) {
                                return;
                            }
                            loadingArticles = false;
                            Log.e(TAG, t.getMessage(), t);
                            errorLoadingArticles();
                        }
                    }
            );

            // Dates are fetched up front with false, so the response only sets the default slot
            // and never opens the picker or submits by itself.
            fetchBookingDates(false);
        }
        else {
            errorLoadingRecommendations();
            errorLoadingArticles();
        }
        try{
            // Looks up the category row by ID. A missing row sets the error flag instead of
            // throwing, which onCreateView turns into the error card.
            selectedCategory = (CategoryItem) new ModelDAO(TimeSaverzApplication.getDatabase()).getModelById(selectedCategoryID, CategoryItem.class);
            if(selectedCategory != null){
                selectedCategoryName = selectedCategory.getCategoryName();
                categoryTemplate = selectedCategory.getCategoryTemplate();
                subCategoryItems = getSubcategoryList(selectedCategoryID);
                if(subCategoryItems != null && !subCategoryItems.isEmpty()){
                    // Probe object carrying only the requested subcategory ID, passed to indexOf
                    // to find the matching list entry.
                    SubCategoryItem requestedSubCategoryItem = new SubCategoryItem();
                    requestedSubCategoryItem.setSubcategoryID(subCategoryID);
                    int subCategoryIndex = subCategoryItems.indexOf(requestedSubCategoryItem);
                    // If the requested ID is not present, the first subcategory is used unless a
                    // later scan finds one flagged as preselected. For example, with [A, B
                    // flagged] the choice becomes B.
                    if(subCategoryIndex == -1){
                        selectedSubCategoryItem = subCategoryItems.get(0);
                        for(SubCategoryItem tempSubCategoryItem : subCategoryItems){
                            if(tempSubCategoryItem.isPreselectedSubcategory()){
                                selectedSubCategoryItem = tempSubCategoryItem;
                                break;
                            }
                        }
                    }
                    else {
                        selectedSubCategoryItem = subCategoryItems.get(subCategoryIndex);
                    }

                    if(selectedSubCategoryItem != null){
                        // Variables, frequencies and quantities are all keyed by the chosen
                        // subcategory ID, so they must be loaded after that choice is final.
                        subCategoryVariableItems = new SubCategoryVariableDAO(TimeSaverzApplication.getDatabase()).getVariablesBySubCategoryIDAndCustomOrdering(selectedSubCategoryItem.getSubcategoryID(), false);
                        frequencyItems = new FrequencyDAO(TimeSaverzApplication.getDatabase()).getFrequencyItemsBySubCategoryID(selectedSubCategoryItem.getSubcategoryID());
                        quantityItems = new QuantityDao(TimeSaverzApplication.getDatabase()).getQuantityItemsBySubCategoryID(selectedSubCategoryItem.getSubcategoryID());
                        boolean variablePreselectedItemFound = false;
                        if(subCategoryVariableItems != null && !subCategoryVariableItems.isEmpty()) {
                            SubCategoryVariableItem requestedSubCategoryVariableItem = new SubCategoryVariableItem();
                            requestedSubCategoryVariableItem.setVariableID(variableID);
                            // Same ID-only probe as for subcategories. An explicit variableID that
                            // matches counts as preselected, like a flagged variable found by the
                            // fallback, so a checkbox entry is created for it below.
                            int variableIndex = subCategoryVariableItems.indexOf(requestedSubCategoryVariableItem);
                            // The fallback picks the first variable, but it counts as preselected
                            // only when a flagged variable exists. With [A, B flagged] the choice
                            // is B and found is true. With [A, B] unflagged the choice is A, found
                            // stays false, and no checkbox entry is seeded.
                            if (variableIndex == -1) {
                                selectedVariableItem = subCategoryVariableItems.get(0);
                                for(SubCategoryVariableItem tempVariableItem : subCategoryVariableItems){
                                    if(tempVariableItem.isPreselectedVariable()){
                                        selectedVariableItem = tempVariableItem;
                                        variablePreselectedItemFound = true;
                                        break;
                                    }
                                }
                            } else {
                                selectedVariableItem = subCategoryVariableItems.get(variableIndex);
                                variablePreselectedItemFound = true;
                            }
                        }
                        // With no frequency rows, selectedFrequency stays null.
                        if(frequencyItems != null && !frequencyItems.isEmpty()){
                            selectedFrequency = frequencyItems.get(0);
                        }
                        // An empty quantity table still yields a non-null QuantityItem, so the
                        // discount getters in the cost methods have an object to read.
                        if(quantityItems != null && !quantityItems.isEmpty()){
                            selectedQuantityItem = quantityItems.get(0);
                        }
                        else{
                            selectedQuantityItem = new QuantityItem();
                        }
                        if(variablePreselectedItemFound){
                            preselectedItemFound = true;
                        }
                    }
                }

                //Initializing appropriate data according to category template
                if(categoryTemplate.equalsIgnoreCase("checkbox-quantity") || categoryTemplate.equalsIgnoreCase("checkbox-quantity-singlecheckout")){
                    selectedQuantityItems = new ArrayList<>();
                    if(preselectedItemFound) {
                        CheckBoxQuantityItem checkBoxQuantityItem = new CheckBoxQuantityItem();
                        checkBoxQuantityItem.setQuantity(1);
                        checkBoxQuantityItem.setSubCategoryItem(selectedSubCategoryItem);
                        checkBoxQuantityItem.setSubCategoryVariableItem(selectedVariableItem);
                        selectedQuantityItems.add(checkBoxQuantityItem);
                        itemsArePreselected = true;
                    }
                }
                else if(categoryTemplate.equalsIgnoreCase("checkbox-dropdown") || categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown")
                        || categoryTemplate.equalsIgnoreCase("checkbox-dropdown-singlecheckout") || categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown-singlecheckout")){
                    selectedCheckBoxItems = new ArrayList<>();
                    if(preselectedItemFound) {
                        CheckBoxSelectionItem checkBoxItem = new CheckBoxSelectionItem();
                        checkBoxItem.setSelected(true);
                        checkBoxItem.setSubCategoryItem(selectedSubCategoryItem);
                        checkBoxItem.setSubCategoryVariableItem(selectedVariableItem);
                        selectedCheckBoxItems.add(checkBoxItem);
                        itemsArePreselected = true;
                    }
                }
            }
            else {
                errorLoadingBookingScreen = true;
            }
        }
        catch(SQLException e){
            // Any database failure during the lookups puts the screen into the error state; the
            // exception is logged.
            errorLoadingBookingScreen = true;
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Requests the bookable dates for the category and city. On success it resets the selection to
     * the first slot, and if the user is waiting on the loading dialog it opens the picker,
     * passing the flag through so a pending submit can continue after a slot is chosen.
     */
    void fetchBookingDates(final boolean initiateCartActionOnDateTimeSelection){
        // Cleared in both callbacks, so a failed request never blocks the date row permanently.
        fetchingDates = true;
        TimeSaverzApplication.getV5ApiEndpointInterface().fetchBookingDates(TimeSaverzApplication
                .getEncodedCredentialsForBasicAuthorization(), selectedCategoryID, cityID).enqueue(new Callback<BookingDateResponse>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Response<BookingDateResponse> response, Retrofit retrofit) {
                fetchingDates = false;
                // With no body, or once the fragment is detached, it only closes a waiting dialog
                // and stops, leaving the old dates and timestamp untouched.
                if(!isAdded() || response.body() == null){
                    if(isAdded() && dateTimeLoadingDialog != null && dateTimeLoadingDialog.isShowing()){
                        dateTimeLoadingDialog.dismiss();
                    }
                    return;
                }
                BookingDateResponse dateResponse = response.body();
                if(dateResponse.isSuccess()){
                    DateData dateData = dateResponse.getData();
                    // Saved for areSlotsValid. A successful response also renews the slot validity
                    // window even when the date list is empty.
                    timeStamp = dateResponse.getTimestamp();
                    dateItems = dateData.getDates();
                    if(dateItems != null && !dateItems.isEmpty() ){
                        // Each successful fetch resets the selection to the first slot of the
                        // first date. The first date must carry at least one slot, or get(0)
                        // throws.
                        // A slot shown earlier is cleared from the label, so the new default below
                        // is shown and priced instead of leaving the old text in place.
                        if(dateTimeValueText != null && getSelectedDate() != null && !dateTimeValueText.getText().toString().equalsIgnoreCase(DATE_TIME_DEFAULT_TEXT)){
                            dateTimeValueText.setText(DATE_TIME_DEFAULT_TEXT);
                        }
                        setSelectedDate(dateItems.get(0));
                        setSelectedSlot(dateItems.get(0).getSlots().get(0));
                        // The label is filled only while it shows the placeholder. Normal
                        // templates then price the default slot and mark the button ready. The
                        // checkbox branches below do the same only when items are already
                        // selected.
                        if(isAdded() && dateTimeValueText != null && dateTimeValueText.getText().toString().equalsIgnoreCase(DATE_TIME_DEFAULT_TEXT) && (categoryTemplate.equalsIgnoreCase("normal") || categoryTemplate.equalsIgnoreCase("normal-singlecheckout"))){
                            dateTimeValueText.setText(getSelectedDate().getHumanizedDate() + ", " + getSelectedSlot().getFormattedSlot());
                            doCostCalculation();
                            setCostFields();
                            addToCartBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
                        }
                        else if(isAdded() && dateTimeValueText != null && dateTimeValueText.getText().toString().equalsIgnoreCase(DATE_TIME_DEFAULT_TEXT)&& (categoryTemplate.equalsIgnoreCase("checkbox-quantity") || categoryTemplate.equalsIgnoreCase("checkbox-quantity-singlecheckout")) ){
                            dateTimeValueText.setText(getSelectedDate().getHumanizedDate() + ", " + getSelectedSlot().getFormattedSlot());
                            if (selectedQuantityItems != null && !selectedQuantityItems.isEmpty()) {
                                doCheckBoxQuantityCostCalculation();
                                setCostFields();
                                addToCartBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
                            }
                        }
                        else if(isAdded() && dateTimeValueText != null && dateTimeValueText.getText().toString().equalsIgnoreCase(DATE_TIME_DEFAULT_TEXT) && (categoryTemplate.equalsIgnoreCase("checkbox-dropdown") || categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown")
                                || categoryTemplate.equalsIgnoreCase("checkbox-dropdown-singlecheckout") || categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown-singlecheckout")) ){
                            dateTimeValueText.setText(getSelectedDate().getHumanizedDate() + ", " + getSelectedSlot().getFormattedSlot());
                            if (selectedCheckBoxItems != null && !selectedCheckBoxItems.isEmpty()) {
                                doCheckBoxMultiSelectCostCalculation();
                                setCostFields();
                                addToCartBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
                            }
                        }
                        // The dialog is showing only when the user triggered the fetch, so only
                        // then does the picker open. Background fetches from onCreate do not open
                        // it.
                        if(isAdded() && dateTimeLoadingDialog != null && dateTimeLoadingDialog.isShowing()){
                            dateTimeLoadingDialog.dismiss();
                            showDateTimeSelectionDialog(initiateCartActionOnDateTimeSelection);
                        }
                    }
                }
                else if(dateResponse.getError() != null && dateResponse.getError().getMessage() != null){
                    if(isAdded() && dateTimeLoadingDialog != null && dateTimeLoadingDialog.isShowing()) {
                        dateTimeLoadingDialog.dismiss();
                        Toast.makeText(getContext(), dateResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    if(isAdded() && dateTimeLoadingDialog != null && dateTimeLoadingDialog.isShowing()){
                        dateTimeLoadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                fetchingDates = false;
                if(isAdded() && dateTimeLoadingDialog != null && dateTimeLoadingDialog.isShowing()){
                    dateTimeLoadingDialog.dismiss();
                }
                Log.e(TAG, t.getMessage(), t);
            }
        });
    }

    //Loading dialog for dates
    ProgressDialog dateTimeLoadingDialog;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking, container, false);

        bookingContainer = (RelativeLayout)view.findViewById(R.id.booking_container);

        cardViewMinutesDescription = (CardView)view.findViewById(R.id.card_view_minutes_description);

        minutesLoginText = (TextView)view.findViewById(R.id.minutes_text);

        infoCardLayout = (CardView)view.findViewById(R.id.info_layout);
        infoTextView = (TextView)view.findViewById(R.id.info_text);

        //Date & time views
        dateTimeCaptionText = (TextView)view.findViewById(R.id.date_time_caption);
        dateTimeValueText = (TextView)view.findViewById(R.id.date_time_value);

        //Recommendations Container
        recommendationsContainer = (RelativeLayout)view.findViewById(R.id.recommendations_container);
        recommendationsLayout = (RelativeLayout)view.findViewById(R.id.recommendations_layout);
        recommendationsRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_recommendations);
        recommendationsLoader = (ProgressBar)view.findViewById(R.id.recommendations_loader);

        articlesContainer = (RelativeLayout)view.findViewById(R.id.articles_container);
        articlesLayout = (RelativeLayout)view.findViewById(R.id.articles_layout);
        articlesRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_articles);
        articlesLoader = (ProgressBar)view.findViewById(R.id.articles_loader);

        //Description Views
        descriptionTextView = (TextView)view.findViewById(R.id.description_value);
        descriptionView = view.findViewById(R.id.card_view_description);
        viewDescriptionBtn = (TextView)view.findViewById(R.id.btn_read_more);
        discountPercentageText = (TextView)view.findViewById(R.id.discount_percentage);

        //Expandable booking views starts from here
        RelativeLayout primarySelectionContainer = (RelativeLayout)view.findViewById(R.id.primary_selection_container);
        final RelativeLayout primaryExpandableLayout = (RelativeLayout)view.findViewById(R.id.primary_expandable_layout);
        final ListView primaryOptionsList = (ListView)view.findViewById(R.id.options_list);
        TextView primaryExpandableCaption = (TextView)view.findViewById(R.id.primary_expandable_caption);
        final TextView primaryExpandableValue = (TextView)view.findViewById(R.id.expandable_value);
        primaryExpandButton = (ImageView)view.findViewById(R.id.expand);
        primaryOptionsLayout = (RelativeLayout)view.findViewById(R.id.options_layout);

        final RelativeLayout secondarySelectionContainer = (RelativeLayout)view.findViewById(R.id.secondary_selection_container);
        final RelativeLayout secondaryExpandableLayout = (RelativeLayout)view.findViewById(R.id.secondary_expandable_layout);
        final ListView secondaryOptionsList = (ListView)view.findViewById(R.id.secondary_options_list);
        TextView secondaryExpandableCaption = (TextView)view.findViewById(R.id.secondary_expandable_caption);
        final TextView secondaryExpandableValue = (TextView)view.findViewById(R.id.secondary_expandable_value);
        secondaryExpandButton = (ImageView)view.findViewById(R.id.secondary_expand);
        secondaryOptionsLayout = (RelativeLayout)view.findViewById(R.id.secondary_options_layout);

        RelativeLayout multiSelectLayout = (RelativeLayout)view.findViewById(R.id.multi_select_layout);
        TextView multiSelectCaption = (TextView)view.findViewById(R.id.multi_select_caption);
        multiSelectValue = (TextView)view.findViewById(R.id.multi_select_value);

        final RelativeLayout frequencySelectionContainer = (RelativeLayout)view.findViewById(R.id.frequency_selection_container);
        final RelativeLayout frequencyExpandableLayout = (RelativeLayout)view.findViewById(R.id.frequency_expandable_layout);
        final ListView frequencyOptionsList = (ListView)view.findViewById(R.id.frequency_options_list);
        TextView frequencyExpandableCaption = (TextView)view.findViewById(R.id.frequency_expandable_caption);
        final TextView frequencyExpandableValue = (TextView)view.findViewById(R.id.frequency_expandable_value);
        frequencyExpandButton = (ImageView)view.findViewById(R.id.frequency_expand);
        frequencyOptionsLayout = (RelativeLayout)view.findViewById(R.id.frequency_options_layout);

        //Quantity Selection
        quantitySelectionLayout = (RelativeLayout)view.findViewById(R.id.quantity_layout);
        quantityCaptionText = (TextView)view.findViewById(R.id.quantity_caption);
        quantityValueText = (TextView)view.findViewById(R.id.quantity_value);
        incrementQuantityBtn = (ImageView)view.findViewById(R.id.increment_quantity_icon);
        decrementQuantityBtn = (ImageView)view.findViewById(R.id.decrement_quantity_icon);

        RelativeLayout dateTimeSelectionContainer = (RelativeLayout)view.findViewById(R.id.date_time_selection_container);

        additionalCommentsTil = (TextInputLayout)view.findViewById(R.id.text_input_layout_additional_comments);
        additionalCommentsEditText = (EditText)view.findViewById(R.id.edit_text_additional_comments);

        costLayout = (RelativeLayout)view.findViewById(R.id.cost_layout);
        actualCostLayout = (RelativeLayout)view.findViewById(R.id.actual_cost_layout);
        actualCostLabel = (TextView)view.findViewById(R.id.actual_cost_label);
        actualCostValue = (TextView)view.findViewById(R.id.actual_cost_value);
        finalCostLabel = (TextView)view.findViewById(R.id.final_cost_label);
        finalCostValue = (TextView)view.findViewById(R.id.final_cost_value);

        CardView compareServicesCard = (CardView)view.findViewById(R.id.card_view_compare_services);
        TextView compareButton = (TextView)view.findViewById(R.id.btn_compare);

        addToCartBtn = (Button)view.findViewById(R.id.btn_add_to_cart);

        // The minutes card appears only for cart templates. When logged in it is disabled, so its
        // login click does not fire, and it shows redemption text. Otherwise it invites the user
        // to log in.
        if(!categoryTemplate.contains("singlecheckout")){
            cardViewMinutesDescription.setVisibility(View.VISIBLE);
            if(prefs.getBoolean("LoggedIn", false)){
                cardViewMinutesDescription.setEnabled(false);
                minutesLoginText.setText("You can redeem 100% available Minutes while placing an order. Add the service to the cart to check final total.");
            }
            else{
                cardViewMinutesDescription.setEnabled(true);
                minutesLoginText.setText("Login to redeem available Minutes in your account. Minutes are reward points you earn for using the Helpwise app");
            }
        }
        else{
            cardViewMinutesDescription.setVisibility(View.GONE);
        }
        // Sends two analytics events, then opens login for REQUEST_LOGIN_FOR_MINUTES.
        // onActivityResult refreshes the card text when login succeeds.
        cardViewMinutesDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("Came From", "Service Page");
                eventData.put("User ID", prefs.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Visited Login", eventData);

                Map<String, Object> apiEventData = new HashMap<>();
                apiEventData.put("Button Name", "Login from Service Page");
                apiEventData.put("User ID", prefs.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", apiEventData);

                Intent loginActivityIntent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(loginActivityIntent, REQUEST_LOGIN_FOR_MINUTES);
            }
        });


        // Nothing else is wired in the error state, because selectedCategory or the selections may
        // be null.
        if(errorLoadingBookingScreen){
            showBookingErrorScreen();
        }
        else {

            Context mContext = getContext();

            // Both carousels scroll horizontally and keep a fixed size; their adapters are
            // attached later by showRecommendations and showArticles.
            LinearLayoutManager recommendationsLayoutManager = new LinearLayoutManager(mContext);
            recommendationsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            recommendationsRecyclerView.setHasFixedSize(true);
            recommendationsRecyclerView.setLayoutManager(recommendationsLayoutManager);

            LinearLayoutManager articlesLayoutManager = new LinearLayoutManager(getContext());
            articlesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            articlesRecyclerView.setHasFixedSize(true);
            articlesRecyclerView.setLayoutManager(articlesLayoutManager);

            //Initialising additional details with category data
            if(selectedCategory.getCommentsLabel() != null && !selectedCategory.getCommentsLabel().isEmpty()){
                additionalCommentsTil.setHint(selectedCategory.getCommentsLabel());
            }
            if(selectedCategory.getCommentsInputType() != null && selectedCategory.getCommentsInputType().equals("numeric")){
                additionalCommentsEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
            if(selectedCategory.getCommentsLength() > 0){
                additionalCommentsEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(selectedCategory.getCommentsLength())});
            }
            additionalCommentsEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Live validation starts only after the first submit. Optional comments fail
                    // only when they are non-empty and not the exact length: with length 10,
                    // "abcd" errors and "" passes. Mandatory comments also fail when empty.
                    if(submittedOnce && selectedCategory != null){
                        String commentString = additionalCommentsEditText.getText().toString();
                        if(!selectedCategory.areCommentsMandatory()){
                            if(selectedCategory.getCommentsLength() > 0 && commentString.length() != 0 && commentString.length() != selectedCategory.getCommentsLength()){
                                additionalCommentsTil.setError(getString(R.string.additional_comments_error) + " " + selectedCategory.getCommentsLength() + " " + getString(R.string.characters));
                            }
                            else{
                                additionalCommentsTil.setErrorEnabled(false);
                            }
                        }
                        else{
                            if(commentString.isEmpty()){
                                additionalCommentsTil.setError(getString(R.string.input_is_mandatory));
                            }
                            else if(selectedCategory.getCommentsLength() > 0 && commentString.length() != selectedCategory.getCommentsLength()){
                                additionalCommentsTil.setError(getString(R.string.additional_comments_error) + " " + selectedCategory.getCommentsLength() + " " + getString(R.string.characters));
                            }
                            else{
                                additionalCommentsTil.setErrorEnabled(false);
                            }
                        }
                    }
                }
            });
            // The compare card needs a comparable category and a chosen subcategory. The dialog
            // opens with a right-slide style.
            if(!selectedCategory.isComparable() || selectedSubCategoryItem == null){
                compareServicesCard.setVisibility(View.GONE);
            }
            else{
                compareServicesCard.setVisibility(View.VISIBLE);
                compareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CompareServicesDialogFragment compareServicesDialogFragment = new CompareServicesDialogFragment();
                        compareServicesDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogRightSlideAnimation);
                        compareServicesDialogFragment.show(getChildFragmentManager(), COMPARE_SERVICES_DIALOG);
                    }
                });
            }
            dateTimeCaptionText.setText("Date & Time");
            // Covers a date response that arrived before the views existed: the selection was
            // already set, so the label and button colour are restored here.
            if(getSelectedDate() != null && getSelectedSlot() != null){ //In case date has already been selected
                dateTimeValueText.setText(getSelectedDate().getHumanizedDate() + ", " + getSelectedSlot().getFormattedSlot());
                addToCartBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
            }
            dateTimeSelectionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Three cases: dates already loaded opens the picker at once; no fetch running
                    // starts one behind a loading dialog when online, or shows a toast when
                    // offline; a fetch already running only shows the dialog, which that fetch's
                    // callback will close.
                    if(dateItems != null && !dateItems.isEmpty()){
                        showDateTimeSelectionDialog(false);
                    }
                    else if(!fetchingDates){
                        if(webHelper.isConnected()){
                            showLoadingDialogAndFetchBookingDates(false);
                        }
                        else if(isAdded()){
                            if(dateTimeLoadingDialog != null && dateTimeLoadingDialog.isShowing()){
                                dateTimeLoadingDialog.dismiss();
                            }
                            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        showBookingDatesLoadingDialog();
                    }
                }
            });


            // Binds results that arrived before the views existed. If loading finished with
            // nothing, the section is hidden. If it is still loading, the callback handles it
            // later.
            if(recommendations == null || recommendations.isEmpty()){
                if(!loadingRecommendations){ //If loading has already finished
                    errorLoadingRecommendations();
                }
            }
            else {
                showRecommendations();
            }

            // Same three outcomes as recommendations: bind, hide, or wait for the callback.
            if(articles == null || articles.isEmpty()){
                if(!loadingArticles){
                    errorLoadingArticles();
                }
            }
            else {
                showArticles();
            }

            //Initialising booking layout with the selected subcategory details
            try {

                // Local lists that the listeners close over, separate from the fields of the same
                // names. A null subcategory throws here, and the catch below shows the error card.
                final List<FrequencyItem> frequencyItems = getFrequencyItems(selectedSubCategoryItem.getSubcategoryID());
                final List<QuantityItem> quantityItems = getQuantityItems(selectedSubCategoryItem.getSubcategoryID());

                if(categoryTemplate.equalsIgnoreCase("normal") || categoryTemplate.equalsIgnoreCase("normal-singlecheckout")){  //Initialising booking layout
                    // The single-checkout branch and the cart branch after it wire the same rows
                    // and differ only in the button label, which later selects the book-now path
                    // instead of the cart path.
                    if(categoryTemplate.equalsIgnoreCase("normal-singlecheckout")){
                        addToCartBtn.setText(getString(R.string.book_now_text));
                        multiSelectLayout.setVisibility(View.GONE);
                        loadSubcategoryDescription(selectedSubCategoryItem);
                        primaryExpandableCaption.setText("Select Service");
                        primaryExpandableValue.setText(selectedSubCategoryItem.getSubcategoryName());
                        // Fresh lists that back the adapters. The refresh methods clear and refill
                        // them in place, so notifyDataSetChanged shows the new subcategory's
                        // options without a new adapter.
                        final List<SubCategoryItem> subCategoryItems = getSubcategoryList(selectedCategoryID);
                        final List<SubCategoryVariableItem> variableItems = getVariableList(selectedSubCategoryItem.getSubcategoryID());
                        if (subCategoryItems != null) {
                            primaryOptionsList.setAdapter(new ArrayAdapter<SubCategoryItem>(getContext(), R.layout.list_item_booking_options, subCategoryItems) {
                                @Override
                                @NonNull
                                public View getView(final int position, View view, @NonNull ViewGroup parent) {
                                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                    ViewHolder holder;
                                    if (view == null) {
                                        view = inflater.inflate(R.layout.list_item_booking_options, parent, false);
                                        holder = new ViewHolder();
                                        holder.optionCaption = (TextView) view.findViewById(R.id.caption);
                                        holder.optionTick = (ImageView) view.findViewById(R.id.selected_check);
                                        view.setTag(holder);
                                    } else {
                                        holder = (ViewHolder) view.getTag();
                                    }
                                    SubCategoryItem option = getItem(position);
                                    holder.optionCaption.setText(option.getSubcategoryName());
                                    // The tick follows the selection field at draw time, so
                                    // notifyDataSetChanged is enough to move it after a click.
                                    if (selectedSubCategoryItem.equals(option)) {
                                        holder.optionTick.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.optionTick.setVisibility(View.INVISIBLE);
                                    }
                                    return view;
                                }

                                @Override
                                public int getCount() {
                                    // Reads the live list size, because refreshes change the list
                                    // in place.
                                    return subCategoryItems.size();
                                }

                                class ViewHolder {
                                    TextView optionCaption;
                                    ImageView optionTick;
                                }
                            });

                            // Called again after the list changes so the view is resized to the
                            // new rows.
                            TimeSaverzApplication.setListViewHeightBasedOnChildren(primaryOptionsList);

                            // Toggles the subcategory panel; opening it closes the other two
                            // panels.
                            primaryExpandableLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if (primaryOptionsLayout.getVisibility() == View.VISIBLE) { // Closing layout
                                        closePrimaryOptionsLayout();
                                    } else { // Opening layout
                                        expandPrimaryOptionsLayout();
                                    }
                                }
                            });

                            primaryOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                    try {
                                        // Choosing the already selected subcategory only closes
                                        // the panel. A new one reloads its variables, frequencies
                                        // and quantities, resets each to its first entry, then
                                        // reprices and redraws all three lists.
                                        if (!selectedSubCategoryItem.equals(primaryOptionsList.getAdapter().getItem(pos))) {
                                            selectedSubCategoryItem = (SubCategoryItem) primaryOptionsList.getAdapter().getItem(pos);
                                            primaryExpandableValue.setText(selectedSubCategoryItem.getSubcategoryName());

                                            //Loading items which are differnt for a subcategory
                                            int variableCount = refreshVariableItemList(variableItems, selectedSubCategoryItem.getSubcategoryID(), secondaryExpandableValue);
                                            int frequencyCount = refreshFrequencyItemList(frequencyItems, selectedSubCategoryItem.getSubcategoryID(), frequencyExpandableValue);
                                            refreshQuantityItemsList(quantityItems, selectedSubCategoryItem.getSubcategoryID(), quantityCaptionText);
                                            // A variable literally named "dummy" (any case,
                                            // trimmed) hides the type row, since there is nothing
                                            // to choose.
                                            if (selectedVariableItem.getVariableName().trim().equalsIgnoreCase("dummy")) {
                                                secondarySelectionContainer.setVisibility(View.GONE);
                                            } else {
                                                secondarySelectionContainer.setVisibility(View.VISIBLE);
                                            }
                                            // The type row is expandable only when the new
                                            // subcategory has more than one variable; the list is
                                            // resized to the new rows.
                                            if (variableCount > 1) {
                                                secondaryExpandButton.setVisibility(View.VISIBLE);
                                                ((ArrayAdapter) secondaryOptionsList.getAdapter()).notifyDataSetChanged();
                                                TimeSaverzApplication.setListViewHeightBasedOnChildren(secondaryOptionsList);
                                                secondaryExpandableLayout.setClickable(true);
                                            } else {
                                                secondaryExpandableLayout.setClickable(false);
                                                secondaryExpandButton.setVisibility(View.GONE);
                                            }

                                            if (frequencyCount > 1) {
                                                frequencyExpandButton.setVisibility(View.VISIBLE);
                                                ((ArrayAdapter) frequencyOptionsList.getAdapter()).notifyDataSetChanged();
                                                TimeSaverzApplication.setListViewHeightBasedOnChildren(frequencyOptionsList);
                                                frequencyExpandableLayout.setClickable(true);
                                                frequencyExpandButton.setVisibility(View.VISIBLE);
                                                frequencySelectionContainer.setVisibility(View.VISIBLE);
                                            } else {
                                                frequencyExpandableLayout.setClickable(false);
                                                frequencyExpandButton.setVisibility(View.GONE);
                                                frequencySelectionContainer.setVisibility(View.GONE);
                                            }
                                            // Resets the quantity to the new subcategory's first
                                            // value before pricing, so an old quantity cannot
                                            // exceed the new range.
                                            doQuantityLayoutConfig(quantityItems);
                                            loadSubcategoryDescription(selectedSubCategoryItem);

                                            //Calculating cost
                                            doCostCalculation();
                                            setCostFields();

                                            ((ArrayAdapter) primaryOptionsList.getAdapter()).notifyDataSetChanged();
                                            ((ArrayAdapter) secondaryOptionsList.getAdapter()).notifyDataSetChanged();
                                            ((ArrayAdapter) frequencyOptionsList.getAdapter()).notifyDataSetChanged();
                                        }
                                        closePrimaryOptionsLayout();

                                    } catch (Exception e) {
                                        // A database or lookup failure during the switch replaces
                                        // the whole screen with the error card.
                                        showBookingErrorScreen();
                                        Log.e(TAG, e.getMessage(), e);
                                    }
                                }
                            });
                            // With a single subcategory the row is display-only and has no expand
                            // arrow.
                            if (subCategoryItems.size() <= 1) {
                                primaryExpandableLayout.setClickable(false);
                                primaryExpandButton.setVisibility(View.GONE);
                            } else {
                                primaryExpandButton.setVisibility(View.VISIBLE);
                                primaryExpandableLayout.setClickable(true);
                            }
                            // A subcategory named "dummy" hides the whole service row.
                            if (selectedSubCategoryItem.getSubcategoryName().trim().equalsIgnoreCase("dummy")) {
                                primarySelectionContainer.setVisibility(View.GONE);
                            }
                        }
                        secondaryExpandableCaption.setText("Select Type");
                        secondaryExpandableValue.setText(selectedVariableItem.getVariableName());
                        if (variableItems != null) {
                            ArrayAdapter variableAdapter = new ArrayAdapter<SubCategoryVariableItem>(getContext(), R.layout.list_item_booking_options, variableItems) {
                                @Override
                                @NonNull
                                public View getView(final int position, View view, @NonNull ViewGroup parent) {
                                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                    ViewHolder holder;
                                    if (view == null) {
                                        view = inflater.inflate(R.layout.list_item_booking_options, parent, false);
                                        holder = new ViewHolder();
                                        holder.optionCaption = (TextView) view.findViewById(R.id.caption);
                                        holder.optionTick = (ImageView) view.findViewById(R.id.selected_check);
                                        view.setTag(holder);
                                    } else {
                                        holder = (ViewHolder) view.getTag();
                                    }
                                    SubCategoryVariableItem option = getItem(position);
                                    holder.optionCaption.setText(option.getVariableName());
                                    // Ticks the entry equal to the current variable, using the
                                    // model's equals.
                                    if (selectedVariableItem.equals(option)) {
                                        holder.optionTick.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.optionTick.setVisibility(View.INVISIBLE);
                                    }
                                    return view;
                                }

                                @Override
                                public int getCount() {
                                    return variableItems.size();
                                }

                                class ViewHolder {
                                    TextView optionCaption;
                                    ImageView optionTick;
                                }
                            };

                            secondaryOptionsList.setAdapter(variableAdapter);

                            TimeSaverzApplication.setListViewHeightBasedOnChildren(secondaryOptionsList);

                            secondaryExpandableLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if (secondaryOptionsLayout.getVisibility() == View.VISIBLE) { // Closing layout
                                        closeSecondaryOptionsLayout();
                                    } else { // Opening layout
                                        expandSecondaryOptionsLayout();
                                    }
                                }
                            });

                            secondaryOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                    // A new variable reprices at the current quantity and
                                    // frequency; reselecting the same one only closes the panel.
                                    if (!selectedVariableItem.equals(secondaryOptionsList.getAdapter().getItem(pos))) {
                                        selectedVariableItem = (SubCategoryVariableItem) secondaryOptionsList.getAdapter().getItem(pos);
                                        secondaryExpandableValue.setText(selectedVariableItem.getVariableName());

                                        //Calculating cost
                                        doCostCalculation();
                                        setCostFields();

                                        ((ArrayAdapter) secondaryOptionsList.getAdapter()).notifyDataSetChanged();
                                    }
                                    closeSecondaryOptionsLayout();
                                }
                            });
                            // Expandable only with more than one variable for the first
                            // subcategory.
                            if (variableItems.size() > 1) {
                                secondaryExpandButton.setVisibility(View.VISIBLE);
                                secondaryExpandableLayout.setClickable(true);
                            } else {
                                secondaryExpandableLayout.setClickable(false);
                                secondaryExpandButton.setVisibility(View.GONE);
                            }
                            if (selectedVariableItem.getVariableName().trim().equalsIgnoreCase("dummy")) {
                                secondarySelectionContainer.setVisibility(View.GONE);
                            }

                        }

                        // Listeners are attached before the configuration, which sets the starting
                        // quantity and button visibility that the listeners step from.
                        setQuantityIncrementDecrementButtonListeners(quantityItems);
                        doQuantityLayoutConfig(quantityItems);

                        //Calculating cost
                        doCostCalculation();
                        setCostFields();
                    }
                    else {
                        // Cart variant of the normal template. The label set here routes the main
                        // button to checkPreConditionAndAddToCart.
                        addToCartBtn.setText(getString(R.string.add_to_cart));
                        multiSelectLayout.setVisibility(View.GONE);
                        loadSubcategoryDescription(selectedSubCategoryItem);
                        primaryExpandableCaption.setText("Select Service");
                        primaryExpandableValue.setText(selectedSubCategoryItem.getSubcategoryName());
                        // Own copies of the lists for this branch's adapters, refreshed in place
                        // by the item click handlers.
                        final List<SubCategoryItem> subCategoryItems = getSubcategoryList(selectedCategoryID);
                        final List<SubCategoryVariableItem> variableItems = getVariableList(selectedSubCategoryItem.getSubcategoryID());
                        if (subCategoryItems != null) {
                            primaryOptionsList.setAdapter(new ArrayAdapter<SubCategoryItem>(getContext(), R.layout.list_item_booking_options, subCategoryItems) {
                                @Override
                                @NonNull
                                public View getView(final int position, View view, @NonNull ViewGroup parent) {
                                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                    ViewHolder holder;
                                    if (view == null) {
                                        view = inflater.inflate(R.layout.list_item_booking_options, parent, false);
                                        holder = new ViewHolder();
                                        holder.optionCaption = (TextView) view.findViewById(R.id.caption);
                                        holder.optionTick = (ImageView) view.findViewById(R.id.selected_check);
                                        view.setTag(holder);
                                    } else {
                                        holder = (ViewHolder) view.getTag();
                                    }
                                    SubCategoryItem option = getItem(position);
                                    holder.optionCaption.setText(option.getSubcategoryName());
                                    if (selectedSubCategoryItem.equals(option)) {
                                        holder.optionTick.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.optionTick.setVisibility(View.INVISIBLE);
                                    }
                                    return view;
                                }

                                @Override
                                public int getCount() {
                                    return subCategoryItems.size();
                                }

                                class ViewHolder {
                                    TextView optionCaption;
                                    ImageView optionTick;
                                }
                            });

                            TimeSaverzApplication.setListViewHeightBasedOnChildren(primaryOptionsList);

                            primaryExpandableLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if (primaryOptionsLayout.getVisibility() == View.VISIBLE) { // Closing layout
                                        closePrimaryOptionsLayout();
                                    } else { // Opening layout
                                        expandPrimaryOptionsLayout();
                                    }
                                }
                            });

                            primaryOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                    try {
                                        // Same subcategory switch as the single-checkout branch:
                                        // reload dependent options, reset to the first entries,
                                        // reprice and redraw.
                                        if (!selectedSubCategoryItem.equals(primaryOptionsList.getAdapter().getItem(pos))) {
                                            selectedSubCategoryItem = (SubCategoryItem) primaryOptionsList.getAdapter().getItem(pos);
                                            primaryExpandableValue.setText(selectedSubCategoryItem.getSubcategoryName());

                                            //Loading items which are differnt for a subcategory
                                            int variableCount = refreshVariableItemList(variableItems, selectedSubCategoryItem.getSubcategoryID(), secondaryExpandableValue);
                                            int frequencyCount = refreshFrequencyItemList(frequencyItems, selectedSubCategoryItem.getSubcategoryID(), frequencyExpandableValue);
                                            refreshQuantityItemsList(quantityItems, selectedSubCategoryItem.getSubcategoryID(), quantityCaptionText);
                                            if (selectedVariableItem.getVariableName().trim().equalsIgnoreCase("dummy")) {
                                                secondarySelectionContainer.setVisibility(View.GONE);
                                            } else {
                                                secondarySelectionContainer.setVisibility(View.VISIBLE);
                                            }
                                            if (variableCount > 1) {
                                                secondaryExpandButton.setVisibility(View.VISIBLE);
                                                ((ArrayAdapter) secondaryOptionsList.getAdapter()).notifyDataSetChanged();
                                                TimeSaverzApplication.setListViewHeightBasedOnChildren(secondaryOptionsList);
                                                secondaryExpandableLayout.setClickable(true);
                                            } else {
                                                secondaryExpandableLayout.setClickable(false);
                                                secondaryExpandButton.setVisibility(View.GONE);
                                            }

                                            if (frequencyCount > 1) {
                                                frequencyExpandButton.setVisibility(View.VISIBLE);
                                                ((ArrayAdapter) frequencyOptionsList.getAdapter()).notifyDataSetChanged();
                                                TimeSaverzApplication.setListViewHeightBasedOnChildren(frequencyOptionsList);
                                                frequencyExpandableLayout.setClickable(true);
                                                frequencyExpandButton.setVisibility(View.VISIBLE);
                                                frequencySelectionContainer.setVisibility(View.VISIBLE);
                                            } else {
                                                frequencyExpandableLayout.setClickable(false);
                                                frequencyExpandButton.setVisibility(View.GONE);
                                                frequencySelectionContainer.setVisibility(View.GONE);
                                            }
                                            doQuantityLayoutConfig(quantityItems);
                                            loadSubcategoryDescription(selectedSubCategoryItem);

                                            //Calculating cost
                                            doCostCalculation();
                                            setCostFields();

                                            ((ArrayAdapter) primaryOptionsList.getAdapter()).notifyDataSetChanged();
                                            ((ArrayAdapter) secondaryOptionsList.getAdapter()).notifyDataSetChanged();
                                            ((ArrayAdapter) frequencyOptionsList.getAdapter()).notifyDataSetChanged();
                                        }
                                        closePrimaryOptionsLayout();

                                    } catch (Exception e) {
                                        showBookingErrorScreen();
                                        Log.e(TAG, e.getMessage(), e);
                                    }
                                }
                            });
                            // A single subcategory leaves the row fixed.
                            if (subCategoryItems.size() <= 1) {
                                primaryExpandableLayout.setClickable(false);
                                primaryExpandButton.setVisibility(View.GONE);
                            } else {
                                primaryExpandButton.setVisibility(View.VISIBLE);
                                primaryExpandableLayout.setClickable(true);
                            }
                            if (selectedSubCategoryItem.getSubcategoryName().trim().equalsIgnoreCase("dummy")) {
                                primarySelectionContainer.setVisibility(View.GONE);
                            }
                        }
                        secondaryExpandableCaption.setText("Select Type");
                        secondaryExpandableValue.setText(selectedVariableItem.getVariableName());
                        if (variableItems != null) {
                            // Variable adapter for the cart variant, drawing the tick from
                            // selectedVariableItem.
                            ArrayAdapter variableAdapter = new ArrayAdapter<SubCategoryVariableItem>(getContext(), R.layout.list_item_booking_options, variableItems) {
                                @Override
                                @NonNull
                                public View getView(final int position, View view, @NonNull ViewGroup parent) {
                                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                    ViewHolder holder;
                                    if (view == null) {
                                        view = inflater.inflate(R.layout.list_item_booking_options, parent, false);
                                        holder = new ViewHolder();
                                        holder.optionCaption = (TextView) view.findViewById(R.id.caption);
                                        holder.optionTick = (ImageView) view.findViewById(R.id.selected_check);
                                        view.setTag(holder);
                                    } else {
                                        holder = (ViewHolder) view.getTag();
                                    }
                                    SubCategoryVariableItem option = getItem(position);
                                    holder.optionCaption.setText(option.getVariableName());
                                    if (selectedVariableItem.equals(option)) {
                                        holder.optionTick.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.optionTick.setVisibility(View.INVISIBLE);
                                    }
                                    return view;
                                }

                                @Override
                                public int getCount() {
                                    return variableItems.size();
                                }

                                class ViewHolder {
                                    TextView optionCaption;
                                    ImageView optionTick;
                                }
                            };

                            secondaryOptionsList.setAdapter(variableAdapter);

                            TimeSaverzApplication.setListViewHeightBasedOnChildren(secondaryOptionsList);

                            secondaryExpandableLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if (secondaryOptionsLayout.getVisibility() == View.VISIBLE) { // Closing layout
                                        closeSecondaryOptionsLayout();
                                    } else { // Opening layout
                                        expandSecondaryOptionsLayout();
                                    }
                                }
                            });

                            secondaryOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                    // Reprices only when a different variable is chosen.
                                    if (!selectedVariableItem.equals(secondaryOptionsList.getAdapter().getItem(pos))) {
                                        selectedVariableItem = (SubCategoryVariableItem) secondaryOptionsList.getAdapter().getItem(pos);
                                        secondaryExpandableValue.setText(selectedVariableItem.getVariableName());

                                        //Calculating cost
                                        doCostCalculation();
                                        setCostFields();

                                        ((ArrayAdapter) secondaryOptionsList.getAdapter()).notifyDataSetChanged();
                                    }
                                    closeSecondaryOptionsLayout();
                                }
                            });
                            if (variableItems.size() > 1) {
                                secondaryExpandButton.setVisibility(View.VISIBLE);
                                secondaryExpandableLayout.setClickable(true);
                            } else {
                                secondaryExpandableLayout.setClickable(false);
                                secondaryExpandButton.setVisibility(View.GONE);
                            }
                            if (selectedVariableItem.getVariableName().trim().equalsIgnoreCase("dummy")) {
                                secondarySelectionContainer.setVisibility(View.GONE);
                            }

                        }

                        // Quantity stepper and first pricing for the cart variant.
                        setQuantityIncrementDecrementButtonListeners(quantityItems);
                        doQuantityLayoutConfig(quantityItems);

                        //Calculating cost
                        doCostCalculation();
                        setCostFields();
                    }
                }
                else if(categoryTemplate.equalsIgnoreCase("checkbox-quantity")){
                    // Quantity template: the subcategory and type rows and the description are
                    // hidden, and a single row opens the item picker with the current selection.
                    // The picked list comes back through REQUEST_CHECKBOX_QUANTITY_ITEM_SELECTION.
                    multiSelectLayout.setVisibility(View.VISIBLE);
                    secondaryExpandableLayout.setVisibility(View.GONE);
                    primaryExpandableLayout.setVisibility(View.GONE);
                    addToCartBtn.setText(getString(R.string.add_to_cart));
                    descriptionView.setVisibility(View.GONE);
                    multiSelectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent checkboxQuantityIntent = new Intent(getContext(), CheckBoxQuantityActivity.class);
                            checkboxQuantityIntent.putExtra("categoryID", selectedCategoryID);
                            // The current list is passed, so the picker starts from the existing
                            // selection, including an item seeded in onCreate.
                            checkboxQuantityIntent.putParcelableArrayListExtra("selectedItems", selectedQuantityItems);
                            checkboxQuantityIntent.putExtra("categoryTemplate", categoryTemplate);
                            startActivityForResult(checkboxQuantityIntent, REQUEST_CHECKBOX_QUANTITY_ITEM_SELECTION);
                        }
                    });
                    multiSelectCaption.setText("Select Items");
                    setNumberOfSelectedItems();
                    setQuantityIncrementDecrementButtonListeners(quantityItems);
                    doQuantityLayoutConfig(quantityItems);
                    doCheckBoxQuantityCostCalculation();
                    setCostFields();
                }
                else if(categoryTemplate.equalsIgnoreCase("checkbox-quantity-singlecheckout")){
                    // Single-checkout quantity template: same picker and request code as the cart
                    // variant, but with the book-now label.
                    primaryExpandableLayout.setVisibility(View.GONE);
                    secondaryExpandableLayout.setVisibility(View.GONE);
                    multiSelectLayout.setVisibility(View.VISIBLE);
                    addToCartBtn.setText(getString(R.string.book_now_text));
                    descriptionView.setVisibility(View.GONE);
                    multiSelectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent checkboxQuantityIntent = new Intent(getContext(), CheckBoxQuantityActivity.class);
                            checkboxQuantityIntent.putExtra("categoryID", selectedCategoryID);
                            checkboxQuantityIntent.putParcelableArrayListExtra("selectedItems", selectedQuantityItems);
                            checkboxQuantityIntent.putExtra("categoryTemplate", categoryTemplate);
                            startActivityForResult(checkboxQuantityIntent, REQUEST_CHECKBOX_QUANTITY_ITEM_SELECTION);
                        }
                    });
                    multiSelectCaption.setText("Select Items");
                    setNumberOfSelectedItems();
                    setQuantityIncrementDecrementButtonListeners(quantityItems);
                    doQuantityLayoutConfig(quantityItems);
                    doCheckBoxQuantityCostCalculation();
                    setCostFields();
                }
                else if(categoryTemplate.equalsIgnoreCase("checkbox-dropdown") || categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown")
                        || categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown-singlecheckout") || categoryTemplate.equalsIgnoreCase("checkbox-dropdown-singlecheckout")){
                    // Dropdown templates share the layout and differ in which picker activity
                    // opens and which request code returns the list. The single-checkout variants
                    // also get the book-now label.
                    primaryExpandableLayout.setVisibility(View.GONE);
                    secondaryExpandableLayout.setVisibility(View.GONE);
                    multiSelectLayout.setVisibility(View.VISIBLE);
                    if(categoryTemplate.equalsIgnoreCase("checkbox-dropdown-singlecheckout") || categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown-singlecheckout")){
                        addToCartBtn.setText(getString(R.string.book_now_text));
                    }
                    else{
                        addToCartBtn.setText(getString(R.string.add_to_cart));
                    }
                    descriptionView.setVisibility(View.GONE);
                    if(categoryTemplate.equalsIgnoreCase("checkbox-dropdown") || categoryTemplate.equalsIgnoreCase("checkbox-dropdown-singlecheckout")) {
                        multiSelectLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent checkboxMultiSelectIntent = new Intent(getContext(), CheckBoxDropdownActivity.class);
                                checkboxMultiSelectIntent.putExtra("categoryID", selectedCategoryID);
                                checkboxMultiSelectIntent.putParcelableArrayListExtra("selectedItems", selectedCheckBoxItems);
                                checkboxMultiSelectIntent.putExtra("categoryTemplate", categoryTemplate);
                                startActivityForResult(checkboxMultiSelectIntent, REQUEST_CHECKBOX_DROPDOWN_ITEM_SELECTION);
                            }
                        });
                    }
                    else if(categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown")|| categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown-singlecheckout")){
                        multiSelectLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent checkboxMultiDropdownIntent = new Intent(getContext(), CheckBoxMultiDropdownActivity.class);
                                checkboxMultiDropdownIntent.putExtra("categoryID", selectedCategoryID);
                                checkboxMultiDropdownIntent.putParcelableArrayListExtra("selectedItems", selectedCheckBoxItems);
                                checkboxMultiDropdownIntent.putExtra("categoryTemplate", categoryTemplate);
                                startActivityForResult(checkboxMultiDropdownIntent, REQUEST_CHECKBOX_MULTI_DROPDOWN_ITEM_SELECTION);
                            }
                        });
                    }
                    multiSelectCaption.setText("Select Items");
                    // Shows the count of seeded items and prices them through the multi-select
                    // formula with the current quantity.
                    setNumberOfSelectedItems();
                    setQuantityIncrementDecrementButtonListeners(quantityItems);
                    doQuantityLayoutConfig(quantityItems);
                    doCheckBoxMultiSelectCostCalculation();
                    setCostFields();
                }

            } catch (Exception e) {
                // Any failure while configuring the template replaces the screen with the error
                // card; the frequency row below is still wired.
                showBookingErrorScreen();
                Log.e(TAG, e.getMessage(), e);
            }

            // The frequency row is wired for every template, outside the try block.
            frequencyExpandableCaption.setText("Frequency");
            frequencyExpandableValue.setText(selectedFrequency.getFrequencyCaption());

            // Refers to the field, because the try block's local list is out of scope here.
            // refreshFrequencyItemList copies new rows into this field so this adapter shows them.
            if (frequencyItems != null) {
                ArrayAdapter frequencyAdapter = new ArrayAdapter<FrequencyItem>(getContext(), R.layout.list_item_booking_options, frequencyItems) {
                    @Override
                    @NonNull
                    public View getView(final int position, View view, @NonNull ViewGroup parent) {
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                        ViewHolder holder;
                        if (view == null) {
                            view = inflater.inflate(R.layout.list_item_booking_options, parent, false);
                            holder = new ViewHolder();
                            holder.optionCaption = (TextView) view.findViewById(R.id.caption);
                            holder.optionTick = (ImageView) view.findViewById(R.id.selected_check);
                            view.setTag(holder);
                        } else {
                            holder = (ViewHolder) view.getTag();
                        }
                        FrequencyItem option = getItem(position);
                        holder.optionCaption.setText(option.getFrequencyCaption());
                        if (selectedFrequency.equals(option)) {
                            holder.optionTick.setVisibility(View.VISIBLE);
                        } else {
                            holder.optionTick.setVisibility(View.INVISIBLE);
                        }
                        return view;
                    }

                    @Override
                    public int getCount() {
                        return frequencyItems.size();
                    }

                    class ViewHolder {
                        TextView optionCaption;
                        ImageView optionTick;
                    }
                };

                frequencyOptionsList.setAdapter(frequencyAdapter);

                TimeSaverzApplication.setListViewHeightBasedOnChildren(frequencyOptionsList);

                frequencyExpandableLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (frequencyOptionsLayout.getVisibility() == View.VISIBLE) { // Closing layout
                            closeFrequencyOptionsLayout();
                        } else { // Opening layout
                            expandFrequencyOptionsLayout();
                        }
                    }
                });

                frequencyOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // A new frequency is always priced with doCostCalculation.
                        if (!selectedFrequency.equals(frequencyOptionsList.getAdapter().getItem(pos))) {
                            selectedFrequency = (FrequencyItem) frequencyOptionsList.getAdapter().getItem(pos);
                            frequencyExpandableValue.setText(selectedFrequency.getFrequencyCaption());

                            //Calculating cost
                            doCostCalculation();
                            setCostFields();

                            ((ArrayAdapter) frequencyOptionsList.getAdapter()).notifyDataSetChanged();
                        }
                        closeFrequencyOptionsLayout();
                    }
                });
                // Frequency choice is hidden completely when the subcategory offers one frequency
                // or none.
                if (frequencyItems.size() > 1) {
                    frequencyExpandButton.setVisibility(View.VISIBLE);
                    frequencyExpandableLayout.setClickable(true);
                    frequencyExpandButton.setVisibility(View.VISIBLE);
                    frequencySelectionContainer.setVisibility(View.VISIBLE);
                } else {
                    frequencyExpandableLayout.setClickable(false);
                    frequencyExpandButton.setVisibility(View.GONE);
                    frequencySelectionContainer.setVisibility(View.GONE);
                }
            }

            // Prices an entry seeded in onCreate. The button turns blue only when a date has also
            // arrived.
            if(itemsArePreselected && (categoryTemplate.equalsIgnoreCase("checkbox-quantity") || categoryTemplate.equalsIgnoreCase("checkbox-quantity-singlecheckout"))){
                setNumberOfSelectedItems();
                doCheckBoxQuantityCostCalculation();
                setCostFields();
                if (selectedDate != null) {
                    addToCartBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
                }
            }
            else if(itemsArePreselected && (categoryTemplate.equalsIgnoreCase("checkbox-dropdown") || categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown")
            || categoryTemplate.equalsIgnoreCase("checkbox-dropdown-singlecheckout") || categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown-singlecheckout"))){
                setNumberOfSelectedItems();
                doCheckBoxMultiSelectCostCalculation();
                setCostFields();
                if (selectedDate != null) {
                    addToCartBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
                }
            }

            addToCartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Add to cart functionality
                    if(addToCartBtn.getText().toString().equalsIgnoreCase(getString(R.string.add_to_cart))){
                        if(!areSlotsValid()){
                            showLoadingDialogAndFetchBookingDates(true);
                        }
                        else {
                            checkPreConditionAndAddToCart();
                        }
                    }
                    else if(addToCartBtn.getText().toString().equalsIgnoreCase(getString(R.string.book_now_text))){
                        if(!areSlotsValid()){
                            showLoadingDialogAndFetchBookingDates(true);
                        }
                        else {
                            checkPreConditionAndBookNow();
                        }
                    }
                }
            });

        }

        return view;
    }

    /**
     * Starts the stepper at the lowest value. For example, quantities [1, 2, 3] give 1, a visible
     * row and a hidden decrement button. [2] alone hides the row. With no rows the subcategory
     * range is used: min 1 and max 5 shows the row, min 1 and max 1 hides it.
     */
    private void doQuantityLayoutConfig(List<QuantityItem> quantityItems){
        if(quantityItems.size() > 0){
            selectedQuantity = quantityItems.get(0).getQuantity();
            quantityCaptionText.setText("Quantity");
            quantityValueText.setText(String.valueOf(selectedQuantity));

            if(quantityItems.get(quantityItems.size() - 1).getQuantity() <= selectedQuantity){
                quantitySelectionLayout.setVisibility(View.GONE);
            }
            else{
                quantitySelectionLayout.setVisibility(View.VISIBLE);
                decrementQuantityBtn.setVisibility(View.INVISIBLE);
                incrementQuantityBtn.setVisibility(View.VISIBLE);
            }
        }
        else{
            selectedQuantity = selectedSubCategoryItem.getMinQuantity();
            quantityCaptionText.setText("Quantity");
            quantityValueText.setText(String.valueOf(selectedQuantity));

            if(selectedSubCategoryItem.getMaxQuantity() <= selectedSubCategoryItem.getMinQuantity()){
                quantitySelectionLayout.setVisibility(View.GONE);
            }
            else{
                quantitySelectionLayout.setVisibility(View.VISIBLE);
                decrementQuantityBtn.setVisibility(View.INVISIBLE);
                incrementQuantityBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Index of selectedQuantityItem in the list, recomputed at the start of each click.
     */
    int pos;

    /**
     * With several quantity rows the buttons step through the list: from [1, 2, 4] with 2
     * selected, increment gives 4. With at most one row they add or subtract 1 within the
     * subcategory range. setIncrementDecrementButtonVisibilityNew hides a button at its bound, so
     * no click goes past the ends.
     */
    void setQuantityIncrementDecrementButtonListeners(final List<QuantityItem> quantityItems){
        decrementQuantityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pos = quantityItems.indexOf(selectedQuantityItem);

                if(quantityItems.size() > 1){
                    selectedQuantity = quantityItems.get(pos - 1).getQuantity();
                    selectedQuantityItem = quantityItems.get(pos - 1);
                }
                else {
                    selectedQuantity = selectedQuantity - 1;
                }
                quantityValueText.setText(String.valueOf(selectedQuantity));

                //Handling increment/decrement button visibility
                setIncrementDecrementButtonVisibilityNew(quantityItems);

                // Reprices with the formula for the current template, then refreshes the cost
                // display.
                if(categoryTemplate.equalsIgnoreCase("normal") || categoryTemplate.equalsIgnoreCase("normal-singlecheckout")){
                    doCostCalculation();
                }
                else if(categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown") || categoryTemplate.equalsIgnoreCase("checkbox-dropdown") || categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown-singlecheckout") || categoryTemplate.equalsIgnoreCase("checkbox-dropdown-singlecheckout")){
                    doCheckBoxMultiSelectCostCalculation();
                }
                else if(categoryTemplate.equalsIgnoreCase("checkbox-quantity") || categoryTemplate.equalsIgnoreCase("checkbox-quantity-singlecheckout")){
                    doCheckBoxQuantityCostCalculation();
                }
                setCostFields();
            }
        });

        incrementQuantityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pos = quantityItems.indexOf(selectedQuantityItem);
                if(quantityItems.size() > 1){
                    selectedQuantity = quantityItems.get(pos + 1).getQuantity();
                    selectedQuantityItem = quantityItems.get(pos + 1);
                }
                else {
                    selectedQuantity = selectedQuantity + 1;
                }
                quantityValueText.setText(String.valueOf(selectedQuantity));

                //Handling increment/decrement button visibility
                setIncrementDecrementButtonVisibilityNew(quantityItems);

                if(categoryTemplate.equalsIgnoreCase("normal") || categoryTemplate.equalsIgnoreCase("normal-singlecheckout")){
                    doCostCalculation();
                }
                else if(categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown") || categoryTemplate.equalsIgnoreCase("checkbox-dropdown") || categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown-singlecheckout") || categoryTemplate.equalsIgnoreCase("checkbox-dropdown-singlecheckout")){
                    doCheckBoxMultiSelectCostCalculation();
                }
                else if(categoryTemplate.equalsIgnoreCase("checkbox-quantity") || categoryTemplate.equalsIgnoreCase("checkbox-quantity-singlecheckout")){
                    doCheckBoxQuantityCostCalculation();
                }
                setCostFields();
            }
        });
    }

    /**
     * Bounds come from the first and last rows when there are several, otherwise from the
     * subcategory. For example, rows [1, 2, 4] with 4 selected show only decrement; min 1 and max
     * 3 with 2 selected show both buttons.
     */
    private void setIncrementDecrementButtonVisibilityNew(List<QuantityItem> quantityItems) {
        int maxQuantity, minQuantity;
        if(quantityItems.size() > 1){
            maxQuantity = quantityItems.get(quantityItems.size() - 1).getQuantity();
            minQuantity = quantityItems.get(0).getQuantity();
        }
        else{
            maxQuantity = selectedSubCategoryItem.getMaxQuantity();
            minQuantity = selectedSubCategoryItem.getMinQuantity();
        }

        if(selectedQuantity > minQuantity){
            decrementQuantityBtn.setVisibility(View.VISIBLE);
        }
        else{
            decrementQuantityBtn.setVisibility(View.INVISIBLE);
        }

        if(selectedQuantity < maxQuantity){
            incrementQuantityBtn.setVisibility(View.VISIBLE);
        }
        else{
            incrementQuantityBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Direct booking path. It checks in order the date, the items (by template) and the comments,
     * showing the first failure as a toast or field error. When all pass, a non-cancelable
     * confirmation runs AddCartItemAsyncTask on OK.
     */
    private void checkPreConditionAndBookNow(){
        if(selectedDate == null){
            Toast.makeText(getContext(), "Please select a booking date", Toast.LENGTH_SHORT).show();
        }
        else {
            // From here on the comments watcher validates live. The old field error is cleared
            // before checking again.
            submittedOnce = true;
            additionalCommentsTil.setErrorEnabled(false);
            if(selectedCategory != null){
                String commentString = additionalCommentsEditText.getText().toString();

                // Quantity single checkout needs at least one picked item. The next check requires
                // checkbox picks from every template except normal-singlecheckout and quantity
                // single checkout.
                if(categoryTemplate.equalsIgnoreCase("checkbox-quantity-singlecheckout") && (selectedQuantityItems == null || selectedQuantityItems.isEmpty())){
                    Toast.makeText(getContext(), "Please select at least 1 item", Toast.LENGTH_SHORT).show();
                }
                else if((!categoryTemplate.equalsIgnoreCase("normal-singlecheckout") && !categoryTemplate.equalsIgnoreCase("checkbox-quantity-singlecheckout")) && (selectedCheckBoxItems == null || selectedCheckBoxItems.isEmpty())){
                    Toast.makeText(getContext(), "Please select at least 1 item", Toast.LENGTH_SHORT).show();
                }
                else {

                    // Optional comments pass when empty or of the exact length; this case gets a
                    // confirmation with a Cancel button.
                    if(!selectedCategory.areCommentsMandatory()){
                        if(selectedCategory.getCommentsLength() > 0 && commentString.length() != 0 && commentString.length() != selectedCategory.getCommentsLength()){
                            additionalCommentsTil.setError(getString(R.string.additional_comments_error) + " " + selectedCategory.getCommentsLength() + " " + getString(R.string.characters));
                        }
                        else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setCancelable(false);
                            builder.setTitle("Please Note");
                            builder.setMessage(getContext().getString(R.string.lead_model_book_confirmation));
                            builder.setPositiveButton(getContext().getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    new AddCartItemAsyncTask().execute();
                                }
                            });
                            builder.setNegativeButton(getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                    else{
                        // Mandatory comments must be non-empty, and of the exact length when one
                        // is set. This confirmation offers only OK and cannot be dismissed by
                        // back.
                        if(commentString.isEmpty()){
                            additionalCommentsTil.setError(getString(R.string.input_is_mandatory));
                        }
                        else if(selectedCategory.getCommentsLength() > 0 && commentString.length() != selectedCategory.getCommentsLength()){
                            additionalCommentsTil.setError(getString(R.string.additional_comments_error) + " " + selectedCategory.getCommentsLength() + " " + getString(R.string.characters));
                        }
                        else{
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setCancelable(false);
                            builder.setTitle("Alert");
                            builder.setMessage(getContext().getString(R.string.lead_model_book_confirmation));
                            builder.setPositiveButton(getContext().getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                    new AddCartItemAsyncTask().execute();
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the waiting dialog before the request starts, so the callback finds it showing and
     * opens the picker with the given flag.
     */
    private void showLoadingDialogAndFetchBookingDates(final boolean showAddToCartDialogAfterDateTimeSelection){
        showBookingDatesLoadingDialog();
        fetchBookingDates(showAddToCartDialogAfterDateTimeSelection);
    }

    /**
     * Cart path: the same date, item and comment checks as the direct booking path, but with no
     * confirmation dialog before AddCartItemAsyncTask runs.
     */
    private void checkPreConditionAndAddToCart() {
        if(selectedDate == null){
            Toast.makeText(getContext(), "Please select a booking date", Toast.LENGTH_SHORT).show();
        }
        else {
            submittedOnce = true;
            additionalCommentsTil.setErrorEnabled(false);
            if(selectedCategory != null){
                String commentString = additionalCommentsEditText.getText().toString();

                // The quantity template needs picked items. Every template other than normal and
                // checkbox-quantity needs checkbox picks.
                if(categoryTemplate.equalsIgnoreCase("checkbox-quantity") && (selectedQuantityItems == null || selectedQuantityItems.isEmpty())){
                    Toast.makeText(getContext(), "Please select at least 1 item", Toast.LENGTH_SHORT).show();
                }
                else if((!categoryTemplate.equalsIgnoreCase("normal") && !categoryTemplate.equalsIgnoreCase("checkbox-quantity")) && (selectedCheckBoxItems == null || selectedCheckBoxItems.isEmpty())){
                    Toast.makeText(getContext(), "Please select at least 1 item", Toast.LENGTH_SHORT).show();
                }
                else {
                    if(!selectedCategory.areCommentsMandatory()){
                        if(selectedCategory.getCommentsLength() > 0 && commentString.length() != 0 && commentString.length() != selectedCategory.getCommentsLength()){
                            additionalCommentsTil.setError(getString(R.string.additional_comments_error) + " " + selectedCategory.getCommentsLength() + " " + getString(R.string.characters));
                        }
                        else{
                            new AddCartItemAsyncTask().execute();
                        }
                    }
                    else{
                        if(commentString.isEmpty()){
                            additionalCommentsTil.setError(getString(R.string.input_is_mandatory));
                        }
                        else if(selectedCategory.getCommentsLength() > 0 && commentString.length() != selectedCategory.getCommentsLength()){
                            additionalCommentsTil.setError(getString(R.string.additional_comments_error) + " " + selectedCategory.getCommentsLength() + " " + getString(R.string.characters));
                        }
                        else{
                            new AddCartItemAsyncTask().execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Both values are read as seconds. With timeStamp 1000, a current time of 1299 is valid and
     * 1300 is stale. Stale slots show a toast and return false, so the caller refetches dates.
     */
    private boolean areSlotsValid(){
        Date currentDate = new Date();
        long currentTime = currentDate.getTime() / 1000;
        if(currentTime - timeStamp >= 300){
            Toast.makeText(getContext(), "Refreshing Available Time Slots", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Dialog shown by AddCartItemAsyncTask. onPostExecute acts only while it is still showing.
     */
    ProgressDialog progressDialog;

    /**
     * Builds the CartItem off the UI thread. onPreExecute shows a blocking dialog and captures the
     * comments, doInBackground fills and, for cart templates, persists the item, and onPostExecute
     * navigates on the boolean result.
     */
    private class AddCartItemAsyncTask extends AsyncTask<Void, Void, Boolean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();

            // Read on the UI thread before doInBackground starts.
            additionalComments = additionalCommentsEditText.getText().toString().trim();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A new CartItem on every run. Base fields come from the normal selections, then the
            // checkbox templates overwrite the subcategory and variable fields with their first
            // picked item.
            cartItem = new CartItem();
            ModelDAO dao = new ModelDAO(TimeSaverzApplication.getDatabase());
            List<CustomisationData> customisationDataList = new ArrayList<>();
            try{
                // The supercategory row supplies the name used in the cart item, the service name
                // and the analytics event. A missing row throws, and the catch below turns that
                // into a failed result.
                SuperCategoryItem superCategoryItem = (SuperCategoryItem) new ModelDAO(TimeSaverzApplication.getDatabase()).getModelById(selectedCategory.getSupercategory().getSuperCategoryID(), SuperCategoryItem.class);
                cartItem.setSupercategoryID(selectedCategory.getSupercategory().getSuperCategoryID());
                cartItem.setSupercategoryName(superCategoryItem.getSuperCategoryName());
                cartItem.setCategoryID(selectedCategoryID);
                cartItem.setCategoryName(selectedCategory.getCategoryName());
                cartItem.setCategoryIcon(selectedCategory.getCategoryIcon());
                cartItem.setPrepaid(selectedCategory.isPrepaid());
                cartItem.setSubCategoryID(selectedSubCategoryItem.getSubcategoryID());
                cartItem.setSubCategoryName(selectedSubCategoryItem.getSubcategoryName());
                cartItem.setVariableID(selectedVariableItem.getVariableID());
                cartItem.setVariableName(selectedVariableItem.getVariableName());
                // Costs are taken as the last calculation left them; nothing is recalculated here.
                cartItem.setActualCost(actualBookingCost);
                cartItem.setTotalCost(totalBookingCost);
                cartItem.setDiscountReceived(bookingDiscount);
                cartItem.setJobDate(selectedDate.getActualDate());
                cartItem.setJobTime(selectedSlot.getActualSlot());
                cartItem.setJobFixedTime(selectedSlot.getActualFixedTime());
                cartItem.setJobQuantity(selectedQuantity);
                // Combo and AMC flags are stored as 1 or 0. AMC is set when the frequency has more
                // than one service.
                cartItem.setJobIsCombo(selectedVariableItem.isCombo() ? 1 : 0);
                cartItem.setJobIsAMC(selectedFrequency.getFrequencyNumberOfServices() > 1 ? 1 : 0);
                cartItem.setNumberOfServices(selectedFrequency.getFrequencyNumberOfServices());
                cartItem.setJobRemarks(additionalComments);
                cartItem.setHumanizedDateWithTime(getSelectedDate().getHumanizedDate() + ", " + getSelectedSlot().getFormattedSlot());
                cartItem.setServiceName(selectedCategory.getCategoryName() + " " + superCategoryItem.getSuperCategoryName());
                cartItem.setCategoryTemplate(categoryTemplate);

                // Only the cart variant is stored locally. The single-checkout item stays in
                // memory for AddressSelectionActivity.
                if(categoryTemplate.equalsIgnoreCase("normal") || categoryTemplate.equalsIgnoreCase("normal-singlecheckout")){
                    if (!categoryTemplate.contains("singlecheckout")) { //Saving cart data to local
                        dao.persist(cartItem);
                    }
                }
                else if(categoryTemplate.equalsIgnoreCase("checkbox-quantity")){
                    // An empty pick list throws, so the catch reports failure rather than storing
                    // a cart item without lines.
                    if(selectedQuantityItems == null || selectedQuantityItems.isEmpty()){
                        throw new Exception("No Checkbox Quantity Items found!");
                    }
                    cartItem.setSubCategoryID(selectedQuantityItems.get(0).getSubCategoryItem().getSubcategoryID());
                    cartItem.setSubCategoryName(selectedQuantityItems.get(0).getSubCategoryItem().getSubcategoryName());
                    cartItem.setVariableID(selectedQuantityItems.get(0).getSubCategoryVariableItem().getVariableID());
                    cartItem.setVariableName(selectedQuantityItems.get(0).getSubCategoryVariableItem().getVariableName());

                    if (!categoryTemplate.contains("singlecheckout")) { //Saving cart data to local
                        // The cart item is persisted before its customisation rows, which link
                        // back to it through setCartItem.
                        dao.persist(cartItem);
                    }

                    for(CheckBoxQuantityItem item : selectedQuantityItems){
                        CustomisationData customisationData = new CustomisationData();
                        customisationData.setCartItem(cartItem);
                        customisationData.setCustomisationName(item.getSubCategoryItem().getSubcategoryName());
                        customisationData.setCustomisationTypeID(item.getSubCategoryVariableItem().getVariableID());
                        customisationData.setCustomisationType("service");
                        // Line price is the variable's pay-now cost times that item's own
                        // quantity: 150 × 2 gives 300.
                        customisationData.setCustomisationPrice(item.getSubCategoryVariableItem().getVariablePayNowCost() * item.getQuantity());
                        customisationData.setCustomisationQuantity(item.getQuantity());
                        customisationDataList.add(customisationData);
                    }
                    dao.bulkPersist(customisationDataList);
                }
                else if(categoryTemplate.equalsIgnoreCase("checkbox-quantity-singlecheckout")){
                    // Nothing is persisted for single checkout. The lines are attached to the
                    // item, without a back link, to travel with it to address selection.
                    if(selectedQuantityItems != null && !selectedQuantityItems.isEmpty()) {
                        cartItem.setSubCategoryID(selectedQuantityItems.get(0).getSubCategoryItem().getSubcategoryID());
                        cartItem.setSubCategoryName(selectedQuantityItems.get(0).getSubCategoryItem().getSubcategoryName());
                        cartItem.setVariableID(selectedQuantityItems.get(0).getSubCategoryVariableItem().getVariableID());
                        cartItem.setVariableName(selectedQuantityItems.get(0).getSubCategoryVariableItem().getVariableName());

                        if (!categoryTemplate.contains("singlecheckout")) { //Saving cart data to local
                            dao.persist(cartItem);
                        }

                        for (CheckBoxQuantityItem item : selectedQuantityItems) {
                            CustomisationData customisationData = new CustomisationData();
                            customisationData.setCustomisationName(item.getSubCategoryItem().getSubcategoryName());
                            customisationData.setCustomisationTypeID(item.getSubCategoryVariableItem().getVariableID());
                            customisationData.setCustomisationType("service");
                            customisationData.setCustomisationPrice(item.getSubCategoryVariableItem().getVariablePayNowCost() * item.getQuantity());
                            customisationData.setCustomisationQuantity(item.getQuantity());
                            customisationDataList.add(customisationData);
                        }
                        cartItem.setCustomisationData(customisationDataList);
                    }
                }
                else if(categoryTemplate.equalsIgnoreCase("checkbox-dropdown-singlecheckout")){
                    // Both dropdown single-checkout variants give every line the stepper quantity:
                    // with selectedQuantity 3 and pay-now 200, each line gets quantity 3 and price
                    // 600.
                    cartItem.setSubCategoryID(selectedCheckBoxItems.get(0).getSubCategoryItem().getSubcategoryID());
                    cartItem.setSubCategoryName(selectedCheckBoxItems.get(0).getSubCategoryItem().getSubcategoryName());
                    cartItem.setVariableID(selectedCheckBoxItems.get(0).getSubCategoryVariableItem().getVariableID());
                    cartItem.setVariableName(selectedCheckBoxItems.get(0).getSubCategoryVariableItem().getVariableName());

                    if (!categoryTemplate.contains("singlecheckout")) { //Saving cart data to local
                        dao.persist(cartItem);
                    }

                    for(CheckBoxSelectionItem item : selectedCheckBoxItems){
                        CustomisationData customisationData = new CustomisationData();
                        customisationData.setCustomisationName(item.getSubCategoryItem().getSubcategoryName());
                        customisationData.setCustomisationTypeID(item.getSubCategoryVariableItem().getVariableID());
                        customisationData.setCustomisationType("service");
                        customisationData.setCustomisationPrice(item.getSubCategoryVariableItem().getVariablePayNowCost() * selectedQuantity);
                        customisationData.setCustomisationQuantity(selectedQuantity);
                        customisationDataList.add(customisationData);
                    }
                    cartItem.setCustomisationData(customisationDataList); //Setting customisation list to cartItem for single checkout
                }
                else if(categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown-singlecheckout")){
                    cartItem.setSubCategoryID(selectedCheckBoxItems.get(0).getSubCategoryItem().getSubcategoryID());
                    cartItem.setSubCategoryName(selectedCheckBoxItems.get(0).getSubCategoryItem().getSubcategoryName());
                    cartItem.setVariableID(selectedCheckBoxItems.get(0).getSubCategoryVariableItem().getVariableID());
                    cartItem.setVariableName(selectedCheckBoxItems.get(0).getSubCategoryVariableItem().getVariableName());

                    if (!categoryTemplate.contains("singlecheckout")) { //Saving cart data to local
                        dao.persist(cartItem);
                    }

                    for(CheckBoxSelectionItem item : selectedCheckBoxItems){
                        CustomisationData customisationData = new CustomisationData();
                        customisationData.setCustomisationName(item.getSubCategoryItem().getSubcategoryName());
                        customisationData.setCustomisationTypeID(item.getSubCategoryVariableItem().getVariableID());
                        customisationData.setCustomisationType("service");
                        customisationData.setCustomisationPrice(item.getSubCategoryVariableItem().getVariablePayNowCost() * selectedQuantity);
                        customisationData.setCustomisationQuantity(selectedQuantity);
                        customisationDataList.add(customisationData);
                    }
                    cartItem.setCustomisationData(customisationDataList); //Setting customisation list to cartItem for single checkout
                }
                else{
                    // The remaining templates, checkbox-dropdown and checkbox-multi-dropdown, land
                    // here. Like the quantity cart template, they store the item and then its
                    // linked lines.
                    if(selectedCheckBoxItems == null || selectedCheckBoxItems.isEmpty()){
                        throw new Exception("No Checkbox Selection Items found!");
                    }

                    cartItem.setSubCategoryID(selectedCheckBoxItems.get(0).getSubCategoryItem().getSubcategoryID());
                    cartItem.setSubCategoryName(selectedCheckBoxItems.get(0).getSubCategoryItem().getSubcategoryName());
                    cartItem.setVariableID(selectedCheckBoxItems.get(0).getSubCategoryVariableItem().getVariableID());
                    cartItem.setVariableName(selectedCheckBoxItems.get(0).getSubCategoryVariableItem().getVariableName());

                    if (!categoryTemplate.contains("singlecheckout")) { //Saving cart data to local
                        dao.persist(cartItem);
                    }

                    for(CheckBoxSelectionItem item : selectedCheckBoxItems){
                        CustomisationData customisationData = new CustomisationData();
                        customisationData.setCartItem(cartItem);
                        customisationData.setCustomisationName(item.getSubCategoryItem().getSubcategoryName());
                        customisationData.setCustomisationTypeID(item.getSubCategoryVariableItem().getVariableID());
                        customisationData.setCustomisationType("service");
                        customisationData.setCustomisationPrice(item.getSubCategoryVariableItem().getVariablePayNowCost() * selectedQuantity);
                        customisationData.setCustomisationQuantity(selectedQuantity);
                        customisationDataList.add(customisationData);
                    }
                    dao.bulkPersist(customisationDataList);
                }
                
                //Analytics implementation
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("Supercategory Name", superCategoryItem.getSuperCategoryName());
                eventProperties.put("Category Name", selectedCategory.getCategoryName());
                eventProperties.put("User ID", prefs.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Added to Cart", eventProperties);

                // Google Analytics and Firebase calls are shielded: an error there is only logged
                // and the add still succeeds.
                try {
                    TimeSaverzApplication.sendGoogleAnalyticsProductActionHit("Service Booking",
                            new Product()
                                    .setId(String.valueOf(selectedVariableItem.getVariableID()))
                                    .setName(cartItem.getServiceName())
                                    .setPrice(totalBookingCost)
                                    .setQuantity(selectedQuantity),
                            new ProductAction("add"));


                    Bundle firebaseAnalyticsBundle = new Bundle();
                    firebaseAnalyticsBundle.putLong(FirebaseAnalytics.Param.QUANTITY, selectedQuantity);
                    firebaseAnalyticsBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, cartItem.getCategoryName());
                    firebaseAnalyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getServiceName());
                    firebaseAnalyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(selectedVariableItem.getVariableID()));
                    // Firebase gets the undiscounted cost as value and the paid cost as price.
                    firebaseAnalyticsBundle.putDouble(FirebaseAnalytics.Param.VALUE, actualBookingCost);
                    firebaseAnalyticsBundle.putDouble(FirebaseAnalytics.Param.PRICE, totalBookingCost);
                    firebaseAnalyticsBundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                    FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, firebaseAnalyticsBundle);

                }
                catch (Exception e){
                    Log.e(TAG, " "+e.getMessage(), e);
                }
            }
            catch (Exception e){
                // Rollback of the local cart item and its lines. The result is false whether or
                // not the removal itself succeeds.
                try {
                    dao.remove(cartItem, true);
                    dao.bulkDelete(customisationDataList, true);
                } catch (Exception e1) {
                    Log.e(TAG, e1.getMessage(), e1);
                    return false;
                }
                Log.e(TAG, e.getMessage(), e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (success && !categoryTemplate.contains("singlecheckout")) {
                    Intent cartIntent = new Intent(getActivity(), CartViewActivityNew.class);
                    startActivityForResult(cartIntent, REQUEST_CHECKOUT);
                    Toast.makeText(getContext(), "Added to cart!", Toast.LENGTH_SHORT).show();
                } else if(success && categoryTemplate.contains("singlecheckout")){
                    generateLead();
                    if(prefs.getBoolean("LoggedIn", false)){
                        Intent addressBookingIntent = new Intent(getActivity(), AddressSelectionActivity.class);
                        addressBookingIntent.putExtra("categoryTemplate", categoryTemplate);
                        addressBookingIntent.putExtra("singleCheckout", (Parcelable) cartItem);
                        startActivityForResult(addressBookingIntent, REQUEST_SINGLE_CHECKOUT);
                    }else{
                        // Login is started with request code 200. onActivityResult then continues
                        // to address selection with the same cartItem.
                        showLoginFragment();
                    }
                }else {
                    Toast.makeText(getContext(), "Sorry, could not add your items to cart!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends the single-checkout order to the server when online and logged in. OrderData is filled
     * from preferences (user details, city, saved address, UTM fields), with area and gift card 0,
     * cash payment and the paid cost. The response is only logged.
     */
    private void generateLead(){
        if(webHelper.isConnected()){
            if(prefs.getBoolean("LoggedIn", false)) {
                OrderData orderData = new OrderData();
                String userID = prefs.getString("userID", "");
                String userFullName = prefs.getString("userFullName", "");
                String userEmailAddress = prefs.getString("userEmailAddress", "");
                String userMobileNumber = prefs.getString("userMobileNumber", "");
                Integer cityID = prefs.getInt("cityID", 1);
                Integer areaID = 0;
                Integer giftCardID = 0;
                ArrayList<CartItem> cartItems = new ArrayList<>();
                // The list holds the built cart item, or stays empty if none exists.
                if(cartItem != null) {
                    cartItems.add(cartItem);
                }
                String jobAddress = prefs.getString("selectedFormattedAddress", "");

                selectedPaymentType = PAYMENT_TYPE_CASH;

                orderData.setUserID(userID);
                orderData.setUserFullName(userFullName);
                orderData.setUserEmailAddress(userEmailAddress);
                orderData.setUserMobileNumber(userMobileNumber);
                orderData.setCityID(cityID);
                orderData.setAreaID(areaID);
                orderData.setGiftCardID(giftCardID);
                orderData.setJobAddress(jobAddress);
                orderData.setJobBookedFrom("android");
                orderData.setTransactionMode(selectedPaymentType.toLowerCase());
                orderData.setFinalAmount(totalBookingCost);
                orderData.setUtm_campaign(prefs.getString("utm_campaign", ""));
                orderData.setUtm_medium(prefs.getString("utm_medium", ""));
                orderData.setUtm_source(prefs.getString("utm_source", ""));
                orderData.setUtm_term(prefs.getString("utm_term", ""));
                orderData.setUtm_device(prefs.getString("utm_device",""));
                orderData.setUtm_content(prefs.getString("utm_content", ""));
                orderData.setUtm_adgroup(prefs.getString("utm_adgroup", ""));
                orderData.setUtm_placement(prefs.getString("utm_placement",""));

                orderData.setCartItems(cartItems);
                TimeSaverzApplication.getV5ApiEndpointInterface().generateLead(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), new Gson().toJson(orderData)
                ).enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Response<StatusResponse> response, Retrofit retrofit) {
                        if (response.body() != null) {
                            StatusResponse orderResponse = response.body();
                            if (orderResponse.getStatus()) {
                                response.code();
                            } else {
                                Log.e("Status Code Error", String.valueOf(response.code()));
                            }
                        } else {
                            Log.e("Lead Generated Error", "Response Failed");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e("Lead Generated Error", t.toString());
                    }
                });

            }
        }
    }


    /**
     * Request codes, each matched in onActivityResult. Login from single checkout uses the literal
     * 200 instead of a constant.
     */
    private static final int REQUEST_CHECKBOX_QUANTITY_ITEM_SELECTION = 333;
    private static final int REQUEST_CHECKBOX_DROPDOWN_ITEM_SELECTION = 334;
    private static final int REQUEST_CHECKBOX_MULTI_DROPDOWN_ITEM_SELECTION = 335;
    private static final int REQUEST_SINGLE_CHECKOUT = 336;
    private static final int REQUEST_CHECKOUT = 337;
    private static final int REQUEST_LOGIN_FOR_MINUTES = 338;

    @SuppressLint("SetTextI18n")
    void setNumberOfSelectedItems(){
        if(categoryTemplate.equalsIgnoreCase("checkbox-quantity") || categoryTemplate.equalsIgnoreCase("checkbox-quantity-singlecheckout")){
            multiSelectValue.setText(selectedQuantityItems.size() + " Items");
        }
        else{
            multiSelectValue.setText(selectedCheckBoxItems.size() + " Items");
        }
    }

    private static final String PAYMENT_TYPE_CASH  = "Cash";

    /**
     * A new non-cancelable dialog each call. Its showing state tells the date callback that the
     * user is waiting.
     */
    void showBookingDatesLoadingDialog(){
        dateTimeLoadingDialog = new ProgressDialog(getContext());
        dateTimeLoadingDialog.setCancelable(false);
        dateTimeLoadingDialog.setMessage("Loading Booking Dates");
        dateTimeLoadingDialog.show();
    }

    /**
     * Normal-template price. actual = (pay-now + discount) × quantity × services. With one service
     * and a variable discount, total = surge × pay-now × quantity: 400 + 100, quantity 2 gives
     * actual 1000 and total 800. With no variable discount, total = actual × surge × (1 − quantity
     * discount%): 800 at 10% gives 720.
     */
    void doCostCalculation(){
        try{
            double surgeFactor = 1.0;
            if(selectedDate != null){
                surgeFactor = selectedDate.getSurgeFactor();
            }

            actualBookingCost = (int)Math.round(
                    (selectedVariableItem.getVariablePayNowCost() + selectedVariableItem.getDiscountReceived())
                            * selectedQuantity * selectedFrequency.getFrequencyNumberOfServices());
            // Multi-service pricing: total = actual × surge × (multiplying factor ÷ services − AMC
            // extra%). For example, pay-now 500, 4 services and factor 4 give actual 2000, and 5%
            // extra makes the total 1900.
            if(selectedFrequency.getFrequencyNumberOfServices() > 1){
                totalBookingCost = (int)Math.round(actualBookingCost * surgeFactor * (selectedFrequency.getFrequencyMultiplyingFactor()/selectedFrequency.getFrequencyNumberOfServices() - selectedQuantityItem.getAmcAdditionalDiscountPercent()/100.0));
            }
            else{
                if(selectedVariableItem.getDiscountReceived() > 0){
                    totalBookingCost = (int)Math.round(surgeFactor * (selectedVariableItem.getVariablePayNowCost() * selectedQuantity));
                }
                else{
                    totalBookingCost = (int)Math.round(actualBookingCost * surgeFactor * (1.0 - selectedQuantityItem.getDiscountPercent()/100.0));
                }
            }

            // Surge can push the total above actual, so the discount is clamped: actual 800 at
            // surge 1.2 gives total 960, and the discount becomes 0 instead of −160.
            bookingDiscount = (int) (actualBookingCost - totalBookingCost);
            if(bookingDiscount < 0) {
                bookingDiscount = 0;
            }
        }
        catch (Exception e){
            // A null selection or missing row during pricing shows the error card instead of
            // crashing the screen.
            showBookingErrorScreen();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Same formulas as doCostCalculation, applied to sums over the picked items, each weighted by
     * its own quantity and then again by the stepper quantity. A at 200 plus 50 discount ×2 and B
     * at 100 ×1 sum to 500 pay-now and 100 discount, giving actual 600 and total 500.
     */
    void doCheckBoxQuantityCostCalculation(){
        try {
            double surgeFactor = 1.0;
            if (selectedDate != null) {
                surgeFactor = selectedDate.getSurgeFactor();
            }

            selectedItemsPayNowCost = 0;
            selectedItemsDiscount = 0;

            for(int i = 0; i < selectedQuantityItems.size(); i++){
                CheckBoxQuantityItem checkBoxQuantityItem = selectedQuantityItems.get(i);
                selectedItemsPayNowCost += checkBoxQuantityItem.getSubCategoryVariableItem().getVariablePayNowCost() * checkBoxQuantityItem.getQuantity();
                selectedItemsDiscount += checkBoxQuantityItem.getSubCategoryVariableItem().getDiscountReceived() * checkBoxQuantityItem.getQuantity();
            }

            actualBookingCost = (int)Math.round(
                    (selectedItemsPayNowCost + selectedItemsDiscount)
                            * selectedQuantity * selectedFrequency.getFrequencyNumberOfServices());
            if(selectedFrequency.getFrequencyNumberOfServices() > 1){
                totalBookingCost = (int)Math.round(actualBookingCost * surgeFactor * (selectedFrequency.getFrequencyMultiplyingFactor()/selectedFrequency.getFrequencyNumberOfServices() - selectedQuantityItem.getAmcAdditionalDiscountPercent()/100.0));
            }
            else{
                // Any discount on a picked item switches the whole total to the surge-scaled
                // pay-now sum; the quantity-row discount percent is then not applied.
                if(selectedItemsDiscount > 0){
                    totalBookingCost = (int)Math.round(surgeFactor * (selectedItemsPayNowCost * selectedQuantity));
                }
                else{
                    totalBookingCost = (int)Math.round(actualBookingCost * surgeFactor * (1.0 - selectedQuantityItem.getDiscountPercent()/100.0));
                }
            }

            bookingDiscount = (int) (actualBookingCost - totalBookingCost);
            if(bookingDiscount < 0) {
                bookingDiscount = 0;
            }
        }
        catch (Exception e){
            showBookingErrorScreen();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Like the quantity version, but each picked item counts once, and the stepper quantity is the
     * only multiplier.
     */
    void doCheckBoxMultiSelectCostCalculation(){
        try {
            double surgeFactor = 1.0;
            if (selectedDate != null) {
                surgeFactor = selectedDate.getSurgeFactor();
            }

            selectedItemsPayNowCost = 0;
            selectedItemsDiscount = 0;

            for(int i = 0; i < selectedCheckBoxItems.size(); i++){
                CheckBoxSelectionItem checkBoxSelectionItem = selectedCheckBoxItems.get(i);
                selectedItemsPayNowCost += checkBoxSelectionItem.getSubCategoryVariableItem().getVariablePayNowCost();
                selectedItemsDiscount += checkBoxSelectionItem.getSubCategoryVariableItem().getDiscountReceived();
            }

            actualBookingCost = (int)Math.round(
                    (selectedItemsPayNowCost + selectedItemsDiscount)
                            * selectedQuantity * selectedFrequency.getFrequencyNumberOfServices());
            if(selectedFrequency.getFrequencyNumberOfServices() > 1){
                totalBookingCost = (int)Math.round(actualBookingCost * surgeFactor * (selectedFrequency.getFrequencyMultiplyingFactor()/selectedFrequency.getFrequencyNumberOfServices() - selectedQuantityItem.getAmcAdditionalDiscountPercent()/100.0));
            }
            else{
                if(selectedItemsDiscount > 0){
                    totalBookingCost = (int)Math.round(surgeFactor * (selectedItemsPayNowCost * selectedQuantity));
                }
                else{
                    totalBookingCost = (int)Math.round(actualBookingCost * surgeFactor * (1.0 - selectedQuantityItem.getDiscountPercent()/100.0));
                }
            }

            bookingDiscount = (int) (actualBookingCost - totalBookingCost);
            if(bookingDiscount < 0) {
                bookingDiscount = 0;
            }
        }
        catch (Exception e){
            showBookingErrorScreen();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @SuppressLint("SetTextI18n")
    void setCostFields(){
        try{
            // Single-checkout templates never show a price on this screen.
            if(categoryTemplate != null && !categoryTemplate.contains("singlecheckout")) {

                costLayout.setVisibility(View.VISIBLE);


                if (actualBookingCost == 0) {
                    costLayout.setVisibility(View.GONE);
                } else if (actualBookingCost > totalBookingCost) {
                    int savingPercentage = Math.round((actualBookingCost - totalBookingCost) * 100 / actualBookingCost);
                    discountPercentageText.setText("SAVE " + String.valueOf(savingPercentage) + "%");
                    if(savingPercentage <= 0){
                        discountPercentageText.setVisibility(View.GONE);
                    }
                    else {
                        discountPercentageText.setVisibility(View.VISIBLE);
                    }
                    actualCostLabel.setText("Cost :");
                    actualCostValue.setPaintFlags(actualCostValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    actualCostValue.setText(getString(R.string.rupee_symbol) + " " + actualBookingCost);
                    actualCostLayout.setVisibility(View.VISIBLE);
                    finalCostLabel.setText("You Pay :");
                    finalCostValue.setText(getString(R.string.rupee_symbol) + " " + totalBookingCost);
                } else {
                    // No saving: only the paid cost is shown, under the plain "Cost :" label.
                    discountPercentageText.setVisibility(View.GONE);
                    actualCostLayout.setVisibility(View.GONE);
                    finalCostLabel.setText("Cost :");
                    finalCostValue.setText(getString(R.string.rupee_symbol) + " " + totalBookingCost);
                }
            }
            else{
                costLayout.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            showBookingErrorScreen();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Opens the bottom-sheet picker over the loaded dates, starting at the current choice. The
     * callback stores the new date and slot, reprices when asked, updates the label, and with the
     * flag set resumes the submit path named by the button label.
     */
    void showDateTimeSelectionDialog(final boolean initiateCartActionOnDateTimeSelection){
        BookingDateTimeSelectionDialogFragment dateTimeSelectionDialogFragment = new BookingDateTimeSelectionDialogFragment(dateItems, selectedDate, selectedSlot, new BookingDateTimeSelectionDialogFragment.DateTimeSlotChangeInterface() {
            @Override
            public void onDateTimeChanged(DateItem selectedDate, SlotItem selectedSlot, boolean reloadBookingValue) {
                setSelectedDate(selectedDate);
                setSelectedSlot(selectedSlot);
                if(reloadBookingValue){
                    // Repricing follows the template, so a new surge factor reaches the formula in
                    // use.
                    if(categoryTemplate.equalsIgnoreCase("normal") || categoryTemplate.equalsIgnoreCase("normal-singlecheckout")){
                        doCostCalculation();
                    }
                    else if(categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown") || categoryTemplate.equalsIgnoreCase("checkbox-dropdown") || categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown-singlecheckout") || categoryTemplate.equalsIgnoreCase("checkbox-dropdown-singlecheckout")){
                        doCheckBoxMultiSelectCostCalculation();
                    }
                    else if(categoryTemplate.equalsIgnoreCase("checkbox-quantity") || categoryTemplate.equalsIgnoreCase("checkbox-quantity-singlecheckout")){
                        doCheckBoxQuantityCostCalculation();
                    }
                    setCostFields();
                }
                dateTimeValueText.setText(getSelectedDate().getHumanizedDate() + ", " + getSelectedSlot().getFormattedSlot());
                if(initiateCartActionOnDateTimeSelection){
                    if(addToCartBtn.getText().toString().equalsIgnoreCase(getString(R.string.add_to_cart))){
                        checkPreConditionAndAddToCart();
                    }
                    else if(addToCartBtn.getText().toString().equalsIgnoreCase(getString(R.string.book_now_text))){
                        checkPreConditionAndBookNow();
                    }
                }
            }
        });
        dateTimeSelectionDialogFragment.setCancelable(true);
        dateTimeSelectionDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogBottomSlideAnimation);
        dateTimeSelectionDialogFragment.show(getChildFragmentManager(), DATE_TIME_SELECTION_DIALOG);
    }

    /**
     * Replaces the adapter's backing list in place with the subcategory's variables and selects
     * the first. It needs at least one row, since get(0) on an empty list throws into the caller's
     * catch.
     */
    int refreshVariableItemList( List<SubCategoryVariableItem> variableItems, int subCategoryID, TextView variableText) throws SQLException{
        variableItems.clear();
        variableItems.addAll(new SubCategoryVariableDAO(TimeSaverzApplication.getDatabase()).getVariablesBySubCategoryIDAndCustomOrdering(subCategoryID, false));
        selectedVariableItem = variableItems.get(0);
        variableText.setText(selectedVariableItem.getVariableName());
        return variableItems.size();
    }

    /**
     * Fills the caller's list and also copies the rows into the field that backs the frequency
     * adapter, keeping both in step. The first row becomes the selection, so the result must not
     * be empty.
     */
    int refreshFrequencyItemList( List<FrequencyItem> frequencyItems, int subCategoryID, TextView frequencyText) throws SQLException{
        frequencyItems.clear();
        frequencyItems.addAll(new FrequencyDAO(TimeSaverzApplication.getDatabase()).getFrequencyItemsBySubCategoryID(subCategoryID));
        selectedFrequency = frequencyItems.get(0);
        this.frequencyItems.clear();
        this.frequencyItems.addAll(frequencyItems);
        frequencyText.setText(selectedFrequency.getFrequencyCaption());
        return frequencyItems.size();
    }

    /**
     * With no quantity rows, a new empty QuantityItem takes the selection, so the cost discount
     * getters still have an object.
     */
    int refreshQuantityItemsList( List<QuantityItem> quantityItems, int subCategoryID, TextView quantityText) throws SQLException{
        quantityItems.clear();
        quantityItems.addAll(new QuantityDao(TimeSaverzApplication.getDatabase()).getQuantityItemsBySubCategoryID(subCategoryID));
        if(!quantityItems.isEmpty()){
            selectedQuantityItem = quantityItems.get(0);
            quantityText.setText(String.valueOf(selectedQuantityItem.getQuantity()));
        }
        else{
            selectedQuantityItem = new QuantityItem();
        }
        return quantityItems.size();
    }

    void closePrimaryOptionsLayout(){
        primaryExpandButton.setImageResource(R.drawable.ic_down_arrow);
        primaryOptionsLayout.setVisibility(View.GONE);
    }

    /**
     * Opening one panel always closes the other two, so only one option list is visible at a time.
     */
    void expandPrimaryOptionsLayout(){
        primaryExpandButton.setImageResource(R.drawable.ic_up_arrow);
        primaryOptionsLayout.setVisibility(View.VISIBLE);
        closeSecondaryOptionsLayout();
        closeFrequencyOptionsLayout();
    }

    void closeSecondaryOptionsLayout(){
        secondaryExpandButton.setImageResource(R.drawable.ic_down_arrow);
        secondaryOptionsLayout.setVisibility(View.GONE);
    }

    void expandSecondaryOptionsLayout(){
        secondaryExpandButton.setImageResource(R.drawable.ic_up_arrow);
        secondaryOptionsLayout.setVisibility(View.VISIBLE);
        closePrimaryOptionsLayout();
        closeFrequencyOptionsLayout();
    }

    void closeFrequencyOptionsLayout(){
        frequencyExpandButton.setImageResource(R.drawable.ic_down_arrow);
        frequencyOptionsLayout.setVisibility(View.GONE);
    }

    void expandFrequencyOptionsLayout(){
        frequencyExpandButton.setImageResource(R.drawable.ic_up_arrow);
        frequencyOptionsLayout.setVisibility(View.VISIBLE);
        closePrimaryOptionsLayout();
        closeSecondaryOptionsLayout();
    }

    /**
     * An empty or missing description hides the card. Otherwise the text is set and the read-more
     * button opens the full description with the host's service name and the subcategory ID.
     */
    void loadSubcategoryDescription(final SubCategoryItem subCategoryItem){
        String subcategoryDescription = subCategoryItem.getSubcategoryDescription();
        if(subcategoryDescription == null || subcategoryDescription.isEmpty()){
            descriptionView.setVisibility(View.GONE);
        }
        else{
            descriptionTextView.setText(subcategoryDescription);
            viewDescriptionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent serviceDescriptionIntent = new Intent(getActivity(), ServiceDescriptionActivity.class);
                    // The read-more click opens nothing unless the host is ServiceBookingActivity,
                    // since the title is taken from it.
                    if(getActivity() instanceof ServiceBookingActivity){
                        String serviceName = ((ServiceBookingActivity)getActivity()).getServiceName();
                        serviceDescriptionIntent.putExtra("serviceName", serviceName + " - " + subCategoryItem.getSubcategoryName());
                        serviceDescriptionIntent.putExtra("serviceID", subCategoryItem.getSubcategoryID());
                        startActivity(serviceDescriptionIntent);
                    }
                }
            });
        }
    }

    /**
     * Thin wrappers that open a new DAO on the application database for each call and pass
     * SQLException up to the caller.
     */
    List<SubCategoryItem> getSubcategoryList(int categoryID) throws SQLException{
        return new SubCategoryDAO(TimeSaverzApplication.getDatabase()).getSubCategoriesByCategoryIDAndCustomOrdering(categoryID);
    }

    List<SubCategoryVariableItem> getVariableList(int subcategoryID) throws SQLException{
        return new SubCategoryVariableDAO(TimeSaverzApplication.getDatabase()).getVariablesBySubCategoryIDAndCustomOrdering(subcategoryID, false);
    }

    List<FrequencyItem> getFrequencyItems(int subcategoryID) throws SQLException{
        return new FrequencyDAO(TimeSaverzApplication.getDatabase()).getFrequencyItemsBySubCategoryID(subcategoryID);
    }

    List<QuantityItem> getQuantityItems(int subcategoryID) throws SQLException{
        return new QuantityDao(TimeSaverzApplication.getDatabase()).getQuantityItemsBySubCategoryID(subcategoryID);
    }

    /**
     * Null-safe because it can run from onCreate or a callback before the views are inflated. It
     * then has no effect, and onCreateView repeats the hiding.
     */
    void errorLoadingRecommendations(){
        if(recommendationsContainer != null){
            recommendationsContainer.setVisibility(View.GONE);
        }
    }

    void errorLoadingArticles(){
        if(articlesContainer != null) {
            articlesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whole booking form and shows the info card with the generic error text. It needs
     * the views to be bound.
     */
    void showBookingErrorScreen(){
        infoTextView.setText(ERROR_LOADING_BOOKING_SCREEN);
        bookingContainer.setVisibility(View.GONE);
        infoCardLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the filtered recommendations into a horizontal list and reveals the section. Each row
     * is either a supercategory, which opens its category list, or a category, which opens a new
     * booking screen. Both go through a confirmation dialog and analytics events first.
     */
    void showRecommendations(){
        final Resources resources = getResources();

        recommendationsLoader.setVisibility(View.GONE);
        recommendationsRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecommendationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecommendationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recommended_service, parent, false));
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
                final RecommendationViewHolder recommendationViewHolder = (RecommendationViewHolder)holder;
                final Recommendation recommendation = recommendations.get(position);
                try{
                    // A supercategory entry is shown only with a non-zero ID and an existing local
                    // row; a missing row hides the whole section.
                    if(recommendation.getType().equalsIgnoreCase("supercategory") && recommendation.getSupercategoryID() != 0){
                        final SuperCategoryItem superCategoryItem = (SuperCategoryItem)new ModelDAO(TimeSaverzApplication.getDatabase()).getModelById(recommendation.getSupercategoryID(), SuperCategoryItem.class);
                        if(superCategoryItem != null){
                            // Prefers a bundled drawable named after the icon. getIdentifier
                            // returns 0 when none exists, and the icon is then loaded from the
                            // remote file path.
                            int iconID = resources.getIdentifier("supercategory_icon_" + superCategoryItem.getSupercategoryIcon(), "drawable", getContext().getPackageName());
                            if(iconID != 0){
                                // Cancels any pending remote load for this recycled row, so a late
                                // download cannot replace the local icon.
                                Picasso.with(getContext()).cancelRequest(recommendationViewHolder.serviceImageView);
                                recommendationViewHolder.serviceImageView.setImageResource(iconID);
                            }
                            else{
                                // The remote icon URL is built from two string resources, the icon
                                // name and ".png"; Picasso fits it into the view.
                                Picasso.with(getContext()).load(resources.getString(R.string.files_base_link) + resources.getString(R.string.icons_identifier) + "/" + superCategoryItem.getSupercategoryIcon() + ".png").fit()
                                        .into(recommendationViewHolder.serviceImageView);
                            }

                            recommendationViewHolder.serviceName.setText(superCategoryItem.getSuperCategoryName());
                            recommendationViewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertDialog.Builder redirectBuilder = new AlertDialog.Builder(getContext());
                                    redirectBuilder.setTitle(getContext().getString(R.string.confirm_text));
                                    redirectBuilder.setCancelable(false);
                                    // The confirmation names the current service, so the host must
                                    // be ServiceBookingActivity for the cast to succeed.
                                    redirectBuilder.setMessage("Are you sure you want to continue without adding " + ((ServiceBookingActivity)getActivity()).getServiceName() + " to the cart?");
                                    redirectBuilder.setPositiveButton(getContext().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            Map<String, Object> redirectEventData = new HashMap<>();
                                            redirectEventData.put("Button Name", "Recommendation Redirect - Ok");
                                            redirectEventData.put("User ID", prefs.getString("userID", "0"));
                                            TimeSaverzApplication.sendCleverTapEvent("Button Clicked", redirectEventData);
                                            Intent redirectIntent = new Intent(getActivity(), CategorySelectionActivityNew.class);
                                            redirectIntent.putExtra("supercategoryName", superCategoryItem.getSuperCategoryName());
                                            redirectIntent.putExtra("supercategoryID", superCategoryItem.getSuperCategoryID());

                                            Map<String, Object> eventData = new HashMap<>();
                                            eventData.put("From Service", ((ServiceBookingActivity)getActivity()).getServiceName());
                                            eventData.put("To Service", superCategoryItem.getSuperCategoryName());
                                            eventData.put("User ID", prefs.getString("userID", "0"));
                                            TimeSaverzApplication.sendCleverTapEvent("Recommendation Clicked", eventData);

                                            startActivity(redirectIntent);
                                        }
                                    });
                                    redirectBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            Map<String, Object> redirectEventData = new HashMap<>();
                                            redirectEventData.put("Button Name", "Recommendation Redirect - Cancel");
                                            redirectEventData.put("User ID", prefs.getString("userID", "0"));
                                            TimeSaverzApplication.sendCleverTapEvent("Button Clicked", redirectEventData);
                                        }
                                    });
                                    AlertDialog redirectDialog = redirectBuilder.create();
                                    redirectDialog.show();
                                }
                            });
                        }
                        else {
                            errorLoadingRecommendations();
                        }
                    }
                    else if(recommendation.getType().equalsIgnoreCase("category") && recommendation.getCategoryID() != 0){
                        // A category entry also needs its supercategory row, whose name completes
                        // the displayed service name and the new screen's title.
                        final CategoryItem categoryItem = (CategoryItem)new ModelDAO(TimeSaverzApplication.getDatabase()).getModelById(recommendation.getCategoryID(), CategoryItem.class);
                        if(categoryItem != null){
                            final SuperCategoryItem superCategoryItem = (SuperCategoryItem)new ModelDAO(TimeSaverzApplication.getDatabase()).getModelById(categoryItem.getSupercategory().getSuperCategoryID(), SuperCategoryItem.class);

                            int iconID = resources.getIdentifier("category_icon_" + categoryItem.getCategoryIcon(), "drawable", getContext().getPackageName());
                            if(iconID != 0){
                                Picasso.with(getContext()).cancelRequest(recommendationViewHolder.serviceImageView);
                                recommendationViewHolder.serviceImageView.setImageResource(iconID);
                            }
                            else{
                                Picasso.with(getContext()).load(resources.getString(R.string.files_base_link) + resources.getString(R.string.icons_identifier) + "/" + categoryItem.getCategoryIcon() + ".png").fit().into(recommendationViewHolder.serviceImageView);
                            }
                            if(superCategoryItem != null){
                                final String serviceName = categoryItem.getCategoryName() + " " + superCategoryItem.getSuperCategoryName();
                                recommendationViewHolder.serviceName.setText(serviceName);
                                recommendationViewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AlertDialog.Builder redirectBuilder = new AlertDialog.Builder(getContext());
                                        redirectBuilder.setTitle(getContext().getString(R.string.confirm_text));
                                        redirectBuilder.setCancelable(false);
                                        redirectBuilder.setMessage("Are you sure you want to continue without adding " + ((ServiceBookingActivity)getActivity()).getServiceName() + " to the cart?");
                                        redirectBuilder.setPositiveButton(getContext().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                Map<String, Object> redirectEventData = new HashMap<>();
                                                redirectEventData.put("Button Name", "Recommendation Redirect - Ok");
                                                redirectEventData.put("User ID", prefs.getString("userID", "0"));
                                                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", redirectEventData);
                                                // The target is another instance of the booking
                                                // activity, opened for the recommended category.
                                                Intent redirectIntent = new Intent(getActivity(), ServiceBookingActivity.class);
                                                redirectIntent.putExtra("serviceName", serviceName);
                                                redirectIntent.putExtra("categoryID", categoryItem.getCategoryID());
                                                
                                                Map<String, Object> eventData = new HashMap<>();
                                                eventData.put("From Service", ((ServiceBookingActivity)getActivity()).getServiceName());
                                                eventData.put("To Service", serviceName);
                                                // Positions are reported one-based, so the first
                                                // card sends 1.
                                                eventData.put("Position Clicked", position + 1);
                                                eventData.put("User ID", prefs.getString("userID", "0"));
                                                TimeSaverzApplication.sendCleverTapEvent("Recommendation Clicked", eventData);
                                                
                                                startActivity(redirectIntent);
                                            }
                                        });
                                        redirectBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                Map<String, Object> redirectEventData = new HashMap<>();
                                                redirectEventData.put("Button Name", "Recommendation Redirect - Cancel");
                                                redirectEventData.put("User ID", prefs.getString("userID", "0"));
                                                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", redirectEventData);
                                            }
                                        });
                                        AlertDialog redirectDialog = redirectBuilder.create();
                                        redirectDialog.show();
                                    }
                                });
                            }
                            else {
                                errorLoadingRecommendations();
                            }
                        }
                        else {
                            errorLoadingRecommendations();
                        }
                    }

                } catch (SQLException e) {
                    // A lookup failure is logged, and the row keeps whatever its recycled view
                    // held.
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            @Override
            public int getItemCount() {
                return recommendations.size();
            }

            class RecommendationViewHolder extends RecyclerView.ViewHolder{
                ImageView serviceImageView;

                TextView serviceName;

                TextView viewButton;

                RecommendationViewHolder(View view){
                    super(view);
                    serviceImageView = (ImageView)view.findViewById(R.id.service_image);
                    serviceName = (TextView)view.findViewById(R.id.service_name);
                    viewButton = (TextView)view.findViewById(R.id.btn_view);
                }
            }
        });
        recommendationsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the articles carousel. Images load only when a URL is present, and the view button is
     * wired only for a non-zero ID. It then fetches the full text through loadArticle when online.
     */
    void showArticles(){
        articlesLoader.setVisibility(View.GONE);
        articlesRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ArticlesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_article, parent, false));
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ArticlesViewHolder articlesViewHolder = (ArticlesViewHolder)holder;
                final ArticleData article = articles.get(position);
                if(article.getImage() != null && !article.getImage().isEmpty()){
                    Picasso.with(getContext()).load(article.getImage()).fit().into(articlesViewHolder.articleImageView);
                }
                if(article.getTitle() != null){
                    articlesViewHolder.articleTitle.setText(article.getTitle());
                }
                if(article.getId() != 0){
                    articlesViewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(webHelper.isConnected()){
                                loadArticle(article.getId(), article.getTitle(), article.getImage(), article.getLink());
                            }
                            else{
                                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                return articles.size();
            }

            class ArticlesViewHolder extends RecyclerView.ViewHolder{
                ImageView articleImageView;

                TextView articleTitle;

                TextView viewButton;

                ArticlesViewHolder(View mView){
                    super(mView);
                    articleImageView = (ImageView)mView.findViewById(R.id.article_image);
                    articleTitle = (TextView)mView.findViewById(R.id.article_title);
                    viewButton = (TextView)mView.findViewById(R.id.btn_view);
                }
            }
        });
        articlesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Picker results replace the whole selection list with the returned one, then refresh the
     * count and cost, and turn the button blue if a date exists. Login code 200 resumes single
     * checkout. Checkout and minutes-login returns refresh the minutes card from the login
     * preference.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CHECKBOX_QUANTITY_ITEM_SELECTION && resultCode == Activity.RESULT_OK){
            selectedQuantityItems = data.getParcelableArrayListExtra("selectedItems");
            setNumberOfSelectedItems();
            doCheckBoxQuantityCostCalculation();
            setCostFields();
            if (selectedDate != null) {
                addToCartBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
            }
        }
        else if(requestCode == REQUEST_CHECKBOX_DROPDOWN_ITEM_SELECTION && resultCode == Activity.RESULT_OK){
            selectedCheckBoxItems = data.getParcelableArrayListExtra("selectedItems");
            setNumberOfSelectedItems();
            doCheckBoxMultiSelectCostCalculation();
            setCostFields();
            if (selectedDate != null) {
                addToCartBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
            }
        }
        else if(requestCode == REQUEST_CHECKBOX_MULTI_DROPDOWN_ITEM_SELECTION && resultCode == Activity.RESULT_OK){
            selectedCheckBoxItems = data.getParcelableArrayListExtra("selectedItems");
            setNumberOfSelectedItems();
            doCheckBoxMultiSelectCostCalculation();
            setCostFields();
            if (selectedDate != null) {
                addToCartBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
            }
        }else if(requestCode == 200 && resultCode == Activity.RESULT_OK){ //Returning from login in the single checkout flow
            Intent addressBookingIntent = new Intent(getActivity(), AddressSelectionActivity.class);
            addressBookingIntent.putExtra("categoryTemplate", categoryTemplate);
            addressBookingIntent.putExtra("singleCheckout", (Parcelable) cartItem);
            startActivityForResult(addressBookingIntent, REQUEST_SINGLE_CHECKOUT);
        }else if(requestCode == REQUEST_SINGLE_CHECKOUT && resultCode == Activity.RESULT_OK){
            //Nothing to update after single checkout
        }else if(requestCode == REQUEST_CHECKOUT && resultCode == Activity.RESULT_OK){
            // The cart flow may include a login, so the minutes card is refreshed from the current
            // login state.
            if(prefs.getBoolean("LoggedIn", false)){
                cardViewMinutesDescription.setEnabled(false);
                minutesLoginText.setText("You can redeem 100% available Minutes while placing an order. Add the service to the cart to check final total.");
            }
            else{
                cardViewMinutesDescription.setEnabled(true);
                minutesLoginText.setText("Login to redeem available Minutes in your account. Minutes are reward points you earn for using the Helpwise app");
            }
        }else if(requestCode == REQUEST_LOGIN_FOR_MINUTES && resultCode == Activity.RESULT_OK){
            if(prefs.getBoolean("LoggedIn", false)){
                cardViewMinutesDescription.setEnabled(false);
                minutesLoginText.setText("You can redeem 100% available Minutes while placing an order. Add the service to the cart to check final total.");
            }
            else{
                cardViewMinutesDescription.setEnabled(true);
                minutesLoginText.setText("Login to redeem available Minutes in your account. Minutes are reward points you earn for using the Helpwise app");
            }
        }
    }

    /**
     * Placeholder text for an unchosen slot; fetchBookingDates compares the label with it and
     * resets the label to it.
     */
    private static final String DATE_TIME_DEFAULT_TEXT = "-- --";

    /**
     * Fetches an article's full text behind a non-cancelable dialog. A result is used only while
     * that dialog is still showing. Non-empty text opens ViewArticleActivity with the title,
     * image, text and link; empty text or any failure shows a toast.
     */
    void loadArticle(int articleID, final String articleTitle, final String articleImgURL, final String articleFullArticleURL){
        final ProgressDialog loadingArticleDialog = new ProgressDialog(getContext());
        loadingArticleDialog.setMessage("Please Wait...");
        loadingArticleDialog.setCancelable(false);
        loadingArticleDialog.show();

        TimeSaverzApplication.getV5ApiEndpointInterface().fetchArticleContent(
                TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                articleID).enqueue(new Callback<ArticleContentResponse>() {
            @Override
            public void onResponse(Response<ArticleContentResponse> response, Retrofit retrofit) {
                if(!isAdded() || response.body() == null || !loadingArticleDialog.isShowing()){
                    if(isAdded() && loadingArticleDialog.isShowing()){
                        loadingArticleDialog.dismiss();
                        Toast.makeText(getContext(),"Sorry, could not load this article", Toast.LENGTH_SHORT).show();

                    }
                    return;
                }
                loadingArticleDialog.dismiss();
                ArticleContentResponse articleContentResponse = response.body();
                // Success needs both the flag and a data object. A failure with a server message
                // shows that message, and a failure without one shows nothing.
                if(articleContentResponse.isSuccess() && articleContentResponse.getData() != null){
                    ArticleContent articleData = articleContentResponse.getData();

                    if(articleData.getContent() != null && !articleData.getContent().trim().isEmpty()){
                        String articleText = articleData.getContent();
                        //Opening the full article
                        Intent articleIntent = new Intent(getActivity(), ViewArticleActivity.class);
                        articleIntent.putExtra("articleTitle", articleTitle);
                        articleIntent.putExtra("articleImage", articleImgURL);
                        articleIntent.putExtra("articleText", articleText);
                        articleIntent.putExtra("articleURL", articleFullArticleURL);
                        startActivity(articleIntent);
                    }
                    else{
                        Toast.makeText(getContext(),"Sorry, could not load this article", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    if(articleContentResponse.getError() != null){
                        com.norvevo.timesaverz.model.Error error = articleContentResponse.getError();
                        if(error.getMessage() != null){
                            Toast.makeText(getContext(),error.getMessage(),Toast.LENGTH_SHORT).show(); //show custom error messages from here
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if(isAdded() && loadingArticleDialog.isShowing()) {
                    Log.e(TAG, t.getMessage(), t);
                    loadingArticleDialog.dismiss();
                    Toast.makeText(getContext(),"Sorry, could not load this article", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens login with code 200 after an analytics event. onActivityResult treats a successful
     * return as the go-ahead to continue to address selection.
     */
    public void showLoginFragment() {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Came From", "Single Checkout Flow");
        eventData.put("User ID", prefs.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Login", eventData);
        Intent loginActivityIntent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(loginActivityIntent, 200);
    }
}
