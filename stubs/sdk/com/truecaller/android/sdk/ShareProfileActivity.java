/*
 * Stand-in for the Truecaller app's profile sharing screen (com.truecaller.android.sdk), a sign-in
 * service that can't be had here. A plain screen, built in code, asks for the phone number, name
 * and email address and hands them back as a TrueProfile; cancelling (button or back) takes the
 * SDK's failure path. Views carry tags for tests: "phone", "name", "email", "ok", "cancel".
 */
package com.truecaller.android.sdk;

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

/**
 * The stand-in Truecaller profile screen.
 */
public class ShareProfileActivity extends Activity {

    private static final String EXTRA_FROM_TRUECALLER = "com.truecaller.standin.RESULT";
    private static final String EXTRA_PHONE = "com.truecaller.standin.PHONE";
    private static final String EXTRA_NAME = "com.truecaller.standin.NAME";
    private static final String EXTRA_EMAIL = "com.truecaller.standin.EMAIL";

    private EditText phoneField;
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
        title.setText("Share your Truecaller profile");
        title.setTextSize(20);
        layout.addView(title);

        phoneField = new EditText(this);
        phoneField.setHint("Phone number");
        phoneField.setTag("phone");
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneField);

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

        Button share = new Button(this);
        share.setText("Continue");
        share.setTag("ok");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        layout.addView(share);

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

    private void share() {
        String phone = phoneField.getText().toString().trim();
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        if (!Patterns.PHONE.matcher(phone).matches()) {
            phoneField.setError("Enter your phone number");
            return;
        }
        if (name.isEmpty()) {
            nameField.setError("Enter your name");
            return;
        }
        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("Enter a valid email address or none");
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_FROM_TRUECALLER, true)
                .putExtra(EXTRA_PHONE, phone)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_EMAIL, email.isEmpty() ? null : email));
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_FROM_TRUECALLER, true));
        finish();
    }

    static boolean isItsResult(Intent data) {
        return data != null && data.getBooleanExtra(EXTRA_FROM_TRUECALLER, false);
    }

    static TrueProfile profileFrom(Intent data) {
        String phone = data.getStringExtra(EXTRA_PHONE);
        String name = data.getStringExtra(EXTRA_NAME);
        if (phone == null || name == null) {
            return null;
        }
        TrueProfile profile = new TrueProfile();
        int space = name.indexOf(' ');
        profile.firstName = space < 0 ? name : name.substring(0, space);
        profile.lastName = space < 0 ? "" : name.substring(space + 1).trim();
        profile.phoneNumber = phone;
        profile.email = data.getStringExtra(EXTRA_EMAIL);
        return profile;
    }
}
