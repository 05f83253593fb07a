/*
 * Pages full-screen through the media list received under "mediaData", building one fragment per
 * item before the pager is set up. Items whose type equals "image" get an image fragment; every
 * other type gets a video fragment, which also receives its thumbnail URL. The pager opens on the
 * 1-based "mediaPosition" extra. The toolbar title reads "Media n of total" and is updated
 * whenever a page is selected.
 */
package com.norvevo.timesaverz.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.fragment.ImageViewFragment;
import com.norvevo.timesaverz.fragment.VideoViewFragment;
import com.norvevo.timesaverz.model.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaViewActivity extends AppCompatActivity {
    ViewPager viewPager;
    /**
     * 1-based index from the caller; 0 means the extra was absent.
     */
    int position;
    /**
     * Comes from the caller's count, not from the size of the fragment list.
     */
    int totalMedia;
    String mediaURL;
    String mediaType;
    Toolbar toolbar;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        Map<String, Object> screenViewMap = new HashMap<>();
        screenViewMap.put("Screen Name", "Agent Media Preview");
        screenViewMap.put("User ID", sharedPreferences.getString("userID", "0"));

        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", screenViewMap);

        setContentView(R.layout.activity_media_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        position = getIntent().getIntExtra("mediaPosition",0);
        totalMedia = getIntent().getIntExtra("totalMedia",0);
        mediaURL = getIntent().getStringExtra("mediaURL");
        mediaType = getIntent().getStringExtra("mediaType");

        final List<Fragment> fragmentList = new ArrayList<>();
        ArrayList<Media> mediaArrayList = getIntent().getParcelableArrayListExtra("mediaData");

        // Initialize Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A title is only shown when both extras are present, since 0 is the default for a missing
        // extra. Opened without them, the toolbar starts blank.
        if (position!=0 && totalMedia!=0) {
            toolbar.setTitle("Media "+position+" of "+totalMedia);
        }
        else {
            toolbar.setTitle("");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Creates one fragment per list item, in list order, so pager index i shows list item i,
        // which is also gallery cell i.
        for (int i = 0; i < mediaArrayList.size(); i++) {
            // The type comparison ignores case, so "Image" and "IMAGE" both match. Any other value
            // falls through to the video branch.
            if (mediaArrayList.get(i).getMediaType().equalsIgnoreCase("image")) {
                ImageViewFragment imageViewFragment = new ImageViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("mediaURL", mediaArrayList.get(i).getMediaURL());
                imageViewFragment.setArguments(bundle);
                fragmentList.add(imageViewFragment);
            }
            else {
                VideoViewFragment videoViewFragment = new VideoViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("mediaURL", mediaArrayList.get(i).getMediaURL());
                bundle.putString("thumbnailURL", mediaArrayList.get(i).getThumbnailURL());
                videoViewFragment.setArguments(bundle);
                fragmentList.add(videoViewFragment);
            }
        }

        // The adapter returns the fragments already built above instead of creating new ones, and
        // getCount follows the size of that list.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });

        // Converts the 1-based position to a pager index; mediaPosition 3 opens page 2. With a
        // missing position of 0 this passes -1, which ViewPager clamps to the first page.
        viewPager.setCurrentItem(position-1);

        // The listener is added after the initial page is set, so the first title comes from the
        // branch above, not from onPageSelected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page index is 0-based, so it is shifted by one; selecting index 4 of 10
                // shows "Media 5 of 10".
                toolbar.setTitle("Media "+(position+1)+" of "+totalMedia);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
