/*
 * Shows a full-screen, non-cancelable feedback popup for one completed job and posts the user's
 * answers to the server. The job comes from either a JobData or a FeedbackData passed through the
 * fragment arguments; initValues fills in the job header from it, and initEvents wires the star
 * rating, the submit button and the 0–10 seek bar. A star rating below 4 reveals three yes/no
 * questions that must then be answered. Submitting gathers the answers and the seek bar value into
 * FeedbackItem objects and hands them to callJobRating. Each outcome of that asynchronous call
 * closes the popup.
 */
package com.norvevo.timesaverz.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.FeedbackData;
import com.norvevo.timesaverz.model.FeedbackItem;
import com.norvevo.timesaverz.model.JobData;
import com.norvevo.timesaverz.model.StatusResponse;
import com.norvevo.timesaverz.util.SeekbarInterval;
import com.tobishiba.snappingseekbar.library.views.SnappingSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class RateScreenPopup extends DialogFragment {

    /**
     * Created in onCreateView; the submit handler uses it to check connectivity before anything is
     * sent.
     */
    WebHelper webHelper;
    TextView categoryTitle, jobTime, agentAssigned, submit;
    ImageView categoryIcon;
    RatingBar ratingBar;
    RadioGroup question1_rg,question2_rg,question3_rg;
    TextView question1_tv,question2_tv,question3_tv,question4_tv;
    EditText additional_comments;
    RelativeLayout questionLayout;
    RelativeLayout compulsoryLayout;
    Resources resources;
    SnappingSeekBar seekBarRecommendApp;
    TextView textViewInterval;
    SharedPreferences sharedPreferences;

    View view;
    List<String> seekbarIntervals;
    /**
     * Cached by getSeekbarWithIntervals; resetFontSize and the seek bar listener read this field
     * directly, so it must be looked up before they run.
     */
    private SeekbarInterval seekbarInterval = null;
    /**
     * Last progress reported by the seek bar listener; it stays 0 until that listener fires and is
     * sent as the answer to the fourth question.
     */
    int rateScaleSelected;

    //Job Details
    String jobID = "0";
    /**
     * At most one of these two is set, depending on the constructor used; initValues prefers
     * jobData when both are present.
     */
    FeedbackData feedbackData;
    JobData jobData;

    public RateScreenPopup() {

    }

    /**
     * Only the no-argument constructor is used when the framework re-creates the fragment. These
     * constructors also keep the job in the arguments, so onCreate gets it back then.
     */
    @SuppressLint("ValidFragment")
    public RateScreenPopup(FeedbackData feedbackData) {
        this.feedbackData = feedbackData;
        Bundle arguments = new Bundle();
        arguments.putSerializable("feedbackData", feedbackData);
        setArguments(arguments);
    }

    @SuppressLint("ValidFragment")
    public RateScreenPopup(JobData jobData) {
        this.jobData = jobData;
        Bundle arguments = new Bundle();
        arguments.putParcelable("jobData", jobData);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are read because only one was stored; the missing one comes back null and
        // leaves its field null.
        if (getArguments() != null) {
            feedbackData = (FeedbackData) getArguments().getSerializable("feedbackData");
            jobData = getArguments().getParcelable("jobData");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close the popup, so it closes only from the submit
        // response handlers.
        dialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width, height and top gravity make the dialog fill the screen below the status area
        // instead of the default centered box.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(layoutParams);

        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        Map<String, Object> map = new HashMap<>();
        map.put("Screen Name", "Pending Feedback");
        // Falls back to "0" when no user ID has been stored.
        map.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", map);

        //Animation
        dialog.getWindow().setWindowAnimations(R.style.DialogRightSlide);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.dialog_rate_screen, container);

        // Tracker Analytics
        TimeSaverzApplication application = (TimeSaverzApplication) getActivity().getApplication();
        // Screen view is reported to both the Analytics tracker and Firebase each time the view is
        // created.
        Tracker t = application.getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Feedback Popup");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), "Feedback Popup", null);

        webHelper = new WebHelper(getActivity());

        // initValues must run first: initEvents attaches listeners to views that initValues looks
        // up.
        initValues();
        initEvents();

        return view;
    }

    /**
     * Restores every interval label to the unselected style, so that only the label highlighted
     * afterwards stands out. Loops once per interval (11 labels, "0" to "10"), and needs
     * seekbarInterval to be set already.
     */
    private void resetFontSize(float fontSize) {
        for(int i = 0; i < getIntervals().size(); i++) {
            textViewInterval = seekbarInterval.getTextView(i);
            textViewInterval.setTextSize(fontSize);
            textViewInterval.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
            textViewInterval.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Builds a new list on each call, holding the 11 scale labels from "0" to "10" in order.
     */
    private List<String> getIntervals() {
        List<String> intervals = new ArrayList<String>() {
            {
                add("0");
                add("1");
                add("2");
                add("3");
                add("4");
                add("5");
                add("6");
                add("7");
                add("8");
                add("9");
                add("10");
            }
        };

        return intervals;
    }

    /**
     * Looks up the labelled seek bar view on first use and caches it; the view must already be
     * inflated.
     */
    private SeekbarInterval getSeekbarWithIntervals() {
        if(seekbarInterval == null) {
            seekbarInterval = (SeekbarInterval) view.findViewById(R.id.seekbarWithIntervals);
        }
        return seekbarInterval;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the animation style and full-screen size to the window's current attribute
        // object once the activity is created.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogRightSlideAnimation;
        getDialog().getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    private void initValues() {
        categoryIcon = (ImageView) view.findViewById(R.id.category_icon);
        categoryTitle = (TextView) view.findViewById(R.id.category_title);
        jobTime = (TextView) view.findViewById(R.id.job_date);
        agentAssigned = (TextView) view.findViewById(R.id.agent_assigned);
        submit = (TextView) view.findViewById(R.id.submit);

        ratingBar  = (RatingBar) view.findViewById(R.id.ratings);

        question1_rg = (RadioGroup) view.findViewById(R.id.question1_rg);
        question2_rg = (RadioGroup) view.findViewById(R.id.question2_rg);
        question3_rg = (RadioGroup) view.findViewById(R.id.question3_rg);
        question1_tv = (TextView) view.findViewById(R.id.question1_tv);
        question2_tv = (TextView) view.findViewById(R.id.question2_tv);
        question3_tv = (TextView) view.findViewById(R.id.question3_tv);
        question4_tv = (TextView) view.findViewById(R.id.question4_tv);

        additional_comments  = (EditText) view.findViewById(R.id.additional_comments);

        seekBarRecommendApp = (SnappingSeekBar) view.findViewById(R.id.seekBar);

        questionLayout = (RelativeLayout) view.findViewById(R.id.question_layout);
        compulsoryLayout = (RelativeLayout) view.findViewById(R.id.compulsory_rating_layout);

        // The rating bar's progress drawable is a three-layer stack: layer 0 gets the secondary
        // blue tint and layers 1 and 2 get the primary blue. SRC_ATOP keeps each star's shape and
        // replaces its color.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        Drawable progress = stars.getDrawable(0);
        DrawableCompat.setTintMode(progress, PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(progress, ContextCompat.getColor(getContext(), R.color.secondary_blue));

        progress = stars.getDrawable(1);
        DrawableCompat.setTintMode(progress, PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(progress, ContextCompat.getColor(getContext(), R.color.primary_blue));

        progress = stars.getDrawable(2);
        DrawableCompat.setTintMode(progress, PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(progress, ContextCompat.getColor(getContext(), R.color.primary_blue));

        // Submit stays hidden until the user first touches the star rating.
        submit.setVisibility(View.INVISIBLE);

        ratingBar.setMax(5);
        ratingBar.setNumStars(5);

        // Empty defaults stay in place when neither job object was supplied, and jobID then keeps
        // its "0" default.
        String categoryName = "";
        String date = "";
        String assignedAgent = "";
        String iconID = "";

        if(jobData != null) {
            categoryName = jobData.getSubcategoryName();
            date = jobData.getJobDate()+" "+jobData.getJobTime();
            assignedAgent = jobData.getWorkerName();

            iconID = jobData.getIconID();
            jobID = jobData.getJobID();
        }
        else if(feedbackData != null) {
            categoryName = feedbackData.getServiceName();
            date = feedbackData.getJobDate()+" "+feedbackData.getJobTime();
            assignedAgent = feedbackData.getAgentName();

            // FeedbackData holds the icon and job ID in a non-String form, so both are converted
            // to text to match the JobData path.
            iconID = String.valueOf(feedbackData.getCategoryIcon());
            jobID = String.valueOf(feedbackData.getJobID());
        }

        categoryTitle.setText(categoryName);
        jobTime.setText("Completed on " + date);
        agentAssigned.setText("Agent Assigned: " + assignedAgent);

        resources = getResources();
        // Looks for a bundled drawable named from the icon ID, for example "category_icon_12" for
        // ID "12"; getIdentifier returns 0 when there is none.
        int imageResourceId = resources.getIdentifier("category_icon_" + iconID, "drawable", getActivity().getPackageName());
        if (imageResourceId != 0) {
            categoryIcon.setImageResource(imageResourceId);
        } else {
            // Without a bundled icon, the image is fetched remotely from base link + icons
            // identifier + "/" + iconID + ".png", for example ".../12.png".
            Picasso.with(getActivity())
                    .load(getActivity().getResources().getString(R.string.files_base_link) + getActivity().getResources().getString(R.string.icons_identifier) + "/" + iconID + ".png")
                    .fit()
                    .into(categoryIcon);

        }
    }

    /**
     * Sends the overall rating, the comment and the answers for the current jobID as one
     * asynchronous request while a blocking progress dialog is shown. The answers go as a single
     * JSON array string built by Gson.
     */
    public void callJobRating(int rating, String comment, List<FeedbackItem> feedbackItems) {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Submitting your feedback...");
        pd.setCancelable(false);
        pd.show();

        Gson gson = new Gson();
        String feedbackResponse = gson.toJson(feedbackItems);

        Call<StatusResponse> call = TimeSaverzApplication.getV5ApiEndpointInterface().submitJobFeedback(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), jobID, rating, comment, feedbackResponse);
        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Response<StatusResponse> response, Retrofit retrofit) {
                // The callback runs after the request finishes, so UI work is done only while the
                // fragment is still added and visible.
                if (isAdded() && isVisible()) {

                    StatusResponse statusResponse = response.body();
                    // Three outcomes: success closes the popup quietly, a server error with a
                    // message shows that message, and anything else, including a null body, shows
                    // a generic message. The popup is closed in all three.
                    if (statusResponse != null && statusResponse.getStatus()) {
                        getDialog().dismiss();
                    } else if (statusResponse != null && statusResponse.getError() != null && statusResponse.getError().getMessage() != null) {
                        getDialog().dismiss();
                        Toast.makeText(getContext(), statusResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        getDialog().dismiss();
                        Toast.makeText(getContext(), "Your rating could not be submitted. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A network or conversion failure gets the same generic message as an unreadable
                // response.
                if (isAdded() && isVisible()) {
                    getDialog().dismiss();
                    Toast.makeText(getContext(), "Your rating could not be submitted. Please try again later", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }
        });
    }

    private void initEvents() {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only the user's own touches matter here; rating changes made from code are
                // ignored.
                if(fromUser) {
                    // Ratings below 4, such as 3 or 3.5, add the follow-up questions. A rating of
                    // 4 or more hides them, and the submit check then no longer requires them.
                    if(rating < 4) {
                        //Load the additional question
                        questionLayout.setVisibility(View.VISIBLE);
                        compulsoryLayout.setVisibility(View.VISIBLE);
                    } else {
                        questionLayout.setVisibility(View.GONE);
                        compulsoryLayout.setVisibility(View.VISIBLE);
                    }
                    submit.setVisibility(View.VISIBLE);
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                map.put("Button Name", "Submit Feedback");
                map.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", map);

                // Without a connection nothing is collected or sent; the user only sees a toast.
                if(webHelper.isConnected()) {
                    // Rounds the star value half up, so 3.5 stars is sent as 4.
                    int overall_rating = Math.round(ratingBar.getRating());
                    List<FeedbackItem> feedbackItems = new ArrayList<>();
                    int[] feedbackAnswer = new int[4];

                    // getCheckedRadioButtonId returns -1 for a group with no choice made, which
                    // the check below relies on.
                    feedbackAnswer[0] = question1_rg.getCheckedRadioButtonId();
                    feedbackAnswer[1] = question2_rg.getCheckedRadioButtonId();
                    feedbackAnswer[2] = question3_rg.getCheckedRadioButtonId();

                    // Unanswered questions block submission only while the questions are on
                    // screen.
                    if (questionLayout.getVisibility() == View.VISIBLE && (feedbackAnswer[0] == -1 || feedbackAnswer[1] == -1 || feedbackAnswer[2] == -1 || feedbackAnswer[3] == -1)) {
                        Toast.makeText(getContext(), "Please answer all the questions", Toast.LENGTH_SHORT).show();
                    } else {

                        FeedbackItem feedbackItem1 = null, feedbackItem2 = null, feedbackItem3 = null;

                        // Each switch turns the chosen radio button into a question/answer pair
                        // using the question's displayed text; an unanswered group leaves its item
                        // null.
                        switch (feedbackAnswer[0]) {
                            case R.id.question1_yes:
                                feedbackItem1 = new FeedbackItem();
                                feedbackItem1.setQuestion(question1_tv.getText().toString());
                                feedbackItem1.setAnswer("Yes");
                                break;
                            case R.id.question1_no:
                                feedbackItem1 = new FeedbackItem();
                                feedbackItem1.setQuestion(question1_tv.getText().toString());
                                feedbackItem1.setAnswer("No");
                                break;
                        }

                        switch (feedbackAnswer[1]) {
                            case R.id.question2_yes:
                                feedbackItem2 = new FeedbackItem();
                                feedbackItem2.setQuestion(question2_tv.getText().toString());
                                feedbackItem2.setAnswer("Yes");
                                break;
                            case R.id.question2_no:
                                feedbackItem2 = new FeedbackItem();
                                feedbackItem2.setQuestion(question2_tv.getText().toString());
                                feedbackItem2.setAnswer("No");
                                break;
                        }

                        switch (feedbackAnswer[2]) {
                            case R.id.question3_yes:
                                feedbackItem3 = new FeedbackItem();
                                feedbackItem3.setQuestion(question3_tv.getText().toString());
                                feedbackItem3.setAnswer("Yes");
                                break;
                            case R.id.question3_no:
                                feedbackItem3 = new FeedbackItem();
                                feedbackItem3.setQuestion(question3_tv.getText().toString());
                                feedbackItem3.setAnswer("No");
                                break;
                        }

                        // The three yes/no answers go in only when all three exist and the
                        // questions are visible, so ratings of 4 or more send just the scale
                        // answer.
                        if (feedbackItem1 != null && feedbackItem2 != null && feedbackItem3 != null && questionLayout.getVisibility() == View.VISIBLE) {
                            feedbackItems.add(feedbackItem1);
                            feedbackItems.add(feedbackItem2);
                            feedbackItems.add(feedbackItem3);
                        }

                        // The fourth item, the 0–10 scale answer, is always sent; the variable is
                        // reused for it.
                        feedbackItem1 = new FeedbackItem();
                        feedbackItem1.setQuestion(question4_tv.getText().toString());
                        feedbackItem1.setAnswer(String.valueOf(rateScaleSelected));

                        feedbackItems.add(feedbackItem1);

                        String additonal_comment = additional_comments.getText().toString();

                        callJobRating(overall_rating, additonal_comment, feedbackItems);
                    }
                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The interval labels are set on the labelled seek bar before the progress is set and the
        // listener attached.
        seekbarIntervals = getIntervals();
        getSeekbarWithIntervals().setIntervals(seekbarIntervals);
        seekBarRecommendApp.setProgress(11);
        seekBarRecommendApp.getmSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Forwards the raw progress to the snapping seek bar so it can move its thumb and
                // record the value it snaps to.
                seekBarRecommendApp.setmToProgress(progress);
                seekBarRecommendApp.initThumbPosition(progress, fromUser);
                seekBarRecommendApp.handleSetFromProgress(progress);

                //Set App Rating
                rateScaleSelected = progress;

                TextView textView = seekbarInterval.getTextView(progress);
                // Every label is reset first and then only the label at the current progress is
                // enlarged, colored and bolded; getTextView can return null, so the highlight is
                // guarded.
                resetFontSize(12f);
                if(textView != null) {
                    textView.setTextSize(15f);
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
                    textView.setTypeface(null, Typeface.BOLD);
                }

                // Labels are re-spaced after the size change, because the selected label is now
                // larger.
                getSeekbarWithIntervals().setSpacing(seekbarIntervals);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The starting progress of each drag is recorded for the snapping logic.
                seekBarRecommendApp.setmFromProgress(seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
