/*
 * Binds each AgentFeedbackData entry to a row showing its job rating as stars, the reviewer's full
 * name and the additional comments, tinting the rating bar's star layers on every bind.
 */
package com.norvevo.timesaverz.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.model.AgentFeedbackData;

import java.util.ArrayList;

public class AgentFeedbackListAdapter extends ArrayAdapter<AgentFeedbackData> {

    int resource;
    Context context;
    ArrayList<AgentFeedbackData> feedbackDataArrayList;
    /**
     * A field rather than a local, so after each getView it refers to the holder of the row bound
     * last.
     */
    ViewHolder viewHolder;

    public AgentFeedbackListAdapter(@NonNull Context context, int resource, ArrayList<AgentFeedbackData> feedbackDataArrayList) {
        super(context, resource);
        this.resource = resource;
        this.context = context;
        this.feedbackDataArrayList = feedbackDataArrayList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated from the resource given to the constructor and its holder stored
        // in the tag; recycled rows take the holder back from the tag.
        if (row == null) {
            row = inflater.inflate(resource, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.serviceRating = (RatingBar) row.findViewById(R.id.service_rating);
            viewHolder.customerName = (TextView) row.findViewById(R.id.review_user_name);
            viewHolder.customerReview = (TextView) row.findViewById(R.id.service_review);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }
        viewHolder.serviceRating.setRating(feedbackDataArrayList.get(position).getJobRating());
        // The rating bar's progress drawable is a layer list. Layer 0 is the empty stars behind,
        // tinted gray; layer 1 is the secondary progress and layer 2 the filled stars, both
        // yellow. SRC_ATOP keeps each star's shape and replaces only its colour.
        LayerDrawable stars = (LayerDrawable) viewHolder.serviceRating.getProgressDrawable();
        DrawableCompat.setTintMode(stars.getDrawable(0), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(stars.getDrawable(0), ContextCompat.getColor(getContext(), R.color.light_gray));
        DrawableCompat.setTintMode(stars.getDrawable(1), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(stars.getDrawable(1), ContextCompat.getColor(getContext(), R.color.primary_yellow));

        DrawableCompat.setTintMode(stars.getDrawable(2), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(stars.getDrawable(2), ContextCompat.getColor(getContext(), R.color.primary_yellow));
        viewHolder.customerName.setText(feedbackDataArrayList.get(position).getUserFullName());
        viewHolder.customerReview.setText(feedbackDataArrayList.get(position).getAdditionalComments());
        return row;
    }

    /**
     * Counts the list passed in, not ArrayAdapter's own store, which the constructor leaves empty.
     */
    @Override
    public int getCount() {
        return feedbackDataArrayList.size();
    }

    private class ViewHolder {

        RatingBar serviceRating;
        TextView customerName;
        TextView customerReview;
    }
}
