/*
 * Shows a video thumbnail with a play icon over it. Tapping the icon opens VideoViewActivity with
 * the media link taken from the fragment arguments.
 */
package com.norvevo.timesaverz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.VideoViewActivity;

public class VideoViewFragment extends Fragment {
    ImageView videoThumbnail;
    ImageView videoOverlayIcon;
    String mediaURL;
    String thumbnailURL;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must exist, or this throws. Either key may be absent, which leaves that
        // field null.
        mediaURL = getArguments().getString("mediaURL");
        thumbnailURL = getArguments().getString("thumbnailURL");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_view, container, false);
        videoThumbnail = (ImageView) view.findViewById(R.id.video_thumbnail);
        videoOverlayIcon = (ImageView) view.findViewById(R.id.play_video);

        // A null or empty thumbnail link skips the Picasso load, so the ImageView keeps whatever
        // the layout gives it.
        if (thumbnailURL != null && !thumbnailURL.isEmpty()) {
            Picasso.with(getContext())
                    .load(thumbnailURL)
                    .into(videoThumbnail);
        }

        videoOverlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent playVideoIntent = new Intent(getActivity(), VideoViewActivity.class);
                // The link is passed on unchanged under the same key, even when it is null.
                playVideoIntent.putExtra("mediaURL", mediaURL);
                startActivity(playVideoIntent);
            }
        });

        return view;
    }
}
