/*
 * Plays a video from the "mediaURL" extra in a VideoView with standard media controls, and shows a
 * progress bar while it buffers. Playback is requested in onCreate. The buffering listener can
 * only be attached to the MediaPlayer, which exists once preparation finishes, so it is registered
 * inside the prepared callback. The playback position survives recreation through the
 * instance-state bundle under "CurrentPosition".
 */
package com.norvevo.timesaverz.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.norvevo.timesaverz.R;

public class VideoViewActivity extends AppCompatActivity {

    private VideoView videoView;
    private ProgressBar progressBar;
    private MediaController mediaController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_view);
        videoView = (VideoView) findViewById(R.id.videoView);
        progressBar = (ProgressBar) findViewById(R.id.loader);
        String videoURL = getIntent().getStringExtra("mediaURL");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // In onCreate the field is still null, so this runs once per instance; anchoring to
        // videoView places the controls over the video.
        if (mediaController == null) {
            mediaController = new MediaController(this);

            mediaController.setAnchorView(videoView);

            videoView.setMediaController(mediaController);
        }

        // Expects the "mediaURL" extra to be present.
        Uri videoUri = Uri.parse(videoURL);

        videoView.setVideoURI(videoUri);

        videoView.requestFocus();
        // VideoView records start as its target state and begins playback once preparation
        // completes.
        videoView.start();

        final MediaPlayer.OnInfoListener onInfoToPlayStateListener = new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                // Buffering start shows the loader; buffering end or the first rendered frame
                // hides it. Returning true marks those codes as handled, and any other code
                // returns false.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        progressBar.setVisibility(View.VISIBLE);
                        return true;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        progressBar.setVisibility(View.GONE);
                        return true;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        progressBar.setVisibility(View.GONE);
                        return true;
                }
                return false;
            }
        };

        // The listener is set here because the MediaPlayer instance is only handed over once it is
        // prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnInfoListener(onInfoToPlayStateListener);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                // The loader is hidden, and returning false leaves the error to VideoView's
                // default handling.
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The position in milliseconds is saved before pausing; onRestoreInstanceState seeks back
        // to it, and getInt yields 0 if the key is missing.
        savedInstanceState.putInt("CurrentPosition", videoView.getCurrentPosition());
        videoView.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        int position = savedInstanceState.getInt("CurrentPosition");
        videoView.seekTo(position);
    }
}
