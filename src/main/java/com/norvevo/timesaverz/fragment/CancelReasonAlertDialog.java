/*
 * A DialogFragment that asks for a cancellation reason through a dialog built by DialogUtil and
 * passes the choice to the host activity. The list constructor stores the reasons in the fragment
 * arguments. onCreateDialog reads them back from there, so an instance the framework recreates
 * with the no-argument constructor still gets the list. onAttach casts the host to
 * CancelReasonListener, so the host must implement it. If building the dialog throws, a plain
 * dialog showing the exception message is returned instead.
 */
package com.norvevo.timesaverz.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.norvevo.timesaverz.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class CancelReasonAlertDialog extends DialogFragment {

    private static final String CANCEL_DIALOG_TITLE = "Reason For Cancellation";
    private static final String OTHER_REASON_HINT = "Please enter a reason";
    private static final String CANCEL_DIALOG_POSITIVE_TEXT = "OK";
    private static final String CANCEL_DIALOG_NEGATIVE_TEXT = "CANCEL";

    /**
     * Stays empty unless a list is passed to the constructor, which also keeps it in the
     * arguments for a dialog that the framework recreates.
     */
    List<String> cancelReasons = new ArrayList<>();

    public interface CancelReasonListener {
        /**
         * Picking a listed reason sends its index with an empty string, while the free-text path
         * sends position 1 with the typed text.
         */
        void onPositiveClick(int position, String otherReason);
    }

    CancelReasonListener cancelReasonListener;

    /**
     * The framework needs this constructor when it recreates the fragment, and the reasons then
     * come only from the arguments.
     */
    public CancelReasonAlertDialog() {
    }

    @SuppressLint("ValidFragment")
    public CancelReasonAlertDialog(List<String> cancelReasons) {
        this.cancelReasons = cancelReasons;
        Bundle arguments = new Bundle();
        // The list is copied into an ArrayList because Bundle stores string lists only as
        // ArrayList.
        arguments.putStringArrayList("cancelReasons", new ArrayList<>(cancelReasons));
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the host activity does not implement
        // CancelReasonListener.
        cancelReasonListener = (CancelReasonListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // This replaces the field with the list from the arguments, and Bundle returns null if
            // the key is absent.
            cancelReasons = getArguments().getStringArrayList("cancelReasons");
        }

        DialogUtil dialogUtil = new DialogUtil(getContext());
        Dialog dialog = null;
        try {
            dialog = dialogUtil.createCancelReasonsDialog(cancelReasons, CANCEL_DIALOG_TITLE, OTHER_REASON_HINT, CANCEL_DIALOG_POSITIVE_TEXT, CANCEL_DIALOG_NEGATIVE_TEXT, new DialogUtil.DialogButtonInterface() {
                @Override
                public void onCancelClick() {

                }

                @Override
                public void onPositiveClick() {

                }

                @Override
                public void onInputPositiveClick(String input) {

                }

                @Override
                public void onRadioInputPositiveClick(String otherReason) {
                    cancelReasonListener.onPositiveClick(1,otherReason);
                }

                @Override
                public void onRadioPositiveClick(int which) {
                    cancelReasonListener.onPositiveClick(which,"");
                }
            });
        } catch (Exception e) {
            // This fallback keeps onCreateDialog from returning null when DialogUtil fails.
            dialog = new AlertDialog.Builder(getContext()).setMessage(e.getMessage()).create();
        }
        return dialog;
    }
}
