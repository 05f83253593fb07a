/*
 * Builds a cancellation-reason dialog from a fixed layout. The caller's texts fill the layout's
 * radio buttons, and surplus buttons are removed. The positive and cancel buttons report through
 * RippleView ripple-complete listeners, which call back into the caller's DialogButtonInterface.
 * On confirm, a typed reason is reported when the input is shown and filled. Otherwise the checked
 * button's zero-based position is reported.
 */
package com.norvevo.timesaverz.util;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.helper.WebHelper;

import java.util.List;

public class DialogUtil {

    /**
     * Static, so every DialogUtil shares it, and each constructor call replaces it for all of
     * them. Both the dialog and the WebHelper alert use whichever Context was set last.
     */
    static Context context;

    public DialogUtil(Context context) {
        DialogUtil.context = context;
    }

    /**
     * Returns the dialog without showing it, so the caller must call show(). It throws if more
     * texts are given than the layout has radio buttons.
     */
    public Dialog createCancelReasonsDialog(List<String> radioButtonTexts, String title, String errorMessage, final String positiveButtonLabel, final String cancelButtonLabel, final DialogButtonInterface dialogButtonInterface) throws Exception {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancellation_reasons);

        final TextView dialogtitle = (TextView) dialog.findViewById(R.id.dialog_title);
        final EditText input = (EditText) dialog.findViewById(R.id.dialog_input);
        final TextInputLayout inputLayout = (TextInputLayout) dialog.findViewById(R.id.dialog_input_layout);

        final RippleView positiveBtnRipple = (RippleView) dialog.findViewById(R.id.positive_btn_ripple);
        final RippleView cancelBtnRipple = (RippleView) dialog.findViewById(R.id.cancel_btn_ripple);

        final TextView positiveButton = (TextView) dialog.findViewById(R.id.positive_btn);
        final TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel_btn);

        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.dialog_radio_group);

        if (radioButtonTexts.size() > radioGroup.getChildCount()) {
            throw new Exception("There are more radio button texts than radio buttons available in the dialog!");
        } else if (radioButtonTexts.size() < radioGroup.getChildCount()) {
            // Drops the trailing buttons that have no text. For example, 3 texts against 5 buttons
            // calls removeViews(3, 2), leaving indexes 0 to 2.
            radioGroup.removeViews(radioButtonTexts.size(), radioGroup.getChildCount() - radioButtonTexts.size());
        }

        for (int count = 0; count < radioButtonTexts.size(); count++) {
            // Assumes every remaining child of the group is an AppCompatRadioButton; any other
            // view type fails the cast.
            AppCompatRadioButton radioButton = (AppCompatRadioButton) radioGroup.getChildAt(count);
            radioButton.setText(radioButtonTexts.get(count));
        }

        dialogtitle.setText(title);
        // The errorMessage argument is shown as the input field's hint.
        inputLayout.setHint(errorMessage);
        positiveButton.setText(positiveButtonLabel);
        cancelButton.setText(cancelButtonLabel);

        cancelBtnRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The caller is notified before the dialog is cancelled.
                dialogButtonInterface.onCancelClick();
                dialog.cancel();
            }
        });

        positiveBtnRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                // Get the dialog's input value.
                String userInput = input.getText().toString().trim();

                // If the user has not entered anything in input while radio button other is selected
                if (inputLayout.getVisibility() == View.VISIBLE && userInput.isEmpty()) {
                    // The dialog stays open so the user can type a reason and press again.
                    new WebHelper(context).errorDialog("Alert!", "Please enter a reason", true);
                }
                // Click on positive button when radio button other is selected
                else if (input.getVisibility() == View.VISIBLE && !userInput.isEmpty()) {
                    dialogButtonInterface.onRadioInputPositiveClick(userInput);
                    dialog.dismiss();
                }
                // Click on positive button when any other radio button is selected
                else {
                    // Make radio button value
                    int radioPosition = getRadioButtonSelectedPosition(radioGroup.getCheckedRadioButtonId());
                    // With nothing checked the group reports an id of -1, which maps to 0, the
                    // same position as the first button.
                    dialogButtonInterface.onRadioPositiveClick(radioPosition);
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * Maps the seven known button ids to positions 0 to 6. Any other id, including -1, gives 0.
     */
    int getRadioButtonSelectedPosition(int resourceId) {

        switch (resourceId) {

            case R.id.dialog_radio_button_1:
                return 0;
            case R.id.dialog_radio_button_2:
                return 1;
            case R.id.dialog_radio_button_3:
                return 2;
            case R.id.dialog_radio_button_4:
                return 3;
            case R.id.dialog_radio_button_5:
                return 4;
            case R.id.dialog_radio_button_6:
                return 5;
            case R.id.dialog_radio_button_7:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Callbacks for the dialog's buttons. The cancellation dialog calls onCancelClick on cancel,
     * and onRadioInputPositiveClick or onRadioPositiveClick on confirm.
     */
    public interface DialogButtonInterface {

        void onPositiveClick();

        void onCancelClick();

        void onInputPositiveClick(String userInput);

        void onRadioPositiveClick(int radioSelected);

        void onRadioInputPositiveClick(String otherInputReason);
    }

}
