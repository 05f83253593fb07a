/*
 * Shows the fixed intro-notification layout and holds no state; the empty public constructor is
 * the no-argument one the framework uses when it recreates the fragment.
 */
package com.norvevo.timesaverz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvevo.timesaverz.R;

public class NotificationFragment extends Fragment{
    public NotificationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_intro_notification, container, false);
        return rootView;
    }
}
