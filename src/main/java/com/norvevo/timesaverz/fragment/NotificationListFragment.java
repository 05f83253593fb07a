/*
 * Shows a list of promotional notifications for the city ID saved in shared preferences, fetched
 * from the v5 API, and starts a deep-link booking flow when one is tapped. onCreateView wires up
 * the views and starts the first load. The retry button starts it again, and so does each time the
 * page becomes visible while the fragment is resumed. loadNotifications switches to a loading
 * state and then either shows the offline card or enqueues the request. The request's callback
 * either turns each notification into a key map for a SimpleAdapter or shows the error card. The
 * private binder uses the Java type of each value to decide what to do with the book button and
 * the image, and the button's click handler calls bookNowAction.
 */
package com.norvevo.timesaverz.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.adapter.NotificationAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.asynctask.ParseDeepLinkAsyncTask;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.NotificationData;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NotificationListFragment extends Fragment{

    private static final int PROMOTION_TITLE = 1;

    View view;
    ListView notificationList;
    Context context;
    /**
     * Stays null until onCreateView runs, which is why setUserVisibleHint checks it before reading
     * the user ID.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ProgressBar notificationsLoader;
    RelativeLayout afterLoadingLayout;
    CardView noNotificationsAndInternetLayout;
    TextView errorText;
    Button retry_btn;

    private static final String TAG = "NotificationListFragment";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_notifications, container, false);

        notificationList = (ListView) view.findViewById(R.id.notification_list);

        context = getContext();
        // The same preferences file supplies "cityID" for the request and "userID" for the
        // CleverTap events.
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        notificationsLoader = (ProgressBar) view.findViewById(R.id.loader_notifications);
        afterLoadingLayout = (RelativeLayout) view.findViewById(R.id.after_loading_layout);
        afterLoadingLayout.setVisibility(View.GONE);
        noNotificationsAndInternetLayout = (CardView) view.findViewById(R.id.no_notifications_and_internet_layout);
        errorText = (TextView) view.findViewById(R.id.no_notifications);
        retry_btn = (Button) view.findViewById(R.id.retry_button);

        // Get tracker.
        Tracker t = ((TimeSaverzApplication) getActivity().getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Notifications Page");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // FirebaseAnalytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Notifications Page", null);

        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNotifications();
            }
        });

        // Each new view starts its own load, so a fragment whose view is recreated fetches again.
        loadNotifications();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            TimeSaverzApplication.ACTIVE_PAGE = "Notifications Page";

            // The visibility hint can arrive before onCreateView, when sharedPreferences is still
            // null, so the event is skipped then rather than crashing.
            if(sharedPreferences!=null){
                // CLEVERTAP EVENT
                Map<String, Object> cleverTapEventMap = new HashMap<String, Object>();
                cleverTapEventMap.put("Screen Name", "Notifications Listing");
                cleverTapEventMap.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Visited Screen", cleverTapEventMap);
            }

            // Reload the fragment only if activity is active
            if (isResumed()) {
                loadNotifications();
            }
        }
    }

    private void loadNotifications() {
        Log.e(TAG, "LOADING NOTIFS");
        // Each load first resets the views to the loader-only state, so a retry or revisit does
        // not leave an earlier error card or retry button showing.
        noNotificationsAndInternetLayout.setVisibility(View.GONE);
        afterLoadingLayout.setVisibility(View.VISIBLE);
        notificationsLoader.setVisibility(View.VISIBLE);
        retry_btn.setVisibility(View.GONE);
        WebHelper webHelper = new WebHelper(context);
        // With no stored city, the request is made for city 1.
        final int cityID = sharedPreferences.getInt("cityID", 1);

            // When offline, no request is made and the retry button becomes the way to try again.
            if(webHelper.isConnected()){
                TimeSaverzApplication.getV5ApiEndpointInterface()
                        .fetchNotifications(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), cityID)
                .enqueue(new Callback<NotificationData>() {
                    @Override
                    public void onResponse(Response<NotificationData> response, Retrofit retrofit) {
                        NotificationData responseJSON = response.body();
                        // The callback can arrive after the fragment has been removed or hidden,
                        // when getActivity() returns null, so the response is then dropped without
                        // touching any view.
                        if(isAdded() && isVisible()){
                            if (responseJSON!=null && responseJSON.isStatus()) {
                                List<com.norvevo.timesaverz.model.Notification> responseNotifications = responseJSON.getData();
                                // A null data list is handled like an empty one, so it ends in the
                                // empty card rather than a crash.
                                if(responseNotifications==null){
                                    responseNotifications=new ArrayList<>();
                                }
                                List<Map<String, Object>> notificationMaps = new LinkedList<>();
                                // Populate List
                                for (com.norvevo.timesaverz.model.Notification notificationJSONObject : responseNotifications) {
                                    Map<String, Object> notificationMap = new HashMap<>();
                                    notificationMap.put("TITLE", notificationJSONObject.getPromotionTitle());
                                    notificationMap.put("DESC", notificationJSONObject.getPromotionText());
                                    notificationMap.put("BOOK", notificationJSONObject.getPromotionCTATitle());
                                    // A notification whose base URL is null or malformed, which
                                    // URI.create rejects, is skipped. The
                                    // URI type is what marks this value as the click target in the
                                    // binder.
                                    String baseURL = notificationJSONObject.getPromotionBaseURL();
                                    if (baseURL == null) {
                                        continue;
                                    }
                                    try {
                                        notificationMap.put("DATA_URL", URI.create(baseURL));
                                    } catch (IllegalArgumentException e) {
                                        continue;
                                    }
                                    // Wrapped in a StringBuilder so the binder can tell this title
                                    // apart from the BOOK String bound to the same button.
                                    notificationMap.put("NOTIFICATION_NAME", new StringBuilder(notificationJSONObject.getPromotionTitle()));
                                    notificationMap.put("NOTIFICATION_ID", notificationJSONObject.getPromotionID());
                                    notificationMap.put("SHOW_IMAGE", notificationJSONObject.isPromotionImage());
                                    notificationMaps.add(notificationMap);
                                }
                                // Empty either when the server sent nothing or when every entry
                                // was skipped for its base URL.
                                if(notificationMaps.isEmpty()){
                                    CardView tv = (CardView) getActivity().findViewById(R.id.no_notifications_and_internet_layout);
                                    tv.setVisibility(View.VISIBLE);
                                    retry_btn.setVisibility(View.GONE);
                                    notificationList.setVisibility(View.GONE);
                                }
                                else{
                                    // Populate ListView
                                    String[] keys = {"TITLE", "DESC", "BOOK", "DATA_URL", "NOTIFICATION_NAME", "NOTIFICATION_ID", "SHOW_IMAGE"};
                                    // SimpleAdapter binds the keys in array order. The book button
                                    // therefore gets BOOK (its text), then DATA_URL (its click
                                    // listener), then NOTIFICATION_NAME (its tag). The image view
                                    // gets NOTIFICATION_ID (the Picasso load) and then SHOW_IMAGE
                                    // (its visibility).
                                    SimpleAdapter bookingHistoryAdapter = new NotificationAdapter(getContext(), notificationMaps, R.layout.list_item_notification,
                                            keys, new int[]{R.id.notification_title, R.id.notification_description, R.id.book_now_btn, R.id.book_now_btn, R.id.book_now_btn, R.id.notification_image, R.id.notification_image});
                                    bookingHistoryAdapter.setViewBinder(new NotificationBinder());
                                    notificationList.setAdapter(bookingHistoryAdapter);
                                    notificationList.setVisibility(View.VISIBLE);
                                }
                                // Reached for both the empty and the filled result, so the loader
                                // is gone either way.
                                notificationsLoader.setVisibility(View.GONE);
                                retry_btn.setVisibility(View.GONE);
                                afterLoadingLayout.setVisibility(View.VISIBLE);
                            } else {
                                // A null body or a false status shows the error card. Unlike the
                                // offline case, the retry button stays hidden, so a later
                                // visible-while-resumed hint is what loads again.
                                couldNotLoadNotifications();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Network or conversion failures take the same error path, under the same
                        // attachment guard as onResponse.
                        if(isAdded() && isVisible()){
                            couldNotLoadNotifications();
                        }
                    }
                });
            }
            else{
                noInternetConnection();
            }
    }

    private void couldNotLoadNotifications() {
        errorText.setText("Could Not Load Notifications");
        notificationsLoader.setVisibility(View.GONE);
        noNotificationsAndInternetLayout.setVisibility(View.VISIBLE);
        notificationList.setVisibility(View.GONE);
        retry_btn.setVisibility(View.GONE);
    }

    /**
     * Only here does the retry button become visible. The list's visibility is left as it was.
     */
    private void noInternetConnection() {
        notificationsLoader.setVisibility(View.GONE);
        afterLoadingLayout.setVisibility(View.VISIBLE);
        errorText.setText(context.getString(R.string.no_internet_connection_only));
        noNotificationsAndInternetLayout.setVisibility(View.VISIBLE);
        retry_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Returning true tells SimpleAdapter that the view has been handled. Returning false leaves it
     * to the adapter's default binding, which sets the text of TextViews such as the title and
     * description.
     */
    private class NotificationBinder implements SimpleAdapter.ViewBinder {

        @Override
        public boolean setViewValue(final View view, Object data, final String textRepresentation) {

            // The three values bound to the book button are told apart only by their runtime
            // types: StringBuilder, String and URI. A BOOK or title of another type, or null,
            // falls through to the default text binding.
            if (view instanceof Button) {
                if (data instanceof StringBuilder) {
                    // The title is stored as a tag, not shown, so that the click handler can send
                    // it with the CleverTap event.
                    view.setTag(R.string.promotional_title, textRepresentation);
                    return true;
                } else if (data instanceof String) {
                    (((Button) view)).setText(textRepresentation);
                    return true;
                } else if (data instanceof URI) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // textRepresentation here is the URI's toString, which is the base
                            // URL. The tag is read at click time, after NOTIFICATION_NAME has been
                            // bound later in the same pass.
                            bookNowAction(textRepresentation, (String) view.getTag(R.string.promotional_title));
                        }
                    });
                    return true;
                }
            } else if (view.getId() == R.id.notification_image) {
                if (data instanceof Boolean) {
                    if ((Boolean)data) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    // Any non-Boolean value, which is the notification ID, becomes the image file
                    // name: for ID 42 the URL ends in "/42.png" after the base link and identifier
                    // resources.
                    Picasso.with(context)
                            .load(context.getResources().getString(R.string.files_base_link) + context.getResources().getString(R.string.notification_image_identifier) + "/" + textRepresentation + ".png")
                            .placeholder(R.drawable.banner_placeholder)
                            .fit()
                            .into((ImageView) view);
                }
                // Returned for both image values, so SimpleAdapter never applies its own image
                // binding, which would try to read the text as a resource ID or URI.
                return true;
            }
            return false;
        }
    }

    /**
     * Called from the book button with the base URL and the title taken from the button's tag,
     * which is null if the tag was never set.
     */
    private void bookNowAction(String serviceUrl, String promotionalNotificationName) {
        // CLEVERTAP EVENT
        Map<String, Object> cleverTapEventMap = new HashMap<String, Object>();
        cleverTapEventMap.put("Notification Name", promotionalNotificationName);
        // "0" stands in for the user ID when none is stored, matching setUserVisibleHint.
        cleverTapEventMap.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Notification CTA Clicked", cleverTapEventMap);
        Log.e(TAG, serviceUrl);
        Intent intent = new Intent(getActivity(), BookingActivity.class);
        intent.putExtra("NotificationId", 1111);
        intent.putExtra("ServiceURL", serviceUrl);
        // The cast requires the host activity to be a BookingActivity. Under any other host, the
        // click throws a ClassCastException before the task runs.
        new ParseDeepLinkAsyncTask(intent, true, (BookingActivity) getActivity()).execute();
    }
}
