/*
 * Lists customer reviews for the selected service category, fetched from the server into a
 * ListView. onCreate builds an ArrayAdapter over reviewItems, and each row shows a tinted star
 * rating, the comment and the reviewer's name with a slide animation. onCreateView requests
 * reviews only when none are held, then shows the list or the no-reviews card from the state it
 * has kept. The request callback refills reviewItems in place and calls notifyDataSetChanged, so
 * the adapter shows the new rows. noReviewItems records an empty answer, both for the screen and
 * for the analytics event sent in setUserVisibleHint.
 */
package com.norvevo.timesaverz.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.ServiceBookingActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.ReviewItem;
import com.norvevo.timesaverz.model.ServiceReviewResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ServiceReviewFragment extends Fragment {

    private static final String TAG = ServiceReviewFragment.class.getSimpleName();

    private static final String SCREEN_NAME = "Service Reviews Page";

    WebHelper webHelper;
    /**
     * The same list object backs reviewAdapter, so it is only cleared and refilled, never
     * reassigned.
     */
    List<ReviewItem> reviewItems;
    ArrayAdapter<ReviewItem> reviewAdapter;
    /**
     * Becomes true only after a successful response with an empty list, and false after one with
     * reviews. Failures and missing lists leave it unchanged.
     */
    boolean noReviewItems;
    int selectedCategoryID;
    SharedPreferences sharedPreferences;

    ListView reviewList;
    ProgressBar reviewsLoader;
    CardView infoLayout;
    TextView infoTextView;
    ImageView infoImageView;
    Button retryButton;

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
        sharedPreferences = getContext().getSharedPreferences(getContext().getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        reviewItems = new ArrayList<>();
        selectedCategoryID = ((ServiceBookingActivity) getActivity()).getSelectedCategoryID();
        webHelper = new WebHelper(getActivity());
        // Created once per fragment instance and attached to each new ListView in onCreateView.
        reviewAdapter = new ArrayAdapter<ReviewItem>(getContext(), R.layout.list_item_service_review, reviewItems) {
            // Position of the row drawn last, used to pick the animation direction. A value of -1
            // means no row has been drawn since the last data change.
            private int lastPosition = -1;

            @Override
            public void notifyDataSetChanged() {
                // Resetting before the refresh makes every row of the new data slide up when it
                // first appears.
                lastPosition = -1;
                super.notifyDataSetChanged();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ViewHolder viewHolder;
                // Rows are recycled. A new row caches its child views in a ViewHolder tag, and a
                // reused row reads them back instead of searching again.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_service_review, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.serviceRating = (RatingBar) convertView.findViewById(R.id.service_rating);
                    viewHolder.reviewText = (TextView) convertView.findViewById(R.id.service_review);
                    viewHolder.userName = (TextView) convertView.findViewById(R.id.review_user_name);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                ReviewItem reviewItem = getItem(position);
                viewHolder.serviceRating.setRating(reviewItem.getJobRating());
                // The cast needs the RatingBar's progress drawable to be a LayerDrawable whose
                // indices 0, 1 and 2 hold the layers tinted below.
                LayerDrawable serviceRatingStars = (LayerDrawable) viewHolder.serviceRating.getProgressDrawable();
                //set color for unfilled stars
                DrawableCompat.setTintMode(serviceRatingStars.getDrawable(0), PorterDuff.Mode.SRC_ATOP);
                DrawableCompat.setTint(serviceRatingStars.getDrawable(0),
                        ContextCompat.getColor(getContext(), R.color.light_gray));
                //set colour for secondary progress stars
                DrawableCompat.setTintMode(serviceRatingStars.getDrawable(1), PorterDuff.Mode.SRC_ATOP);
                DrawableCompat.setTint(serviceRatingStars.getDrawable(1),
                        ContextCompat.getColor(getContext(), R.color.primary_yellow));
                //set colour for filled stars
                DrawableCompat.setTintMode(serviceRatingStars.getDrawable(2), PorterDuff.Mode.SRC_ATOP);
                DrawableCompat.setTint(serviceRatingStars.getDrawable(2),
                        ContextCompat.getColor(getContext(), R.color.primary_yellow));
                viewHolder.reviewText.setText(reviewItem.getAdditionalComments());
                viewHolder.userName.setText("- " + reviewItem.getUserFullName());
                // Rows beyond the last one drawn slide up, and all others slide down. For example,
                // after rows 0 to 5 are drawn, scrolling back to row 2 gives 2 > 5 false, so it
                // slides down.
                Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.slide_up : R.anim.slide_down);
                convertView.startAnimation(animation);
                lastPosition = position;
                return convertView;
            }

            class ViewHolder {
                private RatingBar serviceRating;
                private TextView reviewText;
                private TextView userName;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_service_review, container, false);
        reviewList = (ListView) v.findViewById(R.id.list_service_review);
        reviewsLoader = (ProgressBar) v.findViewById(R.id.reviews_loader);
        infoLayout = (CardView) v.findViewById(R.id.info_layout);
        infoTextView = (TextView) v.findViewById(R.id.info_text);
        infoImageView = (ImageView) v.findViewById(R.id.info_image);
        retryButton = (Button) v.findViewById(R.id.btn_retry);
        // A fragment that already holds reviews skips the request. An empty list requests again,
        // even when the last answer was empty.
        if(reviewItems.isEmpty()) {
            loadServiceReviews();
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadServiceReviews();
            }
        });
        // Set before a state is chosen, so held reviews appear at once in the new ListView.
        reviewList.setAdapter(reviewAdapter);
        if (!reviewItems.isEmpty()) {
            showReviewList();
        } else if (noReviewItems) {
            noReviewsAvailable();
        }
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Stays null while no review data has been loaded, and then no event is sent.
            // Otherwise it is 0 for an empty answer or the number of reviews held, for example 7
            // reviews gives 7.
            Integer reviewsFound = null;
            if (noReviewItems) {
                reviewsFound = 0;
            } else if (reviewItems != null && !reviewItems.isEmpty()) {
                reviewsFound = reviewItems.size();
            }
            // sharedPreferences is null if this is called before onCreate.
            if (reviewsFound != null && sharedPreferences != null) {
                Map<String, Object> eventParameters = new HashMap<>();
                eventParameters.put("Service Name", ((ServiceBookingActivity) getActivity()).getServiceName());
                eventParameters.put("Reviews Found", reviewsFound);
                eventParameters.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Viewed Reviews", eventParameters);
            }
        }
    }

    void loadServiceReviews(){
        if (webHelper.isConnected()) {
            showReviewsLoader();
            TimeSaverzApplication.getV5ApiEndpointInterface()
                    .fetchServiceReviews(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), selectedCategoryID)
                    .enqueue(new Callback<ServiceReviewResponse>() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onResponse(Response<ServiceReviewResponse> response, Retrofit retrofit) {
                            if (response.body() != null) {
                                ServiceReviewResponse reviewResponse = response.body();
                                if (reviewResponse.isSuccess()) {
                                    List<ReviewItem> newReviewItems = response.body().getData();
                                    if (newReviewItems != null) {
                                        if (!newReviewItems.isEmpty()) {
                                            noReviewItems = false;
                                            // Clearing and adding in place keeps the adapter's
                                            // backing list the same object.
                                            reviewItems.clear();
                                            reviewItems.addAll(newReviewItems);
                                            // The list is refreshed only while the fragment is
                                            // attached, its views are bound and the loader is
                                            // showing. Otherwise onCreateView shows the held
                                            // reviews when the next view is built.
                                            if (isAdded() && reviewList != null
                                                    && reviewsLoader.getVisibility() == View.VISIBLE) {
                                                reviewAdapter.notifyDataSetChanged();
                                                showReviewList();
                                            }
                                        } else {
                                            //set variable to denote no reviews
                                            noReviewItems = true;
                                            noReviewsAvailable();
                                        }
                                    } else {
                                        // A missing data list shows the same card but leaves both
                                        // noReviewItems and reviewItems unchanged.
                                        noReviewsAvailable();
                                    }
                                } else if (reviewResponse.getError() != null && reviewResponse.getError().getMessage() != null) {
                                    // The server's message is toasted only while the fragment is
                                    // attached. The error card follows in either case.
                                    if (isAdded()) {
                                        Toast.makeText(getContext(), reviewResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                    errorLoadingReviews();
                                } else {
                                    errorLoadingReviews();
                                }
                            } else if (isAdded()) {
                                errorLoadingReviews();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // A failure that arrives after the fragment is detached is ignored
                            // entirely, including the log.
                            if (isAdded()) {
                                Log.e(TAG, t.getMessage(), t);
                                errorLoadingReviews();
                            }
                        }
                    });
        } else {
            noInternetConnection();
        }
    }

    void showReviewList(){
        reviewsLoader.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        reviewList.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the info card and the list. The response handler checks this loader's visibility
     * before showing results.
     */
    void showReviewsLoader(){
        infoLayout.setVisibility(View.GONE);
        reviewList.setVisibility(View.GONE);
        reviewsLoader.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the loader and the list. noReviewsAvailable passes false for retryVisible, so the
     * empty state offers no retry button.
     */
    void showInfoLayout(String infoText, int imageID, boolean retryVisible){
        infoTextView.setText(infoText);
        infoImageView.setImageResource(imageID);
        if(retryVisible){
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        reviewsLoader.setVisibility(View.GONE);
        reviewList.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    void errorLoadingReviews() {
        showInfoLayout("Could not load reviews", R.drawable.no_internet_emoji, true);
    }

    void noInternetConnection() {
        showInfoLayout("No Internet Connection", R.drawable.no_internet_emoji, true);
    }

    void noReviewsAvailable() {
        showInfoLayout("No reviews available yet!", R.drawable.no_internet_emoji, false);
    }
}
