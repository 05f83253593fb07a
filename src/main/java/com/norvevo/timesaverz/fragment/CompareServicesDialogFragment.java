/*
 * Runs a full-screen dialog in which the user picks two related services and views a side-by-side
 * comparison of them. When the view is created, loadInitialData fetches the first list, keyed by
 * the category of the parent fragment's selected subcategory, and fills the first spinner.
 * Choosing an entry there calls loadData, which fetches the second list for that choice and fills
 * the second spinner. Pressing compare sends both IDs and a group ID to fetchComparisonResult. The
 * results go into a ListView through CompareListAdapter. Four RelativeLayouts act as screens, and
 * startAnim, endAnim and showErrorLayout switch between them by setting their visibility.
 */
package com.norvevo.timesaverz.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.CompareListAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.interfaces.APIEndpointInterface;
import com.norvevo.timesaverz.model.CompareServicesResponse;
import com.norvevo.timesaverz.model.CompareServicesResult;
import com.norvevo.timesaverz.model.ComparisonData;
import com.norvevo.timesaverz.model.ParameterData;
import com.norvevo.timesaverz.model.SelectionData;
import com.norvevo.timesaverz.model.SubCategoryItem;
import com.norvevo.timesaverz.util.FuturaBoldTextView;
import com.norvevo.timesaverz.util.FuturaButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class CompareServicesDialogFragment extends DialogFragment {
    /**
     * Display names backing the two spinners; each list is rebuilt on every successful response,
     * so old entries never carry over.
     */
    List<String> subcategories1, subcategories2;
    WebHelper webHelper;
    APIEndpointInterface apiEndpointInterface;
    Spinner subcategory1_spinner, subcategory2_spinner;
    ArrayAdapter<String> spinner_adapter1;
    /**
     * Second-list entries from the latest loadData response; the second spinner's listener scans
     * it to find the group ID for the chosen subcategory.
     */
    List<SelectionData> selectionList;
    /**
     * First-list entries from the latest loadInitialData response, kept so the names in
     * subcategories1 keep matching their IDs.
     */
    List<SelectionData> selectionListFirst;
    Button compare_button;
    Button retry_btn;

    private static final String SCREEN_NAME = "Compare Services Page";
    FuturaBoldTextView service1, service2;

    SubCategoryItem subCategoryItem1;
    /**
     * Current picks sent to the comparison call; as int fields they start at 0, and 0 is treated
     * as "nothing selected" by the compare button's check.
     */
    int subcategoryID1, subcategoryID2, groupID;

    /**
     * Screen containers shown one or more at a time: the selection form (before_compare), the
     * results (after_compare), the loading/error area (before_loading) and the offline notice
     * (no_internet).
     */
    RelativeLayout after_compare_layout, before_compare_layout;
    RelativeLayout before_loading_layout, no_internet_layout;
    ListView comparison_list;
    Toolbar toolbar;
    TextView errorText;
    TextView loadingText;
    View loadingIndicator;

    /**
     * App-private preferences, read only for the stored "userID" that tags analytics events, with
     * "0" when no ID is stored.
     */
    SharedPreferences sharedPreferences;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the title bar, records a screen view with both analytics trackers, and makes the
        // window fill the screen with a right-slide animation; requestWindowFeature is called here
        // because it must run before the dialog gets its content.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Tracker mTracker = TimeSaverzApplication.getApplication().getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Compare Services Page", null);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(layoutParams);

        dialog.getWindow().setWindowAnimations(R.style.DialogRightSlide);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_compare_services, container);

        // Casting the parent fragment means this dialog only works when shown from a
        // ServiceBookingFragment's child fragment manager; any other host fails this cast.
        subCategoryItem1 = ((ServiceBookingFragment) getParentFragment()).getSelectedSubCategoryItem();

        toolbar = (Toolbar) view.findViewById(R.id.app_toolbar);
        ImageView imageView = (ImageView) toolbar.findViewById(R.id.logo);
        imageView.setImageResource(R.drawable.ic_close_black_24dp);
        // The toolbar's logo slot is reused as a close button, and its title changes to the
        // results title once a comparison succeeds.
        toolbar.setTitle("Select services to compare");

        service1 = (FuturaBoldTextView) view.findViewById(R.id.service1);
        service2 = (FuturaBoldTextView) view.findViewById(R.id.service2);


        after_compare_layout = (RelativeLayout) view.findViewById(R.id.after_compare_layout);
        before_compare_layout = (RelativeLayout) view.findViewById(R.id.before_compare_layout);
        before_loading_layout = (RelativeLayout) view.findViewById(R.id.before_loading_layout);
        no_internet_layout = (RelativeLayout) view.findViewById(R.id.no_internet_layout);
        comparison_list = (ListView) view.findViewById(R.id.comparison_list);
        subcategory1_spinner = (Spinner) view.findViewById(R.id.subcategory1_spinner);
        subcategory2_spinner = (Spinner) view.findViewById(R.id.subcategory2_spinner);
        compare_button = (Button) view.findViewById(R.id.compare_button);
        retry_btn = (FuturaButton) view.findViewById(R.id.retry_btn);
        loadingText = (TextView) view.findViewById(R.id.please_wait);
        loadingIndicator = view.findViewById(R.id.progress_indicator);
        errorText = (TextView) view.findViewById(R.id.error);

        // Same preferences file name as the rest of the app, so the stored "userID" is visible
        // here.
        sharedPreferences = getContext().getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        Map<String, Object> clevertap_map = new HashMap<>();
        clevertap_map.put("Screen Name", "Comparison Selection");
        clevertap_map.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", clevertap_map);

        // Closing through the toolbar icon dismisses the whole dialog, whichever screen is
        // showing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        webHelper = new WebHelper(getContext());
        // Both helpers must exist before loadInitialData, since it checks connectivity through
        // webHelper and issues calls through apiEndpointInterface.
        apiEndpointInterface = TimeSaverzApplication.getV5ApiEndpointInterface();
        loadInitialData();

        compare_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the first pick before the second so the toast names the first missing
                // service; the request is only sent when both IDs are non-zero.
                if (subcategoryID1 == 0) {
                    Toast.makeText(getContext(), "Please select the 1st service", Toast.LENGTH_SHORT).show();
                } else if (subcategoryID2 == 0) {
                    Toast.makeText(getContext(), "Please select the 2nd service", Toast.LENGTH_SHORT).show();
                } else {
                    fetchCompareResult();
                }
            }
        });

        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts from the first list, so any earlier second-spinner choice has to
                // be made again.
                loadInitialData();
            }
        });

        return view;
    }

    /**
     * Hides the second spinner and compare button so they only come back once a second list has
     * loaded; when offline, nothing else happens and the loading screen is not shown.
     */
    private void loadInitialData() {
        subcategory2_spinner.setVisibility(View.GONE);
        compare_button.setVisibility(View.GONE);

        if (webHelper.isConnected()) {
            startAnim();
            Call<CompareServicesResponse> fetchFirstCompareResponse = apiEndpointInterface.fetchFirstCompareList(TimeSaverzApplication
                    .getEncodedCredentialsForBasicAuthorization(), subCategoryItem1.getCategory().getCategoryID());
            fetchFirstCompareResponse.enqueue(new Callback<CompareServicesResponse>() {
                @Override
                public void onResponse(Response<CompareServicesResponse> response, Retrofit retrofit) {
                    CompareServicesResponse compareServicesResponse = response.body();

                    // The isAdded check stops view updates after the dialog has been detached; an
                    // unsuccessful or empty body falls through to the error screen.
                    if (isAdded() && compareServicesResponse != null && compareServicesResponse.isSuccess()) {

                        endAnim();

                        selectionListFirst = compareServicesResponse.getSelectionData();
                        // Name-to-ID lookup for the first spinner; if two entries share a name,
                        // the later entry's ID wins, because put replaces the earlier value.
                        final Map<String, Integer> selectionMap = new HashMap<String, Integer>();
                        subcategories1 = new ArrayList<String>();

                        // The placeholder row is only added when there is no preselected
                        // subcategory, so usually the first real service sits at position 0.
                        if (subCategoryItem1 == null) {
                            subcategories1.add("Select 1st service");
                        }

                        for (int i = 0; i < selectionListFirst.size(); i++) {
                            subcategories1.add(selectionListFirst.get(i).getSubcategoryName());
                            selectionMap.put(selectionListFirst.get(i).getSubcategoryName(), selectionListFirst.get(i).getSubcategoryID());
                        }

                        spinner_adapter1 = new ArrayAdapter<String>(getContext(), R.layout.dropdown_list_layout,
                                subcategories1);

                        spinner_adapter1.setDropDownViewResource(R.layout.dropdown_list_layout);
                        subcategory1_spinner.setAdapter(spinner_adapter1);

                        // The spinner also reports its initial position 0, so the first real entry
                        // is usually loaded right away. For example, with entries [A, B], position
                        // 0 gives "A", its ID from selectionMap, and a loadData call for A.
                        subcategory1_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String item1 = subcategory1_spinner.getSelectedItem().toString();
                                if (!item1.equalsIgnoreCase("Select 1st service")) {
                                    subcategoryID1 = selectionMap.get(item1);
                                    loadData(subcategoryID1, item1);
                                } else {
                                    // Choosing the placeholder clears the first pick, which the
                                    // compare button then rejects.
                                    subcategoryID1 = 0;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    } else {
                        showErrorLayout();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    showErrorLayout();
                }
            });
        }
    }

    /**
     * Loads the services that can be compared with the first pick and rebuilds the second spinner.
     * Unlike the first list, success is judged only by a non-null body, without the isSuccess
     * flag.
     */
    private void loadData(final int subcategoryID, final String subCategoryName) {
        if (webHelper.isConnected()) {
            startAnim();
            Call<CompareServicesResponse> fetchSecondCompareResponse = apiEndpointInterface.fetchSecondCompareList(TimeSaverzApplication
                    .getEncodedCredentialsForBasicAuthorization(), subcategoryID);
            fetchSecondCompareResponse.enqueue(new Callback<CompareServicesResponse>() {
                @Override
                public void onResponse(Response<CompareServicesResponse> response, Retrofit retrofit) {
                    CompareServicesResponse compareServicesResponse = response.body();

                    if (isAdded() && compareServicesResponse != null) {
                        endAnim();

                        selectionList = compareServicesResponse.getSelectionData();
                        // Local lookup for this response only; the listener below closes over it,
                        // so each reload gets a fresh map.
                        final Map<String, Integer> selectionMap = new HashMap<String, Integer>();
                        subcategories2 = new ArrayList<String>();

                        for (int i = 0; i < selectionList.size(); i++) {
                            subcategories2.add(selectionList.get(i).getSubcategoryName());
                            selectionMap.put(selectionList.get(i).getSubcategoryName(), selectionList.get(i).getSubcategoryID());
                        }

                        // Drops the first pick's name so a service cannot be compared with itself.
                        // For example, [A, B, C] with "B" already chosen leaves [A, C]; only the
                        // first matching name is removed.
                        int subCategoryIndex = subcategories2.indexOf(subCategoryName);
                        if (subCategoryIndex != -1) {
                            subcategories2.remove(subCategoryIndex);
                        }

                        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(getContext(), R.layout.dropdown_list_layout,
                                subcategories2);

                        spinner_adapter.setDropDownViewResource(R.layout.dropdown_list_layout);
                        subcategory2_spinner.setAdapter(spinner_adapter);

                        // Stores the chosen ID and copies the group ID of the first entry in
                        // selectionList with that ID; if no entry matches, groupID keeps its
                        // earlier value.
                        subcategory2_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String item2 = subcategory2_spinner.getSelectedItem().toString();
                                if (!item2.equalsIgnoreCase("Select 2nd service")) {
                                    subcategoryID2 = selectionMap.get(item2);
                                    for (int i = 0; i < selectionList.size(); i++) {
                                        if (subcategoryID2 == selectionList.get(i).getSubcategoryID()) {
                                            groupID = selectionList.get(i).getGroupID();
                                            break;
                                        }
                                    }
                                } else {
                                    subcategoryID2 = 0;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });


                        // With exactly two rows left, index 1 is selected and its IDs are resolved
                        // right away, without waiting for the listener. For example, ["X", "Y"]
                        // selects "Y" and sets subcategoryID2 and groupID from it.
                        if (subcategories2 != null && subcategories2.size() == 2) {
                            subcategory2_spinner.setSelection(1);
                            String item2 = subcategory2_spinner.getSelectedItem().toString();
                            if (!item2.equalsIgnoreCase("Select 2nd service")) {
                                subcategoryID2 = selectionMap.get(item2);
                                for (int i = 0; i < selectionList.size(); i++) {
                                    if (subcategoryID2 == selectionList.get(i).getSubcategoryID()) {
                                        groupID = selectionList.get(i).getGroupID();
                                        break;
                                    }
                                }
                            }
                        }
                        // Both controls are shown only after the second list is ready, so compare
                        // cannot be pressed before a second list exists.
                        subcategory2_spinner.setVisibility(View.VISIBLE);
                        compare_button.setVisibility(View.VISIBLE);
                    } else {
                        showErrorLayout();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    showErrorLayout();
                }
            });
        }
    }

    /**
     * Sends both picks and the group ID, and switches to the results screen when data comes back;
     * the progress dialog cannot be cancelled, so the user waits for a reply or a failure.
     */
    private void fetchCompareResult() {
        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading comparison...");
            progressDialog.show();
            Call<CompareServicesResult> fetchCompareResult = apiEndpointInterface.fetchComparisonResult(TimeSaverzApplication
                    .getEncodedCredentialsForBasicAuthorization(), subcategoryID1, subcategoryID2, groupID);
            fetchCompareResult.enqueue(new Callback<CompareServicesResult>() {
                @Override
                public void onResponse(Response<CompareServicesResult> response, Retrofit retrofit) {
                    CompareServicesResult compareServicesResult = response.body();
                    // A missing body closes the progress dialog and gives no message, leaving the
                    // selection form as it was.
                    if (compareServicesResult == null) {
                        progressDialog.dismiss();
                        return;
                    }
                    ComparisonData comparisonData = compareServicesResult.getComparisonData();
                    // A result counts only when the status is true and the parameter list is
                    // non-empty; anything else keeps the form open and shows the server's error
                    // message if one is present.
                    if (isAdded() && compareServicesResult.getStatus() && (comparisonData != null) && comparisonData.getParameterData() != null
                            && !comparisonData.getParameterData().isEmpty()) {

                        List<ParameterData> parameterDataList = comparisonData.getParameterData();

                        service1.setText(comparisonData.getSubcategoryNameOne());
                        service2.setText(comparisonData.getSubcategoryNameTwo());

                        // Each ParameterData row becomes one comparison line through the
                        // compare_list_item layout.
                        CompareListAdapter compareListAdapter = new CompareListAdapter(getContext(), R.layout.compare_list_item, parameterDataList);

                        comparison_list.setAdapter(compareListAdapter);

                        Map<String, Object> clevertap_map = new HashMap<>();
                        clevertap_map.put("Service 1", comparisonData.getSubcategoryNameOne());
                        clevertap_map.put("Service 2", comparisonData.getSubcategoryNameTwo());
                        clevertap_map.put("User ID", sharedPreferences.getString("userID", "0"));
                        TimeSaverzApplication.sendCleverTapEvent("Viewed Comparison", clevertap_map);

                        // Swaps the selection form for the results; nothing here switches back, so
                        // a new comparison needs the dialog reopened or a retry.
                        before_compare_layout.setVisibility(View.GONE);
                        after_compare_layout.setVisibility(View.VISIBLE);
                        toolbar.setTitle("Compare Result");
                    } else {
                        if (isAdded() && compareServicesResult.getError() != null && compareServicesResult.getError().getMessage() != null) {
                            Toast.makeText(getContext(), compareServicesResult.getError().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Throwable t) {
                    // The progress dialog is only dismissed when the fragment is still attached.
                    if (isAdded()) {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Offline at compare time: every other screen is hidden and only the no-internet
            // notice is shown.
            after_compare_layout.setVisibility(View.GONE);
            before_loading_layout.setVisibility(View.GONE);
            before_compare_layout.setVisibility(View.GONE);
            no_internet_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        // Adjusts the window attributes object in place after the dialog exists, setting a second
        // animation style, full width and height, and zero margins.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogRightSlideAnimation;
        getDialog().getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().getAttributes().horizontalMargin = 0;
        getDialog().getWindow().getAttributes().verticalMargin = 0;
    }

    /**
     * Shows the loading area with its text and indicator and hides every other screen; it resets
     * errorText so an earlier error does not stay visible during a new load.
     */
    private void startAnim() {
        before_compare_layout.setVisibility(View.GONE);
        after_compare_layout.setVisibility(View.GONE);
        no_internet_layout.setVisibility(View.GONE);

        errorText.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);

        before_loading_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the selection form once a list has loaded; startAnim, endAnim and showErrorLayout
     * are the only place these screens are switched during loading.
     */
    private void endAnim() {
        after_compare_layout.setVisibility(View.GONE);
        no_internet_layout.setVisibility(View.GONE);
        before_loading_layout.setVisibility(View.GONE);

        before_compare_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves before_loading_layout unchanged, which is visible after startAnim, and swaps its
     * loading text and indicator for the error text.
     */
    private void showErrorLayout() {
        before_compare_layout.setVisibility(View.GONE);
        after_compare_layout.setVisibility(View.GONE);
        no_internet_layout.setVisibility(View.GONE);

        errorText.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.GONE);
    }
}
