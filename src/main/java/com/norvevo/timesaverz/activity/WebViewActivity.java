/*
 * Loads the "url" extra into a JavaScript-enabled WebView, titled by the "title" extra, and
 * reports the page to analytics when a title is given. getIntentData must run first because it
 * fills title, data and authHost, which onCreate and the nested client read later. The client
 * answers HTTP auth challenges from the starting URL's host, finishes with RESULT_OK when a loaded
 * URL contains "thankyou", and on load errors blanks the page and shows an exit dialog. Back walks
 * the WebView history before leaving, while the toolbar's close icon finishes at once.
 */
package com.norvevo.timesaverz.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar loader;
    private static final String TAG = "WebView Activity";
    private String title;
    Intent intent;
    String data;
    /**
     * Host of the starting URL, or null when no URL was passed; it decides which auth challenges
     * receive credentials.
     */
    private String authHost;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // Must come before the views are configured, because the title check and loadUrl below
        // read the fields it sets.
        getIntentData();

        webView = (WebView) findViewById(R.id.webView);
        loader = (ProgressBar) findViewById(R.id.jobs_loader);

        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setAllowFileAccess(false);

            // Each WebSettings setter is looked up by name and invoked in order. All of them share
            // one try block, so the first failure skips the remaining steps and is only logged.
            try {
                Class<?> clazz = WebSettings.class;
                Method method;

                Log.d(TAG, "Enabling HTML5-Features");
                method = clazz.getMethod("setDomStorageEnabled", new Class[] { Boolean.TYPE });
                method.invoke(webView.getSettings(), true);

                method = clazz.getMethod("setDatabaseEnabled", new Class[] { Boolean.TYPE });
                method.invoke(webView.getSettings(), true);

                method = clazz.getMethod("setDatabasePath", new Class[] { String.class });
                // Database and cache paths are built from the package name under /data/data/.
                method.invoke(webView.getSettings(), "/data/data/" + getPackageName() + "/databases/");

                method = clazz.getMethod("setAppCacheMaxSize", new Class[] { Long.TYPE });
                // 1024*1024*8 = 8,388,608 bytes for the application cache.
                method.invoke(webView.getSettings(), 1024*1024*8);

                method = clazz.getMethod("setAppCachePath", new Class[] { String.class });
                method.invoke(webView.getSettings(), "/data/data/" + getPackageName() + "/cache/");

                method = clazz.getMethod("setAppCacheEnabled", new Class[] { Boolean.TYPE });
                method.invoke(webView.getSettings(), true);

                Log.d(TAG, "Enabled HTML5-Features");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Reflection fail", e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Reflection fail", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Reflection fail", e);
            }

            webView.getSettings().setBuiltInZoomControls(true);
        }
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Analytics runs only with a title; the screen name appends " Page", so "Help" is reported
        // as "Help Page".
        if(title != null && !title.isEmpty()) {
            if (toolbar != null) {
                (toolbar).setTitle(title);
            }

            TimeSaverzApplication application = (TimeSaverzApplication) getApplication();
            Tracker mTracker = application.getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
            mTracker.setScreenName(title+" Page");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            // Firebase
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this,title+" Page",null);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish rather than onBackPressed, so the close icon skips the WebView history.
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
        webView.setWebViewClient(new MyWebViewClient());

        // data is null when the "url" extra was not passed.
        webView.loadUrl(data);
    }

    private void getIntentData(){
        intent = getIntent();
        title = intent.getStringExtra("title");
        data = intent.getStringExtra("url");
        authHost = data != null ? Uri.parse(data).getHost() : null;
    }

    @Override
    public void onBackPressed() {
        // Steps back through the pages visited in the WebView before closing the activity.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Compares the challenge host with the starting URL's host, ignoring case; any other
            // host gets the default WebViewClient handling, which cancels the request.
            if (host != null && authHost != null && host.equalsIgnoreCase(authHost)) {
                handler.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD");
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // A substring match anywhere in the URL, for example ".../booking/thankyou?id=1", sets
            // RESULT_OK so the caller can tell completion from a plain close, which leaves the
            // default cancelled result.
            if(url.contains("thankyou")){
                setResult(RESULT_OK);
                finish();
            }
            // Runs after every finished page, and the first finish is what reveals the WebView and
            // hides the loader.
            loader.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Clears data and loads an empty HTML document so that partial content is replaced.
            data = "";
            webView.loadData(data, "text/html", "charset=UTF-8");

            // On API 17 and above, isDestroyed is also checked before showing the dialog; older
            // versions check only isFinishing. Either way, no dialog is shown for a window that is
            // going away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                    !WebViewActivity.this.isDestroyed() &&
                    !WebViewActivity.this.isFinishing()) {
                new WebHelper(WebViewActivity.this).errorExitDialog("Sorry", "Could not load content", true);
            } else if (!isFinishing()) {
                new WebHelper(WebViewActivity.this).errorExitDialog("Sorry", "Could not load content", true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps every link navigation
            // inside this WebView.
            loader.setVisibility(View.GONE);
            view.loadUrl(url);
            return true;
        }
    }
}
