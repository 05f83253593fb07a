/*
 * Drives the account screens end to end under Robolectric. Each test builds the home screen with
 * home(), reaches the login through the drawer's Sign In header, types into its fields, and then
 * checks stored preferences, toasts, field errors and the next activity. Activities started for a
 * result never return on their own here. So handBack and the social sign-in helper take the
 * finished activity's result code and intent from its shadow and pass them to Device.result. The
 * fields home and loginIntent are shared state: home() or openLogin must run first, because
 * handBack, logIn and openReferAgent read them. The check tests feed bad input and assert that the
 * screen stays open.
 */
package com.norvevo.timesaverz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.activity.LoginActivity;
import com.norvevo.timesaverz.activity.MinutesActivity;
import com.norvevo.timesaverz.activity.ReferAgentActivity;
import com.norvevo.timesaverz.activity.UserProfileActivity;
import com.norvevo.timesaverz.activity.UserReferralActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.fragment.HowToEarnFragment;
import com.norvevo.timesaverz.model.SuperCategoryItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs B1-B10 of JOBS.md (account: login, OTP, sign-up, social sign-in, profile, referrals,
 * minutes, account pushes), each run from the launcher against the backend stand-in, and the
 * input checks of their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsBTest {

    /**
     * JUnit applies this rule around every test method, so each test runs with Device's backend in
     * place from its first step.
     */
    @Rule
    public final TestRule backend = Device.backendRule();
    /**
     * Reassigned by home() on every call, so it always points at the latest home screen; the
     * drawer helpers and handBack act on it.
     */
    private Activity home;
    /**
     * The intent the home started when the Sign In header was tapped. handBack needs it to deliver
     * the login's result against the right request, and the linked-account test opens it a second
     * time.
     */
    private Intent loginIntent;

    @Test
    public void b1_logInWithPhoneAndOtp() {
        LoginActivity login = openLogin();
        requestOtp(login, "9876543210");
        // The OTP is read back for the same number, so the test types exactly the code that was
        // issued.
        Device.type(login, R.id.enter_otp, Device.otp("9876543210"));
        handBack(login);
        // The full name is read from preferences with an empty default, so a login that stored
        // nothing fails here.
        assertEquals("Asha Rao", Device.prefs().getString("userFullName", ""));
        // After the result, the home opens the profile screen, which shows the account's name once
        // it has loaded.
        Activity profile = Device.follow();
        assertTrue(profile instanceof UserProfileActivity);
        Device.waitForText(profile, "Asha Rao");
    }

    @Test
    public void b1Checks_mobileNotTenDigitsAndWrongOtp() {
        LoginActivity login = openLogin();
        // Five digits fail the length rule: the field gets an error and no OTP field appears.
        Device.type(login, R.id.editTextMobile_New, "98765");
        login.findViewById(R.id.login).performClick();
        Device.settle();
        assertEquals("Please Provide Valid Mobile Number", error(login, R.id.editTextMobile_New));
        requestOtp(login, "9876543210");
        // Picks a code sure to differ from the issued one: 2222 if the real OTP is 1111, otherwise
        // 1111.
        Device.type(login, R.id.enter_otp, "1111".equals(Device.otp("9876543210")) ? "2222" : "1111");
        assertEquals("Incorrect One Time Password", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the login open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void b2_resendOtp() {
        LoginActivity login = openLogin();
        requestOtp(login, "9876543210");
        String first = Device.otp("9876543210");
        Device.click(Device.screen(login), "Resend OTP");
        // Waits both for the number's OTP to change from the first one and for the latest dialog
        // to stop showing, so the new code is typed only after the resend has finished.
        Device.waitFor("a new OTP", () -> !first.equals(Device.otp("9876543210")) && !busy());
        Device.type(login, R.id.enter_otp, Device.otp("9876543210"));
        // Typing the new code alone is enough to finish the login.
        assertTrue(login.isFinishing());
    }

    @Test
    public void b3_signUpWithNameEmailAndReferralCode() {
        LoginActivity login = openLogin();
        requestOtp(login, "9000000001");
        // For a new number the sign-up fields appear next to the OTP field; nothing is sent until
        // Sign Up is tapped.
        fillSignUp(login, "Meera Iyer", "meera@example.com", "ASHA1001");
        Device.type(login, R.id.enter_otp, Device.otp("9000000001"));
        Device.click(Device.screen(login), "Sign Up");
        // The login finishes only after the sign-up completes, so the wait must come before
        // handBack, which asserts that it finished.
        Device.waitFor("the sign-up", login::isFinishing);
        handBack(login);
        Activity profile = Device.follow();
        Device.waitForText(profile, "Meera Iyer");
        assertTrue(Device.texts(Device.screen(profile)).contains("meera@example.com"));
    }

    @Test
    public void b3Checks_badEmailAndEmptyName() {
        LoginActivity login = openLogin();
        requestOtp(login, "9000000001");
        Device.type(login, R.id.enter_otp, Device.otp("9000000001"));
        // An email with no dot after the at sign is rejected with an error on the email field.
        fillSignUp(login, "Meera Iyer", "meera@example", "");
        Device.click(Device.screen(login), "Sign Up");
        assertEquals("Please Provide Valid Email ID", error(login, R.id.enter_email_id));
        // A name of two spaces gets the empty-name error, so whitespace alone does not count as a
        // name.
        fillSignUp(login, "  ", "meera@example.com", "");
        Device.click(Device.screen(login), "Sign Up");
        assertEquals("Please Provide Your Full Name", error(login, R.id.enter_full_name));
        assertFalse(login.isFinishing());
    }

    @Test
    public void b4_facebookSignUpThroughOtp() {
        LoginActivity login = openLogin();
        // The social button starts a sign-in screen for a result; the helper fills it in and
        // returns its answer to the login.
        login.findViewById(R.id.facebook).performClick();
        signInOnStandIn(login, "Ravi Kumar", "ravi@example.com", null);
        // An account from this sign-in has no phone number, so the login asks for one through the
        // OTP step next.
        Device.waitForText(login, "Request OTP");
        requestOtp(login, "9000000002");
        Device.type(login, R.id.enter_otp, Device.otp("9000000002"));
        Device.click(Device.screen(login), "Sign Up");
        Device.waitFor("the social sign-up", login::isFinishing);
        handBack(login);
        Device.waitForText(Device.follow(), "Ravi Kumar");
    }

    @Test
    public void b4_googleSignInLinksTheAccount() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.googleplus).performClick();
        signInOnStandIn(login, "Vikram S", "vikram.g@example.com", null);
        Device.waitForText(login, "Request OTP");
        requestOtp(login, "9123456780");
        Device.type(login, R.id.enter_otp, Device.otp("9123456780"));
        assertTrue(login.isFinishing());
        // Once linked, the same Google account logs in without an OTP.
        LoginActivity again = Device.open(loginIntent);
        again.findViewById(R.id.googleplus).performClick();
        signInOnStandIn(again, "Vikram S", "vikram.g@example.com", null);
        // With the account linked, the login finishes right after the social sign-in, with no OTP
        // requested.
        Device.waitFor("the linked login", again::isFinishing);
        // The stored name differs from the one typed on the sign-in screen, so it comes from the
        // linked account rather than from the form.
        assertEquals("Vikram Shah", Device.prefs().getString("userFullName", ""));
    }

    @Test
    public void b4_truecallerSignUp() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.com_truecaller_android_sdk_truebutton).performClick();
        // This sign-in also supplies a phone number, so the login skips the OTP and goes straight
        // to the sign-up form, prefilled with the name.
        signInOnStandIn(login, "Kiran Rao", "kiran@example.com", "+919000000003");
        Device.waitForText(login, "Sign Up");
        assertEquals("Kiran Rao", Device.text(login, R.id.enter_full_name));
        Device.click(Device.screen(login), "Sign Up");
        Device.waitFor("the sign-up", login::isFinishing);
        handBack(login);
        // The profile shows the ten-digit number taken from the sign-in.
        Device.waitForText(Device.follow(), "9000000003");
    }

    @Test
    public void b5_otpReadFromSms() {
        LoginActivity login = openLogin();
        requestOtp(login, "9876543210");
        String otp = Device.otp("9876543210");
        // Sends the SMS Retriever broadcast with a success status and a message text that contains
        // the OTP among other words, so the app must extract the code itself.
        Device.app().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> " + otp + " is your TimeSaverz OTP"));
        Device.settle();
        // The field holds just the code, and entering it completes the login without any typing.
        assertEquals(otp, Device.text(login, R.id.enter_otp));
        assertTrue(login.isFinishing());
    }

    @Test
    public void b6_profileViewEditAndSave() {
        // logIn returns the profile activity that the home opens after the drawer sign-in.
        Activity profile = logIn("9876543210");
        Device.waitForText(profile, "asha.rao@example.com");
        assertTrue(Device.texts(Device.screen(profile)).contains("9876543210"));
        Device.type(profile, R.id.enter_full_name, "Asha Rao Kapoor");
        Device.click(Device.screen(profile), "Save");
        Device.waitFor("the save", () -> "Profile Updated Successfully! :)".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening the profile from the drawer header shows the saved name in a new profile
        // screen, not only in the one that was edited.
        home.findViewById(R.id.drawer_user_name).performClick();
        Device.waitForText(Device.follow(), "Asha Rao Kapoor");
    }

    @Test
    public void b6Checks_mobileLengthEmptyNameBadEmail() {
        Activity profile = logIn("9876543210");
        Device.waitForText(profile, "asha.rao@example.com");
        // Nine digits fail. Each later step restores the previous field before breaking the next
        // one, so only one error is in play at a time.
        Device.type(profile, R.id.phone_number, "987654321");
        Device.click(Device.screen(profile), "Save");
        assertEquals("Please Provide Valid Mobile Number", error(profile, R.id.phone_number));
        Device.type(profile, R.id.phone_number, "9876543210");
        Device.type(profile, R.id.enter_full_name, "");
        Device.click(Device.screen(profile), "Save");
        assertEquals("Please Provide Your Full Name", error(profile, R.id.enter_full_name));
        Device.type(profile, R.id.enter_full_name, "Asha Rao");
        Device.type(profile, R.id.enter_email_id, "asha@example");
        Device.click(Device.screen(profile), "Save");
        assertEquals("Please Provide Valid Email ID", error(profile, R.id.enter_email_id));
    }

    @Test
    public void b7_referralsTabShareAndReferralCoupon() {
        logIn("9876543210");
        // The Referrals drawer group is tapped first, then its entry is chosen by its string
        // resource.
        Device.drawer(home, "Referrals");
        Device.drawer(home, Device.app().getString(R.string.refer_a_friend));
        Activity referrals = Device.follow();
        Device.waitForText(referrals, "ASHA1001");
        Device.click(Device.screen(referrals), Device.app().getString(R.string.frag_share_code));
        // sharedText reads the next started activity, so each share must be checked right after
        // its click.
        assertTrue(sharedText().contains("ASHA1001"));
        // The coupon screen: the app opens it only for the 2016 festival, so it is opened here.
        Activity coupon = Device.open(new Intent(Device.app(), UserReferralActivity.class));
        Device.waitForText(coupon, "Dosti Wali Diwali");
        Device.click(Device.screen(coupon), "Share Your Code");
        assertTrue(sharedText().contains("ASHA1001"));
    }

    @Test
    public void b8_referAnAgent() {
        logIn("9876543210");
        ReferAgentActivity refer = openReferAgent();
        ((Spinner) refer.findViewById(R.id.category_spinner)).setSelection(1);
        Device.type(refer, R.id.agent_name_edit_text, "Ramesh Patil");
        Device.type(refer, R.id.agent_mobile_edit_text, "9812345678");
        Device.click(Device.screen(refer), "Submit");
        // On success the screen finishes itself and the latest toast confirms the send.
        Device.waitFor("the reference", refer::isFinishing);
        assertEquals("Agent Reference sent successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void b8Checks_categoryNameAndMobile() {
        // These input checks run without any account logged in.
        home();
        ReferAgentActivity refer = openReferAgent();
        // Each row holds the spinner position, agent name, mobile and expected toast, and breaks
        // one rule while the rest stay valid. 5812345678 has ten digits yet is still rejected, so
        // the mobile check tests more than length.
        String[][] cases = {
                {"0", "Ramesh", "9812345678", "Please select a category"},
                {"1", "", "9812345678", "Please enter Agent's name"},
                {"1", "Ramesh", "", "Please enter Agent's mobile number"},
                {"1", "Ramesh", "5812345678", "Please enter a valid 10 digit mobile number"}};
        // The same screen is reused for every row, so each failing submit must leave it open for
        // the next one.
        for (String[] c : cases) {
            ((Spinner) refer.findViewById(R.id.category_spinner)).setSelection(Integer.parseInt(c[0]));
            Device.type(refer, R.id.agent_name_edit_text, c[1]);
            Device.type(refer, R.id.agent_mobile_edit_text, c[2]);
            Device.click(Device.screen(refer), "Submit");
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(refer.isFinishing());
    }

    @Test
    public void b9_minutesBalanceTimelineAndHowToEarn() {
        logIn("9876543210");
        Device.drawer(home, "Minutes");
        MinutesActivity minutes = Device.follow();
        // Sign Up Bonus appears once the timeline has loaded, so the balance is read after it.
        Device.waitForText(minutes, "Sign Up Bonus");
        View screen = Device.screen(minutes);
        // Asha's timeline: 50 for signing up and 40 earned on a booking.
        assertEquals("90", Device.text(minutes, R.id.minutes));
        assertTrue(Device.texts(screen).contains("Earned on Home Cleaning #1201"));
        Device.click(screen, "How to Earn");
        // How to Earn is page 1 of the view pager.
        assertEquals(1, minutes.viewPager.getCurrentItem());
        // A row opens its details; its link leads where the minutes are earned.
        ListView ways = howToEarnList(minutes);
        // Only the children laid out on screen are scanned; the row containing Refer a Friend is
        // clicked with its index as both position and id.
        for (int i = 0; i < ways.getChildCount(); i++) {
            if (Device.texts(ways.getChildAt(i)).contains("Refer a Friend")) {
                ways.performItemClick(ways.getChildAt(i), i, i);
            }
        }
        Device.settle();
        // The opened details show the minutes the row earns.
        assertTrue(Device.texts(screen).contains("100 Minutes"));
        Device.click(screen, Device.app().getString(R.string.frag_earn_now));
        Intent earn = Device.started();
        // The default false makes the check fail if the extra is absent.
        assertTrue(earn.getBooleanExtra("referAndEarnClicked", false));
    }

    @Test
    public void b10_forcedLogoutAndClearDataPushes() throws Exception {
        logIn("9876543210");
        // A push whose moduleName is forcedLogout clears the LoggedIn flag; reading it with a
        // default of true makes a missing key fail too.
        Device.push("moduleName", "forcedLogout");
        assertFalse(Device.prefs().getBoolean("LoggedIn", true));
        // After the logout the app restarts on the booking home, and the drawer header reads Sign
        // In again.
        Activity restarted = Device.follow();
        assertTrue(restarted instanceof BookingActivity);
        assertEquals("Sign In", Device.text(restarted, R.id.drawer_user_name));
        Device.push("moduleName", "clearData");
        // clearData empties the stored super-category rows, so their count drops to zero.
        assertEquals(0, new ModelDAO(TimeSaverzApplication.getDatabase()).getModelDao(SuperCategoryItem.class).countOf());
        // The restarted home loads the city's services again.
        Device.waitForHome(Device.follow());
    }

    // ------------------------------------------------------------------ helpers

    /** The home screen of Mumbai, as the intro leaves it. */
    private Activity home() {
        // A user who allowed the app to read SMS and accounts.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.GET_ACCOUNTS);
        // Permissions are granted before the home is built, so the home and any later login see
        // them. A new home is created on every call.
        home = Device.home(null);
        return home;
    }

    /** Opens the drawer and taps its "Sign In" header: the login the home starts for a result. */
    private LoginActivity openLogin() {
        home();
        Device.openDrawer(home);
        TextView header = home.findViewById(R.id.drawer_user_name);
        // The header reads Sign In only while no account is logged in, so this also asserts a
        // fresh start.
        assertEquals("Sign In", header.getText().toString());
        header.performClick();
        loginIntent = Device.started();
        // Robolectric records started activities but does not launch them, so the login is built
        // from the captured intent.
        return Device.open(loginIntent);
    }

    /** The list of the minutes screen's "How to Earn" tab. */
    private static ListView howToEarnList(MinutesActivity minutes) {
        // Returns the list from the first HowToEarnFragment the minutes screen holds.
        for (Fragment fragment : minutes.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HowToEarnFragment) return fragment.getView().findViewById(R.id.list_item);
        }
        // Fails the test when no such fragment exists.
        throw new AssertionError("no How to Earn tab");
    }

    private void requestOtp(LoginActivity login, String mobile) {
        // Typing the number and tapping login requests the OTP; the helper returns only once the
        // OTP field is shown, so callers can type the code straight away.
        Device.type(login, R.id.editTextMobile_New, mobile);
        login.findViewById(R.id.login).performClick();
        Device.waitFor("the OTP field", () -> login.findViewById(R.id.enter_otp).isShown());
    }

    /** Hands the login screen's result back to the home screen. */
    private void handBack(LoginActivity login) {
        // Settles first so that a finish triggered by the last input has run before it is
        // asserted.
        Device.settle();
        assertTrue("login finished", login.isFinishing());
        // The result code and data come from the login's shadow and go to the home together with
        // the intent it started, as the platform would deliver them.
        Device.result(home, loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** Logs in through the drawer's "Sign In" with phone and OTP; returns the profile it opens. */
    private Activity logIn(String mobile) {
        home();
        Device.openDrawer(home);
        home.findViewById(R.id.drawer_user_name).performClick();
        // Device.logIn does the phone and OTP steps; the profile is the activity the home starts
        // afterwards.
        Device.logIn(home, mobile);
        return Device.follow();
    }

    private ReferAgentActivity openReferAgent() {
        // Taps the Referrals group, then Refer an Agent, and returns the activity that was
        // started.
        Device.drawer(home, "Referrals");
        Device.drawer(home, Device.app().getString(R.string.refer_an_agent));
        return Device.follow();
    }

    /** Fills a sign-in stand-in's screen (started for a result) and hands its answer back. */
    private void signInOnStandIn(Activity caller, String name, String email, String phone) {
        // Takes the screen the social button started, opens it, and fills its fields, which are
        // found by tag.
        Intent started = Device.nextStartedActivity();
        Activity standIn = Device.open(started);
        View root = standIn.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("name")).setText(name);
        ((EditText) root.findViewWithTag("email")).setText(email);
        // Only the sign-in that brings a phone number fills this field.
        if (phone != null) ((EditText) root.findViewWithTag("phone")).setText(phone);
        root.findViewWithTag("ok").performClick();
        // The answer reaches the caller under the intent it started, in the same way as handBack.
        Device.result(caller, started, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
    }

    private void fillSignUp(LoginActivity login, String name, String email, String referral) {
        // All three fields are overwritten, so an empty string clears a value left by an earlier
        // call.
        Device.type(login, R.id.enter_full_name, name);
        Device.type(login, R.id.enter_email_id, email);
        Device.type(login, R.id.enter_referral_code, referral);
    }

    /** The text of the last share sheet the app opened. */
    private static String sharedText() {
        // Expects the next started activity to be a chooser wrapping the send intent; any other
        // start fails the assertion.
        Intent chooser = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static boolean busy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True while the latest dialog created is still on screen; false when there has been none.
        return dialog != null && dialog.isShowing();
    }

    private static String error(Activity activity, int id) {
        // Returns null when the field has no error, so a missing error can be asserted directly.
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

}
