/*
 * Fetches the video links for the category chosen in the host booking screen and shows each one as
 * a thumbnail in a list, opening the tapped link through a system chooser. serviceVideoItems is
 * the one list shared by the adapter and the network callback. The loader, the info card and the
 * list are toggled so that just one is visible at a time, and the loader's visibility doubles as
 * the sign that a fetch is still running. noServiceVideoItems lets a rebuilt view show the
 * empty-state card without fetching again.
 */
package com.norvevo.timesaverz.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.ServiceBookingActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.ServiceVideoResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ServiceVideoFragment extends Fragment {
    private static final String TAG = ServiceReviewFragment.class.getSimpleName();
    private static final String SCREEN_NAME = "Service Videos Page";

    ListView videoList;
    ProgressBar loader;
    CardView infoLayout;
    TextView infoTextView;
    ImageView infoImageView;
    Button retryButton;
    ArrayAdapter<String> serviceVideoAdapter;
    List<String> serviceVideoItems;
    /**
     * Read once in onCreate from the host activity and sent with every fetch, so a new category
     * needs a new fragment.
     */
    int selectedCategoryID;
    WebHelper webHelper;
    /**
     * Set by the response handler and read in onCreateView to pick the info card when the list is
     * empty and no fetch is running.
     */
    boolean noServiceVideoItems;
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        Tracker mTracker = TimeSaverzApplication.getApplication()
                .getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null);

        serviceVideoItems = new ArrayList<>();
        // The host must be a ServiceBookingActivity, or this cast throws ClassCastException.
        selectedCategoryID = ((ServiceBookingActivity) getActivity()).getSelectedCategoryID();
        webHelper = new WebHelper(getActivity());

        // The adapter is built over serviceVideoItems itself, so filling that list and calling
        // notifyDataSetChanged is enough to refresh the rows.
        serviceVideoAdapter = new ArrayAdapter<String>(getContext(), R.layout.list_item_service_videos, serviceVideoItems) {
            private int lastPosition = -1;

            @Override
            public void notifyDataSetChanged() {
                lastPosition = -1;
                super.notifyDataSetChanged();
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                final ViewHolder holder;
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Rows are inflated only when there is no recycled view; a reused row keeps its
                // ViewHolder in the tag, which saves a findViewById per bind.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_service_videos, parent, false);
                    holder = new ViewHolder();
                    holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                String youtubeURL = getItem(position);
                // Takes everything after the first "=", so "watch?v=abc123" gives "abc123". With
                // no "=" indexOf returns -1, the start becomes 0, and the whole string is used as
                // the id.
                String youtubeVideoID = youtubeURL.substring(youtubeURL.indexOf("=") + 1, youtubeURL.length());

                if (holder != null) {
                    // The thumbnail address is a prefix resource, then the id, then a suffix
                    // resource. fit() scales the image to the ImageView, and the placeholder shows
                    // until the load completes.
                    Picasso.with(getContext())
                            .load(getContext().getString(R.string.youtube_url_thumbnail) + youtubeVideoID + getContext().getString(R.string.youtube_url_thumbnail_size_type))
                            .fit()
                            .placeholder(R.drawable.banner_placeholder)
                            .into(holder.thumbnail);
                }

                return convertView;
            }

            class ViewHolder {
                ImageView thumbnail;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_video, container, false);

        videoList = (ListView) view.findViewById(R.id.list);
        loader = (ProgressBar) view.findViewById(R.id.loader);
        infoLayout = (CardView) view.findViewById(R.id.info_layout);
        infoTextView = (TextView) view.findViewById(R.id.info_text);
        infoImageView = (ImageView) view.findViewById(R.id.info_image);
        retryButton = (Button) view.findViewById(R.id.btn_retry);

        // Fetches only while nothing is cached, so a view rebuilt after a back-stack return reuses
        // the items already held by the fragment.
        if (serviceVideoItems.isEmpty()) {
            loadServiceVideos();
        }

        videoList.setAdapter(serviceVideoAdapter);

        // With no items, the info card is shown only if an earlier response set
        // noServiceVideoItems and no fetch is in progress. Otherwise the state set by
        // loadServiceVideos above stays.
        if (!serviceVideoItems.isEmpty()) {
            showList();
        } else {
            if (noServiceVideoItems && loader.getVisibility() != View.VISIBLE) {
                noInfoAvailable();
            }
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadServiceVideos();
            }
        });

        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item is the raw link string, handed unchanged to the chooser.
                String youTubeVideoURL = serviceVideoAdapter.getItem(position);
                openVideoViewActivity(youTubeVideoURL);
            }
        });

        return view;
    }

    private void openVideoViewActivity(String youTubeVideoURL) {
        // The data link alone decides which apps can handle ACTION_VIEW, and createChooser makes
        // the user pick one each time.
        Intent playVideoIntent = new Intent(Intent.ACTION_VIEW);
        playVideoIntent.setData(Uri.parse(youTubeVideoURL));
        getContext().startActivity(Intent.createChooser(playVideoIntent, "Open with"));
    }

    private void loadServiceVideos() {
        // When offline, the no-internet card with retry is shown and no request is made.
        if (webHelper.isConnected()) {
            showLoaderView();

            TimeSaverzApplication.getV5ApiEndpointInterface()
                    .fetchServiceVideos(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                            selectedCategoryID)
                    .enqueue(new Callback<ServiceVideoResponse>() {
                        @Override
                        public void onResponse(Response<ServiceVideoResponse> response, Retrofit retrofit) {

                            // A missing body shows the retryable error card. An unsuccessful
                            // response or a null data list shows the non-retryable empty card.
                            if (response.body() != null) {
                                if (response.isSuccess()) {
                                    List<String> serviceVideoList = response.body().getData();

                                    if (serviceVideoList != null) {
                                        if (!serviceVideoList.isEmpty()) {
                                            noServiceVideoItems = true;
                                            serviceVideoItems.clear();
                                            serviceVideoItems.addAll(serviceVideoList);
                                            // Views are touched only while the fragment is
                                            // attached and its view exists. The list is shown only
                                            // if the loader is still up, and otherwise the stored
                                            // items are picked up by onCreateView.
                                            if (ServiceVideoFragment.this.isAdded()) {
                                                if (videoList != null) {
                                                    if (loader.getVisibility() == View.VISIBLE) {
                                                        serviceVideoAdapter.notifyDataSetChanged();
                                                        showList();
                                                    }
                                                }
                                            }
                                        } else {
                                            noServiceVideoItems = true;
                                            noInfoAvailable();
                                        }
                                    } else {
                                        noInfoAvailable();
                                    }
                                } else {
                                    noInfoAvailable();
                                }
                            } else {
                                errorLoadingView();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // After detach the failure is dropped without logging or touching
                            // views.
                            if (ServiceVideoFragment.this.isAdded()) {
                                Log.e(TAG, t.getMessage(), t);
                                errorLoadingView();
                            }
                        }
                    });
        } else {
            noInternetConnection();
        }
    }

    private void showList() {
        loader.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        videoList.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the card and the list before showing the loader, which is the state onCreateView and
     * the response handler check for.
     */
    void showLoaderView() {
        infoLayout.setVisibility(View.GONE);
        videoList.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the card's text and image, shows the retry button only when showRetry is true, and
     * hides both loader and list.
     */
    void showInfoLayout(String message, int image, boolean showRetry) {
        infoTextView.setText(message);
        infoImageView.setImageResource(image);

        if (showRetry) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }

        loader.setVisibility(View.GONE);
        videoList.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    void errorLoadingView() {
        String message = "Could not load reviews";
        showInfoLayout(message, R.drawable.no_internet_emoji, true);
    }

    void noInternetConnection() {
        String message = "No Internet Connection";
        showInfoLayout(message, R.drawable.no_internet_emoji, true);
    }

    /**
     * Retry is hidden for the empty case, unlike the two error cards.
     */
    void noInfoAvailable() {
        String message = "No service videos available yet!";
        showInfoLayout(message, R.drawable.no_internet_emoji, false);
    }
}
