/*
 * Stand-in for the Truecaller SDK's TrueButton (com.truecaller.android.sdk), a sign-in service that
 * can't be had here. A plain button that, once given a TrueClient, asks it for the profile when
 * clicked. The stand-in is always usable.
 */
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * The "continue with Truecaller" button.
 */
public class TrueButton extends Button {

    /**
     * Creates the button in code.
     *
     * @param context the context
     */
    public TrueButton(Context context) {
        this(context, null);
    }

    /**
     * Creates the button from a layout.
     *
     * @param context the context
     * @param attrs   the layout attributes
     */
    public TrueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) {
            setText("Continue with Truecaller");
        }
    }

    /**
     * Returns whether Truecaller can be used; the stand-in always can.
     *
     * @return true
     */
    public boolean isUsable() {
        return true;
    }

    /**
     * Sets the client that a click asks for the profile.
     *
     * @param trueClient the client
     */
    public void setTrueClient(final TrueClient trueClient) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trueClient.requestProfile(findActivity());
            }
        });
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
