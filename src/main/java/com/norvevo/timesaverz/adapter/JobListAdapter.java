/*
 * Binds the rows of a job list from JobData. Each row shows the category icon and title, the
 * subcategory and variable names, date, duration, cost and order ID. Depending on jobType, it also
 * shows either the job status or the assigned worker. Name fields that are null, blank or "dummy"
 * are hidden rather than shown empty. Icons come from a bundled drawable when one exists and
 * otherwise from a remote PNG loaded through Picasso. Rows are recycled through a ViewHolder
 * stored in each view's tag, and each optional view's visibility is set on every bind, so no state
 * carries over between jobs.
 */
package com.norvevo.timesaverz.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.model.JobData;

import java.util.List;

public class JobListAdapter extends ArrayAdapter<JobData> {


    Context context;
    int resource;
    /**
     * Held by reference from the constructor; getCount, getItem and getView all index into it.
     */
    List<JobData> jobDataList;
    ViewHolder viewHolder;
    Resources resources;
    int jobType; // 1 shows the job status, 2 shows the assigned agent, otherwise neither

    public JobListAdapter(Context context, int resource, List<JobData> objects, int jobType) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        jobDataList = objects;
        resources = context.getResources();
        this.jobType = jobType;
    }

    @Override
    public int getCount() {
        return jobDataList.size();
    }

    @NonNull
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A null convertView means a fresh row: the layout is inflated and all thirteen child
        // views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.categoryIcon = (ImageView) convertView.findViewById(R.id.my_jobs_category_icon);
            viewHolder.categoryName = (TextView) convertView.findViewById(R.id.my_jobs_category_title);
            viewHolder.subcategory_text = (TextView) convertView.findViewById(R.id.subcategory_text);
            viewHolder.variable_subcategory_name = (TextView) convertView.findViewById(R.id.variable_subcategory_name);
            viewHolder.dateTime = (TextView) convertView.findViewById(R.id.date_time_selected);
            viewHolder.agentAssigned = (TextView) convertView.findViewById(R.id.agent_assigned);
            viewHolder.totalCost = (TextView) convertView.findViewById(R.id.total_cost);
            viewHolder.orderID = (TextView) convertView.findViewById(R.id.order_id);
            viewHolder.jobStatus = (TextView) convertView.findViewById(R.id.job_status);
            viewHolder.agent_assigned_layout = (RelativeLayout) convertView.findViewById(R.id.agent_assigned_layout);
            viewHolder.job_status_layout = (RelativeLayout) convertView.findViewById(R.id.job_status_layout);
            viewHolder.jobDurationContainer = (RelativeLayout) convertView.findViewById(R.id.job_duration_container);
            viewHolder.jobDurationValue = (TextView) convertView.findViewById(R.id.job_duration_value);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);


        // The subcategory is shown only when the name is non-null and, once trimmed, is neither
        // empty nor "dummy" in any letter case. For example, " Dummy " and "" both hide it, while
        // " Deep clean " shows "Deep clean".
        if (jobDataList.get(position).getSubcategoryName() != null && !jobDataList.get(position).getSubcategoryName().trim().equalsIgnoreCase("dummy") && !jobDataList.get(position).getSubcategoryName().trim().equalsIgnoreCase("")) {
            viewHolder.subcategory_text.setVisibility(View.VISIBLE);
            viewHolder.subcategory_text.setText(jobDataList.get(position).getSubcategoryName().trim());
        } else {
            viewHolder.subcategory_text.setVisibility(View.GONE);
        }
        // The same null, blank and "dummy" rule as for the subcategory name applies to the
        // variable name.
        if (jobDataList.get(position).getVariableName() != null && !jobDataList.get(position).getVariableName().trim().equalsIgnoreCase("dummy") && !jobDataList.get(position).getVariableName().trim().equalsIgnoreCase("")) {
            viewHolder.variable_subcategory_name.setText(jobDataList.get(position).getVariableName().trim());
            viewHolder.variable_subcategory_name.setVisibility(View.VISIBLE);
        } else {
            viewHolder.variable_subcategory_name.setVisibility(View.GONE);
        }

        // An icon ID of 12 looks up the drawable "category_icon_12"; getIdentifier returns 0 when
        // it is absent, which sends the row to the remote fallback.
        int resourceID = resources.getIdentifier("category_icon_" + jobDataList.get(position).getIconID(), "drawable", context.getPackageName());
        if (resourceID != 0) {
            // Cancelling any pending Picasso load on this recycled ImageView stops a late remote
            // image from replacing the local drawable.
            Picasso.with(context).cancelRequest(viewHolder.categoryIcon);
            viewHolder.categoryIcon.setImageResource(resourceID);
        } else {
            // The URL joins the base link, the icons path, "/", the icon ID and ".png"; fit()
            // scales the image to the view.
            Picasso.with(context).load(context.getResources().getString(R.string.files_base_link) + context.getResources().getString(R.string.icons_identifier) + "/" + jobDataList.get(position).getIconID() + ".png").fit().into(viewHolder.categoryIcon);
        }
        // Both the category and supercategory names must pass the null, blank and "dummy" checks,
        // or the title is hidden. The title joins them untrimmed with a space, so "Home" and
        // "Cleaning" give "Home Cleaning".
        if (jobDataList.get(position).getCategoryName() != null && !jobDataList.get(position).getCategoryName().trim().equalsIgnoreCase("") && !jobDataList.get(position).getCategoryName().trim().equalsIgnoreCase("dummy")
                && jobDataList.get(position).getsupercategoryName() != null && !jobDataList.get(position).getsupercategoryName().trim().equalsIgnoreCase("") && !jobDataList.get(position).getsupercategoryName().trim().equalsIgnoreCase("dummy")) {

            viewHolder.categoryName.setVisibility(View.VISIBLE);
            viewHolder.categoryName.setText(jobDataList.get(position).getCategoryName() + " " + jobDataList.get(position).getsupercategoryName());
        } else {
            viewHolder.categoryName.setVisibility(View.GONE);
        }

        viewHolder.agentAssigned.setText(jobDataList.get(position).getWorkerName());
        // getCategoryTemplate is used without a null check, so each job needs a non-null template.
        // A template containing "singlecheckout" hides the cost; any other shows the rupee_symbol
        // string followed by the total cost.
        if (!jobDataList.get(position).getCategoryTemplate().contains("singlecheckout")) {
            viewHolder.totalCost.setVisibility(View.VISIBLE);
            viewHolder.totalCost.setText(context.getString(R.string.rupee_symbol) + jobDataList.get(position).getTotalCost());
        } else {
            viewHolder.totalCost.setVisibility(View.GONE);
        }
        viewHolder.orderID.setText(jobDataList.get(position).getJobID());
        // jobType 1 shows the status row and hides the agent row, 2 does the reverse, and any
        // other value, such as 0, hides both.
        if (jobType == 1) {
            viewHolder.job_status_layout.setVisibility(View.VISIBLE);
            viewHolder.jobStatus.setText(jobDataList.get(position).getJobStatus());
            viewHolder.agent_assigned_layout.setVisibility(View.GONE);
        } else if (jobType == 2) {
            viewHolder.job_status_layout.setVisibility(View.GONE);
            viewHolder.agent_assigned_layout.setVisibility(View.VISIBLE);
            viewHolder.agentAssigned.setText(jobDataList.get(position).getWorkerName());
        } else {
            viewHolder.agent_assigned_layout.setVisibility(View.GONE);
            viewHolder.job_status_layout.setVisibility(View.GONE);
        }
        // Only null hides the date; an empty string still shows the view, with no text.
        if (jobDataList.get(position).getJobTimeHours() != null) {
            viewHolder.dateTime.setVisibility(View.VISIBLE);
            viewHolder.dateTime.setText(jobDataList.get(position).getJobTimeHours().trim());
        } else {
            viewHolder.dateTime.setVisibility(View.GONE);
        }

        // A duration of exactly 0 hides the container; 2.5 shows "2.5 hrs" and 1.0 shows "1.0
        // hrs".
        if (jobDataList.get(position).getJobDurationHours() != 0d) {
            viewHolder.jobDurationContainer.setVisibility(View.VISIBLE);
            viewHolder.jobDurationValue.setText(String.valueOf(jobDataList.get(position).getJobDurationHours()) + " hrs");
        } else {
            viewHolder.jobDurationContainer.setVisibility(View.GONE);
        }

        return (convertView);
    }

    /**
     * Reads the adapter's own list, since the superclass was constructed without items.
     */
    @Override
    public JobData getItem(int position) {
        return jobDataList.get(position);
    }

    private class ViewHolder {
        ImageView categoryIcon;
        TextView categoryName;
        TextView subcategory_text;
        TextView variable_subcategory_name;
        TextView dateTime;
        TextView agentAssigned;
        TextView totalCost;
        TextView orderID;
        RelativeLayout agent_assigned_layout;
        RelativeLayout job_status_layout;
        TextView jobStatus;
        RelativeLayout jobDurationContainer;
        TextView jobDurationValue;
    }

}
