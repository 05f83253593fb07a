/*
 * Shows a full-screen onboarding dialog whose ViewPager pages come from IntroScreenAdapter, with a
 * row of dot indicators and a Next button. Next moves forward one page. On the last page it saves
 * the city, area and pincode passed in through the setters to shared preferences, then dismisses
 * the dialog, and dismissal tells a hosting BookingActivity. Next clicks and swipes both send a
 * "Visited Onboarding" analytics event. The nextButtonClicked flag stops a Next click from also
 * being reported as a swipe when the page change it causes reaches onPageSelected. Call the
 * setters before the user reaches the last page, because storeCityDataAndContinue reads those
 * fields.
 */
package com.norvevo.timesaverz.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.adapter.IntroScreenAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class IntroDialogFragment extends DialogFragment implements ViewPager.OnPageChangeListener {
    private static final String TAG = IntroDialogFragment.class.getSimpleName();
    private LinearLayout pager_indicator;
    /**
     * Number of indicator dots, taken from the adapter's page count in addBottomDots;
     * onPageSelected compares against it to detect the last page.
     */
    private int dotsCount;
    private ImageView[] dots;
    private ViewPager viewPager;
    /**
     * Only its length (3) is used: the Next handler treats it as the page count when choosing
     * between advancing and finishing.
     */
    private int[] layouts;
    private FragmentPagerAdapter fragmentPagerAdapter;
    SharedPreferences prefs;
    Context context;
    /**
     * Stays 0 until setCityID is called; storeCityDataAndContinue treats 0 as no city chosen and
     * refuses to continue.
     */
    int cityID;
    String cityName;
    private Button next;
    /**
     * Both default to empty strings, so if setArea or setUserPincode is never called, an empty
     * value is what gets saved.
     */
    String area = "";
    String userPincode = "";

    /**
     * Set on each Next click and cleared at the end of every onPageSelected call, so only page
     * changes not started by Next count as swipes.
     */
    boolean nextButtonClicked;
    /**
     * Filled in onCreateDialog, which runs before onCreateView, and read only for the user ID sent
     * with analytics events, with "0" as the default.
     */
    SharedPreferences sharedPreferences;

    public void setArea(String area) {
        this.area = area;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setUserPincode(String userPincode) {
        this.userPincode = userPincode;
    }

    /**
     * Notifies the host only when it is a BookingActivity; any other host just sees the dialog
     * close.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof BookingActivity) {
            ((BookingActivity) activity).onIntroDismiss();
        }
    }

    /**
     * Removes the title bar and stretches the window to fill the screen in both directions before
     * the dialog is shown.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        sharedPreferences = getContext().getSharedPreferences(getResources().getString(R.string.shared_preferences), 0);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_dialog_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.pager_intro);
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.shared_preferences), 0);
        next = (Button) view.findViewById(R.id.btn_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextButtonClicked = true;
                // getItem(1) is the index one past the current page: 1 on page 0, 2 on page 1, 3
                // on page 2.
                int visiblePage = getItem(1);
                // Only moves onto pages 1 and 2 are reported, with the target index as the
                // completed step; finishing from the last page sends no event.
                if (visiblePage == 1 || visiblePage == 2) {
                    Map<String, Object> customProperties = new HashMap<String, Object>();
                    customProperties.put("Interaction", "Next Button");
                    customProperties.put("User ID", sharedPreferences.getString("userID", "0"));
                    customProperties.put("Completed Step", visiblePage);
                    customProperties.put("Push Notification Permission", "Accepted");
                    TimeSaverzApplication.sendCleverTapEvent("Visited Onboarding", customProperties);
                }
                // With three layouts, index 1 or 2 moves the pager, while 3 means the last page
                // was showing, so the city is saved instead.
                if (visiblePage < layouts.length) {
                    viewPager.setCurrentItem(visiblePage);
                } else {
                    storeCityDataAndContinue();
                }
            }
        });

        fragmentPagerAdapter = new IntroScreenAdapter(getChildFragmentManager(), getActivity());
        pager_indicator = (LinearLayout) view.findViewById(R.id.viewPagerCountDots);
        layouts = new int[]{
                R.layout.fragment_timesaverz_logo,
                R.layout.fragment_intro_notification,
                R.layout.fragment_city_selection
        };

        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(this);
        addBottomDots();
        return view;
    }

    public void storeCityDataAndContinue() {
        // Needs both a non-zero city ID and a non-empty name; otherwise a toast asks the user to
        // pick a location and the dialog stays open.
        if (cityID != 0 && !cityName.isEmpty()) {
            try {
                // A failure to clear the tables is only logged, and the new city is still saved.
                TimeSaverzApplication.clearMasterDataTables();
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("area", area);
            editor.putString("userPincode", userPincode);
            editor.putInt("cityID", cityID);
            editor.putString("cityName", cityName);
            editor.apply();//asynchronous save
            // Skips the dismiss if the fragment is no longer attached or has no dialog.
            if (isAdded() && getDialog() != null) {
                getDialog().dismiss();
            }
        } else {
            Toast.makeText(getActivity(), "Select Location to Proceed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the current pager index plus the offset i; the Next handler passes 1 to get the next
     * page's index.
     */
    public int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Adds one unselected dot per adapter page to pager_indicator, with 4px left and 6px right
     * margins. Dot 0 is then marked selected because the pager starts on page 0.
     */
    public void addBottomDots() {
        dotsCount = fragmentPagerAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setImageResource(R.drawable.nonselecteditem_dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(4, 0, 6, 0);
            pager_indicator.addView(dots[i], params);
        }

        dots[0].setImageResource(R.drawable.selecteditem_dot);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {

        // A swipe onto page 0 or 1 reports step position + 1, so swiping onto page 1 sends step 2.
        // Changes caused by Next are skipped because the flag is still set.
        if(!nextButtonClicked && (position == 0 || position == 1)) {
            Map<String, Object> customProperties = new HashMap<String, Object>();
            customProperties.put("Interaction", "Swipe");
            customProperties.put("User ID", sharedPreferences.getString("userID", "0"));
            customProperties.put("Completed Step", position+1);
            customProperties.put("Push Notification Permission", "Accepted");
            TimeSaverzApplication.sendCleverTapEvent("Visited Onboarding", customProperties);
        }
        nextButtonClicked = false;

        // All dots are reset before the one at position is lit, so exactly one is highlighted.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageResource(R.drawable.nonselecteditem_dot);
        }
        dots[position].setImageResource(R.drawable.selecteditem_dot);
        // On the last page (position 2 of 3) the button switches to the got_it label; every other
        // page shows next.
        if (position + 1 == dotsCount) {
            next.setText(getString(R.string.got_it));
        } else {
            next.setText(getString(R.string.next));
        }
    }

    /**
     * Once the activity exists, sets full width and height and zero margins directly on the window
     * attributes, on top of the sizing done in onCreateDialog.
     */
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        getDialog().getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().getAttributes().horizontalMargin = 0;
        getDialog().getWindow().getAttributes().verticalMargin = 0;
    }
}
