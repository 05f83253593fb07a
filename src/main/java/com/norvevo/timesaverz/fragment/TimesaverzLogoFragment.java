/*
 * Static screen that inflates the logo layout and keeps references to its two text views and the
 * logo image. It sets no data and registers no listeners.
 */
package com.norvevo.timesaverz.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevo.timesaverz.R;

public class TimesaverzLogoFragment extends Fragment {
    private TextView firstTextViewFirstFragment;
    private TextView secondTextViewFirstFragment;
    private ImageView imageViewTitleFirstFragment;
    private ImageView imageViewLogoFirstFragment;

    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_timesaverz_logo, container, false);
        firstTextViewFirstFragment = (TextView)view.findViewById(R.id.firstTextViewFirstFragment);
        secondTextViewFirstFragment = (TextView)view.findViewById(R.id.secondTextViewFirstFragment);

        imageViewLogoFirstFragment = (ImageView)view.findViewById(R.id.imageViewLogoFirstFragment);

        return view;
    }
}
