/*
 * Shows the chat of one support ticket, picked by the entry ID in the launching intent, and lets
 * the user post text replies or attach an image from the camera or gallery. onCreate wires views,
 * analytics and listeners, then calls fetchConversation, which rebuilds the list adapter from the
 * server and toggles three layouts for loading, content and error. replyAction and
 * uploadImageToServer each send one request and, on a true status, call fetchConversation again so
 * the new entry appears. Image picking goes through checkPermission; the cameraClicked and
 * galleryClicked flags remember which action to resume in onRequestPermissionsResult once access
 * is granted. A static instance field points at the newest live screen, and creating a new one
 * finishes the old.
 */
package com.norvevo.timesaverz.activity;

import android.Manifest;
import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.SupportTicketChatAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.ConversationData;
import com.norvevo.timesaverz.model.StatusResponse;
import com.norvevo.timesaverz.model.SupportTicketsConversationDataResponse;
import com.norvevo.timesaverz.util.ImageManager;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Only the most recently created screen is held in the static instance field, because onCreate
 * finishes any earlier one before replacing the reference.
 */
public class SupportTicketChatActivity extends AppCompatActivity {
    Toolbar toolbar;

    /**
     * Request code for opening the full image screen; onActivityResult matches it and then checks
     * for IMAGE_LOADING_FAILED as that screen's result code.
     */
    public static int START_SUPPORT_IMAGE_ACTIVITY = 500;
    public static int IMAGE_LOADING_FAILED = 501;

    ListView chat_list;
    RelativeLayout after_loading_layout, before_loading_layout, no_internet_layout, cameraButton ,galleryButton;
    TextView title;
    EditText message_et;
    LinearLayout sendMessageLayout;
    RelativeLayout mainLayout;

    Button retry_btn;

    /**
     * Returns null before the first onCreate and after the current screen's onDestroy; replyAction
     * and uploadImageToServer use it as the context of their progress dialogs.
     */
    public static SupportTicketChatActivity getInstance() {
        return instance;
    }

    public static SupportTicketChatActivity instance;

    // Reply typed by the user
    String replyAnswer;

    // The chat messages of the ticket
    List<ConversationData> conversationData;

    /**
     * Read from preferences with "" as the default, so a missing ID is sent as an empty form field
     * rather than null.
     */
    String userID;
    /**
     * Taken from the "entryID" intent extra and is null if the extra is absent; every request
     * sends it as the ticket key.
     */
    String entryID;
    /**
     * Set to "user" just before each reply or upload request.
     */
    String userType;

    WebHelper webHelper;

    // The adapter for the chat list
    SupportTicketChatAdapter adapter;

    /**
     * Two images for one send button; once their animations finish only one of them is visible,
     * and only reply_enabled has a click listener.
     */
    ImageView reply_enabled, reply_disabled;
    /**
     * Both buttons share these two animations, so each enableReply or disableReply call replaces
     * the shrink listener and the latest caller wins.
     */
    Animation animationEnlarge, animationShrink;

    /**
     * Circular reveal built in showMaterialAddImageDialog; reverseDialogAnimation replaces it with
     * its reverse so the dialog can shrink away.
     */
    SupportAnimator mAnimator;
    LinearLayout addImageDialog;

    ImageManager imageManager;
    /**
     * Record which image button was tapped last, so onRequestPermissionsResult can resume that
     * action after the permission prompt; each tap sets exactly one of them to true.
     */
    boolean cameraClicked, galleryClicked;

    SharedPreferences sharedPreferences;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to know the
     * grant belongs to this screen.
     */
    public static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_ticket_chat);

        animationEnlarge = AnimationUtils.loadAnimation(this, R.anim.chat_button_enlarge);
        animationShrink = AnimationUtils.loadAnimation(this, R.anim.chat_button_shrink);

        // Finishes the previous chat screen before the static reference moves to this one, so back
        // navigation never returns to a second copy.
        if(getInstance()!=null) {
            getInstance().finish();
        }
        instance = this;

        //create imageManager object
        imageManager = new ImageManager(SupportTicketChatActivity.this);

        cameraButton = (RelativeLayout) findViewById(R.id.camera_layout);
        galleryButton = (RelativeLayout) findViewById(R.id.gallery_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        chat_list = (ListView) findViewById(R.id.chat_list);
        message_et = (EditText) findViewById(R.id.message_et);
        reply_enabled = (ImageView) findViewById(R.id.reply_button_enabled);
        reply_disabled = (ImageView) findViewById(R.id.reply_button_disabled);

        after_loading_layout = (RelativeLayout) findViewById(R.id.after_loading_layout);
        before_loading_layout = (RelativeLayout) findViewById(R.id.before_loading_layout);
        no_internet_layout = (RelativeLayout) findViewById(R.id.no_internet_layout);
        title = (TextView) findViewById(R.id.title);
        retry_btn = (Button) findViewById(R.id.retry_button);
        sendMessageLayout = (LinearLayout) findViewById(R.id.enter_text_ll);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        // Clevertap Event
        Map<String, Object> EventMap=new HashMap<String, Object>();
        EventMap.put("Screen Name","Support Center Chat");
        // The analytics event uses "0" when no user ID is stored, while the userID field below
        // falls back to "" for requests.
        EventMap.put("User ID",sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen",EventMap);

        //fetch add image dialog layout here
        addImageDialog = (LinearLayout) findViewById(R.id.add_image_dialog_material);
        // INVISIBLE rather than GONE keeps the dialog laid out, so its size and position are known
        // when the reveal animation reads them.
        addImageDialog.setVisibility(View.INVISIBLE);

        // Fetch the intent values
        Intent intent = getIntent();
        entryID = intent.getStringExtra("entryID");
        // This local String shadows the title TextView field, which is used elsewhere only for
        // error messages.
        String title = intent.getStringExtra("ticketName");

        // Get the userID from the SharedPreferences
        userID = sharedPreferences.getString("userID", "");

        // With a missing or empty ticket name the toolbar keeps whatever title the layout gave it.
        if (title!=null && !title.isEmpty())
            toolbar.setTitle(title);
        // Placeholder subtitle; fetchConversation overwrites it only when the server sends a
        // non-empty executive name.
        toolbar.setSubtitle("CC Executive : Not Assigned");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The up arrow behaves exactly like the back key, closing this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportTicketChatActivity.this.onBackPressed();
            }
        });

        //GA
        Tracker t = ((TimeSaverzApplication) getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Support Tickets Chat Page");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        //GA
        //Firebase analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "Support Tickets Chat Page", null);

        // Used for connectivity checks before every request and for the alert dialogs on failures.
        webHelper = new WebHelper(this);

        reply_enabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyAction();
            }
        });

        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchConversation();
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text counts as empty, so typing "   " keeps the send button
                // disabled.
                if (editable.toString().trim().isEmpty())
                    disableReply();
                else
                    enableReply();
            }
        };
        message_et.addTextChangedListener(textWatcher);
        // Starts with sending disabled; disableReply only animates if the enabled image is the one
        // currently visible.
        disableReply();

        // First load; the retry button on the error layout calls the same method.
        fetchConversation();
    }

    /**
     * Builds a fresh reveal on every call, with its center given in the dialog's own coordinates
     * at x = left + right and y = top; for left 0, right 720 and height 400 the circle grows from
     * x 720 to a radius of 720 over 500 ms.
     */
    void showMaterialAddImageDialog(LinearLayout addImageDialog , RelativeLayout cameraButton , RelativeLayout galleryButton){
        mAnimator =
                ViewAnimationUtils.createCircularReveal(addImageDialog,
                        addImageDialog.getLeft() + addImageDialog.getRight(),
                        addImageDialog.getTop(), 0,
                        Math.max(addImageDialog.getWidth(), addImageDialog.getHeight()));
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.setDuration(500);

        // Tapping the dialog background while it is shown runs the reverse animation, which hides
        // it at the end.
        addImageDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addImageDialog.getVisibility() == View.VISIBLE) {
                    reverseDialogAnimation();
                }
            }
        });
        //run circular animation
        if(addImageDialog.getVisibility() == View.INVISIBLE){
            addImageDialog.setVisibility(View.VISIBLE);
            if (mAnimator != null) {
                mAnimator.start();
            }
        }

        setImageButtonClickListeners(cameraButton,galleryButton);
    }

    /**
     * Each tap first sets the flags, then asks checkPermission; when it returns true the action
     * runs at once, otherwise onRequestPermissionsResult resumes it after the user answers.
     */
    private void setImageButtonClickListeners(RelativeLayout cameraLayout , RelativeLayout galleryLayout){
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraClicked = true;
                galleryClicked = false;
                boolean callIntent = checkPermission();
                if(callIntent)
                    captureImage();
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraClicked = false;
                galleryClicked = true;
                boolean callIntent = checkPermission();
                if(callIntent)
                    imageManager.selectImageFromGallery();
            }
        });
    }

    /**
     * Any exception from the camera launch, not only a permission problem, ends in the same
     * camera-permission alert.
     */
    private void captureImage(){
        try {
            imageManager.captureImage(sharedPreferences.getString("userID",""));
        }catch (Exception e){
            if(webHelper!=null){
                webHelper.errorDialog("Alert!","Camera permission is necessary for uploading images",true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From the full image screen only the failure result code does anything; a normal return
        // is ignored.
        if(requestCode == START_SUPPORT_IMAGE_ACTIVITY){
            if(resultCode == IMAGE_LOADING_FAILED){
                showImageLoadingFailedToast();
            }
        }else if(requestCode == 11 || requestCode == 12){
            // Result of the camera or gallery image pick
            if(resultCode == RESULT_OK){
                try {
                    // imageManager turns the pick result into a Uri; an exception from it or from
                    // starting the upload is logged and shown as a retry alert.
                    Uri imageUri = imageManager.onActivityResult(requestCode,resultCode,data,sharedPreferences.getString("userID",""));
                    uploadImageToServer(imageUri);
                }catch (Exception e){
                    if(webHelper!=null){
                        Log.e("Capture Image Exception",String.valueOf(e.getMessage()));
                        webHelper.errorDialog("Alert!","Could not upload image\nTry Again!",true);
                    }
                }
            }
        }
    }

    /**
     * Sends a multipart request whose parts are keyed by field name; nothing is sent when offline,
     * and only a toast appears.
     */
    private void uploadImageToServer(Uri imageUri){
        if(webHelper.isConnected()) {
            // The dialog cannot be cancelled, and every callback path below dismisses it.
            final ProgressDialog pd = new ProgressDialog(getInstance());
            pd.setMessage("Uploading Image..."); // Setting Message
            pd.setCancelable(false);
            pd.show(); // Display Progress Dialog

            // Get the type of user
            userType = "user";

            RequestBody entryIdBody = RequestBody.create(MediaType.parse("text/plain"), entryID);
            RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), userID);
            RequestBody userTypeBody = RequestBody.create(MediaType.parse("text/plain"), userType);

            // The Uri's path is read as a local file path, so the Uri from imageManager has to
            // name a file on disk.
            File file = new File(imageUri.getPath());
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

            HashMap<String, RequestBody> map = new HashMap<>();
            map.put("entryID", entryIdBody);
            map.put("userID", userIdBody);
            // The part name carries the file name into the part header; for photo.jpg the key
            // becomes supportTicketImage"; filename="photo.jpg".
            String imageKey = "supportTicketImage\"; filename=\"" + file.getName() + "\"";
            map.put(imageKey, requestFile);
            map.put("userType", userTypeBody);

            Call<StatusResponse> call = TimeSaverzApplication.getV5ApiEndpointInterface().uploadSupportTicketImage(
                    TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                    map
            );

            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Response<StatusResponse> response, Retrofit retrofit) {
                    StatusResponse statusResponse = response.body();
                    // A missing body, from an error response or one that could not be parsed, is
                    // handled the same as a false status.
                    if(statusResponse==null){
                        pd.dismiss();
                        Toast.makeText(SupportTicketChatActivity.this,"Could not upload image\nTry Again!",Toast.LENGTH_SHORT).show();
                    }else{
                    // On success the conversation is reloaded so the new image shows up in the
                    // list.
                    if(statusResponse.getStatus()) {
                        fetchConversation();
                        pd.dismiss();
                    }
                    else{
                        pd.dismiss();
                        Toast.makeText(SupportTicketChatActivity.this,"Could not upload image\nTry Again!",Toast.LENGTH_SHORT).show();
                    }
                    }
                    }

                @Override
                public void onFailure(Throwable t) {
                    pd.dismiss();
                    Toast.makeText(SupportTicketChatActivity.this,"Could not upload image\nTry Again!",Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(SupportTicketChatActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing while an animation is still running, so taps during the reveal are ignored.
     */
    void reverseDialogAnimation() {
        if (mAnimator != null && !mAnimator.isRunning()) {
            // reverse() returns a new animator that shrinks the circle; it replaces mAnimator, and
            // the listener hides the dialog on end or cancel so the INVISIBLE check in
            // showMaterialAddImageDialog passes next time.
            mAnimator = mAnimator.reverse();
            mAnimator.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    addImageDialog.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel() {
                    addImageDialog.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat() {

                }
            });
            mAnimator.start();
        }
    }

    /**
     * Shows the dialog without a reveal and relies on mainLayout having a LayoutTransition, since
     * getLayoutTransition is called on it directly; every call adds one more transition listener.
     */
    void showSimpleAddImageDialog(LinearLayout addImageDialog , RelativeLayout cameraButton , RelativeLayout galleryButton){
        addImageDialog.setVisibility(View.VISIBLE);
        addImageDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addImageDialog.getVisibility() == View.VISIBLE) {
                    addImageDialog.setVisibility(View.INVISIBLE);
                }
            }
        });

        mainLayout.getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View view, int i) {
                // Keeps the two buttons hidden while the layout animates, then shows them at the
                // end if the dialog is still visible.
                if(addImageDialog.getVisibility() == View.VISIBLE){
                    cameraButton.setVisibility(View.INVISIBLE);
                    galleryButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void endTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View view, int i) {
                if(addImageDialog.getVisibility() == View.VISIBLE){
                    cameraButton.setVisibility(View.VISIBLE);
                    galleryButton.setVisibility(View.VISIBLE);
                }
            }
        });

        setImageButtonClickListeners(cameraButton,galleryButton);

    }

    /**
     * Acts only when the enabled image is visible: it shrinks it, then swaps in the disabled image
     * and enlarges it.
     */
    void disableReply() {
        if (reply_enabled.getVisibility() == View.VISIBLE) {
            reply_enabled.startAnimation(animationShrink);
            animationShrink.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    reply_enabled.setVisibility(View.GONE);
                    reply_disabled.setVisibility(View.VISIBLE);
                    reply_disabled.startAnimation(animationEnlarge);
                    // Text typed while the shrink was running would otherwise leave the button
                    // disabled, so the field is checked again and enableReply is called if it is
                    // no longer empty.
                    if (!message_et.getText().toString().trim().isEmpty())
                        enableReply();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Mirror of disableReply that acts only when the disabled image is visible; it does not check
     * the text again at the end.
     */
    void enableReply() {
        if (reply_disabled.getVisibility() == View.VISIBLE) {
            reply_disabled.startAnimation(animationShrink);
            animationShrink.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    reply_disabled.setVisibility(View.GONE);
                    reply_enabled.setVisibility(View.VISIBLE);
                    reply_enabled.startAnimation(animationEnlarge);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Helper function that fetches the updated conversation from the server
     */
    void fetchConversation() {
        // Shows the loading layout, then on a true status with at least one chat replaces the
        // adapter; a true status with zero chats keeps the previous list but still shows the
        // content layout.
        if (webHelper.isConnected()) {

            startAnim();

            Call<SupportTicketsConversationDataResponse> call = TimeSaverzApplication.getV5ApiEndpointInterface().fetchSupportTicketsConversation(
                    TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                    entryID
            );

            call.enqueue(new Callback<SupportTicketsConversationDataResponse>() {
                @Override
                public void onResponse(Response<SupportTicketsConversationDataResponse> response, Retrofit retrofit) {
                    // If a response body was received
                    if (response.body() != null) {
                        // Extract the necessary details from the JSON
                        SupportTicketsConversationDataResponse conversationResponse = response.body();

                        if (conversationResponse.isStatus()) {
                            // A true status is taken to mean getData() is present; with a
                            // non-empty chat list getCce() is read as well.
                            conversationData = conversationResponse.getData().getChats();

                            if (conversationData.size() != 0) {
                                // Set the correct values for the adapter
                                adapter = new SupportTicketChatAdapter(SupportTicketChatActivity.instance, conversationData);
                                chat_list.setAdapter(adapter);
                                // Passing the item count as the position scrolls the list to its
                                // last row after each reload.
                                chat_list.setSelection(adapter.getCount());

                                if (conversationResponse.getData().getCce().getExecutiveName() != null && !conversationResponse.getData().getCce().getExecutiveName().isEmpty())
                                    toolbar.setSubtitle("CC Executive : " + conversationResponse.getData().getCce().getExecutiveName());
                                chat_list.requestFocus();
                            }

                            endAnim();
                        } else {
                            // The server's error message goes into the title TextView on the error
                            // layout, next to the retry button.
                            title.setText(conversationResponse.getError().getMessage());
                            endAnimError();
                        }
                    } else {
                        title.setText(getString(R.string.could_not_load_chat));
                        endAnimError();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    title.setText(getString(R.string.could_not_load_chat));
                    endAnimError();
                }
            });
        } else {
            // When offline, no request is made and the error layout shows the no-connection text.
            title.setText(getString(R.string.no_internet_connection));
            endAnimError();
        }
    }

    /**
     * Sends the field text untrimmed; when offline nothing happens and no message is shown.
     */
    void replyAction() {
        if (webHelper.isConnected()) {
            replyAnswer = message_et.getText().toString();

            // Get the type of user
            userType = "user";

            final ProgressDialog pd = new ProgressDialog(getInstance());
            pd.setMessage("Sending reply..."); // Setting Message
            pd.setCancelable(false);
            pd.show(); // Display Progress Dialog

            Call<StatusResponse> call = TimeSaverzApplication.getV5ApiEndpointInterface().newSupportTicketReply(
                    TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                    userID,
                    entryID,
                    userType,
                    replyAnswer
            );

            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Response<StatusResponse> response, Retrofit retrofit) {
                    StatusResponse statusResponse = response.body();
                    // A null body or false status only closes the dialog, keeping the typed text
                    // and showing no toast.
                    if(statusResponse!=null && statusResponse.getStatus()) {
                        fetchConversation();
                        // Clearing the field fires the text watcher, which animates the button
                        // back to disabled.
                        message_et.setText("");
                    }
                    pd.dismiss();
                }

                @Override
                public void onFailure(Throwable t) {
                    pd.dismiss();
                    Toast.makeText(SupportTicketChatActivity.this, "Could not send message!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Opens the image in a separate screen for a result, so an IMAGE_LOADING_FAILED return reaches
     * onActivityResult and shows the toast.
     */
    public void showFullscreenImageActivity(String imageLink) {
        Intent intent = new Intent(this, SupportImageActivity.class);
        intent.putExtra("supportImageUrl", imageLink);

        startActivityForResult(intent, START_SUPPORT_IMAGE_ACTIVITY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the dialog instantly, without the reverse animation, whenever the screen comes
        // back, such as after the camera or gallery returns.
        if(addImageDialog != null)
            addImageDialog.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, since a newer screen may
        // already have replaced it in its own onCreate.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /**
     * startAnim, endAnim and endAnimError each leave exactly one of the loading, content and error
     * layouts visible.
     */
    void startAnim() {
        after_loading_layout.setVisibility(View.GONE);
        no_internet_layout.setVisibility(View.GONE);
        before_loading_layout.setVisibility(View.VISIBLE);
    }

    void endAnim() {
        no_internet_layout.setVisibility(View.GONE);
        before_loading_layout.setVisibility(View.GONE);
        after_loading_layout.setVisibility(View.VISIBLE);
    }

    void endAnimError() {
        before_loading_layout.setVisibility(View.GONE);
        after_loading_layout.setVisibility(View.GONE);
        no_internet_layout.setVisibility(View.VISIBLE);
    }

    void showImageLoadingFailedToast(){
        Toast.makeText(getApplicationContext(),"Could not load image!",Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true at once below API 23 or when read access to storage is already granted;
     * otherwise it starts the request, first showing a rationale dialog if the system asks for
     * one, and returns false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean checkPermission() {
        boolean permission = false;
        if (Build.VERSION.SDK_INT >= 23) { if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) { AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Alert!");
                alertBuilder.setMessage("External storage permission is necessary for uploading images from gallery");
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog,int which) {
                        // The request is made only from the dialog's positive button; cancelling
                        // the dialog leaves the pending action unrun.
                        ActivityCompat.requestPermissions(SupportTicketChatActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE); } });
                AlertDialog alert = alertBuilder.create(); alert.show(); }
            else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE); } }
        else { permission = true; } } else { permission = true; }

        return permission; }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            // This resumes whichever action set its flag before the permission request, once the
            // permission is given.
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: { if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                webHelper.errorDialog("Alert!","External storage permission is necessary for uploading images",true); return; }
            // Only READ_EXTERNAL_STORAGE is requested here, and the same grant resumes either the
            // camera or the gallery action.
            if(cameraClicked) captureImage();
            else if(galleryClicked) imageManager.selectImageFromGallery(); return; } } }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_support_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The camera menu item opens the add-image dialog rather than starting the camera
        // directly.
        if (id == R.id.camera) {
            camAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public entry point that shows the animated add-image dialog with this screen's own dialog
     * and button views.
     */
    public void camAction() {
        showMaterialAddImageDialog(addImageDialog,cameraButton,galleryButton);
    }
}
