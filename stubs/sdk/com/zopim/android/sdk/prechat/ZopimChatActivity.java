/*
 * Stand-in for the Zopim (Zendesk Chat) SDK's chat screen (com.zopim.android.sdk.prechat), a live
 * chat service that can't be had here. A plain screen, built in code, shows the visitor's details
 * it was given (or asks for them, with a pre-chat form), a message box and the messages sent; no
 * agent is behind it. Views carry tags for tests: "visitor" (details shown), "name", "email",
 * "phone" (pre-chat fields), "message", "send", "transcript".
 */
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

/**
 * The stand-in chat screen.
 */
public class ZopimChatActivity extends Activity {

    private static final String EXTRA_CONFIG = "com.zopim.standin.SESSION_CONFIG";

    private PreChatForm preChatForm;
    private EditText nameField;
    private EditText emailField;
    private EditText phoneField;
    private EditText messageField;
    private TextView transcript;

    /**
     * Opens the chat screen.
     *
     * @param context the context
     * @param config  the session's settings
     */
    public static void startActivity(Context context, ZopimChat.SessionConfig config) {
        Intent intent = new Intent(context, ZopimChatActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZopimChat.SessionConfig config =
                (ZopimChat.SessionConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        preChatForm = config != null ? config.getPreChatForm() : null;
        VisitorInfo visitor = ZopimChat.getVisitorInfo();

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Live chat");
        title.setTextSize(20);
        layout.addView(title);

        TextView status = new TextView(this);
        status.setText(ZopimChat.isInitialized()
                ? "No agent is online; your messages are kept below."
                : "Chat is not set up.");
        layout.addView(status);

        if (preChatForm == null) {
            TextView visitorView = new TextView(this);
            visitorView.setTag("visitor");
            visitorView.setText("Name: " + textOf(visitor != null ? visitor.getName() : null)
                    + "\nEmail: " + textOf(visitor != null ? visitor.getEmail() : null)
                    + "\nPhone: " + textOf(visitor != null ? visitor.getPhoneNumber() : null));
            layout.addView(visitorView);
        } else {
            nameField = addField(layout, preChatForm.getName(), "Name", "name",
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                    visitor != null ? visitor.getName() : null);
            emailField = addField(layout, preChatForm.getEmail(), "Email", "email",
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                    visitor != null ? visitor.getEmail() : null);
            phoneField = addField(layout, preChatForm.getPhoneNumber(), "Phone number", "phone",
                    InputType.TYPE_CLASS_PHONE, visitor != null ? visitor.getPhoneNumber() : null);
        }

        transcript = new TextView(this);
        transcript.setTag("transcript");
        ScrollView scroll = new ScrollView(this);
        scroll.addView(transcript);
        layout.addView(scroll, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        messageField = new EditText(this);
        messageField.setHint("Type a message");
        messageField.setTag("message");
        layout.addView(messageField);

        Button send = new Button(this);
        send.setText("Send");
        send.setTag("send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(send);

        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, PreChatForm.Field field, String hint, String tag,
                              int inputType, String value) {
        if (field == null || field == PreChatForm.Field.NOT_REQUIRED) {
            return null;
        }
        EditText editText = new EditText(this);
        editText.setHint(field == PreChatForm.Field.REQUIRED_EDITABLE ? hint + " (required)" : hint);
        editText.setTag(tag);
        editText.setInputType(inputType);
        if (value != null) {
            editText.setText(value);
        }
        layout.addView(editText);
        return editText;
    }

    /**
     * Messages only ever reach the on-screen transcript and are never sent anywhere, unlike the
     * Zendesk Chat SDK, which delivers them to the account's chat service for agents to answer.
     */
    private void send() {
        String message = messageField.getText().toString().trim();
        if (message.isEmpty()) {
            return;
        }
        if (preChatForm != null) {
            if (missing(nameField, preChatForm.getName())
                    || missing(emailField, preChatForm.getEmail())
                    || missing(phoneField, preChatForm.getPhoneNumber())) {
                return;
            }
            if (emailField != null && emailField.length() > 0
                    && !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                emailField.setError("Enter a valid email address");
                return;
            }
            ZopimChat.setVisitorInfo(new VisitorInfo.Builder()
                    .name(valueOf(nameField))
                    .email(valueOf(emailField))
                    .phoneNumber(valueOf(phoneField))
                    .build());
        }
        VisitorInfo visitor = ZopimChat.getVisitorInfo();
        String sender = visitor != null && visitor.getName() != null && !visitor.getName().isEmpty()
                ? visitor.getName() : "Visitor";
        if (transcript.length() > 0) {
            transcript.append("\n");
        }
        transcript.append(sender + ": " + message);
        messageField.setText("");
    }

    private static boolean missing(EditText editText, PreChatForm.Field field) {
        if (editText != null && field == PreChatForm.Field.REQUIRED_EDITABLE
                && editText.getText().toString().trim().isEmpty()) {
            editText.setError("Required");
            return true;
        }
        return false;
    }

    private static String valueOf(EditText editText) {
        return editText == null ? null : editText.getText().toString().trim();
    }

    private static String textOf(String value) {
        return value == null || value.isEmpty() ? "-" : value;
    }
}
