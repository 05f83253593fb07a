/*
 * Turns an incoming Intent (a notification tap, a view URL, a service URL extra or a voice search)
 * into one action string, then carries that action out on the given activity. The constructor
 * decides whether the intent holds anything to act on. Only then does onPreExecute show a
 * non-cancelable progress dialog, and onPostExecute does nothing unless that dialog is showing.
 * doInBackground first classifies notification extras. Unless they picked a promo dialog, support
 * chat or rating, it splits the URL path into the action, a lead ID and super category, category,
 * subcategory and variable names held in fields. onPostExecute switches on that action to open
 * activities, web views or dialogs, and dismisses the progress dialog itself in every branch but
 * continue-booking, whose network callback dismisses it.
 */
package com.norvevo.timesaverz.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.activity.CartViewActivityNew;
import com.norvevo.timesaverz.activity.CategorySelectionActivityNew;
import com.norvevo.timesaverz.activity.MinutesActivity;
import com.norvevo.timesaverz.activity.SearchActivity;
import com.norvevo.timesaverz.activity.ServiceBookingActivity;
import com.norvevo.timesaverz.activity.SupportTicketChatActivity;
import com.norvevo.timesaverz.activity.UserProfileActivity;
import com.norvevo.timesaverz.activity.UserReferralActivity;
import com.norvevo.timesaverz.activity.WebViewActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.CategoryDAO;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.dao.SubCategoryDAO;
import com.norvevo.timesaverz.dao.SubCategoryVariableDAO;
import com.norvevo.timesaverz.dao.SuperCategoryDAO;
import com.norvevo.timesaverz.fragment.PromotionalMessageDialog;
import com.norvevo.timesaverz.fragment.RateScreenPopup;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.CategoryItem;
import com.norvevo.timesaverz.model.ContinueBookingResponse;
import com.norvevo.timesaverz.model.CustomisationData;
import com.norvevo.timesaverz.model.JobData;
import com.norvevo.timesaverz.model.PromoNotif;
import com.norvevo.timesaverz.model.SubCategoryItem;
import com.norvevo.timesaverz.model.SubCategoryVariableItem;
import com.norvevo.timesaverz.model.SuperCategoryItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * All three generic types are Void. Input comes from the constructor, and results travel through
 * fields that doInBackground writes and onPostExecute reads, so each instance carries the state of
 * exactly one parse and, as with any AsyncTask, can be executed only once.
 */
public class ParseDeepLinkAsyncTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "ParseDeepLinkAsyncTask";
    /**
     * The action names are only compared with one another through the private action field. None
     * of them is passed to another class, so their string values matter only for being distinct.
     */
    private static final String ACTION_PARSE_URL = "actionParseURL";
    private static final String ACTION_CHANGE_CITY_AND_PARSE_DEEPLINK = "actionChangeCityAndParseDeeplink";
    private static final String ACTION_SHOW_NOTIFICATION_DIALOG = "actionShowNotificationDialog";
    private static final String ACTION_HOME = "actionHome";
    private static final String ACTION_CONTINUE_BOOKING = "actionContinueBooking";
    private static final String ACTION_REFERRAL = "actionReferral";
    private static final String ACTION_MY_BOOKINGS = "actionMyBookings";
    private static final String ACTION_SUBSCRIPTION_PACKAGE = "actionSubscriptionPackage";
    private static final String ACTION_SERVICE_PAGE = "actionServicePage";
    private static final String ACTION_CART = "actionCart";
    private static final String ACTION_REFER_A_FRIEND = "actionReferAFriend";
    private static final String ACTION_FEEDBACK = "actionFeedback";
    private static final String ACTION_CALL_US = "actionCallUs";
    private static final String ACTION_PROFILE = "actionProfile";
    private static final String ACTION_MINUTES = "actionMinutes";
    private static final String ACTION_GIFT_CARDS = "actionGiftCards";
    private static final String ACTION_EXPERIENCE_CARDS = "actionExperienceCards";
    private static final String ACTION_B2B = "actionB2B";
    private static final String ACTION_VERIFY_AGENTS = "actionVerifyAgents";
    private static final String ACTION_FESTIVE = "actionFestive";
    private static final String ACTION_YEAR_IN_REVIEW = "actionYearInReview";
    /**
     * Never set by the path switch in parseURLData; only processPrefixDataFromUrl chooses it, when
     * the URL points at the app store site.
     */
    private static final String ACTION_GO_TO_MARKET = "actionGoToMarket";
    private static final String ACTION_PAYMENT_LINK = "actionPaymentLink";
    private static final String ACTION_OK_GOOGLE_SEARCH = "actionOkGoogleSearch";
    private static final String ACTION_OPEN_SUPPORT_TICKET_CHAT_ACTIVITY = "actionOpenSupportTicketChat";
    private static final String ACTION_JOB_RATING = "actionJobRating";
    /**
     * Shown both when the lead's city differs from the saved city and when the continue-booking
     * response is missing, unsuccessful or has no data.
     */
    private static final String CONTINUE_BOOKING_WRONG_CITY = "Please change your city and try again!";

    /**
     * Query string after the first "?" of the URL, filled by processPrefixDataFromUrl and split
     * into key/value preference entries by parseURLData. It stays empty when the URL has no "?".
     */
    private String utmData = "";
    /**
     * Starts as an empty string so the equals calls in doInBackground and the switch in
     * onPostExecute never see null. It is written on the background thread and read in
     * onPostExecute; an empty or unmatched value reaches the default branch, which only dismisses
     * the progress dialog.
     */
    private String action = "";
    /**
     * Path after a leading "booking" or "feedback" segment, re-joined with "/". For example
     * "booking/ab/cd" gives "ab/cd". Only continueBooking sends it to the server.
     */
    private String leadID = "";
    /**
     * These four names are the raw path segments at positions 1 to 4, matched by name against the
     * local DAOs in the service-page branch. An empty value means the URL had no segment at that
     * position.
     */
    private String superCategorySelected = "";
    private String categorySelected = "";
    private String subCategorySelected = "";
    private String variableSelected = "";
    /**
     * Full URL as received, before any prefix or query is stripped. The payment, year-in-review
     * and verify-agent branches load it unchanged, apart from the payment host swap.
     */
    private String originalURL = "";
    /**
     * Spoken query with the leading phrase removed, set only for the voice search action and
     * passed to SearchActivity.
     */
    private String searchContent = "";
    private Intent intent;
    private SharedPreferences sharedPreferences;
    private ProgressDialog progressDialog;
    /**
     * Gate for the whole run. When false no progress dialog is created, and onPostExecute skips
     * every action because its guard needs a showing dialog.
     */
    private boolean hasDeepLink;
    /**
     * When false, doInBackground skips the notification checks, action stays empty and only the
     * URL is parsed.
     */
    private boolean parseNotificationData;
    private AppCompatActivity parentActivity;
    /**
     * Index into the parallel TimeSaverzApplication.cityIDs and cityNames arrays, or -1 when the
     * URL's city is not in that list. It is only read in the city-change branch.
     */
    private int cityPosition;
    /**
     * Rating target decoded from the "JobData" extra. It is non-null only when that extra held
     * JSON, and it is handed to RateScreenPopup.
     */
    private JobData jobData;

    /**
     * Constructor for ParseDeepLinkAsyncTask
     *
     * @param intent               - Intent which is used to do deeplink parsing
     * @param needNotification     - decides if we need to parse the notification data
     * @param appCompatActivity - activity where we have to display the data
     */

    public ParseDeepLinkAsyncTask(Intent intent, boolean needNotification, AppCompatActivity appCompatActivity) {
        this.parseNotificationData = needNotification;
        this.intent = intent;
        this.parentActivity = appCompatActivity;
        this.sharedPreferences = appCompatActivity.getSharedPreferences(appCompatActivity.getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        // With a null intent hasDeepLink stays false and the task does nothing visible. Otherwise
        // any one of these is enough: a JobData extra, a non-empty data URI, a non-empty
        // ServiceURL extra, a non-empty "query" extra (the key SearchManager.QUERY uses for voice
        // search) or a ticketID extra.
        if (intent != null) {
            hasDeepLink = (intent.getStringExtra("JobData") != null ||
                    (intent.getDataString() != null && !intent.getDataString().isEmpty()) ||
                    (intent.getStringExtra("ServiceURL") != null && !intent.getStringExtra("ServiceURL").isEmpty()) || (intent.getStringExtra("query") != null && !intent.getStringExtra("query").isEmpty()) || intent.getStringExtra("ticketID") != null);
        }
    }


    /**
     * Runs on the UI thread before doInBackground. The dialog is created only here, so its
     * presence is the signal onPostExecute checks. Because it is not cancelable, each action
     * branch, or the continue-booking callback, must dismiss it, or the user stays blocked.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (hasDeepLink) {
            this.progressDialog = new ProgressDialog(this.parentActivity);
            this.progressDialog.setMessage("Please Wait...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    /**
     * Runs off the UI thread and only fills fields; all UI work waits for onPostExecute.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        // The notification check runs first, so its action can block URL parsing below.
        // ACTION_PARSE_URL, or an empty result, lets parseURLData decide.
        if (parseNotificationData) {
            action = parseNotificationData();
        }

        // These three notification actions take their data from intent extras, so running
        // parseURLData could overwrite action with a value taken from the ServiceURL or data
        // string.
        if (!action.equals(ACTION_SHOW_NOTIFICATION_DIALOG) && !action.equals(ACTION_OPEN_SUPPORT_TICKET_CHAT_ACTIVITY) && !action.equals(ACTION_JOB_RATING)) {
            parseURLData();
        }
        return null;
    }

    /**
     * parseNotificationData() reads the notification ID and job data
     * from the intent, cancels the notification and picks the action.
     */
    private String parseNotificationData() {
        // An empty result means the notification chose nothing, and doInBackground falls through
        // to URL parsing.
        String tempAction = "";
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(TimeSaverzApplication.getApplication());
        // A missing extra reads as 0, which matches none of the special IDs below, so the outcome
        // then depends only on whether JobData was sent.
        int notificationId = intent.getIntExtra("NotificationId", 0);
        // Gson returns null for a null JSON string, so jobData is null whenever the JobData extra
        // is absent, and the rating branch below is then skipped.
        jobData = new Gson().fromJson(intent.getStringExtra("JobData"), JobData.class);
        // Cancelling before the branch means the notification is removed whichever action is
        // picked, even when none is.
        notificationManagerCompat.cancel(notificationId);

        // The three fixed IDs are checked before jobData, so a notification with one of these IDs
        // and a JobData extra still opens the promo dialog, the support chat or URL parsing, never
        // the rating popup.
        if (notificationId == 999) {
            tempAction = ACTION_SHOW_NOTIFICATION_DIALOG;
            notificationManagerCompat.cancel(notificationId);
        } else if (notificationId == 998) {
            tempAction = ACTION_OPEN_SUPPORT_TICKET_CHAT_ACTIVITY;
        } else if (notificationId == 1111) {
            // This only labels the run. parseURLData still runs afterwards and normally replaces
            // action with whatever the URL path selects.
            tempAction = ACTION_PARSE_URL;
        } else if (jobData != null) {
            notificationManagerCompat.cancel(notificationId);
            tempAction = ACTION_JOB_RATING;
        } else {
            notificationManagerCompat.cancel(notificationId);
        }

        return tempAction;
    }

    /**
     * Picks the URL to parse, strips its prefix and query, saves query parameters to preferences,
     * then maps the path segments onto action and the selection fields. A voice search intent is
     * handled as a separate case at the end.
     */
    private void parseURLData() {
        String intentAction = intent.getAction();
        String intentData = intent.getDataString();

        if (intentData != null && intentData.contains("target_url")) {
            intentData = intentData.substring(0, intentData.indexOf("?"));
        }

        // A ServiceURL extra takes priority over the intent's data URI, so a notification that
        // carries one is routed by that URL whatever the intent's action is.
        String serviceURL = intent.getStringExtra("ServiceURL");
        boolean isServiceURLPresent = serviceURL != null && !serviceURL.isEmpty();

        if (isServiceURLPresent) {
            intentData = serviceURL;
        } else if (Intent.ACTION_VIEW.equals(intentAction)) {
            intentData = intent.getDataString();
        }

        // Only view intents or intents with a service URL are parsed as links. Any other intent
        // action leaves action untouched, apart from the voice search case below.
        if ((Intent.ACTION_VIEW.equals(intentAction) || isServiceURLPresent) && intentData != null) {
            // A null result means the URL was an app store link; processPrefixDataFromUrl has
            // already set ACTION_GO_TO_MARKET, so the path parsing is skipped.
            intentData = processPrefixDataFromUrl(intentData);

            if (intentData != null) {

                SharedPreferences.Editor editor = sharedPreferences.edit();

                // For "delhi/cleaning/deep" this gives ["delhi", "cleaning", "deep"]. An empty
                // path still yields one empty segment, which matches none of the keywords.
                String[] pathSegments = intentData.split("/");
                // Each "key=value" pair is stored as a string preference under its own key. A pair
                // without "=", such as "flag", gives one element and is skipped. With empty
                // utmData the single empty piece is skipped too.
                String[] utmParams = utmData.split("&");
                String[] temp1;
                for (String s : utmParams) {
                    temp1 = s.split("=");
                    if (temp1.length > 1) {
                        // Only "%20" is decoded, to a space; other percent escapes are stored as
                        // they arrive.
                        temp1[1] = temp1[1].replaceAll("%20", " ");
                        editor.putString(temp1[0], temp1[1]);
                        editor.apply();
                    }
                }

                // The keywords are tested before city names, so a city whose name equals a keyword
                // is never treated as a city here. "home" is tested after the city branch, and an
                // unknown first segment leaves action as it was.
                if (pathSegments.length > 0) {
                    if (pathSegments[0].equalsIgnoreCase("refer-a-friend"))
                        action = ACTION_REFER_A_FRIEND;
                    else if (pathSegments[0].equalsIgnoreCase("profile")) {
                        action = ACTION_PROFILE;
                    } else if (pathSegments[0].equalsIgnoreCase("referral")) {
                        action = ACTION_REFERRAL;
                    } else if (pathSegments[0].equalsIgnoreCase("call-us")) {
                        action = ACTION_CALL_US;
                    } else if (pathSegments[0].equalsIgnoreCase("booking")) {
                        action = ACTION_CONTINUE_BOOKING;
                    } else if (pathSegments[0].equalsIgnoreCase("cart")) {
                        action = ACTION_CART;
                    } else if (pathSegments[0].equalsIgnoreCase("feedback")) {
                        action = ACTION_FEEDBACK;
                    } else if (pathSegments[0].equalsIgnoreCase("dashboard")) {
                        action = ACTION_MY_BOOKINGS;
                    } else if (pathSegments[0].equalsIgnoreCase("minutes")) {
                        action = ACTION_MINUTES;
                    } else if (pathSegments[0].equalsIgnoreCase("gift-cards")) {
                        action = ACTION_GIFT_CARDS;
                    } else if (pathSegments[0].equalsIgnoreCase("b2b")) {
                        action = ACTION_B2B;
                    } else if (pathSegments[0].equalsIgnoreCase("dosti-wali-diwali")) {
                        action = ACTION_FESTIVE;
                    } else if (pathSegments[0].equalsIgnoreCase("2016-review")) {
                        action = ACTION_YEAR_IN_REVIEW;
                    } else if (pathSegments[0].equalsIgnoreCase("payment")) {
                        action = ACTION_PAYMENT_LINK;
                    } else if (pathSegments[0].equalsIgnoreCase("subscription-packages")) {
                        action = ACTION_SUBSCRIPTION_PACKAGE;
                    } else if (pathSegments[0].equalsIgnoreCase("experience-cards")) {
                        action = ACTION_EXPERIENCE_CARDS;
                    } else if (pathSegments[0].equalsIgnoreCase("bangalore")) {
                        // When the saved city already is bangalore, action is left as it was, and
                        // the second-segment rules below treat the link like any other. If
                        // bangalore is missing from the city list, cityPosition is -1 and the
                        // city-change branch only dismisses the dialog.
                        if (!sharedPreferences.getString("cityName", "").equalsIgnoreCase("bangalore")) {
                            cityPosition = getCityPosition("bangalore");
                            action = ACTION_CHANGE_CITY_AND_PARSE_DEEPLINK;
                        }
                    } else if (pathSegments[0].equalsIgnoreCase("verifyagent")) {
                        action = ACTION_VERIFY_AGENTS;
                    } else if (!pathSegments[0].equalsIgnoreCase(sharedPreferences.getString("cityName", "")) && getCityPosition(pathSegments[0]) != -1) {
                        cityPosition = getCityPosition(pathSegments[0]);
                        action = ACTION_CHANGE_CITY_AND_PARSE_DEEPLINK;
                    } else if (pathSegments[0].equalsIgnoreCase("home")) {
                        action = ACTION_HOME;
                    }
                }

                // The excluded actions use originalURL or a city switch, so their later segments
                // must not turn them into a service page. Every other action, including keywords
                // such as profile or cart, is replaced when a second segment exists: "cart/x"
                // becomes ACTION_SERVICE_PAGE with super category "x".
                if (pathSegments.length > 1 && !action.equalsIgnoreCase(ACTION_REFERRAL) && !action.equalsIgnoreCase(ACTION_PAYMENT_LINK) && !action.equalsIgnoreCase(ACTION_YEAR_IN_REVIEW) && !action.equalsIgnoreCase(ACTION_CHANGE_CITY_AND_PARSE_DEEPLINK) && !action.equalsIgnoreCase(ACTION_VERIFY_AGENTS)) {
                    // Lead IDs may contain slashes, so every segment after the first is joined
                    // back. "feedback/ab/cd/ef" gives leadID "ab/cd/ef".
                    if (pathSegments[0].equalsIgnoreCase("booking") || pathSegments[0].equalsIgnoreCase("feedback")) {
                        leadID = pathSegments[1];

                        for (int j = 2; j < pathSegments.length; j++) {
                            leadID = leadID + "/" + pathSegments[j];
                        }
                    } else {
                        action = ACTION_SERVICE_PAGE;
                        superCategorySelected = pathSegments[1];
                    }
                }

                // These are filled whatever action was chosen, so for booking links they hold
                // parts of the lead ID as well; only the service-page branch reads them.
                if (pathSegments.length > 2) {
                    categorySelected = pathSegments[2];
                }

                if (pathSegments.length > 3) {
                    subCategorySelected = pathSegments[3];
                }

                if (pathSegments.length > 4) {
                    variableSelected = pathSegments[4];
                }


            }
        } else if ("com.google.android.gms.actions.SEARCH_ACTION".equals(intentAction)) {
            // The spoken lead-in phrase is removed and the rest trimmed, so "Search for deep
            // cleaning" becomes "deep cleaning".
            searchContent = intent.getStringExtra(SearchManager.QUERY).replace("Search for", "").trim();
            action = ACTION_OK_GOOGLE_SEARCH;
        }
    }

    /**
     * Runs on the UI thread after doInBackground and acts on the chosen action, with the flags,
     * extras and preferences the branches below check.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // base_url ends with "/" and the pages below are appended as "/page".
        String baseURL = parentActivity.getResources().getString(R.string.base_url).replaceAll("/$", "");
        // A null dialog means the constructor found nothing to act on. A dialog that is no longer
        // showing also skips every branch, so nothing opens.
        if (progressDialog != null && progressDialog.isShowing()) {
            Intent intent;
            switch (action) {
                // Switching city changes the saved city, clears the saved address selection and
                // cached master data, then starts BookingActivity again in a fresh task.
                case ACTION_CHANGE_CITY_AND_PARSE_DEEPLINK:
                    progressDialog.dismiss();
                    // Only the bangalore keyword can reach here with -1; then nothing is changed
                    // and the dialog is simply closed.
                    if (cityPosition != -1) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // cityIDs and cityNames are read at the same index, so the ID and the name
                        // saved always belong to one city from the list.
                        editor.putInt("cityID", TimeSaverzApplication.cityIDs[cityPosition]);
                        editor.putString("cityName", TimeSaverzApplication.cityNames[cityPosition]);
                        // The selected address belongs to the previous city, so its ID, area and
                        // text are reset to 0 or empty rather than carried over.
                        editor.putInt("selectedAddressID", 0);
                        editor.putInt("selectedUserAreaID", 0);
                        editor.putString("selectedUserAddress", "");
                        editor.putString("selectedFormattedAddress", "");
                        editor.apply();
                        try {
                            // A failure here is only logged, and the restart below still happens
                            // with whatever tables remain.
                            TimeSaverzApplication.clearMasterDataTables();
                        } catch (SQLException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }

                        // The same intent object, with its data and extras, is sent to
                        // BookingActivity. The two flags clear the current task so the new
                        // BookingActivity becomes its root.
                        if (this.intent != null) {
                            this.intent.setClass(this.parentActivity, BookingActivity.class);
                            this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            this.parentActivity.startActivity(this.intent);
                        }
                    }
                    break;
                // Every dialog field comes straight from notification extras; a missing extra is
                // passed on as null.
                case ACTION_SHOW_NOTIFICATION_DIALOG:
                    PromoNotif promoNotif = new PromoNotif();
                    promoNotif.setTitle(this.intent.getStringExtra("PromoTitle"));
                    promoNotif.setMessage(this.intent.getStringExtra("PromoMessage"));
                    promoNotif.setServiceURL(this.intent.getStringExtra("ServiceURL"));
                    promoNotif.setCtaTitle(this.intent.getStringExtra("CTATitle"));
                    promoNotif.setShowRemindMe(this.intent.getStringExtra("showRemindMe"));

                    PromotionalMessageDialog promotionalMessageDialog = new PromotionalMessageDialog(promoNotif);
                    promotionalMessageDialog.setCancelable(true);
                    progressDialog.dismiss();

                    FragmentTransaction fragmentTransaction = this.parentActivity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(promotionalMessageDialog, "Promo Notif");
                    // commitAllowingStateLoss lets the dialog be added even after the activity
                    // saved its state, at the cost of the dialog being dropped if that state is
                    // restored.
                    fragmentTransaction.commitAllowingStateLoss();
                    break;
                // Copies the ticket extras from the notification into a SupportTicketChatActivity
                // intent.
                case ACTION_OPEN_SUPPORT_TICKET_CHAT_ACTIVITY:
                    Intent supportTicketIntent = new Intent(this.parentActivity, SupportTicketChatActivity.class);
                    supportTicketIntent.putExtra("ticketID", this.intent.getStringExtra("ticketID"));
                    supportTicketIntent.putExtra("ticketName", this.intent.getStringExtra("ticketName"));
                    supportTicketIntent.putExtra("ticketQuestion", this.intent.getStringExtra("ticketQuestion"));
                    supportTicketIntent.putExtra("entryID", this.intent.getStringExtra("entryID"));
                    // CLEAR_TOP removes activities above an existing SupportTicketChatActivity in
                    // the stack instead of piling another copy on top.
                    supportTicketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    progressDialog.dismiss();

                    // A logged-out user on BookingActivity gets the login screen, with the chat
                    // intent stored for BookingActivity to use. A logged-out user on any other
                    // activity gets no screen at all.
                    if (!sharedPreferences.getBoolean("LoggedIn", false)) {
                        if (this.parentActivity instanceof BookingActivity) {
                            BookingActivity bookingActivity = (BookingActivity) this.parentActivity;
                            bookingActivity.supportCenterIntent = supportTicketIntent;
                            bookingActivity.supportCenterClicked = true;
                            bookingActivity.showLoginFragment(true, false);
                            break;
                        }
                    } else {
                        this.parentActivity.startActivity(supportTicketIntent);
                    }
                    break;
                // A full-screen, non-cancelable rating dialog for the job decoded from the
                // notification.
                case ACTION_JOB_RATING:
                    final RateScreenPopup rateScreenPopup = new RateScreenPopup(jobData);
                    rateScreenPopup.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme);
                    rateScreenPopup.setCancelable(false);
                    progressDialog.dismiss();

                    // Same login gate as the support chat: BookingActivity keeps the popup and a
                    // flag while login is shown, and other activities show nothing when logged
                    // out.
                    if (!sharedPreferences.getBoolean("LoggedIn", false)) {
                        if (this.parentActivity instanceof BookingActivity) {
                            BookingActivity bookingActivity = (BookingActivity) this.parentActivity;
                            bookingActivity.rateScreenPopup = rateScreenPopup;
                            bookingActivity.showRateScreenPopup = true;
                            bookingActivity.showLoginFragment(true, false);
                            break;
                        }
                    } else {
                        FragmentTransaction fragmentTransaction2 = this.parentActivity.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction2.add(rateScreenPopup, "Rate Screen Popup");
                        // Activity.isDestroyed exists only from API 17, so older versions check
                        // isFinishing alone before committing.
                        if (Build.VERSION.SDK_INT >= 17) {
                            if (!this.parentActivity.isDestroyed() && !this.parentActivity.isFinishing()) {
                                fragmentTransaction2.commitAllowingStateLoss();
                            }
                        } else {
                            if (!this.parentActivity.isFinishing()) {
                                fragmentTransaction2.commitAllowingStateLoss();
                            }
                        }
                    }
                    break;
                // Opens the app's own store page through the market scheme, built from the running
                // package name.
                case ACTION_GO_TO_MARKET:
                    Uri marketUri = Uri.parse("market://details?id=" + TimeSaverzApplication.getApplication().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                    progressDialog.dismiss();
                    // NEW_DOCUMENT needs Lollipop; older versions use CLEAR_WHEN_TASK_RESET
                    // instead. Both sets keep the store page out of this app's back history.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    } else {
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }
                    // On a device with no app for the market scheme the failure is only logged,
                    // and the user sees nothing.
                    try {
                        this.parentActivity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    break;
                // Loads the original link in a web view, started for a result with request code
                // 999 so the parent activity can react when the page closes.
                case ACTION_PAYMENT_LINK:
                    progressDialog.dismiss();
                    String paymentURL = originalURL;
                    // Only when the build's base URL equals the dev base URL is the production
                    // host prefix of a payment link replaced by the dev base URL.
                    if (this.parentActivity.getString(R.string.base_url).equalsIgnoreCase(this.parentActivity.getString(R.string.dev_base_url)) && originalURL.contains("payment")) {
                        paymentURL = originalURL.replace("https://www.quickhelp.example/", this.parentActivity.getString(R.string.dev_base_url));
                    }

                    Intent paymentIntent = new Intent(this.parentActivity, WebViewActivity.class);
                    paymentIntent.putExtra("title", "Complete Your Payment");
                    paymentIntent.putExtra("url", paymentURL);
                    this.parentActivity.startActivityForResult(paymentIntent, 999);
                    break;
                // Shows the original link in a web view.
                case ACTION_YEAR_IN_REVIEW:
                    progressDialog.dismiss();
                    Intent yearInReviewIntent = new Intent(this.parentActivity, WebViewActivity.class);
                    yearInReviewIntent.putExtra("title", "Year In Review");
                    yearInReviewIntent.putExtra("url", originalURL);
                    this.parentActivity.startActivity(yearInReviewIntent);
                    break;
                // Logged in: open UserProfileActivity. Logged out on BookingActivity: send a
                // "Visited Login" event with its source and user ID (default "0"), set a flag and
                // show login. Logged out elsewhere: nothing opens.
                case ACTION_PROFILE:
                    progressDialog.dismiss();
                    if (!sharedPreferences.getBoolean("LoggedIn", false)) {
                        if (this.parentActivity instanceof BookingActivity) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("Came From", "My Profile");
                            params.put("User ID", sharedPreferences.getString("userID", "0"));
                            TimeSaverzApplication.sendCleverTapEvent("Visited Login", params);
                            BookingActivity bookingActivity = (BookingActivity) this.parentActivity;
                            bookingActivity.profileClicked = true;
                            bookingActivity.showLoginFragment(true, false);
                        }
                    } else {
                        Intent intent1 = new Intent(this.parentActivity, UserProfileActivity.class);
                        this.parentActivity.startActivity(intent1);
                    }
                    break;
                // Same login gate as the profile branch. A logged-in user gets UserProfileActivity
                // with referAndEarnClicked set to true.
                case ACTION_REFER_A_FRIEND:
                    progressDialog.dismiss();
                    if (!sharedPreferences.getBoolean("LoggedIn", false)) {
                        if (this.parentActivity instanceof BookingActivity) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("Came From", "Refer A Friend");
                            params.put("User ID", sharedPreferences.getString("userID", "0"));
                            TimeSaverzApplication.sendCleverTapEvent("Visited Login", params);
                            BookingActivity bookingActivity = (BookingActivity) this.parentActivity;
                            bookingActivity.referAndEarnClicked = true;
                            bookingActivity.showLoginFragment(true, false);
                        }
                    } else {
                        intent = new Intent(this.parentActivity, UserProfileActivity.class);
                        intent.putExtra("referAndEarnClicked", true);
                        this.parentActivity.startActivity(intent);
                    }
                    break;
                // Referral links only reopen BookingActivity; the path after "referral" was
                // excluded from service-page parsing.
                case ACTION_REFERRAL:
                    progressDialog.dismiss();
                    intent = new Intent(this.parentActivity, BookingActivity.class);
                    this.parentActivity.startActivity(intent);
                    break;
                // The cart opens only when the local cart holds items; an empty cart gets a toast.
                // A database error is logged and nothing is shown.
                case ACTION_CART:
                    progressDialog.dismiss();
                    try {
                        if (TimeSaverzApplication.getApplication().getCartItemCount() > 0) {
                            Intent intent1 = new Intent(this.parentActivity, CartViewActivityNew.class);
                            this.parentActivity.startActivity(intent1);
                        } else {
                            Toast.makeText(this.parentActivity, "Go on add services to your cart!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (SQLException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    break;
                // Only BookingActivity offers callUs; on any other activity this branch just
                // dismisses the dialog.
                case ACTION_CALL_US:
                    progressDialog.dismiss();
                    if (this.parentActivity instanceof BookingActivity) {
                        ((BookingActivity) this.parentActivity).callUs();
                    }
                    break;
                // Same login gate as the profile branch, opening MinutesActivity when logged in.
                case ACTION_MINUTES:
                    progressDialog.dismiss();
                    if (!sharedPreferences.getBoolean("LoggedIn", false)) {
                        if (this.parentActivity instanceof BookingActivity) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("Came From", "Minutes");
                            params.put("User ID", sharedPreferences.getString("userID", "0"));
                            TimeSaverzApplication.sendCleverTapEvent("Visited Login", params);
                            BookingActivity bookingActivity = (BookingActivity) this.parentActivity;
                            bookingActivity.minutesClicked = true;
                            bookingActivity.showLoginFragment(true, false);
                        }
                    } else {
                        Intent intent1 = new Intent(this.parentActivity, MinutesActivity.class);
                        this.parentActivity.startActivity(intent1);
                    }
                    break;
                // Acts only up to a cutoff moment fixed in code. After it, the link just dismisses
                // the dialog.
                case ACTION_FESTIVE:
                    progressDialog.dismiss();
                    Calendar currentTime = Calendar.getInstance();
                    Calendar festivalTimeTime = (Calendar) currentTime.clone();
                    // The cutoff is set on a clone of now, so its milliseconds field comes from
                    // the current time rather than zero.
                    festivalTimeTime.set(2016, 10, 11, 0, 0, 0);

                    // compareTo returns a negative number or 0 while now is before or equal to the
                    // cutoff, so "< 1" means on or before it. Before it, the usual login gate
                    // leads to UserReferralActivity.
                    if (currentTime.compareTo(festivalTimeTime) < 1) {
                        if (!sharedPreferences.getBoolean("LoggedIn", false)) {
                            if (this.parentActivity instanceof BookingActivity) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("Came From", "Dosti Wali Diwali");
                                params.put("User ID", sharedPreferences.getString("userID", "0"));
                                TimeSaverzApplication.sendCleverTapEvent("Visited Login", params);
                                BookingActivity bookingActivity = (BookingActivity) this.parentActivity;
                                bookingActivity.festiveBonanzaClicked = true;
                                bookingActivity.showLoginFragment(true, false);
                            }
                        } else {
                            Intent intent1 = new Intent(this.parentActivity, UserReferralActivity.class);
                            this.parentActivity.startActivity(intent1);
                        }
                    }
                    break;
                // Moves the parent activity's tab pager to index 1 when the activity has that
                // pager; otherwise nothing changes.
                case ACTION_MY_BOOKINGS:
                    progressDialog.dismiss();
                    ViewPager viewPager = (ViewPager) this.parentActivity.findViewById(R.id.tabs_viewpager);
                    if (viewPager != null) {
                        viewPager.setCurrentItem(1);
                    }
                    break;
                // The dialog stays up here, because continueBooking dismisses it only when the
                // network call ends or when there is no connection.
                case ACTION_CONTINUE_BOOKING:
                    continueBooking();
                    break;
                // Only BookingActivity handles feedback. Logged out, it is flagged for later;
                // logged in, it runs at once.
                case ACTION_FEEDBACK:
                    progressDialog.dismiss();
                    if (this.parentActivity instanceof BookingActivity) {
                        BookingActivity bookingActivity = (BookingActivity) this.parentActivity;
                        if (!sharedPreferences.getBoolean("LoggedIn", false)) {
                            bookingActivity.callPendingFeedback = true;
                        } else {
                            bookingActivity.callPendingFeedback();
                        }
                    }
                    break;
                // Logged-in users get their name, email and mobile appended as encoded query
                // parameters; Uri.encode escapes spaces and "&" so they cannot break the query.
                case ACTION_GIFT_CARDS:
                    progressDialog.dismiss();
                    Intent intent2 = new Intent(this.parentActivity, WebViewActivity.class);
                    intent2.putExtra("title", "Gift Cards");
                    intent2.putExtra("isURL", false);
                    if (sharedPreferences.getBoolean("LoggedIn", false)) {
                        intent2.putExtra("url", baseURL + "/gift-cards?showHeader=false&userFullName=" + Uri.encode(sharedPreferences.getString("userFullName",
                                "")) + "&userEmailAddress=" + Uri.encode(sharedPreferences.getString("userEmailAddress", "")) + "&userMobileNumber=" + Uri.encode(sharedPreferences.getString("userMobileNumber", "")));
                    } else {
                        intent2.putExtra("url", baseURL + "/gift-cards?showHeader=false");
                    }
                    this.parentActivity.startActivity(intent2);
                    break;
                case ACTION_B2B:
                    progressDialog.dismiss();
                    Intent b2bIntent = new Intent(this.parentActivity, WebViewActivity.class);
                    b2bIntent.putExtra("title", "Timesaverz for Business");
                    b2bIntent.putExtra("isURL", true);
                    b2bIntent.putExtra("url", baseURL + "/b2b?showHeader=false");
                    this.parentActivity.startActivity(b2bIntent);
                    break;
                // Same pattern as gift cards, plus the saved cityID, which is 0 when none is
                // stored.
                case ACTION_SUBSCRIPTION_PACKAGE:
                    progressDialog.dismiss();
                    int cityID = sharedPreferences.getInt("cityID", 0);
                    Intent subscriptionIntent = new Intent(this.parentActivity, WebViewActivity.class);
                    subscriptionIntent.putExtra("title", "Subscription Package");
                    subscriptionIntent.putExtra("isURL", false);
                    if (sharedPreferences.getBoolean("LoggedIn", false)) {
                        subscriptionIntent.putExtra("url", baseURL + "/subscription-packages?showHeader=false&userFullName=" + Uri.encode(sharedPreferences.getString("userFullName",
                                "")) + "&userEmailAddress=" + Uri.encode(sharedPreferences.getString("userEmailAddress", "")) + "&userMobileNumber=" + Uri.encode(sharedPreferences.getString
                                ("userMobileNumber", "")) + "&cityID=" + cityID);
                    } else {
                        subscriptionIntent.putExtra("url", baseURL + "/subscription-packages?showHeader=false&cityID=" + cityID);
                    }
                    this.parentActivity.startActivity(subscriptionIntent);
                    break;
                // No in-app screen; showGiftCardDialog offers to open the website in an external
                // viewer.
                case ACTION_EXPERIENCE_CARDS:
                    progressDialog.dismiss();
                    showGiftCardDialog();
                    break;
                // Loads the original link in a web view.
                case ACTION_VERIFY_AGENTS:
                    progressDialog.dismiss();
                    Intent verifyIntent = new Intent(this.parentActivity, WebViewActivity.class);
                    verifyIntent.putExtra("title", "Verify Agent");
                    verifyIntent.putExtra("url", originalURL);
                    this.parentActivity.startActivity(verifyIntent);
                    break;
                // Two cases follow. With only a super category, it opens the category picker. With
                // a category as well, it opens booking for that category and adds a subcategory
                // and variable when the names resolve.
                case ACTION_SERVICE_PAGE:
                    progressDialog.dismiss();
                    // The super category name is matched as it appears in the path, so an unknown
                    // name gets the "coming soon" dialog instead of a screen.
                    if (categorySelected.isEmpty()) {
                        try {
                            SuperCategoryItem superCategoryItem = new SuperCategoryDAO(TimeSaverzApplication.getDatabase()).getSuperCategoryBySuperCategoryName(superCategorySelected);
                            if (superCategoryItem != null) {
                                intent = new Intent(this.parentActivity, CategorySelectionActivityNew.class);
                                intent.putExtra("supercategoryID", superCategoryItem.getSuperCategoryID());
                                intent.putExtra("supercategoryName", superCategoryItem.getSuperCategoryName());
                                // The colour string is trimmed before being passed on, so stray
                                // spaces around it do not reach the next screen.
                                intent.putExtra("color", superCategoryItem.getColor().trim());
                                this.parentActivity.startActivity(intent);
                            } else {
                                AlertDialog.Builder serviceNotAvailableDialog = new AlertDialog.Builder(this.parentActivity);
                                serviceNotAvailableDialog.setCancelable(true);
                                serviceNotAvailableDialog.setTitle("Oops!");
                                serviceNotAvailableDialog.setMessage("This service is coming to your city soon!");
                                serviceNotAvailableDialog.setPositiveButton(this.parentActivity.getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog serviceNotAvailableDialogAlertDialog = serviceNotAvailableDialog.create();
                                serviceNotAvailableDialogAlertDialog.show();
                            }
                        } catch (SQLException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }

                    if (!categorySelected.isEmpty()) {
                        try {
                            // The category is looked up only within the matched super category, so
                            // the same category name under another super category is never chosen.
                            SuperCategoryItem superCategoryItem = new SuperCategoryDAO(TimeSaverzApplication.getDatabase()).getSuperCategoryBySuperCategoryName(superCategorySelected);
                            if (superCategoryItem != null) {
                                CategoryItem categoryItem = new CategoryDAO(TimeSaverzApplication.getDatabase()).getCategoryByCategoryNameAndSuperCategoryID(categorySelected, superCategoryItem.getSuperCategoryID());
                                if (categoryItem != null) {
                                    intent = new Intent(this.parentActivity, ServiceBookingActivity.class);
                                    // The title joins category and super category names with a
                                    // space, for example "Deep" and "Cleaning" give "Deep
                                    // Cleaning".
                                    intent.putExtra("serviceName", categoryItem.getCategoryName() + " " + superCategoryItem.getSuperCategoryName());
                                    intent.putExtra("categoryID", categoryItem.getCategoryID());

                                    // For the two dropdown templates, a variable is resolved from
                                    // the subcategory name, and from the variable name when one is
                                    // given. The subcategory ID and variable ID are then added
                                    // together.
                                    if (categoryItem.getCategoryTemplate().equalsIgnoreCase("checkbox-dropdown") || categoryItem.getCategoryTemplate().equalsIgnoreCase("checkbox-multi-dropdown")) {
                                        // With both names, the variable is found by subcategory
                                        // name, variable name and category ID. Its subcategory is
                                        // then loaded by ID to get the ID that is passed on.
                                        if (!subCategorySelected.isEmpty() && !variableSelected.isEmpty()) {
                                            SubCategoryVariableItem subCategoryVariableItem = new SubCategoryVariableDAO(TimeSaverzApplication.getDatabase())
                                                    .getVariableBySubCategoryNameAndVariableNameAndCategoryID(subCategorySelected, variableSelected, categoryItem.getCategoryID());
                                            if (subCategoryVariableItem != null) {
                                                SubCategoryItem subCategoryItem = new ModelDAO(TimeSaverzApplication.getDatabase()).getModelById(subCategoryVariableItem.getSubCategoryItem().getSubcategoryID(), SubCategoryItem.class);

                                                if (subCategoryItem != null) {
                                                    intent.putExtra("subCategoryID", subCategoryItem.getSubcategoryID());
                                                    intent.putExtra("variableID", subCategoryVariableItem.getVariableID());
                                                }
                                            }
                                        } else if (!subCategorySelected.isEmpty()) {
                                            SubCategoryItem subCategoryItem = new SubCategoryDAO(TimeSaverzApplication.getDatabase()).getSubCategoryByCategoryIDAndSubCategoryName(categoryItem.getCategoryID(), subCategorySelected);
                                            if (subCategoryItem != null) {
                                                SubCategoryVariableItem subCategoryVariableItem = new SubCategoryVariableDAO(TimeSaverzApplication.getDatabase()).getVariableBySubCategoryID(subCategoryItem.getSubcategoryID());
                                                if (subCategoryVariableItem != null) {
                                                    intent.putExtra("subCategoryID", subCategoryItem.getSubcategoryID());
                                                    intent.putExtra("variableID", subCategoryVariableItem.getVariableID());
                                                }
                                            }
                                        }
                                    } else if (!subCategorySelected.isEmpty()) {
                                        SubCategoryItem subCategoryItem = new SubCategoryDAO(TimeSaverzApplication.getDatabase()).getSubCategoryByCategoryIDAndSubCategoryName(categoryItem.getCategoryID(), subCategorySelected);
                                        if (subCategoryItem != null) {
                                            intent.putExtra("subCategoryID", subCategoryItem.getSubcategoryID());
                                            // The quantity template takes its variable from the
                                            // subcategory alone and ignores any variable name in
                                            // the URL. Other templates look it up by name, and
                                            // only when a name was given.
                                            if (categoryItem.getCategoryTemplate().equalsIgnoreCase("checkbox-quantity")) {
                                                SubCategoryVariableItem subCategoryVariableItem = new SubCategoryVariableDAO(TimeSaverzApplication.getDatabase()).getVariableBySubCategoryID(subCategoryItem.getSubcategoryID());
                                                if (subCategoryVariableItem != null) {
                                                    intent.putExtra("variableID", subCategoryVariableItem.getVariableID());
                                                }
                                            } else if (!variableSelected.isEmpty()) {
                                                SubCategoryVariableItem subCategoryVariableItem = new SubCategoryVariableDAO(TimeSaverzApplication.getDatabase()).getVariableBySubCategoryIDAndVariableName(subCategoryItem.getSubcategoryID(), variableSelected);
                                                if (subCategoryVariableItem != null) {
                                                    intent.putExtra("variableID", subCategoryVariableItem.getVariableID());
                                                }
                                            }
                                        }
                                    }
                                    // Started whenever the category resolved, even if subcategory
                                    // or variable lookups failed; the screen then gets only the
                                    // name and category ID.
                                    this.parentActivity.startActivity(intent);
                                } else {
                                    AlertDialog.Builder serviceNotAvailableDialog = new AlertDialog.Builder(this.parentActivity);
                                    serviceNotAvailableDialog.setCancelable(true);
                                    serviceNotAvailableDialog.setTitle("Oops!");
                                    serviceNotAvailableDialog.setMessage("This service is coming to your city soon!");
                                    serviceNotAvailableDialog.setPositiveButton(this.parentActivity.getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    AlertDialog serviceNotAvailableDialogAlertDialog = serviceNotAvailableDialog.create();
                                    serviceNotAvailableDialogAlertDialog.show();
                                }
                            } else {
                                AlertDialog.Builder serviceNotAvailableDialog = new AlertDialog.Builder(this.parentActivity);
                                serviceNotAvailableDialog.setCancelable(true);
                                serviceNotAvailableDialog.setTitle("Oops!");
                                serviceNotAvailableDialog.setMessage("This service is coming to your city soon!");
                                serviceNotAvailableDialog.setPositiveButton(this.parentActivity.getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog serviceNotAvailableDialogAlertDialog = serviceNotAvailableDialog.create();
                                serviceNotAvailableDialogAlertDialog.show();
                            }
                        } catch (SQLException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                    break;
                // searchContent is set only when this action is chosen, so it is not null here.
                case ACTION_OK_GOOGLE_SEARCH:
                    progressDialog.dismiss();
                    if (searchContent != null) {
                        intent = new Intent(this.parentActivity, SearchActivity.class);
                        intent.putExtra("search_query", searchContent);
                        this.parentActivity.startActivity(intent);
                    }
                    break;
                // Plain "home" links reopen BookingActivity.
                case ACTION_HOME:
                    progressDialog.dismiss();
                    intent = new Intent(this.parentActivity, BookingActivity.class);
                    this.parentActivity.startActivity(intent);
                    break;
                // Reached for an empty action, for ACTION_PARSE_URL when the URL chose nothing,
                // and for any label without a case.
                default:
                    progressDialog.dismiss();
                    break;
            }
        }
    }

    /**
     * Records the full URL, then removes the known host prefix or the custom scheme, the
     * "quick-book/" marker and the query, leaving just the path. Returns null for app store links.
     */
    @Nullable
    private String processPrefixDataFromUrl(String intentData) {
        // Saved before anything is stripped, so web-view actions load the exact link that was
        // received.
        this.originalURL = intentData;

        // Only one prefix is removed, in this order, and each check looks anywhere in the string.
        // A URL matching none keeps its text as is, and only the steps below apply.
        if (intentData.contains("www.quickhelp.example")) {
            intentData = intentData.replace("https://www.quickhelp.example/", "");
        } else if (intentData.contains("timesaverz://")) {
            intentData = intentData.replace("timesaverz://", "");
        } else if (intentData.contains("play.google.com")) {
            // A store link ends parsing here. Returning null stops parseURLData from splitting a
            // path, and the market action opens the store page.
            action = ACTION_GO_TO_MARKET;
            return null;
        }

        // The marker is removed wherever it occurs, so "quick-book/delhi/cleaning" and
        // "delhi/cleaning" give the same segments.
        intentData = intentData.replace("quick-book/", "");

        // For "delhi/cleaning?utm_source=push&x=1", utmData becomes "utm_source=push&x=1" and the
        // path becomes "delhi/cleaning". Without a "?" utmData keeps its empty start value.
        if (intentData.contains("?")) {
            utmData = intentData.substring(intentData.indexOf("?") + 1, intentData.length());
            intentData = intentData.substring(0, intentData.indexOf("?"));
        }

        return intentData;
    }

    /**
     * Cancelable prompt whose only button hands the experience-cards page to whatever app handles
     * a view intent for it.
     */
    private void showGiftCardDialog() {
        AlertDialog.Builder giftCardBuilder = new AlertDialog.Builder(this.parentActivity);
        giftCardBuilder.setCancelable(true);
        giftCardBuilder.setTitle("Hey!");
        giftCardBuilder.setMessage("You can purchase Experience Cards on our website.");
        giftCardBuilder.setPositiveButton("Go to the Site", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("https://www.quickhelp.example/experience-cards");
                Intent goToGiftCardWebPage = new Intent(Intent.ACTION_VIEW, uri);
                ParseDeepLinkAsyncTask.this.parentActivity.startActivity(goToGiftCardWebPage);
            }
        });
        AlertDialog giftCardDialog = giftCardBuilder.create();
        giftCardDialog.show();
    }

    /**
     * Fetches the lead's cart item from the server, saves it with its customisation rows locally
     * when it belongs to the saved city, then opens the cart.
     */
    private void continueBooking() {
        WebHelper webHelper = new WebHelper(this.parentActivity);
        if (webHelper.isConnected()) {
            // The lead ID from the booking path is sent with the application's basic-auth
            // credentials; enqueue makes the call asynchronous, and the result arrives in the
            // callbacks below.
            TimeSaverzApplication.getV5ApiEndpointInterface().continueBooking(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), leadID)
                    .enqueue(new Callback<ContinueBookingResponse>() {
                        @Override
                        public void onResponse(Response<ContinueBookingResponse> response, Retrofit retrofit) {
                            // Dismissed first, so every response outcome, success or not, releases
                            // the blocking dialog.
                            progressDialog.dismiss();
                            ContinueBookingResponse continueBookingResponse = response.body();
                            // A null body, a false status or missing data all get the wrong-city
                            // toast.
                            if (continueBookingResponse != null && continueBookingResponse.getStatus() && continueBookingResponse.getData() != null) {
                                CartItem cartItem = continueBookingResponse.getData();
                                // A null city ID, or one that differs from the saved city ID (0
                                // when none is stored), is refused. The lead is shown only in the
                                // city it was created for.
                                if (cartItem.getCityID() != null && cartItem.getCityID() == sharedPreferences.getInt("cityID", 0)) {
                                    ModelDAO modelDAO = new ModelDAO(TimeSaverzApplication.getDatabase());
                                    List<CustomisationData> customisationDataList = new ArrayList<>();
                                    try {
                                        // The display name follows the same "category super
                                        // category" form the service-page branch uses.
                                        cartItem.setServiceName(cartItem.getCategoryName() + " " + cartItem.getSupercategoryName());
                                        // The cart item is saved first, and each customisation row
                                        // is then linked to it before the bulk save.
                                        modelDAO.persist(cartItem);
                                        if (cartItem.getCustomisationData() != null && !cartItem.getCustomisationData().isEmpty()) {
                                            for (CustomisationData customisationData : cartItem.getCustomisationData()) {
                                                customisationData.setCartItem(cartItem);
                                                customisationDataList.add(customisationData);
                                            }
                                            modelDAO.bulkPersist(customisationDataList);
                                        }
                                        Intent intent = new Intent(parentActivity, CartViewActivityNew.class);
                                        parentActivity.startActivity(intent);
                                    } catch (Exception e) {
                                        // Any failure while saving undoes both saves, so a
                                        // half-saved cart item is not left behind. Errors during
                                        // the undo are only logged.
                                        try {
                                            modelDAO.remove(cartItem, true);
                                            modelDAO.bulkDelete(customisationDataList, true);
                                        } catch (Exception innerException) {
                                            Log.e(TAG, innerException.getMessage(), innerException);
                                        }
                                        Log.e(TAG, e.getMessage(), e);

                                    }
                                } else {
                                    Toast.makeText(parentActivity, CONTINUE_BOOKING_WRONG_CITY, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(parentActivity, CONTINUE_BOOKING_WRONG_CITY, Toast.LENGTH_SHORT).show();
                            }
                        }

                        // A network or conversion failure is only logged after the dialog closes;
                        // the user gets no message.
                        @Override
                        public void onFailure(Throwable t) {
                            progressDialog.dismiss();
                            Log.e(TAG, t.getMessage(), t);
                        }
                    });
        } else {
            // No network: the request is never sent, so close the non-cancelable dialog here
            progressDialog.dismiss();
        }
    }

    /**
     * Case-insensitive linear search over the application's city names. It returns the first
     * matching index, or -1 when none matches, which the city checks in parseURLData treat as an
     * unknown city.
     */
    private int getCityPosition(String cityName) {
        for (int i = 0; i < TimeSaverzApplication.cityNames.length; i++) {
            if (TimeSaverzApplication.cityNames[i].equalsIgnoreCase(cityName)) {
                return i;
            }
        }

        return -1;
    }
}
