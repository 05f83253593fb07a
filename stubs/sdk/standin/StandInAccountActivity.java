/*
 * Part of the sign-in stand-ins (Facebook FacebookActivity, Google SignInHubActivity, Truecaller
 * ShareProfileActivity): the plain account screen, built in code, that each of them shows in place
 * of its service's own screen. It asks for the account's name and email address (and the phone
 * number where the service needs one), checks them and hands them to the screen's result through
 * its subclass; cancelling (button or back) hands back the subclass's cancel result. Views carry
 * tags for tests: "phone" (if asked), "name", "email", "ok", "cancel".
 */
package standin;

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
 * The stand-in account screen shared by the sign-in stand-ins.
 */
public abstract class StandInAccountActivity extends Activity {

    private final String title;
    private final String okLabel;
    private final boolean asksPhone;
    private final boolean emailOptional;

    private EditText phoneField;
    private EditText nameField;
    private EditText emailField;

    /**
     * Sets up the screen's wording and fields.
     *
     * @param title         the screen's title
     * @param okLabel       the label of the button that hands the account back
     * @param asksPhone     whether the screen also asks for a phone number
     * @param emailOptional whether the email address may be left empty
     */
    protected StandInAccountActivity(String title, String okLabel, boolean asksPhone,
            boolean emailOptional) {
        this.title = title;
        this.okLabel = okLabel;
        this.asksPhone = asksPhone;
        this.emailOptional = emailOptional;
    }

    /**
     * The result intent for an account given on the screen.
     *
     * @param phone the phone number, null if the screen does not ask for one
     * @param name  the name, not empty
     * @param email the email address, empty only if it is optional
     * @return the result intent
     */
    protected abstract Intent accountResult(String phone, String name, String email);

    /**
     * The result intent for a cancelled screen.
     *
     * @return the result intent, null for none
     */
    protected abstract Intent cancelResult();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(20);
        layout.addView(titleView);

        if (asksPhone) {
            phoneField = addField(layout, "Phone number", "phone", InputType.TYPE_CLASS_PHONE);
        }
        nameField = addField(layout, "Name", "name",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        emailField = addField(layout, "Email", "email",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        addButton(layout, okLabel, "ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        addButton(layout, "Cancel", "cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private EditText addField(LinearLayout layout, String hint, String tag, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setTag(tag);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    private void addButton(LinearLayout layout, String label, String tag,
            View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setTag(tag);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    private void submit() {
        String phone = asksPhone ? phoneField.getText().toString().trim() : null;
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        if (asksPhone && !Patterns.PHONE.matcher(phone).matches()) {
            phoneField.setError("Enter your phone number");
            return;
        }
        if (name.isEmpty()) {
            nameField.setError("Enter your name");
            return;
        }
        if (emailOptional) {
            if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailField.setError("Enter a valid email address or none");
                return;
            }
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("Enter your email address");
            return;
        }
        setResult(RESULT_OK, accountResult(phone, name, email));
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED, cancelResult());
        finish();
    }
}
