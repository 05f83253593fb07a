/*
 * Runs the sign-in screen. A user proves a ten-digit mobile number with a four-digit one-time
 * password, or starts from a Facebook, Google or Truecaller identity. On success the user's
 * details, and the first address where the reply has one, are written to shared preferences with
 * LoggedIn set true, and the activity finishes with RESULT_OK and a skipShow extra. validateUsers
 * decides what a button press does from the button's current text, the loginState string, the OTP
 * field's visibility and length, and fromSocialMedia; the network callbacks change those values,
 * so each server reply moves the screen to its next step. The server's code is held in otp and
 * compared locally by otpAuth, and SMSMonitor can fill the static et_otp through setOTP, whose
 * text watcher logs a registered user in once four characters arrive.
 */
package com.norvevo.timesaverz.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.UserEmailFetcher;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.AddressItem;
import com.norvevo.timesaverz.model.OTPValidation;
import com.norvevo.timesaverz.model.ResendOTPResponse;
import com.norvevo.timesaverz.model.SocialLoginItem;
import com.norvevo.timesaverz.model.SocialLoginResponse;
import com.norvevo.timesaverz.model.UpdateProfileResponse;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements the Google API client callbacks to drive Play services error resolution, and
 * ITrueCallback so the Truecaller SDK can hand a shared profile back through onSuccesProfileShared
 * or onFailureProfileShared.
 */
public class LoginActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ITrueCallback {

    private static final String TAG = "LoginActivity";
    /**
     * Bundle keys under which onSaveInstanceState stores the two resolution flags, so onCreate can
     * restore them when the activity is recreated.
     */
    private static final String KEY_SHOULD_RESOLVE = "should_resolve";
    private static final String KEY_IS_RESOLVING = "is_resolving";
    /**
     * Used for the Google sign-in intent and also for Play services resolutions and error dialogs,
     * so onActivityResult treats any result with this code as a Google sign-in result and reads an
     * account from it.
     */
    public static final int RC_SIGN_IN = 100;
    /**
     * Results that arrive with this code are forwarded to callbackManager in onActivityResult,
     * which hands them to the FacebookCallback registered in onCreate.
     */
    public static final int FACEBOOK_REQUEST_CODE = 64206;
    public static final int LOGIN_REQUEST_CODE = 200;
    /**
     * Request code for the GET_ACCOUNTS permission; onRequestPermissionsResult reacts to this code
     * only.
     */
    public static final int PERMISSIONS_GET_ACCOUNTS = 400;
    /**
     * Method labels sent as the sign_up_method of the analytics sign-up event; the normal and
     * truecaller values are also passed to requestOTP to say which flow asked for the code.
     */
    private static final String SIGN_UP_METHOD_FACEBOOK = "facebook";
    private static final String SIGN_UP_METHOD_GOOGLE = "google";
    private static final String SIGN_UP_METHOD_NORMAL = "normal";
    private static final String SIGN_UP_METHOD_TRUECALLER = "truecaller";

    GoogleApiAvailability apiAvailability;
    GoogleApiClient googleApiClient;
    /**
     * State shared across callbacks. otp holds the code from the latest OTP or resend reply;
     * userID holds the server's user ID; mobileNo holds the number last sent. fullName,
     * emailAddress and referral are sent later by updateProfile or socialSignUp. loginState starts
     * empty and becomes Registered or NotRegistered after an OTP reply. It is always compared with
     * equalsIgnoreCase, so NotRegistered matches the notRegistered checks.
     */
    String otp, userID, mobileNo, emailAddress, fullName, referral, loginState = "",
            socialType, socialUserID, buildTypeMode;
    /**
     * fromSocialMedia switches callRequestLoginOTP and validateUsers to the social path after
     * displayFields has asked an unknown social account for a number. otpValidated holds the
     * outcome of the most recent otpAuth call and is read right after that call.
     */
    boolean fromSocialMedia = false, fromResendOTP = false, otpValidated = false, showSkipButton;
    /**
     * The OTP reply for a registered number, kept so that a correct code can copy its user data
     * and first address into preferences.
     */
    OTPValidation otpResponseTemp;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Play services availability code taken once in onCreate and read by showErrorDialog; inside
     * onActivityResult a parameter with the same name hides this field.
     */
    int resultCode;
    /**
     * Read by onBackPressed; when false the back key is ignored, so the user can only leave by
     * logging in or skipping.
     */
    boolean cancellable;

    EditText enter_full_name;
    EditText et_country_code;
    EditText enter_email_id;
    EditText et_referral_code;
    /**
     * Static so that the static setOTP, called from SMSMonitor, can reach the current screen's OTP
     * field; onDestroy releases it only when it belongs to that instance.
     */
    static EditText et_otp;
    EditText et_mobile;
    AccessTokenTracker accessTokenTracker;
    ProfileTracker profileTracker;
    Button login;
    RelativeLayout socialMedia;
    RelativeLayout otpLayout;
    ImageView facebookLogin;
    ImageView googlePlusLogin;
    TextView resendOTP;
    TextView syncMessage;
    TextView skip;
    ScrollView scrollView;
    TextView termsOfUse;
    TextView termsOfUseText;
    TrueButton trueButton;
    RelativeLayout orLayoutContainer;

    WebHelper webHelper;
    private CallbackManager callbackManager;
    /**
     * Created only when the Truecaller button is usable; otherwise it stays null, which
     * onActivityResult checks before delegating to it.
     */
    TrueClient trueClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);

        TimeSaverzApplication.logoutFB(this);

        buildTypeMode = TimeSaverzApplication.findBuildType();

        // Starts listening for the verification SMS as soon as the screen opens, before any code
        // is requested; a matching message reaches SMSMonitor.
        registerSmsRetrieverClient();

        // Skip Show BooleanExtra
        showSkipButton = getIntent().getBooleanExtra("skipShow", false);
        // Defaults to true, so back navigation works unless the caller passes skipCancellable as
        // false.
        cancellable = getIntent().getBooleanExtra("skipCancellable", true);

        et_mobile = (EditText) findViewById(R.id.editTextMobile_New);
        et_mobile.setEnabled(true);
        // Reassigned on each onCreate, so the static reference points at the OTP field of the
        // newest screen instance.
        et_otp = (EditText) findViewById(R.id.enter_otp);
        syncMessage = (TextView) findViewById(R.id.sync_message);
        // INVISIBLE keeps the message's space in the layout; displayFields makes it visible after
        // a social login finds no account.
        syncMessage.setVisibility(View.INVISIBLE);
        enter_full_name = (EditText) findViewById(R.id.enter_full_name);
        et_country_code = (EditText) findViewById(R.id.et_country_code);
        enter_email_id = (EditText) findViewById(R.id.enter_email_id);
        et_referral_code = (EditText) findViewById(R.id.enter_referral_code);
        login = (Button) findViewById(R.id.login);
        socialMedia = (RelativeLayout) findViewById(R.id.socialMedia);
        otpLayout = (RelativeLayout) findViewById(R.id.otpLayout);
        facebookLogin = (ImageView) findViewById(R.id.facebook);
        googlePlusLogin = (ImageView) findViewById(R.id.googleplus);
        resendOTP = (TextView) findViewById(R.id.resend_otp);
        skip = (TextView) findViewById(R.id.skip_text);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        termsOfUse = (TextView) findViewById(R.id.terms_of_use);
        termsOfUseText = (TextView) findViewById(R.id.terms_text);
        trueButton = (TrueButton) findViewById(R.id.com_truecaller_android_sdk_truebutton);
        orLayoutContainer = (RelativeLayout) findViewById(R.id.or_layout_container);

        // The Truecaller button and its "or" divider are shown only when the SDK reports the
        // button usable; the OTP and sign-up branches hide both again once a flow has started.
        if (trueButton.isUsable()) {
            trueClient = new TrueClient(this, this);
            trueButton.setTrueClient(trueClient);
            orLayoutContainer.setVisibility(View.VISIBLE);
            trueButton.setVisibility(View.VISIBLE);
        } else {
            orLayoutContainer.setVisibility(View.GONE);
            trueButton.setVisibility(View.GONE);
        }

        // The terms link and text stay hidden until an OTP reply reports an unregistered number.
        termsOfUse.setVisibility(View.GONE);
        termsOfUseText.setVisibility(View.GONE);

        // WebHelper supplies the connectivity check made before each network call and the error
        // dialog used by handleSignInResult and callResendOTP.
        webHelper = new WebHelper(this);

        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        // One editor serves the whole screen. Puts made by different steps queue on it and are
        // saved by whichever apply comes next, so a put made without apply is not persisted until
        // some later path calls apply.
        editor = sharedPreferences.edit();

        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page in WebViewActivity, passing a title, the page address and
                // isURL true.
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("title", "Terms of Use");
                intent.putExtra("url", "https://www.app-site.example/terms-of-use?showHeader=false");
                intent.putExtra("isURL", true);
                startActivity(intent);
            }
        });

        // Restores the resolution flags so that a rotation during a Play services resolution does
        // not make onConnectionFailed start a second one.
        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
            mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
        }

        if (showSkipButton) {
            skip.setVisibility(View.VISIBLE);
        } else {
            skip.setVisibility(View.GONE);
        }

        // Asks for email and basic profile so that handleSignInResult can read the display name
        // and email from the account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();

        apiAvailability = GoogleApiAvailability.getInstance();
        resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        // enableAutoManage ties the client's connection to this activity and sends unresolved
        // connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Signs out only if the client is already connected at this point; onConnected performs
        // the same sign-out once a connection is made.
        if (googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {

                        @Override
                        public void onResult(@NonNull Status arg0) {

                        }

                    });
        }

        // setText also fires text watchers, so a code placed in the field by setOTP goes through
        // the same check as a typed one.
        et_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Auto Login After OTP Captured
                if (s.length() == 4 && loginState.equalsIgnoreCase("Registered")) {

                    // otpAuth compares the four characters with otp and sets otpValidated
                    // synchronously, so the check below sees this attempt. A mismatch only shows a
                    // toast and stores nothing. Because loginState must be Registered, an
                    // unregistered user is never logged in here and must press Sign Up.
                    otpAuth();

                    if (otpValidated) {
                        // The details come from otpResponseTemp, which checkLogin or the
                        // registered social branch of callRequestLoginOTP stored when the OTP
                        // arrived.
                        editor.putString("userMobileNumber", otpResponseTemp.getData().getUserData().getUserMobileNumber());
                        editor.putString("userFullName", otpResponseTemp.getData().getUserData().getUserFullName());
                        editor.putString("userEmailAddress", otpResponseTemp.getData().getUserData().getUserEmailAddress());

                        // Allow Pay Now
                        editor.putBoolean("userAllowPayNowFlag", otpResponseTemp.getData().getUserData().getUserAllowPayNow());

                        editor.putString("userID", otpResponseTemp.getData().getUserData().getUserID());
                        // Adding User ID to Firebase
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(LoginActivity.this);
                        mFirebaseAnalytics.setUserId(otpResponseTemp.getData().getUserData().getUserID());

                        // Adding User ID and User Info to Clever Tap
                        TimeSaverzApplication.sendCleverTapProfileInfo(otpResponseTemp.getData().getUserData().getUserFullName(),
                                otpResponseTemp.getData().getUserData().getUserID(),
                                otpResponseTemp.getData().getUserData().getUserEmailAddress(),
                                otpResponseTemp.getData().getUserData().getUserMobileNumber(),
                                "", "", null, "", "", "");

                        // Only the first address becomes the selected address; a null list, an
                        // empty list or a null first entry leaves the selected-address keys as
                        // they were.
                        if (otpResponseTemp.getData().getAddress() != null && !otpResponseTemp.getData().getAddress().isEmpty()) {
                            if (otpResponseTemp.getData().getAddress().get(0) != null) {
                                AddressItem addressItem = otpResponseTemp.getData().getAddress().get(0);
                                editor.putInt("selectedAddressID", addressItem.getAddressID());
                                editor.putInt("selectedUserAreaID", addressItem.getUserAreaID());
                                editor.putString("selectedUserAddress", addressItem.getUserAddress());
                                editor.putString("selectedFormattedAddress", addressItem.getFormattedAddress());
                            }
                        }

                        // This apply commits the details, the pay-now flag, the user ID, any
                        // address and LoggedIn together.
                        editor.putBoolean("LoggedIn", true).apply();

                        // The caller receives RESULT_OK plus whether the skip option was shown.
                        setResult(Activity.RESULT_OK, new Intent().putExtra("skipShow", showSkipButton));
                        finish();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Request OTP
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateUsers decides from the button text and the login state whether this
                // press requests an OTP, logs in, signs up or shows an error.
                validateUsers();
            }
        });

        // Facebook Login
        facebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tracking Facebook Login Button via Clever Tap
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("CTA Clicked", "Facebook Login");
                // Reports the stored user ID, or "0" when none has been saved yet; the other
                // button trackers below follow the same pattern.
                eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Login Page Actions", eventProperties);

                // Starts the Facebook login for public_profile and email; the result comes back
                // through onActivityResult to the callback registered further down.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
            }
        });

        // Google Login
        googlePlusLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tracking Google Login Button via Clever Tap
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("CTA Clicked", "Google Login");
                eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Login Page Actions", eventProperties);

                // The account chooser's result returns to onActivityResult under RC_SIGN_IN and is
                // read by handleSignInResult.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tracking Resend OTP Button via Clever Tap
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("CTA Clicked", "Resend OTP");
                eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Login Page Actions", eventProperties);

                // A successful resend replaces otp, so only the newest code matches afterwards.
                callResendOTP();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tracking Sign In Skipped Button via Clever Tap
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("CTA Clicked", "Sign In Skipped");
                eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Login Page Actions", eventProperties);

                // Skipping finishes with the same RESULT_OK and skipShow extra as a login but
                // writes no login data.
                setResult(Activity.RESULT_OK, new Intent().putExtra("skipShow", showSkipButton));
                finish();

            }
        });

        // Facebook Login
        callbackManager = CallbackManager.Factory.create();

        // Log the app's signing key hash
        try {
            // Computes a SHA digest of each signing certificate of the package and logs it
            // Base64-encoded; a missing package or digest algorithm is only logged.
            PackageInfo info = getPackageManager().getPackageInfo("com.norvevo.timesaverz", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash MyApp:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // Both trackers have empty handlers; they are started below and stopped in onDestroy.
        accessTokenTracker = new AccessTokenTracker() {

            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

            }
        };

        accessTokenTracker.startTracking();
        profileTracker.startTracking();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Created only when the profile has not loaded yet, and stopped from inside its own
            // callback.
            private ProfileTracker mProfileTracker;

            @Override
            public void onSuccess(LoginResult loginResult) {

                // The Facebook user ID and the socialType label identify the account to
                // socialLoginApi and are reused by firstTimeFbIDUpdate and socialLoginSignUpAPI if
                // the flow continues.
                socialUserID = loginResult.getAccessToken().getUserId();
                socialType = "userFacebookID";
                // The picture address is built from the user ID and applied at once, before the
                // server has said whether the account is registered.
                String imageURL = "https://graph.facebook.com/" + socialUserID + "/picture?type=large&width=300&height=300";
                editor.putString("userProfilePicture", imageURL).apply();

                // Only the picture address is passed to sendCleverTapProfileInfo; the other
                // arguments are empty.
                TimeSaverzApplication.sendCleverTapProfileInfo("", "", "", "", "", "", null, imageURL, "", "");
                Log.e("TAG", "Facebook Login Successful!");
                Log.e("TAG", "Logged in user Details : ");
                Log.e("TAG", "--------------------------");
                Log.e("TAG", "User ID  : " + loginResult.getAccessToken().getUserId());

                // Right after login the current profile may not be loaded yet; in that case the
                // tracker waits for it and then runs the same graph request as the else branch.
                if (Profile.getCurrentProfile() == null) {
                    mProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(
                                Profile oldProfile,
                                Profile currentProfile) {

                            // The newly loaded profile supplies fullName before the request for
                            // email is sent.
                            fullName = currentProfile.getName();

                            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    Log.v("LoginScreen", response.toString());
                                    // A null object gives a failure toast and ends this login
                                    // attempt.
                                    if (object == null) {
                                        Toast.makeText(getApplicationContext(), "Login Failed!", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    try {
                                        // Email is read first. If it is missing, getString throws
                                        // before the assignment, so emailAddress keeps its earlier
                                        // value and the catch repeats the same check. A reply that
                                        // has email but lacks age_range or gender also ends in the
                                        // catch, yet still reaches socialLoginApi, because both
                                        // name and email are already set.
                                        emailAddress = object.getString("email");

                                        String birthday = object.getJSONObject("age_range").toString();
                                        String gender = object.getString("gender");

                                        // Both name and email must be non-null and non-empty
                                        // before socialLoginApi is called; otherwise the user sees
                                        // a failure toast.
                                        if (fullName != null && !fullName.isEmpty()
                                                && emailAddress != null && !emailAddress.isEmpty())
                                            socialLoginApi(socialUserID, "userFacebookID", SIGN_UP_METHOD_FACEBOOK);
                                        else
                                            Toast.makeText(getApplicationContext(), "Login Failed!", Toast.LENGTH_LONG).show();

                                    } catch (JSONException e) {
                                        if (fullName != null && !fullName.isEmpty()
                                                && emailAddress != null && !emailAddress.isEmpty())
                                            socialLoginApi(socialUserID, "userFacebookID", SIGN_UP_METHOD_FACEBOOK);
                                        else
                                            Toast.makeText(getApplicationContext(), "Login Failed!", Toast.LENGTH_LONG).show();
                                        Log.e(TAG, e.getMessage(), e);
                                    }
                                }

                            });
                            // Limits the graph reply to email, age_range and gender; executeAsync
                            // returns at once, and onCompleted runs when the reply arrives.
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "email,age_range,gender");
                            request.setParameters(parameters);
                            request.executeAsync();
                            // Stopping after the first notification keeps later profile changes
                            // from sending more graph requests.
                            mProfileTracker.stopTracking();
                        }
                    };
                } else {
                    Profile profile = Profile.getCurrentProfile();
                    // With the profile already loaded, the name is read directly and the request
                    // is sent without waiting.
                    fullName = profile.getName();
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            Log.v("LoginScreen", response.toString());
                            if (object == null) {
                                Toast.makeText(getApplicationContext(), "Login Failed!", Toast.LENGTH_LONG).show();
                                return;
                            }
                            try {
                                emailAddress = object.getString("email");
                                String birthday = object.getJSONObject("age_range").toString();
                                String gender = object.getString("gender");

                                if (fullName != null && !fullName.isEmpty()
                                        && emailAddress != null && !emailAddress.isEmpty())
                                    socialLoginApi(socialUserID, "userFacebookID", SIGN_UP_METHOD_FACEBOOK);
                                else
                                    Toast.makeText(getApplicationContext(), "Login Failed!", Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {

                                if (fullName != null && !fullName.isEmpty()
                                        && emailAddress != null && !emailAddress.isEmpty())
                                    socialLoginApi(socialUserID, "userFacebookID", SIGN_UP_METHOD_FACEBOOK);
                                else
                                    Toast.makeText(getApplicationContext(), "Login Failed!", Toast.LENGTH_LONG).show();
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "email,age_range,gender");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), "Login Cancelled", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onError(FacebookException e) {
                // Cancel and error both end the Facebook attempt with a toast; the screen stays as
                // it was.
                Toast.makeText(getApplicationContext(), "Login Failed!", Toast.LENGTH_LONG).show();
                Log.e("Facebook Error", e.getMessage(), e);
            }
        });

    }

    private void registerSmsRetrieverClient() {
        // Starts the SMS Retriever; both listeners only log, so if it fails to start the user has
        // to type the code.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("TAG", "Success");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("TAG", "Failure");
            }
        });
    }

    /**
     * Acts as a state machine keyed on the button text, compared case-insensitively. "Log In /
     * Sign Up" with the OTP field hidden requests an OTP for a plain login. With four OTP
     * characters it logs in or signs up on the plain or social path. "Request OTP", set by
     * displayFields, requests an OTP on the social path. "Sign Up" without four characters
     * validates the sign-up form. Anything else shows a toast.
     */
    @SuppressLint("SetTextI18n")
    public void validateUsers() {
        // Matches the screen before any OTP has been requested, while the OTP field is still GONE.
        if (et_otp.getVisibility() == View.GONE && login.getText().toString().equalsIgnoreCase("Log In / Sign Up")) {
            syncMessage.setVisibility(View.INVISIBLE);

            // Tracking Request OTP Button / Login Button via Clever Tap
            Map<String, Object> eventProperties = new HashMap<>();
            eventProperties.put("CTA Clicked", "Request OTP");
            eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));
            TimeSaverzApplication.sendCleverTapEvent("Login Page Actions", eventProperties);

            // The SMS permissions are requested with codes 4 and 5, but the OTP request below does
            // not wait for the answers, and onRequestPermissionsResult does not act on either
            // code.
            if (ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.RECEIVE_SMS) !=
                    PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        4);
            }
            if (ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.READ_SMS) !=
                    PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_SMS},
                        5);
            }
            // Passes the field's current value, which is false unless the Request OTP branch below
            // has already run.
            callRequestLoginOTP(fromSocialMedia);
        } else if (et_otp.getText().length() == 4) {

            // Four combinations are handled for a four-character code: plain login, plain sign-up,
            // social login and social sign-up. Any other mix of button text, loginState and
            // fromSocialMedia does nothing.
            if (!fromSocialMedia && login.getText().toString().equalsIgnoreCase("Login") &&
                    loginState.equalsIgnoreCase("Registered")) {
                syncMessage.setVisibility(View.INVISIBLE);
                // Tracking Login Button via Clever Tap
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("CTA Clicked", "Login");
                eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Login Page Actions", eventProperties);

                otpAuth();

                // On a wrong code, otpAuth has already shown a toast, and the user stays on the
                // screen to correct it.
                if (otpValidated) {
                    editor.putString("userMobileNumber", otpResponseTemp.getData().getUserData().getUserMobileNumber());
                    editor.putString("userFullName", otpResponseTemp.getData().getUserData().getUserFullName());
                    editor.putString("userEmailAddress", otpResponseTemp.getData().getUserData().getUserEmailAddress());

                    // Allow Pay Now
                    editor.putBoolean("userAllowPayNowFlag", otpResponseTemp.getData().getUserData().getUserAllowPayNow());

                    editor.putString("userID", otpResponseTemp.getData().getUserData().getUserID());
                    // Adding User ID to Firebase
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.setUserId(otpResponseTemp.getData().getUserData().getUserID());

                    // Adding User ID and User Info to Clever Tap
                    TimeSaverzApplication.sendCleverTapProfileInfo(otpResponseTemp.getData().getUserData().getUserFullName(),
                            otpResponseTemp.getData().getUserData().getUserID(),
                            otpResponseTemp.getData().getUserData().getUserEmailAddress(),
                            otpResponseTemp.getData().getUserData().getUserMobileNumber(),
                            "", "", null, "", "", "");

                    if (otpResponseTemp.getData().getAddress() != null && !otpResponseTemp.getData().getAddress().isEmpty()) {
                        if (otpResponseTemp.getData().getAddress().get(0) != null) {
                            AddressItem addressItem = otpResponseTemp.getData().getAddress().get(0);
                            editor.putInt("selectedAddressID", addressItem.getAddressID());
                            editor.putInt("selectedUserAreaID", addressItem.getUserAreaID());
                            editor.putString("selectedUserAddress", addressItem.getUserAddress());
                            editor.putString("selectedFormattedAddress", addressItem.getFormattedAddress());
                        }
                    }
                    editor.putBoolean("LoggedIn", true).apply();
                    setResult(Activity.RESULT_OK, new Intent().putExtra("skipShow", showSkipButton));
                    finish();
                }

            } else if (!fromSocialMedia && loginState.equalsIgnoreCase("notRegistered") &&
                    login.getText().toString().equalsIgnoreCase("Sign Up")) {
                syncMessage.setVisibility(View.INVISIBLE);
                // Tracking Sign Up Button via Clever Tap
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("CTA Clicked", "Signup");
                eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Login Page Actions", eventProperties);

                // Copies the form into the fields that updateProfile sends; validationInputs then
                // rereads and trims the same views to check them.
                fullName = enter_full_name.getText().toString();
                emailAddress = enter_email_id.getText().toString();
                referral = et_referral_code.getText().toString();
                // The mobile field is locked once sign-up begins.
                et_mobile.setEnabled(false);
                validationInputs();

            } else if (fromSocialMedia && login.getText().toString().equalsIgnoreCase("Login") &&
                    loginState.equalsIgnoreCase("Registered")) {
                syncMessage.setVisibility(View.INVISIBLE);
                // Social login for a registered number: firstTimeFbIDUpdate already linked the
                // social ID when the OTP arrived, so only the code is checked here.
                otpAuth();

                if (otpValidated) {
                    editor.putString("userMobileNumber", otpResponseTemp.getData().getUserData().getUserMobileNumber());
                    editor.putString("userFullName", otpResponseTemp.getData().getUserData().getUserFullName());
                    editor.putString("userEmailAddress", otpResponseTemp.getData().getUserData().getUserEmailAddress());

                    // Allow Pay Now
                    editor.putBoolean("userAllowPayNowFlag", otpResponseTemp.getData().getUserData().getUserAllowPayNow());

                    editor.putString("userID", otpResponseTemp.getData().getUserData().getUserID());

                    // Adding User ID to Firebase
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.setUserId(otpResponseTemp.getData().getUserData().getUserID());

                    // Adding User ID and User Info to Clever Tap
                    TimeSaverzApplication.sendCleverTapProfileInfo(otpResponseTemp.getData().getUserData().getUserFullName(),
                            otpResponseTemp.getData().getUserData().getUserID(),
                            otpResponseTemp.getData().getUserData().getUserEmailAddress(),
                            otpResponseTemp.getData().getUserData().getUserMobileNumber(),
                            "", "", null, "", "", "");

                    if (otpResponseTemp.getData().getAddress() != null && !otpResponseTemp.getData().getAddress().isEmpty()) {
                        if (otpResponseTemp.getData().getAddress().get(0) != null) {
                            AddressItem addressItem = otpResponseTemp.getData().getAddress().get(0);
                            editor.putInt("selectedAddressID", addressItem.getAddressID());
                            editor.putInt("selectedUserAreaID", addressItem.getUserAreaID());
                            editor.putString("selectedUserAddress", addressItem.getUserAddress());
                            editor.putString("selectedFormattedAddress", addressItem.getFormattedAddress());
                        }
                    }

                    editor.putBoolean("LoggedIn", true).apply();
                    setResult(Activity.RESULT_OK, new Intent().putExtra("skipShow", showSkipButton));
                    finish();
                }

            } else if (fromSocialMedia && login.getText().toString().equalsIgnoreCase("Sign Up") &&
                    loginState.equalsIgnoreCase("notRegistered")) {
                syncMessage.setVisibility(View.INVISIBLE);
                // Sends the social ID with the form values; the code is checked only after the
                // server accepts the sign-up.
                socialLoginSignUpAPI();
            }

        } else if (login.getText().toString().equalsIgnoreCase("Request OTP")) {
            syncMessage.setVisibility(View.INVISIBLE);
            // From here on, callRequestLoginOTP and the four-character branches take the social
            // path, using socialUserID and socialType from the earlier Facebook or Google login.
            fromSocialMedia = true;
            if (ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.RECEIVE_SMS) !=
                    PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        4);
            }
            if (ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.READ_SMS) !=
                    PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_SMS},
                        5);
            }
            callRequestLoginOTP(fromSocialMedia);
        } else if (loginState.equalsIgnoreCase("notRegistered") &&
                login.getText().toString().equalsIgnoreCase("Sign Up")) {

            // Reached when Sign Up is pressed without a four-character code, for example after a
            // Truecaller sign-up where the OTP field is hidden; validationInputs goes on to
            // updateProfile.
            syncMessage.setVisibility(View.INVISIBLE);

            // Tracking Sign Up Button via Clever Tap
            Map<String, Object> eventProperties = new HashMap<>();
            eventProperties.put("CTA Clicked", "Signup");
            eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));
            TimeSaverzApplication.sendCleverTapEvent("Login Page Actions", eventProperties);

            fullName = enter_full_name.getText().toString();
            emailAddress = enter_email_id.getText().toString();
            referral = et_referral_code.getText().toString();
            et_mobile.setEnabled(false);
            validationInputs();
        } else {
            // Covers presses that match no state, such as Login with fewer than four characters in
            // the OTP field.
            syncMessage.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
    }


    // When User signup via social Media
    public void socialLoginSignUpAPI() {
        // Sends the social ID and type, mobile number, name, email and referral to socialSignUp.
        // The userID sent is the one saved to preferences when the social OTP reply reported the
        // number as unregistered, or empty if none is saved.
        final String mobile = et_mobile.getText().toString();
        String referralCode = et_referral_code.getText().toString();
        String socialLoginID = socialUserID;
        String socialLoginType = socialType;

        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Signing you up...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Read before the call, so the ID stored after success is the same one that was sent.
            final String sharedPreferenceUserID = sharedPreferences.getString("userID", "");
            // Making the API Call
            TimeSaverzApplication.getV5ApiEndpointInterface().socialSignUp(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                    sharedPreferenceUserID, socialLoginID, socialLoginType, mobile, fullName, emailAddress, referralCode).enqueue(new Callback<UpdateProfileResponse>() {
                @Override
                public void onResponse(Response<UpdateProfileResponse> response, Retrofit retrofit) {

                    // The dialog cannot be cancelled by the user, so while it is showing no other
                    // reply has handled this request; only a non-null body is examined.
                    if (progressDialog.isShowing()) {
                        if (response.body() != null) {
                            UpdateProfileResponse updateProfileResponse = response.body();

                            if (updateProfileResponse.isStatus()) {
                                if (updateProfileResponse.getData() != null) {

                                    progressDialog.dismiss();

                                    // Compares the field with otp from the social OTP request;
                                    // only a match stores the details and finishes.
                                    otpAuth();

                                    if (otpValidated) {
                                        // Stores the values that were sent, not values from the
                                        // reply.
                                        editor.putString("userMobileNumber", mobile);
                                        editor.putString("userFullName", fullName);
                                        editor.putString("userEmailAddress", emailAddress);
                                        editor.putString("userID", sharedPreferenceUserID);

                                        // Adding User ID to Firebase
                                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(LoginActivity.this);
                                        mFirebaseAnalytics.setUserId(sharedPreferenceUserID);

                                        editor.putBoolean("LoggedIn", true).apply();
                                        // Adding User ID and User Info to Clever Tap
                                        TimeSaverzApplication.sendCleverTapProfileInfo(fullName,
                                                sharedPreferenceUserID,
                                                emailAddress,
                                                mobile,
                                                "", "", null, "", "", "");
                                        setResult(Activity.RESULT_OK, new Intent().putExtra("skipShow", showSkipButton));
                                        finish();
                                    }

                                } else if (updateProfileResponse.getError() != null && updateProfileResponse.getError().getMessage() != null) {
                                    // A server error with a message is shown as a toast; other
                                    // failures only close the dialog.
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), updateProfileResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    progressDialog.dismiss();
                                }
                            } else if (updateProfileResponse.getError() != null && updateProfileResponse.getError().getMessage() != null) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), updateProfileResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                progressDialog.dismiss();
                            }
                        }
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    if (progressDialog.isShowing()) {

                        progressDialog.dismiss();
                        if (t != null && t.getMessage() != null) {
                            // Network failures and unparseable replies arrive here; the message is
                            // logged and a generic toast shown.
                            Log.e(TAG, " " + t.getMessage());
                        }
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by SMSMonitor with the extracted code. It does nothing when no login screen holds
     * et_otp, and setting the text runs the OTP watcher.
     */
    public static void setOTP(String otpRecieved) {
        if (et_otp != null) {
            et_otp.setText(otpRecieved);
        }
    }

    /**
     * Compares the typed code with otp, ignoring case, and leaves the outcome in otpValidated for
     * the caller to read immediately. otp must already hold a code from an OTP, resend or social
     * OTP reply.
     */
    private void otpAuth() {
        String enterOTP = et_otp.getText().toString();
        if (otp.equalsIgnoreCase(enterOTP)) {
            otpValidated = true;
        } else {
            otpValidated = false;
            Toast.makeText(getApplicationContext(), "Incorrect One Time Password", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the number, the saved cityID and the build type to requestOTP with the normal method.
     * On the plain path the reply goes to checkLogin. On the social path an unregistered number
     * gets the OTP and referral fields for sign-up, and a registered one has its social ID linked
     * and gets the OTP field for login.
     */
    private void callRequestLoginOTP(boolean fromSocialMedia) {
        if (webHelper.isConnected()) {
            // The dialog is shown before the number is checked, so the invalid-number branch must
            // dismiss it itself.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Requesting OTP");
            progressDialog.setCancelable(false);
            progressDialog.show();

            mobileNo = et_mobile.getText().toString();

            // Only exactly ten characters pass; for example, 98765 (five) or 919876543210 (twelve)
            // put an error on the field instead of calling the server.
            if (mobileNo.length() != 0 && mobileNo.length() == 10) {
                et_mobile.clearFocus();

                // cityID defaults to 1 when no city has been saved.
                int cityID = sharedPreferences.getInt("cityID", 1);
                // Making the API Call
                TimeSaverzApplication.getV5ApiEndpointInterface().requestOTP(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), mobileNo, cityID, SIGN_UP_METHOD_NORMAL, buildTypeMode).enqueue(new Callback<OTPValidation>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(Response<OTPValidation> response, Retrofit retrofit) {

                        if (progressDialog.isShowing()) {
                            if (response.body() == null) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                            } else {
                                OTPValidation requestOTPResponse = response.body();
                                if (requestOTPResponse.isStatus()) {
                                    // fromSocialMedia here is the method parameter, which hides
                                    // the field of the same name.
                                    if (!fromSocialMedia) {
                                        checkLogin(requestOTPResponse);
                                    } else {
                                        // Unregistered number on the social path: the button
                                        // becomes Sign Up and the user ID is saved, so
                                        // socialLoginSignUpAPI can send it once the code is
                                        // entered.
                                        if (!requestOTPResponse.getData().getIsRegistered()) {

                                            et_mobile.setEnabled(false);
                                            termsOfUse.setVisibility(View.VISIBLE);
                                            termsOfUseText.setVisibility(View.VISIBLE);
                                            et_otp.setVisibility(View.VISIBLE);
                                            et_referral_code.setVisibility(View.VISIBLE);
                                            otpLayout.setVisibility(View.VISIBLE);
                                            orLayoutContainer.setVisibility(View.GONE);
                                            trueButton.setVisibility(View.GONE);
                                            userID = requestOTPResponse.getData().getUserData().getUserID();
                                            // Spelled NotRegistered here; validateUsers compares
                                            // with equalsIgnoreCase, so it still matches
                                            // notRegistered.
                                            loginState = "NotRegistered";
                                            login.setText("Sign Up");
                                            otp = requestOTPResponse.getData().getOtp();
                                            editor.putString("userMobileNumber", mobileNo);
                                            // This apply commits both the mobile number and the
                                            // user ID.
                                            editor.putString("userID", requestOTPResponse.getData().getUserData().getUserID()).apply();

                                            // Adding User ID to Firebase
                                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(LoginActivity.this);
                                            mFirebaseAnalytics.setUserId(requestOTPResponse.getData().getUserData().getUserID());

                                            // Adding User ID and User Info to Clever Tap
                                            TimeSaverzApplication.sendCleverTapProfileInfo("",
                                                    requestOTPResponse.getData().getUserData().getUserID(),
                                                    "",
                                                    mobileNo,
                                                    "", "", null, "", "", "");

                                        } else {
                                            // userID must be set before firstTimeFbIDUpdate, which
                                            // sends it with the social ID to link the existing
                                            // account.
                                            userID = requestOTPResponse.getData().getUserData().getUserID();
                                            firstTimeFbIDUpdate();
                                            et_mobile.setEnabled(false);
                                            termsOfUse.setVisibility(View.GONE);
                                            termsOfUseText.setVisibility(View.GONE);
                                            et_otp.setVisibility(View.VISIBLE);
                                            loginState = "Registered";
                                            socialMedia.setVisibility(View.GONE);
                                            otpLayout.setVisibility(View.VISIBLE);
                                            otp = requestOTPResponse.getData().getOtp();
                                            login.setText("Login");
                                            // Kept so that the login branches can copy the user
                                            // data once the code is entered.
                                            otpResponseTemp = requestOTPResponse;
                                            orLayoutContainer.setVisibility(View.GONE);
                                            trueButton.setVisibility(View.GONE);
                                        }
                                    }
                                } else if (requestOTPResponse.getError() != null && requestOTPResponse.getError().getMessage() != null) {
                                    // A failed status with a server message is shown as a toast;
                                    // the screen stays as it was.
                                    Toast.makeText(getApplicationContext(), requestOTPResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                                }


                                // Dismisses only while the activity is alive; isDestroyed exists
                                // from API 17, so older versions check isFinishing alone.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed() && !isFinishing()) {
                                    progressDialog.dismiss();
                                } else if (!isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            if (t != null && t.getMessage() != null) {
                                Log.e(TAG, " " + t.getMessage());
                            }
                            Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // Reached when the number is not exactly ten characters; the error appears on the
                // mobile field and no request is sent.
                if (mobileNo.isEmpty() || mobileNo.length() != 10) {
                    et_mobile.requestFocus();
                    et_mobile.setError("Please Provide Valid Mobile Number");
                }
                progressDialog.dismiss();
            }

        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches the screen after a plain OTP request. A registered number gets the OTP field and a
     * Login button; an unregistered one also gets name, email and referral fields and a Sign Up
     * button. An exception part way through is printed and leaves the changes made before it.
     */
    public void checkLogin(OTPValidation response) {
        try {

            // true = registered else not registered
            if (response.getData().getIsRegistered()) {
                // Kept for the login branch and the OTP watcher, which read the user data from it.
                otpResponseTemp = response;
                et_mobile.setEnabled(false);
                et_otp.setVisibility(View.VISIBLE);
                loginState = "Registered";
                login.setText("Login");
                termsOfUse.setVisibility(View.GONE);
                termsOfUseText.setVisibility(View.GONE);
                socialMedia.setVisibility(View.GONE);
                otpLayout.setVisibility(View.VISIBLE);
                otp = response.getData().getOtp();
                orLayoutContainer.setVisibility(View.GONE);
                trueButton.setVisibility(View.GONE);
            } else {
                loginState = "NotRegistered";
                login.setText("Sign Up");
                termsOfUse.setVisibility(View.VISIBLE);
                termsOfUseText.setVisibility(View.VISIBLE);
                // The reply carries a user ID even for an unregistered number; it is saved now and
                // sent later by updateProfile.
                userID = response.getData().getUserData().getUserID();
                editor.putString("userID", userID).apply();

                // Adding User ID to Firebase
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(LoginActivity.this);
                mFirebaseAnalytics.setUserId(userID);

                // Adding User ID to Clever Tap
                TimeSaverzApplication.sendCleverTapProfileInfo("", userID, "", "", "", "", null, "", "", "");
                et_mobile.setEnabled(false);
                et_otp.setVisibility(View.VISIBLE);
                enter_full_name.setVisibility(View.VISIBLE);
                enter_email_id.setVisibility(View.VISIBLE);
                et_referral_code.setVisibility(View.VISIBLE);
                // Fills in the email only when GET_ACCOUNTS is already granted; otherwise
                // checkPermission asks, and onRequestPermissionsResult fills the field if access
                // is granted.
                if (checkPermission()) {
                    enter_email_id.setText(UserEmailFetcher.getEmail(this));
                }
                socialMedia.setVisibility(View.GONE);
                otpLayout.setVisibility(View.VISIBLE);
                otp = response.getData().getOtp();
                orLayoutContainer.setVisibility(View.GONE);
                trueButton.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true below Android M, where permissions are granted at install, or when GET_ACCOUNTS
     * is already granted. Otherwise it starts a request, first showing an explanation dialog if
     * the system advises a rationale, and returns false at once; the answer comes through
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkPermission() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle(getString(R.string.alert));
                    alertBuilder.setMessage(getString(R.string.get_account_permission));
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {

                            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.GET_ACCOUNTS},
                                    PERMISSIONS_GET_ACCOUNTS);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                } else {
                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.GET_ACCOUNTS},
                            PERMISSIONS_GET_ACCOUNTS);
                }
                // false tells checkLogin not to fill in the email now.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

            // Truecaller gets the first look; if it consumes the result, nothing else runs.
            if (trueClient != null && trueClient.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
            if (requestCode == RC_SIGN_IN) {
                // A result other than OK under RC_SIGN_IN stops further Play services resolution;
                // the resolving flag is cleared either way before the account is read.
                if (resultCode != RESULT_OK) {
                    mShouldResolve = false;
                }

                mIsResolving = false;

                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } else if (requestCode == FACEBOOK_REQUEST_CODE) {
                // Facebook results are only forwarded here; the FacebookCallback registered in
                // onCreate does the work.
                callbackManager.onActivityResult(requestCode,
                        resultCode, data);
            }
        } catch (RuntimeException e) {
            // Runtime exceptions from any handler above are logged and shown as a single failure
            // toast.
            Log.e(TAG, e.getMessage(), e);
            Toast.makeText(this, "Sorry, Could not log you in!", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Each new connection clears mShouldResolve and signs out of Google without waiting for
        // the result.
        mShouldResolve = false;
        Auth.GoogleSignInApi.signOut(googleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects straight away after a suspension.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Acts only when resolution is wanted and none is running. A resolvable failure starts its
        // resolution under RC_SIGN_IN and marks it running; if the intent cannot be sent, the flag
        // is cleared and the client reconnects. An unresolvable failure goes to showErrorDialog.
        if (!mIsResolving && mShouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Could not resolve ConnectionResult.", e);
                    mIsResolving = false;
                    googleApiClient.connect();
                }
            } else {
                // Show the dialog using GoogleApiAvailability.getErrorDialog()
                showErrorDialog(connectionResult);
            }
        }
    }

    private void showErrorDialog(ConnectionResult connectionResult) {
        // Uses the availability code from onCreate, not connectionResult, which appears only in
        // the log. When Play services reported SUCCESS nothing is shown. A user-fixable code gets
        // the standard dialog, whose cancel stops further resolution; any other code shows its
        // error string and stops resolution.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, RC_SIGN_IN,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mShouldResolve = false;
                            }
                        }).show();
            } else {
                Log.w(TAG, "Google Play Services Error:" + connectionResult);
                CharSequence errorString = apiAvailability.getErrorString(resultCode);
                Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();

                mShouldResolve = false;

            }
        }
    }

    /**
     * Reads name, email, ID and photo from a successful Google sign-in and passes the ID to
     * socialLoginApi. Without a network connection the result is dropped and an error dialog is
     * shown.
     */
    public void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());

        if (webHelper.isConnected()) {

            if (result.isSuccess()) {
                // Signed in successfully
                GoogleSignInAccount acct = result.getSignInAccount();

                if (acct != null) {
                    fullName = acct.getDisplayName();
                    emailAddress = acct.getEmail();

                    // These become the inputs to socialLoginApi and, if no account is found, to
                    // the later social sign-up.
                    socialUserID = acct.getId();
                    socialType = "userGooglePlusID";

                    Uri uri = acct.getPhotoUrl();

                    // Queued without apply, so it is saved by the next apply on the shared editor;
                    // String.valueOf stores the text "null" when the account has no photo.
                    editor.putString("userProfilePicture", String.valueOf(uri));

                    if (uri != null) {
                        TimeSaverzApplication.sendCleverTapProfileInfo("", "", "", "", "", "", null, uri.toString(), "", "");
                    }
                    // Both name and email must be present and non-empty, as in the Facebook path.
                    if (fullName != null && !fullName.isEmpty() && emailAddress != null && !emailAddress.isEmpty()) {
                        socialLoginApi(socialUserID, "userGooglePlusID", SIGN_UP_METHOD_GOOGLE);
                    } else {
                        Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_SHORT).show();
            }

        } else {
            webHelper.errorDialog(getResources().getString(R.string.sorry_text), getResources().getString(R.string.check_internet), true);
        }

    }

    /**
     * mIsResolving marks a Play services resolution in progress so that onConnectionFailed does
     * not start another; mShouldResolve permits resolution at all. Both survive recreation through
     * onSaveInstanceState.
     */
    private boolean mIsResolving = false;
    private boolean mShouldResolve = false;

    @Override
    public void onPause() {
        super.onPause();
        // Releases the auto-managed client and disconnects whenever the screen leaves the
        // foreground.
        googleApiClient.stopAutoManage(this);
        googleApiClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        // Clears the static field only if it still holds this instance's view, so a newer
        // LoginActivity created before this one is destroyed keeps its own reference.
        if (et_otp != null && et_otp.getContext() == this) {
            et_otp = null;
        }
    }

    /**
     * Checks the mobile number (exactly ten characters after trimming), then the email (the
     * platform email pattern), then the name (non-empty after trimming), and puts the error on the
     * first field that fails. Only when all pass is updateProfile called with the normal method.
     * For example, a valid number and name with the email "abc" stop at the email step.
     */
    public void validationInputs() {
        String email = enter_email_id.getText().toString().trim();
        String mobile = et_mobile.getText().toString().trim();
        String name = enter_full_name.getText().toString().trim();

        if (mobile.isEmpty() || mobile.length() != 10) {
            et_mobile.requestFocus();
            et_mobile.setError("Please Provide Valid Mobile Number");
        } else if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            enter_email_id.requestFocus();
            enter_email_id.setError("Please Provide Valid Email ID");
        } else if (name.isEmpty()) {
            enter_full_name.requestFocus();
            enter_full_name.setError("Please Provide Your Full Name");
        } else {
            updateProfile(SIGN_UP_METHOD_NORMAL);
        }
    }

    /**
     * Sends userID, mobileNo and the name, email and referral captured earlier. On success, a
     * visible OTP layout means the plain sign-up path, where the code must still match before
     * login is saved. A hidden layout means the Truecaller path, which saves without a code.
     */
    public void updateProfile(String signUpType) {
        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Signing you up...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            TimeSaverzApplication.getV5ApiEndpointInterface().updateProfile(
                    TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                    userID,
                    mobileNo,
                    fullName,
                    emailAddress,
                    referral).enqueue(new Callback<UpdateProfileResponse>() {
                @Override
                public void onResponse(Response<UpdateProfileResponse> response, Retrofit retrofit) {
                    if (progressDialog.isShowing()) {
                        if (response.body() == null) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                        } else {
                            UpdateProfileResponse updateProfileResponse = response.body();

                            // A failed status with an error message shows a toast; the user stays
                            // on the form.
                            if (updateProfileResponse.isStatus()) {
                                progressDialog.dismiss();

                                // Adding User Info to Clever Tap
                                TimeSaverzApplication.sendCleverTapProfileInfo(fullName,
                                        "",
                                        emailAddress,
                                        mobileNo,
                                        "", "", null, "", "", "");

                                // The OTP layout is shown by checkLogin and hidden by the
                                // Truecaller sign-up form, so its visibility tells the two sign-up
                                // paths apart.
                                if (otpLayout.getVisibility() == View.VISIBLE) {
                                    otpAuth();

                                    if (otpValidated) {
                                        editor.putString("userMobileNumber", mobileNo);
                                        editor.putString("userFullName", fullName);
                                        editor.putString("userEmailAddress", emailAddress);
                                        // apply commits the three details together with LoggedIn.
                                        editor.putBoolean("LoggedIn", true).apply();
                                        setFirebaseEventForSignUp(signUpType);
                                        setResult(Activity.RESULT_OK, new Intent().putExtra("skipShow", showSkipButton));
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Incorrect OTP", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    editor.putString("userMobileNumber", mobileNo);
                                    editor.putString("userFullName", fullName);
                                    editor.putString("userEmailAddress", emailAddress);
                                    editor.putBoolean("LoggedIn", true).apply();
                                    // This branch logs the truecaller method whatever signUpType
                                    // was passed.
                                    setFirebaseEventForSignUp(SIGN_UP_METHOD_TRUECALLER);
                                    setResult(Activity.RESULT_OK, new Intent().putExtra("skipShow", showSkipButton));
                                    finish();
                                }

                            } else if (updateProfileResponse.getError() != null && updateProfileResponse.getError().getMessage() != null) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), updateProfileResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        if (t != null && t.getMessage() != null) {
                            Log.e(TAG, " " + t.getMessage());
                        }
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests a new code for the number in the field and replaces otp with it, so an earlier code
     * stops matching. The number must be exactly ten characters, as in callRequestLoginOTP.
     */
    public void callResendOTP() {
        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Requesting OTP");
            progressDialog.setCancelable(false);
            progressDialog.show();

            mobileNo = et_mobile.getText().toString();
            if (mobileNo.length() != 0 && mobileNo.length() == 10) {
                et_mobile.clearFocus();

                // Making the API Call
                TimeSaverzApplication.getV5ApiEndpointInterface().getResendOTP(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), mobileNo, buildTypeMode).enqueue(new Callback<ResendOTPResponse>() {

                    @Override
                    public void onResponse(Response<ResendOTPResponse> response, Retrofit retrofit) {
                        if (progressDialog.isShowing()) {
                            if (response.body() != null) {
                                ResendOTPResponse resendOTPResponse = response.body();
                                if (resendOTPResponse.isStatus()) {
                                    fromResendOTP = true;
                                    // Only otp changes; loginState and the visible fields stay as
                                    // the first OTP reply left them.
                                    otp = resendOTPResponse.getData().getOtp();
                                    progressDialog.dismiss();
                                } else if (resendOTPResponse.getError() != null && resendOTPResponse.getError().getMessage() != null) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), resendOTPResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    progressDialog.dismiss();
                                    // A failed status without a message gets the generic error
                                    // dialog instead of a toast.
                                    webHelper.errorDialog(getString(R.string.sorry_text), getString(R.string.something_wrong), true);
                                }
                            }
                        }


                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            if (t != null && t.getMessage() != null) {
                                Log.e(TAG, " " + t.getMessage());
                            }
                            Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                if (mobileNo.isEmpty() || mobileNo.length() != 10) {
                    et_mobile.requestFocus();
                    et_mobile.setError("Please Provide Valid Mobile Number");
                }
                progressDialog.dismiss();
            }

        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    //This callback will be called on profile received successfully
    @Override
    public void onSuccesProfileShared(@NonNull final TrueProfile trueProfile) {
        // Hands the shared profile to a server check on its phone number, which decides between
        // login and sign-up.
        checkIsUserRegistered(trueProfile);
    }

    /**
     * Logs in a registered Truecaller user without a code. The user data and first address come
     * from the server reply, the picture from the Truecaller profile when it is non-empty, and one
     * apply at the end saves them all.
     */
    private void continueLogin(final OTPValidation otpResponse, TrueProfile trueProfile) {
        editor.putString("userMobileNumber", otpResponse.getData().getUserData().getUserMobileNumber());
        editor.putString("userFullName", otpResponse.getData().getUserData().getUserFullName());
        editor.putString("userEmailAddress", otpResponse.getData().getUserData().getUserEmailAddress());

        // Allow Pay Now
        editor.putBoolean("userAllowPayNowFlag", otpResponse.getData().getUserData().getUserAllowPayNow());

        editor.putString("userID", otpResponse.getData().getUserData().getUserID());

        // Adding User ID to Firebase
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(LoginActivity.this);
        mFirebaseAnalytics.setUserId(otpResponse.getData().getUserData().getUserID());

        // Adding User Info to Clever Tap
        TimeSaverzApplication.sendCleverTapProfileInfo(otpResponse.getData().getUserData().getUserFullName(),
                otpResponse.getData().getUserData().getUserID(),
                otpResponse.getData().getUserData().getUserEmailAddress(),
                otpResponse.getData().getUserData().getUserMobileNumber(),
                "", "", null, "", "", "");

        if (otpResponse.getData().getAddress() != null && !otpResponse.getData().getAddress().isEmpty()) {
            if (otpResponse.getData().getAddress().get(0) != null) {
                AddressItem addressItem = otpResponse.getData().getAddress().get(0);
                editor.putInt("selectedAddressID", addressItem.getAddressID());
                editor.putInt("selectedUserAreaID", addressItem.getUserAreaID());
                editor.putString("selectedUserAddress", addressItem.getUserAddress());
                editor.putString("selectedFormattedAddress", addressItem.getFormattedAddress());
            }
        }

        if (trueProfile.avatarUrl != null && !trueProfile.avatarUrl.equalsIgnoreCase("")) {
            String imageURL = trueProfile.avatarUrl;
            editor.putString("userProfilePicture", imageURL);
        }

        editor.putBoolean("LoggedIn", true).apply();
        setResult(Activity.RESULT_OK, new Intent().putExtra("skipShow", showSkipButton));
        finish();
    }

    /**
     * Copies the fields just filled from the Truecaller profile into fullName, emailAddress and
     * referral; validateUsers reads them again when Sign Up is pressed.
     */
    private void continueSignUp() {
        fullName = enter_full_name.getText().toString();
        emailAddress = enter_email_id.getText().toString();
        referral = et_referral_code.getText().toString();
        et_mobile.setEnabled(false);
    }

    /**
     * Normalises the Truecaller phone number and sends it to requestOTP with the truecaller
     * method. A registered number logs in through continueLogin. An unregistered one gets the
     * sign-up form filled from the profile with the OTP field hidden, so updateProfile later takes
     * its no-code path.
     */
    private void checkIsUserRegistered(final TrueProfile trueProfile) {
        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait");
            progressDialog.setCancelable(false);
            progressDialog.show();

            mobileNo = trueProfile.phoneNumber;
            // mobileNo keeps the normalised number, which updateProfile sends on the Truecaller
            // sign-up path.
            mobileNo = checkMobileNumber(mobileNo);

            et_mobile.clearFocus();

            int cityID = sharedPreferences.getInt("cityID", 1);

            // Making the API Call
            TimeSaverzApplication.getV5ApiEndpointInterface().requestOTP(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), mobileNo, cityID, SIGN_UP_METHOD_TRUECALLER, buildTypeMode).enqueue(new Callback<OTPValidation>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(Response<OTPValidation> response, Retrofit retrofit) {

                    if (progressDialog.isShowing()) {
                        if (response.body() != null) {

                            OTPValidation truecallerResponse = response.body();
                            if (truecallerResponse.isStatus()) {
                                // userID must be set before
                                // displayFieldsForForSignUpAndSetIntoFields, which saves it to
                                // preferences.
                                userID = truecallerResponse.getData().getUserData().getUserID();
                                progressDialog.dismiss();

                                if (truecallerResponse.getData().getIsRegistered()) {
                                    continueLogin(truecallerResponse, trueProfile);

                                } else {

                                    displayFieldsForForSignUpAndSetIntoFields(trueProfile);
                                    // Runs after the fields are filled, so it captures the
                                    // profile's values.
                                    continueSignUp();
                                }

                            } else if (truecallerResponse.getError() != null && truecallerResponse.getError().getMessage() != null) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), truecallerResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            // The same lifecycle guard as in callRequestLoginOTP.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed() && !isFinishing()) {
                                progressDialog.dismiss();
                            } else if (!isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        if (t != null && t.getMessage() != null) {
                            Log.e(TAG, " " + t.getMessage());
                        }
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes one leading 0 or a leading +91 and returns any other number unchanged; for example,
     * 09876543210 and +919876543210 both become 9876543210. The 0 check comes first, so a number
     * starting 091 loses only the 0. number must not be null.
     */
    private String checkMobileNumber(String number) {
        String mobilNumber = "";
        if (number.startsWith("0")) {
            mobilNumber = number.substring(1, number.length());
        } else if (number.startsWith("+91")) {
            mobilNumber = number.substring(3, number.length());
        } else {
            mobilNumber = number;
        }
        return mobilNumber;
    }

    @Override
    public void onFailureProfileShared(@NonNull TrueError trueError) {
        // Every TrueError ends in the same toast, whatever its type.
        Toast.makeText(getApplicationContext(), "Sorry, Could not log you in!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns the screen into the Truecaller sign-up form: state NotRegistered, button Sign Up, OTP
     * field and layout GONE, and name, email and mobile filled from the profile.
     */
    private void displayFieldsForForSignUpAndSetIntoFields(final TrueProfile trueProfile) {

        orLayoutContainer.setVisibility(View.GONE);
        trueButton.setVisibility(View.GONE);

        loginState = "NotRegistered";
        login.setText("Sign Up");
        termsOfUse.setVisibility(View.VISIBLE);
        termsOfUseText.setVisibility(View.VISIBLE);
        // The user ID from the truecaller reply is saved now and later sent by updateProfile.
        editor.putString("userID", userID).apply();

        // Adding User ID to Firebase
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(LoginActivity.this);
        mFirebaseAnalytics.setUserId(userID);

        // Adding User ID to Clever Tap
        TimeSaverzApplication.sendCleverTapProfileInfo("", userID, "", "", "", "", null, "", "", "");
        et_mobile.setEnabled(false);
        enter_full_name.setVisibility(View.VISIBLE);
        enter_email_id.setVisibility(View.VISIBLE);
        et_referral_code.setVisibility(View.VISIBLE);
        // Hiding the OTP layout is what makes updateProfile skip the code check for this sign-up.
        et_otp.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);
        socialMedia.setVisibility(View.GONE);

        // First and last name are joined with a space when either one is present.
        if (trueProfile.firstName != null || trueProfile.lastName != null)
            enter_full_name.setText(trueProfile.firstName + " " + trueProfile.lastName);

        if (trueProfile.email != null)
            enter_email_id.setText(trueProfile.email);

        if (trueProfile.phoneNumber != null) {
            // Shown in normalised form, matching the mobileNo sent to the server.
            et_mobile.setText(checkMobileNumber(trueProfile.phoneNumber));
        }

        if (trueProfile.avatarUrl != null && !trueProfile.avatarUrl.equalsIgnoreCase("")) {
            String imageURL = trueProfile.avatarUrl;
            editor.putString("userProfilePicture", imageURL).apply();
        }
    }

    /**
     * Saves the user data and first address from a social login reply. The put for userID is
     * applied early; the final apply commits LoggedIn, the address and anything else still queued.
     */
    private void persistUserData(SocialLoginItem socialLoginItem) {
        editor.putString("userMobileNumber", socialLoginItem.getUserData().getUserMobileNumber());
        editor.putString("userFullName", socialLoginItem.getUserData().getUserFullName());
        editor.putString("userEmailAddress", socialLoginItem.getUserData().getUserEmailAddress());

        // Allow Pay Now
        editor.putBoolean("userAllowPayNowFlag", socialLoginItem.getUserData().getUserAllowPayNow());

        editor.putString("userID", socialLoginItem.getUserData().getUserID()).apply();

        // Adding User ID to Firebase
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(LoginActivity.this);
        mFirebaseAnalytics.setUserId(socialLoginItem.getUserData().getUserID());

        // Adding User ID and User Info to Clever Tap
        TimeSaverzApplication.sendCleverTapProfileInfo(socialLoginItem.getUserData().getUserFullName(),
                socialLoginItem.getUserData().getUserID(),
                socialLoginItem.getUserData().getUserEmailAddress(),
                socialLoginItem.getUserData().getUserMobileNumber(),
                "", "", null, "", "", "");

        // Queued only; the apply at the end of the method commits it.
        editor.putBoolean("LoggedIn", true);

        if (socialLoginItem.getAddress() != null && !socialLoginItem.getAddress().isEmpty()) {
            if (socialLoginItem.getAddress().get(0) != null) {
                AddressItem addressItem = socialLoginItem.getAddress().get(0);
                editor.putInt("selectedAddressID", addressItem.getAddressID());
                editor.putInt("selectedUserAreaID", addressItem.getUserAreaID());
                editor.putString("selectedUserAddress", addressItem.getUserAddress());
                editor.putString("selectedFormattedAddress", addressItem.getFormattedAddress());
            }
        }

        editor.apply();
    }

    /**
     * A background call to socialSignIn that links socialUserID and socialType to userID and
     * mobileNo. It shows no progress, reports a server error message as a toast, and the login
     * flow continues whatever it returns.
     */
    public void firstTimeFbIDUpdate() {

        String socialLoginID = socialUserID;
        String socialLoginType = socialType;

        if (webHelper.isConnected()) {
            // Making the API Call
            TimeSaverzApplication.getV5ApiEndpointInterface().socialSignIn(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), userID, socialLoginID, socialLoginType, mobileNo).enqueue(new Callback<UpdateProfileResponse>() {
                @Override
                public void onResponse(Response<UpdateProfileResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        UpdateProfileResponse updateProfileResponse = response.body();

                        // Success is silent; only a failed status with a message is shown.
                        if (!updateProfileResponse.isStatus()) {
                            if (updateProfileResponse.getError() != null) {
                                if (updateProfileResponse.getError().getMessage() != null) {
                                    Toast.makeText(getApplicationContext(), updateProfileResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (t != null && t.getMessage() != null) {
                        Log.e(TAG, " " + t.getMessage());
                    }
                    Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both resolution flags for onCreate to restore.
        outState.putBoolean(KEY_IS_RESOLVING, mIsResolving);
        outState.putBoolean(KEY_SHOULD_RESOLVE, mShouldResolve);
    }

    /**
     * Asks the checkLogin endpoint whether the social ID already belongs to an account. If it is
     * registered and user data is present, the data is saved, the sign-up event is logged with the
     * given method and the screen finishes. Otherwise displayFields switches to Request OTP, so
     * the user next enters a mobile number and validateUsers continues on the social path.
     */
    public void socialLoginApi(final String socialID, String socialIDType, final String signUpType) {
        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Making the API Call
            TimeSaverzApplication.getV5ApiEndpointInterface().checkLogin(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), socialID, socialIDType).enqueue(new Callback<SocialLoginResponse>() {
                @Override
                public void onResponse(Response<SocialLoginResponse> response, Retrofit retrofit) {

                    if (progressDialog.isShowing()) {
                        if (response.body() != null) {
                            SocialLoginResponse socialLoginResponse = response.body();
                            if (socialLoginResponse.isStatus() && socialLoginResponse.getData() != null) {
                                // Registered without user data is treated like an unknown account
                                // and sent on to the number step.
                                if (socialLoginResponse.getData().getIsRegistered() && socialLoginResponse.getData().getUserData() != null) {
                                    progressDialog.dismiss();
                                    persistUserData(socialLoginResponse.getData());
                                    setFirebaseEventForSignUp(signUpType);
                                    setResult(Activity.RESULT_OK, new Intent().putExtra("skipShow", showSkipButton));
                                    finish();
                                } else {
                                    progressDialog.dismiss();
                                    displayFields();
                                }
                            } else {
                                // A failed status dismisses the dialog and shows a toast only when
                                // the error carries a message.
                                if (socialLoginResponse.getError() != null) {

                                    com.norvevo.timesaverz.model.Error error = socialLoginResponse.getError();

                                    if (error.getMessage() != null) {
                                        Toast.makeText(LoginActivity.this.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        if (t != null && t.getMessage() != null) {
                            Log.e(TAG, "" + t.getMessage());
                        }
                        Toast.makeText(LoginActivity.this.getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SetTextI18n")
    public void displayFields() {
        // Leaves the mobile field as the only input and shows the sync message; the new button
        // text routes the next press to the Request OTP branch of validateUsers.
        login.setText("Request OTP");
        otpLayout.setVisibility(View.GONE);
        socialMedia.setVisibility(View.GONE);
        orLayoutContainer.setVisibility(View.GONE);
        trueButton.setVisibility(View.GONE);
        syncMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With cancellable false the back key does nothing.
        if (cancellable)
            super.onBackPressed();
    }

    void setFirebaseEventForSignUp(String signupMethod) {
        // Logs the standard Firebase sign-up event with the method label; a null method logs
        // nothing. socialLoginApi calls it for existing accounts too.
        if (signupMethod != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, signupMethod);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the GET_ACCOUNTS answer is handled; a grant fills the email field, and the SMS
        // request codes 4 and 5 are not acted on.
        if (requestCode == PERMISSIONS_GET_ACCOUNTS) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enter_email_id.setText(UserEmailFetcher.getEmail(this));
            }
        }
    }

    /**
     * Receives the SMS Retriever broadcast. Being static, it holds no activity reference and
     * reaches the screen only through setOTP.
     */
    public static class SMSMonitor extends BroadcastReceiver {
        private final String TAG = SMSMonitor.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                    if (status != null) {
                        // Only SUCCESS is handled; any other status code, such as a timeout, is
                        // ignored.
                        switch (status.getStatusCode()) {
                            case CommonStatusCodes.SUCCESS:
                                // The OTP sits at characters 4..9 of the retrieved SMS
                                String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                                if (message != null) {
                                    // substring(4, 9) takes the five characters at indices 4 to 8,
                                    // and trim drops surrounding whitespace. The message must be
                                    // at least nine characters long, or substring throws.
                                    setOTP(message.substring(4, 9).trim());
                                }
                                break;
                        }
                    }
                }
            }
        }
    }
}
