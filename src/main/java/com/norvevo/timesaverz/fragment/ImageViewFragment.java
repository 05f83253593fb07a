/*
 * Shows one image whose URL comes from the "mediaURL" argument, loading it with Picasso while a
 * progress bar is visible. On success the bar is hidden and the image is revealed. On a load
 * error, or a null or empty URL, a short toast appears and the progress bar stays visible.
 */
package com.norvevo.timesaverz.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;

public class ImageViewFragment extends Fragment {

    String mediaURL;
    ImageView imageView;
    SharedPreferences sharedPreferences;
    ProgressBar loader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences), Activity.MODE_PRIVATE);

        // A null or empty URL is not rejected here; onCreateView treats it as a failed load.
        mediaURL = getArguments().getString("mediaURL");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_view, container, false);

        imageView = (ImageView) view.findViewById(R.id.image_view);
        loader = (ProgressBar) view.findViewById(R.id.loader);

        // Picasso is called only for a non-empty URL; otherwise the failure path runs at once,
        // before the view is returned.
        if(mediaURL != null && !mediaURL.isEmpty()) {
            Picasso.with(getContext()).load(mediaURL).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    loader.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    failedToLoadImage();
                }
            });
        }
        else {
            failedToLoadImage();
        }

        return view;
    }

    /**
     * Only shows a toast; the loader stays visible and the image view is left as it was.
     */
    private void failedToLoadImage() {
        Toast.makeText(getContext(), "Could not load image!", Toast.LENGTH_SHORT).show();
    }
}
