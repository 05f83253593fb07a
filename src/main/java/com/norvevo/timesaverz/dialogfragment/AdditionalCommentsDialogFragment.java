/*
 * Shows a full-width dialog at the bottom of the screen with one text field and a save button. The
 * constructor supplies four values: the hint, the button label choice, an optional starting value
 * and the callback. onCreateView reads them to fill the view and wires the button. Each press
 * trims the text and either shows an error dialog through WebHelper or hands the text to onInput.
 * This class does not dismiss the dialog after onInput.
 */
package com.norvevo.timesaverz.dialogfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.helper.WebHelper;

/**
 * Bottom-anchored dialog that collects one line of text. It passes the text to the callback only
 * when the trimmed text is not empty. All state comes through the constructor and is held only in
 * fields, so a dialog that the framework recreates has none and dismisses itself.
 */
@SuppressLint("ValidFragment")
public class AdditionalCommentsDialogFragment extends DialogFragment {

    /**
     * Callback for the entered text; onCreateView checks it for null before reading any other
     * field.
     */
    private AdditionalCommentsDialogInterface additionalCommentsDialogInterface;
    String hint;
    boolean changeButtonText;
    /**
     * Text prefilled into the field, only when it is non-null and non-empty; otherwise the field
     * starts blank.
     */
    String providedGSTNumber;
    /**
     * Message shown for empty input. onCreateView replaces it when the hint equals "gst number"
     * ignoring case, so a hint of "GST Number" gives "Please enter GST Number".
     */
    String EMPTY_TEXT_ERROR = "Empty text";

    /**
     * The framework needs this constructor to recreate the dialog. The callback is then null, and
     * onCreateView dismisses the dialog.
     */
    public AdditionalCommentsDialogFragment(){
    }

    /**
     * Keeps the four arguments only in fields for onCreateView to read; nothing goes into the
     * arguments Bundle.
     */
    @SuppressLint("ValidFragment")
    public AdditionalCommentsDialogFragment(String hint, boolean changeButtonText, String providedGSTNumber, AdditionalCommentsDialogInterface additionalCommentsDialogInterface){
        this.additionalCommentsDialogInterface = additionalCommentsDialogInterface;
        this.hint = hint;
        this.changeButtonText = changeButtonText;
        this.providedGSTNumber = providedGSTNumber;
    }

    /**
     * requestWindowFeature has to run before any content is set, so the title is removed here.
     * MATCH_PARENT width with BOTTOM gravity spans the screen along its lower edge, and a touch
     * outside cancels the dialog.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.DialogSlideAnim);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_additional_comments, container, false);
        TextInputLayout textInputLayout = (TextInputLayout)view.findViewById(R.id.text_input_layout_additional_comments);
        final EditText commentsEditText = (EditText)view.findViewById(R.id.edit_text_additional_comments);
        Button saveCommentsButton = (Button)view.findViewById(R.id.btn_save_comments);

        // This early return skips every field read below, since none of them was set on this path.
        if(additionalCommentsDialogInterface == null){
            dismiss();
            return view;
        }

        textInputLayout.setHint(hint);
        if(changeButtonText){
            saveCommentsButton.setText("Update");
        }else{
            saveCommentsButton.setText("Save");
        }

        if(providedGSTNumber != null && !providedGSTNumber.isEmpty()){
            commentsEditText.setText(providedGSTNumber);
        }

        if(hint.equalsIgnoreCase("gst number")){
            EMPTY_TEXT_ERROR = "Please enter GST Number";
        }

        saveCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as empty: "   " becomes "" and shows
                // EMPTY_TEXT_ERROR instead of calling onInput.
                String comments = commentsEditText.getText().toString().trim();
                if(comments.isEmpty()){
                    new WebHelper(getContext()).errorDialog(getString(R.string.alert), EMPTY_TEXT_ERROR, true);
                }else{
                    additionalCommentsDialogInterface.onInput(comments);
                }
            }
        });

        return view ;
    }

    /**
     * Runs after the dialog and view exist, and edits the window's attribute object in place to
     * switch the animation style and keep the width full.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Receives the trimmed, non-empty text on each save press that passes the check, so it can be
     * called more than once while the dialog stays open.
     */
    public interface AdditionalCommentsDialogInterface{
        void onInput(String additionalComments);
    }
}
