/*
 * Shows one worker's portfolio. onCreate reads a JobData parcel from the launching intent, loads
 * the worker's profile picture by id and requests a portfolio summary through a Retrofit call. On
 * success, the agent stats, up to three media thumbnails with a "+N" counter and the first
 * feedback entry fill the cards. The media and feedback lists are kept in fields, so taps on the
 * image container or the feedback card can pass them on to the gallery and feedback activities.
 * The three show/hide methods each leave exactly one of loader, scrolling content or info card
 * visible. A missing body, a false status, a failed call and no connectivity all end on the info
 * card with Retry.
 */
package com.norvevo.timesaverz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.AgentData;
import com.norvevo.timesaverz.model.AgentFeedbackData;
import com.norvevo.timesaverz.model.AgentProfileResponse;
import com.norvevo.timesaverz.model.JobData;
import com.norvevo.timesaverz.model.Media;
import com.norvevo.timesaverz.model.MediaData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Controller class for Agent Profile Page.
 */

public class AgentProfileActivity extends AppCompatActivity {
    /**
     * Preferences file named by the shared_preferences string resource; read here only for the
     * stored "userID" sent with the analytics event.
     */
    SharedPreferences sharedPreferences;
    ScrollView verticalScroll;
    HorizontalScrollView horizontalScrollView;
    ProgressBar loader;
    TextView title;
    TextView agentExperienceDescription;
    TextView avgRating;
    TextView fiveStarJobs;
    TextView totalJobs;
    TextView totalJobsLabel;
    TextView fiveStarJobsLabel;
    TextView agentName;
    TextView customerName;
    TextView customerReview;
    TextView fourthImageText;
    CircleImageView profileImage;
    Button retryButton;
    CardView noInternetLayout;
    CardView firstCard;
    CardView secondCard;
    CardView thirdCard;
    RelativeLayout thirdCardContainer;
    RelativeLayout imageContainer;
    RelativeLayout imageContainerParent;
    RelativeLayout noImageContainer;
    WebHelper webHelper;
    /**
     * Read once in onCreate from the "data" extra. Both the profile picture URL and the portfolio
     * request take the worker id from it, and neither checks it for null, so the launching intent
     * must supply it.
     */
    JobData jobData;
    int jobsDone;
    /**
     * Null until the first successful response. openImageGalleryActivity does nothing while this
     * is null or empty, so taps on the image container are ignored until data arrives.
     */
    ArrayList<Media> mediaArrayList;
    /**
     * Filled from the same response as the media list. setFeedbackInfo reads only its first
     * element, while the feedback activity receives the whole list.
     */
    ArrayList<AgentFeedbackData> feedbackDataList;

    ImageView firstImage;
    ImageView secondImage;
    ImageView thirdImage;
    ImageView startingDoubleQuotes;
    ImageView endingDoubleQuotes;

    private static final String SCREEN_NAME = "My Portfolio";
    /**
     * Play-icon overlays for the three thumbnail slots. setMediaInfo makes one visible when the
     * media in that slot has type "video".
     */
    View firstPlayOverlay;
    View secondPlayOverlay;
    View thirdPlayOverlay;

    /**
     * Binds every view and listener before the first fetch, because the request's callbacks and
     * the show/hide methods all touch these fields.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_profile);
        webHelper = new WebHelper(this);
        jobData = getIntent().getParcelableExtra("data");

        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        // Analytics payload for the screen visit; the user id falls back to "0" when none is
        // stored.
        Map<String, Object> eventSelected = new HashMap<>();
        eventSelected.put("Screen Name", "Agent Profile");
        eventSelected.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", eventSelected);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Agent Profile");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //bind navigation back button //
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        imageContainerParent = (RelativeLayout) findViewById(R.id.image_container_parent);
        noImageContainer = (RelativeLayout) findViewById(R.id.no_image_available_container);
        customerName = (TextView) findViewById(R.id.customer_name);
        imageContainer = (RelativeLayout) findViewById(R.id.image_container);
        verticalScroll = (ScrollView) findViewById(R.id.vertical_scrolling);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scrolling);
        noInternetLayout = (CardView) findViewById(R.id.no_internet_card_layout);
        firstCard = (CardView) findViewById(R.id.firstCard);
        secondCard = (CardView) findViewById(R.id.secondCard);
        thirdCard = (CardView) findViewById(R.id.thirdCard);
        thirdCardContainer = (RelativeLayout) findViewById(R.id.third_card_container);
        title = (TextView) findViewById(R.id.title);
        agentName = (TextView) findViewById(R.id.agent_name);
        agentExperienceDescription = (TextView) findViewById(R.id.agent_experience_description);
        totalJobs = (TextView) findViewById(R.id.total_jobs);
        avgRating = (TextView) findViewById(R.id.avg_rating);
        fiveStarJobs = (TextView) findViewById(R.id.star_jobs);
        loader = (ProgressBar) findViewById(R.id.loader);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        retryButton = (Button) findViewById(R.id.retry_button);
        customerReview = (TextView) findViewById(R.id.customer_rating);
        startingDoubleQuotes = (ImageView) findViewById(R.id.starting_double_quotes);
        endingDoubleQuotes = (ImageView) findViewById(R.id.ending_double_quotes);
        firstImage = (ImageView) findViewById(R.id.image1);
        secondImage = (ImageView) findViewById(R.id.image2);
        thirdImage = (ImageView) findViewById(R.id.image3);
        fourthImageText = (TextView) findViewById(R.id.add_more_image_4_text);
        totalJobsLabel = (TextView) findViewById(R.id.total_jobs_label);
        fiveStarJobsLabel = (TextView) findViewById(R.id.star_jobs_label);

        // Tapping the feedback card opens the full review list. setFeedbackInfo disables this
        // container when there is no feedback.
        thirdCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openServiceReviewActivity();
            }
        });

        firstPlayOverlay = findViewById(R.id.overlay_play_1);
        secondPlayOverlay = findViewById(R.id.overlay_play_2);
        thirdPlayOverlay = findViewById(R.id.overlay_play_3);

        // Built from a base-link string resource plus "/" + worker id + ".jpg". For example,
        // worker id 42 gives "<base>/42.jpg". The placeholder drawable shows while Picasso loads
        // it, and fit() scales the image to the circular view's size.
        final String profilePictureUrl = getString(R.string.get_agent_profile_pictures_base_link)+ "/" + jobData.getWorkerID() + ".jpg";
        Picasso.with(this).load(profilePictureUrl).fit().placeholder(R.drawable.profile_new_1).into(profileImage);

        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImageGalleryActivity();
            }
        });

        // Retry, shown on the info card, fetches the portfolio again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchPortfolioSummary();
            }
        });

        // First load of the portfolio; the same method backs the Retry button, so a retry redoes
        // the whole request and refills every card.
        fetchPortfolioSummary();
    }

    /**
     * Opens the media gallery with the full media list, not just the three thumbnails on screen.
     * It checks connectivity first and shows a short toast instead of launching when offline.
     */
    private void openImageGalleryActivity() {
        if (mediaArrayList != null && !mediaArrayList.isEmpty()) {
            if(webHelper.isConnected()) {
                Intent intent = new Intent(AgentProfileActivity.this, MediaGalleryActivity.class);
                intent.putParcelableArrayListExtra("mediaData", mediaArrayList);
                startActivity(intent);
            }else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts the Agent Feedback Activity.
     * <p>
     * This method starts the Agent Feedback Activity to display all the ratings and reviews of this agent.
     * </p>
     */
    private void openServiceReviewActivity() {
        // Same guard pattern as the gallery: nothing happens with no feedback, and offline a toast
        // is shown in place of the feedback screen.
        if (feedbackDataList != null && !feedbackDataList.isEmpty()) {
            if (webHelper.isConnected()) {
                Intent intent = new Intent(AgentProfileActivity.this, AgentFeedbackActivity.class);
                intent.putParcelableArrayListExtra("feedbackData", feedbackDataList);
                startActivity(intent);
            }else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Checks connectivity first, so offline no request is made and the info card appears at once.
     * Otherwise it shows the loader, enqueues the portfolio summary request, and the callback
     * routes each outcome to one of the view states.
     */
    private void fetchPortfolioSummary() {
        //First check If connected to network or not
        if (webHelper.isConnected()) {
//             Show loader to indicate activity
            showLoaderView();
            // Sends the basic-authorization credentials and the worker id from jobData; the
            // response wraps agent data, media data and feedback data under getData().
            Call<AgentProfileResponse> call = TimeSaverzApplication.getV5ApiEndpointInterface().getPortfolioSummary(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), jobData.getWorkerID());
            call.enqueue(new Callback<AgentProfileResponse>() {
                @Override
                public void onResponse(Response<AgentProfileResponse> response, Retrofit retrofit) {
                    // Retrofit returns a null body for unsuccessful HTTP responses, so this branch
                    // separates server errors from valid payloads.
                    if (response.body() != null) {
                        AgentProfileResponse agentProfileResponse = response.body();
                        if (agentProfileResponse.isStatus()) {
                            setAgentProfileInfo(agentProfileResponse.getData().getAgentData());
                            // The media list must be stored before setMediaInfo runs, so a gallery
                            // tap made as soon as thumbnails appear finds it.
                            mediaArrayList = agentProfileResponse.getData().getMediaData().getMedia();
                            setMediaInfo(agentProfileResponse.getData().getMediaData());
                            feedbackDataList = agentProfileResponse.getData().getFeedbackData();
                            setFeedbackInfo(feedbackDataList);
                            // The content is revealed only after every card has been filled, so
                            // the user never sees empty cards.
                            hideLoaderView();
                        }
                        else {
                            // A false status carries a server-side message; it replaces the info
                            // card title and Retry stays available.
                            noJobDataAvailableView(agentProfileResponse.getError().getMessage());
                        }
                    } else {
                        errorLoadingView();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Logs only when a message exists, then shows the same error card as a null
                    // body.
                    if (t != null && t.getMessage() != null)
                        Log.e("Error Message", " " + t.getMessage());
                    errorLoadingView();
                }
            });
        } else {
            // No connectivity: the info card shows the no-internet string with Retry.
            noInternetLayoutView();
        }
    }

    /**
     * Method called if no job data is available
     * <p>
     * This method will be called if there is no job execution data for the agent on server. The message
     * will be obtained from the server and will be displayed over this activity so that user knows the reason
     * </p>
     *
     * @param message message describing the reason
     */
    private void noJobDataAvailableView(String message) {
        // Reuses the info card with the server's message as its title and always shows Retry.
        showInfoLayout(message, true);
    }

    /**
     * Sets data in third card container.
     *
     * @param agentFeedbackDataList The agent feedback data which will be bound with third card container
     */
    private void setFeedbackInfo(List<AgentFeedbackData> agentFeedbackDataList) {
        // Only the first entry is displayed. For example, with two entries the card shows the
        // first one's comments and "- " plus that user's full name.
        if (agentFeedbackDataList != null && !agentFeedbackDataList.isEmpty()) {
            endingDoubleQuotes.setVisibility(View.VISIBLE);
            startingDoubleQuotes.setVisibility(View.VISIBLE);
            customerName.setVisibility(View.VISIBLE);
            customerReview.setText(agentFeedbackDataList.get(0).getAdditionalComments());
            customerName.setText("- "+agentFeedbackDataList.get(0).getUserFullName());
            thirdCardContainer.setEnabled(true);
        } else {
            // INVISIBLE keeps the quote marks and name taking up space, so the card layout does
            // not shift when there is no feedback.
            endingDoubleQuotes.setVisibility(View.INVISIBLE);
            startingDoubleQuotes.setVisibility(View.INVISIBLE);
            customerName.setVisibility(View.INVISIBLE);
            customerReview.setText(getString(R.string.no_feedback_available));
            thirdCardContainer.setEnabled(false);
        }
    }

    /**
     * Sets images from server in first card
     *
     * @param mediaData This object will contain all the information associated with first card
     */
    private void setMediaInfo(MediaData mediaData) {
        // Branches on the server's count, not on the list size. For counts 1 to 3 it reads exactly
        // that many list items, so the list must hold at least that many. A count of 0 hides both
        // image containers and shows the no-image container.
        int mediaDataCount = mediaData.getCount();
        if (mediaDataCount == 0) {
            imageContainer.setVisibility(View.GONE);
            imageContainerParent.setVisibility(View.GONE);
            noImageContainer.setVisibility(View.VISIBLE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            noImageContainer.setVisibility(View.GONE);
            imageContainerParent.setVisibility(View.VISIBLE);
            if (mediaDataCount == 1) {
                firstImage.setVisibility(View.VISIBLE);
                secondImage.setVisibility(View.GONE);
                thirdImage.setVisibility(View.GONE);
                fourthImageText.setVisibility(View.GONE);
                // Each slot uses the media URL for "image" items and the thumbnail URL for "video"
                // items, which also reveal that slot's play overlay. Any other or null type leaves
                // the URL as the empty string.
                String imageURL="";
                Media media = mediaData.getMedia().get(0);
                if(media.getMediaType()!=null) {
                    if (media.getMediaType().equals("image"))
                        imageURL = media.getMediaURL();
                    else if (media.getMediaType().equals("video")){
                        imageURL = media.getThumbnailURL();
                        firstPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this).load(imageURL).fit().placeholder(R.drawable.image_place_holder).into(firstImage);
            } else if (mediaDataCount == 2) {
                firstImage.setVisibility(View.VISIBLE);
                secondImage.setVisibility(View.VISIBLE);
                thirdImage.setVisibility(View.GONE);
                fourthImageText.setVisibility(View.GONE);
                String imageURL="";
                Media media = mediaData.getMedia().get(0);
                if(media.getMediaType()!=null) {
                    if (media.getMediaType().equals("image"))
                        imageURL = media.getMediaURL();
                    else if (media.getMediaType().equals("video")){
                        imageURL = media.getThumbnailURL();
                        firstPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this).load(imageURL).fit().placeholder(R.drawable.image_place_holder).into(firstImage);
                imageURL="";
                media = mediaData.getMedia().get(1);
                if(media.getMediaType()!=null) {
                    if (media.getMediaType().equals("image"))
                        imageURL = media.getMediaURL();
                    else if (media.getMediaType().equals("video")){
                        imageURL = media.getThumbnailURL();
                        secondPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this).load(imageURL).fit().placeholder(R.drawable.image_place_holder).into(secondImage);
            } else if (mediaDataCount == 3) {
                firstImage.setVisibility(View.VISIBLE);
                secondImage.setVisibility(View.VISIBLE);
                thirdImage.setVisibility(View.VISIBLE);
                fourthImageText.setVisibility(View.GONE);
                String imageURL="";
                Media media = mediaData.getMedia().get(0);
                if(media.getMediaType()!=null) {
                    if (media.getMediaType().equals("image"))
                        imageURL = media.getMediaURL();
                    else if (media.getMediaType().equals("video")){
                        imageURL = media.getThumbnailURL();
                        firstPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this).load(imageURL).fit().placeholder(R.drawable.image_place_holder).into(firstImage);
                imageURL="";
                media = mediaData.getMedia().get(1);
                if(media.getMediaType()!=null) {
                    if (media.getMediaType().equals("image"))
                        imageURL = media.getMediaURL();
                    else if (media.getMediaType().equals("video")){
                        imageURL = media.getThumbnailURL();
                        secondPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this).load(imageURL).fit().placeholder(R.drawable.image_place_holder).into(secondImage);
                imageURL="";
                media = mediaData.getMedia().get(2);
                if(media.getMediaType()!=null) {
                    if (media.getMediaType().equals("image"))
                        imageURL = media.getMediaURL();
                    else if (media.getMediaType().equals("video")){
                        imageURL = media.getThumbnailURL();
                        thirdPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this).load(imageURL).fit().placeholder(R.drawable.image_place_holder).into(thirdImage);
            } else {
                firstImage.setVisibility(View.VISIBLE);
                secondImage.setVisibility(View.VISIBLE);
                thirdImage.setVisibility(View.VISIBLE);
                String imageURL="";
                Media media = mediaData.getMedia().get(0);
                if(media.getMediaType()!=null) {
                    if (media.getMediaType().equals("image"))
                        imageURL = media.getMediaURL();
                    else if (media.getMediaType().equals("video")){
                        imageURL = media.getThumbnailURL();
                        firstPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this).load(imageURL).fit().placeholder(R.drawable.image_place_holder).into(firstImage);
                imageURL="";
                media = mediaData.getMedia().get(1);
                if(media.getMediaType()!=null) {
                    if (media.getMediaType().equals("image"))
                        imageURL = media.getMediaURL();
                    else if (media.getMediaType().equals("video")){
                        imageURL = media.getThumbnailURL();
                        secondPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this).load(imageURL).fit().placeholder(R.drawable.image_place_holder).into(secondImage);
                imageURL="";
                media = mediaData.getMedia().get(2);
                if(media.getMediaType()!=null) {
                    if (media.getMediaType().equals("image"))
                        imageURL = media.getMediaURL();
                    else if (media.getMediaType().equals("video")){
                        imageURL = media.getThumbnailURL();
                        thirdPlayOverlay.setVisibility(View.VISIBLE);
                    }
                }
                Picasso.with(this).load(imageURL).fit().placeholder(R.drawable.image_place_holder).into(thirdImage);
                // The number of items not shown. For example, a count of 7 fills three slots and
                // shows "+4".
                fourthImageText.setText("+" + String.valueOf(mediaDataCount-3));
                fourthImageText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * setAgentProfileInfo method will set all the texts in respective first, second and third cards
     *
     * @param agentData agent name, bio, total jobs, average rating and five star jobs
     */
    private void setAgentProfileInfo(AgentData agentData) {
        // The full order count is also stored in the jobsDone field.
        jobsDone = agentData.getTotalOrders();
        agentName.setText(agentData.getAgentName());
        // The bio is wrapped on both sides in the starting_double_quotes string resource.
        agentExperienceDescription.setText(getString(R.string.starting_double_quotes) + agentData.getAgentBio() + getString(R.string.starting_double_quotes));
        // The label switches to singular when the count is exactly 1, for example "Total Job" for
        // 1 and the total_jobs string for 0 or 2. The five-star label below follows the same rule.
        if (agentData.getTotalOrders() == 1) {
            totalJobsLabel.setText("Total Job");
            totalJobs.setText(String.valueOf(agentData.getTotalOrders()));
        } else {
            totalJobsLabel.setText(getString(R.string.total_jobs));
            totalJobs.setText(String.valueOf(agentData.getTotalOrders()));
        }
        // The average rating is shown as its plain string value, with no rounding or formatting.
        avgRating.setText(String.valueOf(agentData.getAverageRating()));
        if (agentData.getTotalFullRatings() == 1) {
            fiveStarJobsLabel.setText("5 Star Job");
            fiveStarJobs.setText(String.valueOf(agentData.getTotalFullRatings()));
        } else {
            fiveStarJobsLabel.setText(getString(R.string.five_star_jobs));
            fiveStarJobs.setText(String.valueOf(agentData.getTotalFullRatings()));
        }
    }

    /**
     * this method will show a message with button which is retryable
     *
     * @param message       message to be shown
     * @param isButtonShown is retryButton shown
     */
    public void showInfoLayout(String message, boolean isButtonShown) {
        // The info card's title doubles as the message line. Every call in this class passes true,
        // so Retry is always shown.
        title.setText(message);
        if (isButtonShown) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        // Hides the loader and the scrolling content so only the info card remains.
        loader.setVisibility(View.GONE);
        verticalScroll.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * It will set the visibility of relevant views for loading text
     */
    public void showLoaderView() {
        // Hiding the info card also hides Retry while a request is running.
        loader.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
        verticalScroll.setVisibility(View.GONE);
    }

    /**
     * It will set the visibility of relevant views for loading text if loading is finished
     */
    public void hideLoaderView() {
        // Called only after all three cards have been filled from a successful response.
        loader.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        verticalScroll.setVisibility(View.VISIBLE);
    }

    /**
     * It will set the visibility of relevant views when the is no network connectivity
     */
    public void noInternetLayoutView() {
        // Shows the no-internet string on the info card with Retry.
        showInfoLayout(getString(R.string.no_internet_connection), true);
    }

    /**
     * This method will be called if the agent profile could not be loaded from the server
     */
    public void errorLoadingView() {
        // Used for both a null response body and a failed call; the message is a fixed literal,
        // not a string resource.
        showInfoLayout("Could not load agent profile", true);
    }
}
