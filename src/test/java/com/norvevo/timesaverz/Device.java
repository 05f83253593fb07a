package com.norvevo.timesaverz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.fcm.FcmListenerService;
import com.norvevo.timesaverz.server.BackendServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Plays the device's part for the tests and the start: runs the backend stand-in on the port
 * that base_url names, launches the manifest's launcher activity, runs the services the app
 * starts, opens the activities it starts and hands back their results, and reads the screen.
 * Also the ways a user goes that several tests share: home with a city stored, the drawer, a
 * service page, the login with the OTP the backend sent.
 */
public final class Device {
    /** The port of base_url (http://localhost:8765/). */
    public static final int PORT = 8765;
    private static final long TIMEOUT_MS = 15000;
    /** How far the clock moves on each poll of waitFor (Picasso's batches, animations). */
    private static final long POLL_STEP_MS = 50;
    /** The action of the intent that Activity.requestPermissions starts. */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /** The backend stand-in last started: it sends the OTPs that logIn reads. */
    private static BackendServer backend;
    /** The controller of each activity that open created, for recreate. */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    private Device() { }

    /** Starts a fresh backend stand-in. */
    public static BackendServer startBackend() throws IOException {
        backend = BackendServer.start(PORT);
        return backend;
    }

    /**
     * A fresh backend stand-in for each test, stopped after it (the one running then):
     * {@code @Rule public final TestRule backend = Device.backendRule();}
     */
    public static TestRule backendRule() {
        return new ExternalResource() {
            @Override
            protected void before() throws IOException {
                startBackend();
            }

            @Override
            protected void after() {
                backend.stop();
                CONTROLLERS.clear();
            }
        };
    }

    /** The backend stand-in started last. */
    public static BackendServer backend() {
        return backend;
    }

    /** The last OTP the backend sent to the mobile, as the SMS brings it. */
    public static String otp(String mobile) {
        return backend.getLastOtp(mobile);
    }

    /** The app, as Robolectric created it from the manifest. */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's preferences (R.string.shared_preferences): city, user, flags. */
    public static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    /** Gives the app's package a signing certificate, as an installed app has (LoginActivity logs it). */
    public static void signApp() {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .signatures = new Signature[] {new Signature("00")};
    }

    /** Stores what the intro leaves: the city chosen and the first launch over. */
    public static void cityStored(int cityID, String cityName) {
        prefs().edit().putInt("cityID", cityID).putString("cityName", cityName).commit();
        app().getSharedPreferences("intro-screen", Context.MODE_PRIVATE).edit()
                .putBoolean("IsFirstTimeLaunch", false).commit();
    }

    /**
     * Launches the app with the intent (the launcher's when null) once the intro has stored a
     * city (Mumbai, unless one is stored), and waits for its home.
     */
    public static Activity home(Intent intent) {
        if (prefs().getInt("cityID", 0) == 0) cityStored(1, "Mumbai");
        Activity home = launch(intent);
        waitForHome(home);
        return home;
    }

    /** Waits until the home tab shows the city's services: the sync is over. */
    public static void waitForHome(final Activity home) {
        waitFor("the home list", () -> {
            ListView list = home.findViewById(R.id.super_category_list);
            return list != null && list.getChildCount() > 0;
        });
    }

    /** Launches the launcher activity with the given intent (the launcher's when null); the app is signed. */
    public static Activity launch(Intent intent) {
        signApp();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (intent != null) {
            intent.setComponent(launch.getComponent());
            launch = intent;
        }
        return open(launch);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Recreates an activity that open created, as a rotation does, and returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) CONTROLLERS.remove(activity);
        controller.recreate();
        CONTROLLERS.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /** Opens the next activity that the app starts, once it has started one. */
    public static <T extends Activity> T follow() {
        return open(started());
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent started() {
        final Intent[] next = new Intent[1];
        waitFor("an activity start", () -> (next[0] = nextStartedActivity()) != null);
        return next[0];
    }

    /** The next activity intent the app started, or null; permission requests are passed over. */
    public static Intent nextStartedActivity() {
        settle();
        Intent next;
        do {
            next = shadowOf(app()).getNextStartedActivity();
        } while (next != null && REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** Hands a result back to the activity that started another for result. */
    public static void result(Activity caller, Intent started, int resultCode, Intent data) {
        shadowOf(caller).receiveResult(started, resultCode, data);
        settle();
    }

    /** Runs the main looper and the services the app started, once. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs every service that the app started, as the system would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void runStartedServices() {
        ShadowApplication shadow = shadowOf(app());
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class) type, intent).create().handleIntent();
                } else {
                    Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets that much time pass on the main looper (animations, delayed posts), then settles. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Settles until the condition holds (network answers arrive on other threads); between polls
     * the clock moves on a little, so delayed work (Picasso's batches, animations) comes due.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                settle();
                if (Boolean.TRUE.equals(condition.call())) return;
                if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(POLL_STEP_MS));
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the view shows the text somewhere. */
    public static void waitForText(final View root, final String text) {
        waitFor("\"" + text + "\"", () -> texts(root).contains(text));
    }

    /** Waits until the window on top of the activity shows the text (dialogs come and go). */
    public static void waitForText(final Activity activity, final String text) {
        try {
            waitFor("\"" + text + "\"", () -> texts(screen(activity)).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in " + texts(screen(activity))
                    + " toast " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /** Waits until no progress dialog shows: the answer the app waited for has arrived. */
    public static void waitWhileLoading(String what) {
        waitFor(what, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog && dialog.isShowing());
        });
    }

    /** The texts of the shown views under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || !view.isShown()) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) out.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The window on top: the latest dialog when one shows, else the activity's. */
    public static View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    /** Finds the first shown view under root whose text is the given one. */
    public static View withText(View root, String text) {
        if (root == null || !root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the shown view with that text (or its clickable parent). */
    public static void click(View root, String text) {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** Taps the view and lets a second pass, for actions run after a ripple or reveal animation. */
    public static void tap(View view) {
        view.performClick();
        pass(1000);
    }

    /** The text of the activity's TextView with that id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the text into the activity's EditText with that id, replacing what it held. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        settle();
    }

    /** The view with the id in the list row (or other parent) that shows the text. */
    public static View inRow(View root, String text, int id) {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        while (view.findViewById(id) == null) view = (View) view.getParent();
        return view.findViewById(id);
    }

    /** Whether a shown list or grid under root has a row that shows the text (scrolled off or not). */
    public static boolean hasItem(View root, String text) {
        return item(root, text) != null;
    }

    /** Taps the row of a shown list or grid that shows the text (scrolled to if need be), as a finger would. */
    public static void clickItem(View root, String text) {
        Object[] hit = item(root, text);
        if (hit == null) throw new AssertionError("no list row shows \"" + text + "\" in " + texts(root));
        AdapterView<?> list = (AdapterView<?>) hit[0];
        int position = (Integer) hit[1];
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) row = (View) hit[2];
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** The first shown list under root with a row that shows the text: {list, position, row}, or null. */
    private static Object[] item(View root, String text) {
        if (root instanceof AdapterView && root.isShown() && ((AdapterView<?>) root).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, (ViewGroup) list);
                if (shows(row, text)) return new Object[] {list, i, row};
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                Object[] found = item(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(View row, String text) {
        if (row instanceof TextView) return text.equals(((TextView) row).getText().toString().trim());
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                if (shows(((ViewGroup) row).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Opens the home's navigation drawer (without its slide, which needs drawing). */
    public static void openDrawer(Activity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        settle();
    }

    /** Opens the home's drawer and taps its entry (group or child) that shows the text. */
    public static void drawer(Activity home, String entry) {
        openDrawer(home);
        clickItem(home.findViewById(R.id.nav_list), entry);
    }

    /** Taps the super-category on the home list and opens the categories screen it starts. */
    public static Activity categories(Activity home, String superCategory) {
        clickItem(home.getWindow().getDecorView(), superCategory);
        return follow();
    }

    /** Taps the category once listed and opens its service page; online, waits for its first date and slot. */
    public static Activity service(final Activity categories, final String category) {
        waitFor("the category " + category, () -> hasItem(categories.getWindow().getDecorView(), category));
        clickItem(categories.getWindow().getDecorView(), category);
        final Activity page = follow();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity.getActiveNetworkInfo() != null) {
            waitFor("the booking dates", () -> !"-- --".equals(text(page, R.id.date_time_value)));
        }
        return page;
    }

    /**
     * Logs in on the LoginActivity that the caller started for a result: the mobile, then the OTP
     * the backend sent (a mobile it doesn't know signs up as Neha Iyer); hands the result back.
     */
    public static void logIn(Activity caller, final String mobile) {
        // The user lets the app read the SMS with the OTP.
        shadowOf(app()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        Intent started = started();
        final Activity login = open(started);
        ((EditText) login.findViewById(R.id.editTextMobile_New)).setText(mobile);
        Button button = login.findViewById(R.id.login);
        button.performClick();
        waitFor("the OTP", () -> otp(mobile) != null && login.findViewById(R.id.enter_otp).isShown());
        boolean signUp = "Sign Up".equals(button.getText().toString());
        if (signUp) {
            ((EditText) login.findViewById(R.id.enter_full_name)).setText("Neha Iyer");
            ((EditText) login.findViewById(R.id.enter_email_id)).setText("neha@example.com");
        }
        ((EditText) login.findViewById(R.id.enter_otp)).setText(otp(mobile));
        if (signUp) button.performClick();
        waitFor("the login", login::isFinishing);
        result(caller, started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** Taps the cart's Checkout while logged out, logs in on the login it opens and waits for the cart. */
    public static void logInAtCheckout(final Activity cart, String mobile) {
        click(cart.getWindow().getDecorView(), "Checkout");
        logIn(cart, mobile);
        waitFor("the cart", () -> screen(cart) == cart.getWindow().getDecorView());
    }

    /** Delivers a push with the given key/value pairs to the app's messaging service. */
    public static void push(String... pairs) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app");
        for (int i = 0; i < pairs.length; i += 2) message.addData(pairs[i], pairs[i + 1]);
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(message.build());
        settle();
    }

    /** Sends a request to the backend as the app's client does (its credentials, form fields); returns the answer. */
    public static String request(String method, String path, String... fields) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization",
                TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization());
        if (fields.length > 0) {
            StringBuilder form = new StringBuilder();
            for (int k = 0; k < fields.length; k += 2) {
                form.append(k == 0 ? "" : "&").append(fields[k]).append('=')
                        .append(URLEncoder.encode(fields[k + 1], "UTF-8"));
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Writes a PNG of the view to target/screens/NAME.png and returns the file. */
    public static File snapshot(View view, String name) throws IOException {
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
