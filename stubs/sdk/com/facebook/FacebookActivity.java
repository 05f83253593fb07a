/*
 * Stand-in for the Facebook SDK's login screen (com.facebook.FacebookActivity), a sign-in service
 * that can't be had here. A plain screen, built in code, asks for the account's name and email
 * address; LoginManager starts it with Facebook's login request code (64206) and reads its result.
 * Cancelling (button or back) takes the SDK's cancel path. Views carry tags for tests: "name",
 * "email", "ok", "cancel".
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

/**
 * The stand-in Facebook login screen.
 */
public class FacebookActivity extends Activity {

    private static final String EXTRA_NAME = "com.facebook.standin.NAME";
    private static final String EXTRA_EMAIL = "com.facebook.standin.EMAIL";
    private static final String EXTRA_PERMISSIONS = "com.facebook.standin.PERMISSIONS";

    private EditText nameField;
    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Log in with Facebook");
        title.setTextSize(20);
        layout.addView(title);

        nameField = new EditText(this);
        nameField.setHint("Name");
        nameField.setTag("name");
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(nameField);

        emailField = new EditText(this);
        emailField.setHint("Email");
        emailField.setTag("email");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailField);

        Button logIn = new Button(this);
        logIn.setText("Continue");
        logIn.setTag("ok");
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
        layout.addView(logIn);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setTag("cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void logIn() {
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        if (name.isEmpty()) {
            nameField.setError("Enter your name");
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("Enter your email address");
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_EMAIL, email)
                .putStringArrayListExtra(EXTRA_PERMISSIONS,
                        getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS)));
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Stand-in wiring for LoginManager: the intent that opens this screen.
     *
     * @param activity    the activity that starts it
     * @param permissions the permissions asked for
     * @return the intent
     */
    public static Intent loginIntent(Activity activity, Collection<String> permissions) {
        return new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
    }

    /**
     * Stand-in wiring for LoginManager: reads this screen's result into an access token whose user
     * id is the same for the same email address.
     *
     * @param data the result intent
     * @return the token, null if the result carries no account
     */
    public static AccessToken accessTokenFrom(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return null;
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        UUID uuid = UUID.nameUUIDFromBytes(("facebook:" + email.toLowerCase(Locale.ROOT))
                .getBytes(StandardCharsets.UTF_8));
        String userId = "1" + String.format(Locale.ROOT, "%015d",
                (uuid.getMostSignificantBits() & Long.MAX_VALUE) % 1000000000000000L);
        String token = "standin-" + UUID.randomUUID().toString();
        ArrayList<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        return new AccessToken(token, userId, data.getStringExtra(EXTRA_NAME), email,
                permissions != null ? new HashSet<>(permissions) : new HashSet<String>());
    }

    /**
     * Stand-in wiring for LoginManager: the public profile of the account in this screen's result.
     *
     * @param data  the result intent
     * @param token the token read from it
     * @return the profile
     */
    public static Profile profileFrom(Intent data, AccessToken token) {
        return new Profile(token.getUserId(), data.getStringExtra(EXTRA_NAME));
    }
}
