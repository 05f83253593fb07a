/*
 * Shows one category of the user's jobs (ongoing, completed or cancelled, chosen by jobType) in a
 * ListView, or an empty-state panel when there are none. The list and type arrive through the
 * two-argument constructor. onCreateView builds the adapter and chooses between list and empty
 * view, and checkJobCountAndVisibility repeats that choice each time the host pager makes this
 * page visible. Tapping a row opens MyBookingInnerActivity for that job. When there are no ongoing
 * jobs, a Book Now button switches the parent screen's tab pager back to its first tab.
 */
package com.norvevo.timesaverz.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.MyBookingInnerActivity;
import com.norvevo.timesaverz.adapter.JobListAdapter;
import com.norvevo.timesaverz.model.JobData;

import java.util.ArrayList;
import java.util.List;

public class JobListFragment extends Fragment {

    ListView jobsListview;
    RelativeLayout noJobsLayout;
    JobListAdapter jobListAdapter;
    /**
     * Values for jobType. Each one selects its own empty-state image, text and Book Now
     * visibility, and the type is also passed to the adapter and the detail screen.
     */
    public static final int ONGOING_JOBS = 1;
    public static final int COMPLETED_JOBS = 2;
    public static final int CANCELLED_JOBS = 3;
    /**
     * Request code used when opening a job's detail screen.
     */
    public static final int CANCELLED_REQUEST_CODE = 100;
    List<JobData> jobList;
    int jobType;
    TextView greetingText, contentText;
    Button bookNowBtn;
    SharedPreferences sharedPreferences;
    ImageView no_jobs_image;

    /**
     * Leaves jobList null and jobType 0. onCreateView then uses an empty list, and type 0 matches
     * none of the empty-state branches, so the layout's own image and text stay.
     */
    public JobListFragment() {
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list are what
     * checkJobCountAndVisibility sees.
     */
    @SuppressLint("ValidFragment")
    public JobListFragment(List<JobData> jobList, int jobType) {
        this.jobList = jobList;
        this.jobType = jobType;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_joblist, container, false);
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        jobsListview = (ListView) view.findViewById(R.id.listview_jobs);
        noJobsLayout = (RelativeLayout) view.findViewById(R.id.no_jobs_layout);
        greetingText = (TextView) view.findViewById(R.id.greeting_text);
        contentText = (TextView) view.findViewById(R.id.please_wait);
        bookNowBtn = (Button) view.findViewById(R.id.book_now);
        no_jobs_image = (ImageView) view.findViewById(R.id.peck_doll_image);

        // A null list becomes an empty one so the adapter and the row click handler always have a
        // list to work with.
        if (jobList == null) {
            jobList = new ArrayList<>();
        }

        jobListAdapter = new JobListAdapter(getActivity(), R.layout.list_item_my_jobs_new, jobList, jobType);
        jobsListview.setAdapter(jobListAdapter);
        setJobListClickListener();

        if (jobList != null && !jobList.isEmpty()) {
            jobsListview.setVisibility(View.VISIBLE);
            noJobsLayout.setVisibility(View.GONE);
        } else {
            if (jobType == ONGOING_JOBS) {
                no_jobs_image.setImageResource(R.drawable.no_internet_emoji);
                contentText.setText("You have no ongoing jobs");
                bookNowBtn.setVisibility(View.VISIBLE);
                bookNowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requires this fragment to be nested in a parent fragment whose activity
                        // holds tabs_viewpager; that pager is smooth-scrolled to tab 0.
                        ViewPager fragmentViewPager = (ViewPager) getParentFragment().getActivity().findViewById(R.id.tabs_viewpager);
                        fragmentViewPager.setCurrentItem(0, true);
                    }
                });
            } else if (jobType == COMPLETED_JOBS) {
                no_jobs_image.setImageResource(R.drawable.no_internet_emoji);
                contentText.setText("You have no completed jobs yet");
                bookNowBtn.setVisibility(View.GONE);
            } else if (jobType == CANCELLED_JOBS) {
                no_jobs_image.setImageResource(R.drawable.ic_happy);
                contentText.setText("You have no cancelled jobs");
                bookNowBtn.setVisibility(View.GONE);
            }
            // For every type the list is hidden and the empty panel shown.
            jobsListview.setVisibility(View.GONE);
            noJobsLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * The pager can call this before the view exists, which is why checkJobCountAndVisibility
     * checks the adapter and isResumed before touching any view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            checkJobCountAndVisibility();
        }
    }

    public void checkJobCountAndVisibility() {
        // A non-null adapter means onCreateView has run; the adapter is told to redraw so it
        // reflects the list's current contents.
        if (jobListAdapter != null && jobList != null && !jobList.isEmpty()) {
            jobListAdapter.notifyDataSetChanged();
            jobsListview.setVisibility(View.VISIBLE);
            noJobsLayout.setVisibility(View.GONE);
        } else {
            // Before onCreateView the view fields are null, so the empty state is applied here
            // only once the fragment is resumed; until then onCreateView sets it up.
            if (isResumed()) {
                if (jobType == ONGOING_JOBS) {
                    no_jobs_image.setImageResource(R.drawable.no_internet_emoji);
                    contentText.setText("You have no ongoing jobs");
                    bookNowBtn.setVisibility(View.VISIBLE);
                    bookNowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ViewPager fragmentViewPager = (ViewPager) getParentFragment().getActivity().findViewById(R.id.tabs_viewpager);
                            fragmentViewPager.setCurrentItem(0, true);
                        }
                    });
                } else if (jobType == COMPLETED_JOBS) {
                    no_jobs_image.setImageResource(R.drawable.no_internet_emoji);
                    contentText.setText("You have no completed jobs yet");
                    bookNowBtn.setVisibility(View.GONE);
                } else if (jobType == CANCELLED_JOBS) {
                    no_jobs_image.setImageResource(R.drawable.ic_happy);
                    contentText.setText("You have no cancelled jobs");
                    bookNowBtn.setVisibility(View.GONE);
                }
                jobsListview.setVisibility(View.GONE);
                noJobsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setJobListClickListener() {
        jobsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes jobList directly, relying on the adapter showing rows in list
                // order.
                JobData job = jobList.get(position);

                Intent intent = new Intent(getActivity(), MyBookingInnerActivity.class);
                // JobData goes into the Intent as an extra, so it must be Parcelable or
                // Serializable.
                intent.putExtra("data", job);
                intent.putExtra("jobType", jobType);
                // Started from the fragment with request code 100 so the returned result can be
                // matched to this request.
                startActivityForResult(intent, CANCELLED_REQUEST_CODE);
            }
        });
    }

}
