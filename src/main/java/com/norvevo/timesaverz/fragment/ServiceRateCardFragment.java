/*
 * Shows the price list for the service category picked in ServiceBookingActivity. It fetches the
 * list from the server and draws one collapsible group per entry. onCreate reads the category ID
 * and sets up helpers. onCreateView binds the views, shows an optional note from the local
 * database, and then does one of three things: redraws data already held in rateCardDataItems,
 * repeats the earlier error screen, or starts loadRateCardData. The network callback fills
 * rateCardDataItems and errorLoadingRateCard, which outlive the view, and then calls
 * loadRateCardView and showRateCardView or the info card. The loader, the rate card and the info
 * card with retry are switched by the show methods, each hiding the views it touches.
 */
package com.norvevo.timesaverz.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.ServiceBookingActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.CategoryItem;
import com.norvevo.timesaverz.model.RateCardDataNew;
import com.norvevo.timesaverz.model.RateCardItem;
import com.norvevo.timesaverz.model.ServiceRateCardResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ServiceRateCardFragment extends Fragment {

    private final static String TAG = ServiceRateCardFragment.class.getSimpleName();

    private static final String SCREEN_NAME = "Rate Card Page";

    WebHelper webHelper;
    CategoryItem categoryItem;
    /**
     * Held on the fragment instance rather than the view, so a rebuilt view can be redrawn from it
     * without a new request. It starts empty, and each successful response replaces it rather than
     * adding to it.
     */
    List<RateCardDataNew> rateCardDataItems;
    /**
     * Set when the last response had no groups, reported an error or failed. onCreateView uses it
     * to show the error card instead of requesting again.
     */
    boolean errorLoadingRateCard;
    /**
     * Read once in onCreate from the host activity, so the host must be a ServiceBookingActivity
     * or the cast fails. It keys both the database lookup and the network request.
     */
    int selectedCategoryID;
    SharedPreferences sharedPreferences;

    ProgressBar rateCardLoader;
    CardView infoLayout;
    TextView infoTextView;
    ImageView infoImageView;
    Button retryButton;
    LinearLayout rateCardContainerParent;
    LinearLayout expandableLayoutContainer;
    ScrollView rateCardScrollView;
    TextView rateCardNote;
    CardView cardViewRateCardLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // [Analytics] Obtain the app-level Tracker
        Tracker tracker = TimeSaverzApplication.getApplication().getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        // Set the Screen Name for the Analytics Screen View Hit accompanying this manual screen transition.
        tracker.setScreenName(SCREEN_NAME);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END] Send screen name and screen load hit to Google Analytics.
        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(getActivity());
        fa.setCurrentScreen(getActivity(), SCREEN_NAME, null);
        rateCardDataItems = new ArrayList<>();
        selectedCategoryID = ((ServiceBookingActivity) getActivity()).getSelectedCategoryID();
        webHelper = new WebHelper(getActivity());
        // The preferences file name comes from a string resource. setUserVisibleHint reads the
        // stored user ID from this file.
        sharedPreferences = getContext().getSharedPreferences(getContext().getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_rate_card, container, false);
        rateCardLoader = (ProgressBar) v.findViewById(R.id.rate_card_loader);
        infoLayout = (CardView) v.findViewById(R.id.info_layout);
        infoTextView = (TextView) v.findViewById(R.id.info_text);
        infoImageView = (ImageView) v.findViewById(R.id.info_image);
        retryButton = (Button) v.findViewById(R.id.btn_retry);
        rateCardScrollView = (ScrollView) v.findViewById(R.id.scroll_view_rate_card);
        expandableLayoutContainer = (LinearLayout) v.findViewById(R.id.expandable_layout_container);
        rateCardNote = (TextView) v.findViewById(R.id.rate_card_note);
        cardViewRateCardLayout = (CardView) v.findViewById(R.id.card_view_rate_card_layout);
        rateCardContainerParent = (LinearLayout) v.findViewById(R.id.rate_card_container_parent);
        try {
            //retrieve category item
            ModelDAO modelDAO = new ModelDAO(TimeSaverzApplication.getDatabase());
            // Looks up the locally stored category by the same ID used for the request. A null
            // result, a null note or an empty note hides the note line.
            this.categoryItem = (CategoryItem) modelDAO.getModelById(selectedCategoryID, CategoryItem.class);
            if (categoryItem != null && categoryItem.getCategoryRateCardNote() != null && !categoryItem.getCategoryRateCardNote().isEmpty()) {
                rateCardNote.setVisibility(View.VISIBLE);
                rateCardNote.setText(categoryItem.getCategoryRateCardNote());
            } else {
                rateCardNote.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            // A database failure is only logged. The note keeps the visibility set by the layout,
            // and the rate card still loads below.
            if (e.getMessage() != null) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRateCardData();
            }
        });
        // Picks the screen from state that survived a view rebuild. Held data is redrawn without a
        // request, a remembered failure shows the retry card, and only an empty, error-free state
        // triggers a fetch.
        if (!rateCardDataItems.isEmpty()) {
            loadRateCardView();
            showRateCardView();
        } else if (errorLoadingRateCard) {
            errorLoadingRateCard();
        } else if (rateCardDataItems.isEmpty()) {
            //load rate card
            loadRateCardData();
        }
        return v;
    }

    void loadRateCardData(){
        // With no connection the request is never sent, and the no-connection card offers a retry
        // that calls this method again.
        if (webHelper.isConnected()) {
            // Cleared before the request, so a rebuilt view does not show the old error card while
            // this request is pending.
            errorLoadingRateCard = false;
            showLoader();
            TimeSaverzApplication.getV5ApiEndpointInterface()
                    .fetchServiceRateCard(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), selectedCategoryID)
                    .enqueue(new Callback<ServiceRateCardResponse>() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onResponse(Response<ServiceRateCardResponse> response, Retrofit retrofit) {
                            if (response.body() != null) {
                                ServiceRateCardResponse rateCardResponse = response.body();
                                if (rateCardResponse.isSuccess()) {
                                    List<RateCardDataNew> data = response.body().getData();
                                    // A missing data list is treated like an empty one, which
                                    // leads to the error card below.
                                    rateCardDataItems = data != null ? data : new ArrayList<RateCardDataNew>();
                                    if (!rateCardDataItems.isEmpty()) {
                                        errorLoadingRateCard = false;
                                        // Draws only while the fragment is attached, its views
                                        // exist and the loader is still showing. If the view was
                                        // rebuilt in the meantime, onCreateView draws from
                                        // rateCardDataItems instead.
                                        if (isAdded() && rateCardScrollView != null
                                                && rateCardLoader.getVisibility() == View.VISIBLE) {
                                            loadRateCardView();
                                            showRateCardView();
                                        }
                                    } else {
                                        // An empty list counts as a failed load, so the retry card
                                        // appears instead of an empty rate card.
                                        errorLoadingRateCard = true;
                                        errorLoadingRateCard();
                                    }
                                } else if (rateCardResponse.getError() != null && rateCardResponse.getError().getMessage() != null) {
                                    // getContext() returns null once the fragment is detached, so
                                    // the server's message is toasted only while attached. The
                                    // error card is shown either way.
                                    if (getContext() != null) {
                                        Toast.makeText(getContext(), rateCardResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                    errorLoadingRateCard = true;
                                    errorLoadingRateCard();
                                } else {
                                    errorLoadingRateCard = true;
                                    errorLoadingRateCard();
                                }
                            } else {
                                errorLoadingRateCard = true;
                                errorLoadingRateCard();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Network and conversion failures end here, and the throwable is
                            // logged with its stack trace.
                            Log.e(TAG, t.getMessage(), t);
                            errorLoadingRateCard = true;
                            errorLoadingRateCard();
                        }
                    });
        } else {
            noInternetConnection();
        }
    }

    /**
     * Builds the group views in list order and appends them to expandableLayoutContainer, so each
     * call adds one full set. Each group view gets its list index as its ID, so
     * closeOtherExpandableLayouts and the single-group case can find it with findViewById.
     */
    void loadRateCardView(){
        //load rate card items
        LayoutInflater li = (LayoutInflater)  getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < rateCardDataItems.size(); i++) {
            final View expandableView = li.inflate(R.layout.layout_expandable_listview_with_header, expandableLayoutContainer, false);
            expandableView.setId(i);
            final RateCardDataNew rateCardData = rateCardDataItems.get(i);
            final TextView expandableCaption = (TextView) expandableView.findViewById(R.id.expandable_caption);
            final LinearLayout listOptions = (LinearLayout) expandableView.findViewById(R.id.options_list);
            final RelativeLayout expandableHeader = (RelativeLayout) expandableView.findViewById(R.id.expandable_header);
            final RelativeLayout optionsLayout = (RelativeLayout) expandableView.findViewById(R.id.options_layout);
            final ImageView expandImage = (ImageView) expandableView.findViewById(R.id.expand);
            String listCaption = rateCardData.getGroupName();
            expandableCaption.setText(listCaption);
            List<RateCardItem> rateCardItems = rateCardData.getRateCardItems();
            // A group whose item list is null still gets a header, but no click listener is
            // attached, so its header does nothing when tapped.
            if (rateCardItems != null) {
                for (int j = 0; j < rateCardItems.size(); j++) {
                    View optionListItem = li.inflate(R.layout.list_item_text_cost, listOptions, false);
                    TextView caption = (TextView) optionListItem.findViewById(R.id.caption);
                    TextView cost = (TextView) optionListItem.findViewById(R.id.cost);
                    RateCardItem rateCardItem = rateCardItems.get(j);
                    caption.setText(rateCardItem.getItemName());
                    // The server may send the rupee sign as the HTML entity &#8377;. A TextView
                    // would show those characters literally, so they are swapped for the same
                    // character, U+20B9.
                    cost.setText(rateCardItem.getItemCost().replace("&#8377;", "\u20B9"));
                    listOptions.addView(optionListItem);
                }
                // Copied into a final local so the anonymous listener can capture this group's
                // index.
                final int layoutID = i;
                expandableHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an open group closes it and points its arrow down. Opening one
                        // points its arrow up and then collapses every other group.
                        if (optionsLayout.getVisibility() == View.VISIBLE) {
                            expandImage.setImageResource(R.drawable.ic_down_arrow);
                            optionsLayout.setVisibility(View.GONE);
                        } else {
                            expandImage.setImageResource(R.drawable.ic_up_arrow);
                            optionsLayout.setVisibility(View.VISIBLE);
                            closeOtherExpandableLayouts(layoutID);
                        }
                    }
                });
            }
            expandableLayoutContainer.addView(expandableView);
        }
        // With a single group its header is hidden and its items are shown open. ID 0 is that
        // group's view, as assigned in the loop above.
        if (rateCardDataItems.size() == 1) {
            View layout = expandableLayoutContainer.findViewById(0);
            RelativeLayout layoutHeader = (RelativeLayout) layout.findViewById(R.id.expandable_header);
            RelativeLayout layoutOptions = (RelativeLayout) layout.findViewById(R.id.options_layout);
            ImageView layoutArrow = (ImageView) layout.findViewById(R.id.expand);
            layoutArrow.setImageResource(R.drawable.ic_up_arrow);
            layoutOptions.setVisibility(View.VISIBLE);
            layoutHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Reveals both the container parent and the group container, because showLoader hides the
     * first and showInfoLayout hides the second.
     */
    void showRateCardView(){
        rateCardLoader.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        rateCardContainerParent.setVisibility(View.VISIBLE);
        expandableLayoutContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the info card and the whole rate card area while a request is in flight. The response
     * handler later checks this loader's visibility before drawing.
     */
    void showLoader(){
        infoLayout.setVisibility(View.GONE);
        rateCardContainerParent.setVisibility(View.GONE);
        rateCardLoader.setVisibility(View.VISIBLE);
    }

    /**
     * Walks IDs 0 to size - 1, the IDs given in loadRateCardView, and collapses every group except
     * layoutID, resetting its arrow to point down. For example, with three groups and layoutID 1,
     * groups 0 and 2 are closed.
     */
    void closeOtherExpandableLayouts(int layoutID){
        //if layout is opened close others
        for(int i = 0; i < rateCardDataItems.size(); i++) {
            if(i != layoutID){
                View layoutView = expandableLayoutContainer.findViewById(i);
                RelativeLayout optionsLayout = (RelativeLayout) layoutView.findViewById(R.id.options_layout);
                ImageView expandImage = (ImageView) layoutView.findViewById(R.id.expand);
                expandImage.setImageResource(R.drawable.ic_down_arrow);
                optionsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used by both the error and the no-connection cases. It hides the loader and the groups, but
     * leaves rateCardContainerParent at whatever visibility it already has.
     */
    void showInfoLayout(String infoText, int imageID, boolean retryVisible){
        infoTextView.setText(infoText);
        infoImageView.setImageResource(imageID);
        if(retryVisible){
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        rateCardLoader.setVisibility(View.GONE);
        expandableLayoutContainer.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreate, while sharedPreferences is still null, so the event
        // is sent only after setup. A missing stored user ID is reported as "0".
        if (isVisibleToUser && sharedPreferences != null) {
            Map<String, Object> eventParameters = new HashMap<>();
            eventParameters.put("Service Name", ((ServiceBookingActivity) getActivity()).getServiceName());
            eventParameters.put("User ID", sharedPreferences.getString("userID", "0"));
            TimeSaverzApplication.sendCleverTapEvent("Viewed Rate Card", eventParameters);
        }
    }

    void errorLoadingRateCard() {
        showInfoLayout("Could not load rate card", R.drawable.no_internet_emoji, true);
    }

    void noInternetConnection() {
        showInfoLayout("No Internet Connection", R.drawable.no_internet_emoji, true);
    }
}
