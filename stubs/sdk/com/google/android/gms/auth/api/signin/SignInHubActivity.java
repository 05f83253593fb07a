/*
 * Stand-in for Google Sign-In's account picker screen (com.google.android.gms.auth.api.signin),
 * which needs Google Play services. A plain screen, built in code, asks for the account's name and
 * email address and hands them back as Google's result; cancelling (button or back) hands back a
 * cancelled status. Views carry tags for tests: "name", "email", "ok", "cancel".
 */
package com.google.android.gms.auth.api.signin;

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

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * The stand-in Google sign-in screen.
 */
public class SignInHubActivity extends Activity {

    private static final String EXTRA_STATUS = "googleSignInStatus";
    private static final String EXTRA_NAME = "googleSignInDisplayName";
    private static final String EXTRA_EMAIL = "googleSignInEmail";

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
        title.setText("Sign in with Google");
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

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setTag("ok");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(signIn);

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

    private void signIn() {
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
                .putExtra(EXTRA_STATUS, CommonStatusCodes.SUCCESS)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_EMAIL, email));
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, CommonStatusCodes.CANCELED));
        finish();
    }

    /**
     * Reads this screen's result intent; a missing intent reads as cancelled.
     *
     * @param data the result intent, may be null
     * @return the sign-in result
     */
    public static GoogleSignInResult resultFrom(Intent data) {
        int code = data == null ? CommonStatusCodes.CANCELED
                : data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.CANCELED);
        if (code != CommonStatusCodes.SUCCESS) {
            return new GoogleSignInResult(null, new Status(code));
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        GoogleSignInAccount account = new GoogleSignInAccount(idFor(email),
                data.getStringExtra(EXTRA_NAME), email);
        return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
    }

    /** A 21-digit id, the same for the same email address, like Google's account ids. */
    private static String idFor(String email) {
        UUID uuid = UUID.nameUUIDFromBytes(("google:" + email.toLowerCase(Locale.ROOT))
                .getBytes(StandardCharsets.UTF_8));
        return "1" + String.format(Locale.ROOT, "%020d", uuid.getMostSignificantBits() & Long.MAX_VALUE);
    }
}
