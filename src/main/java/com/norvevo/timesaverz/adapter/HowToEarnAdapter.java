/*
 * Lists ways to earn minutes, with each row an event that can be expanded to show its reward, its
 * progress and an optional deep link. Each item's isClicked flag decides whether the detail views
 * are shown. A checkbox reflects whether the action has been done at least once. Tapping the
 * deep-link text passes the item's URL to ParseDeepLinkAsyncTask, which requires the adapter's
 * context to be a MinutesActivity.
 */
package com.norvevo.timesaverz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.MinutesActivity;
import com.norvevo.timesaverz.asynctask.ParseDeepLinkAsyncTask;
import com.norvevo.timesaverz.model.HowToEarnMinuteItem;

import java.util.ArrayList;

public class HowToEarnAdapter extends ArrayAdapter<HowToEarnMinuteItem> {

    Context context;//Context object
    int resource;//Layout Resource
    /**
     * Held by reference and indexed by position in getCount, in getView and in each row's click
     * handler.
     */
    private ArrayList<HowToEarnMinuteItem> howToEarnMinuteItems;

    public HowToEarnAdapter(Context context, int resource, ArrayList<HowToEarnMinuteItem> howToEarnMinuteItems) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.howToEarnMinuteItems = howToEarnMinuteItems;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView
            , @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.event_name = (TextView) convertView.findViewById(R.id.event_name);
            viewHolder.minutes = (TextView) convertView.findViewById(R.id.minutes);
            viewHolder.total_actions = (TextView) convertView.findViewById(R.id.total_actions);
            viewHolder.recurring_limit = (TextView) convertView.findViewById(R.id.recurring_limit);
            viewHolder.rewards = (TextView) convertView.findViewById(R.id.rewards);
            viewHolder.your_score = (TextView) convertView.findViewById(R.id.your_score);
            viewHolder.slash = (TextView) convertView.findViewById(R.id.slash);
            viewHolder.earnMinutesDeepLinking = (TextView) convertView.findViewById(R.id.earn_minutes);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind, so a recycled view captures its current position
        // rather than the one it was first built for.
        viewHolder.earnMinutesDeepLinking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = new Intent();
                startIntent.putExtra("ServiceURL", howToEarnMinuteItems.get(position).getDeepLinkURL());
                // The cast requires this adapter to be created with a MinutesActivity as its
                // context; any other context throws ClassCastException when the link is tapped.
                new ParseDeepLinkAsyncTask(startIntent, false, (MinutesActivity) getContext()).execute();
            }
        });


        // A totalActions of 0 leaves the box unchecked, and 1 or more checks it.
        if (howToEarnMinuteItems.get(position).getTotalActions() > 0) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        // A negative minute value, such as -5, gets the deductions label; 0 and above get the
        // rewards label.
        if (howToEarnMinuteItems.get(position).getMinutes() < 0)
            viewHolder.rewards.setText(getContext().getString(R.string.deductions));
        else
            viewHolder.rewards.setText(getContext().getString(R.string.rewards));

        viewHolder.event_name.setText(howToEarnMinuteItems.get(position).getEventName().trim());

        // Only expanded items fill in and show the details; collapsed ones hide every detail view.
        // Toggling isClicked and rebinding therefore switches the row between the two states.
        if (howToEarnMinuteItems.get(position).isClicked()) {
            // A minutes value of 10, for example, reads "10 Minutes".
            viewHolder.minutes.setText(String.valueOf(howToEarnMinuteItems.get(position).getMinutes() + " Minutes"));
            viewHolder.total_actions.setText(String.valueOf(howToEarnMinuteItems.get(position).getTotalActions()));
            viewHolder.recurring_limit.setText(String.valueOf(howToEarnMinuteItems.get(position).getRecurringLimit()));
            // The limit and the slash appear together only when the limit is above zero. For
            // example, totalActions 2 with limit 5 shows both numbers, while limit 0 shows the
            // action count alone.
            if (howToEarnMinuteItems.get(position).getRecurringLimit() > 0) {
                viewHolder.recurring_limit.setVisibility(View.VISIBLE);
                viewHolder.slash.setVisibility(View.VISIBLE);
            } else {
                viewHolder.recurring_limit.setVisibility(View.GONE);
                viewHolder.slash.setVisibility(View.GONE);
            }
            viewHolder.minutes.setVisibility(View.VISIBLE);
            viewHolder.total_actions.setVisibility(View.VISIBLE);
            viewHolder.rewards.setVisibility(View.VISIBLE);
            viewHolder.your_score.setVisibility(View.VISIBLE);
            // The link text is shown only for a non-null, non-empty URL, so the click handler can
            // only be reached when there is a URL to pass.
            if (howToEarnMinuteItems.get(position).getDeepLinkURL() != null && !howToEarnMinuteItems.get(position).getDeepLinkURL().isEmpty()) {
                viewHolder.earnMinutesDeepLinking.setVisibility(View.VISIBLE);
            } else {
                viewHolder.earnMinutesDeepLinking.setVisibility(View.GONE);
            }
        } else {
            viewHolder.minutes.setVisibility(View.GONE);
            viewHolder.total_actions.setVisibility(View.GONE);
            viewHolder.recurring_limit.setVisibility(View.GONE);
            viewHolder.rewards.setVisibility(View.GONE);
            viewHolder.your_score.setVisibility(View.GONE);
            viewHolder.slash.setVisibility(View.GONE);
            viewHolder.earnMinutesDeepLinking.setVisibility(View.GONE);
        }

        return (convertView);
    }

    @Override
    public int getCount() {
        return howToEarnMinuteItems.size();
    }

    private class ViewHolder {
        TextView event_name;
        TextView minutes;
        TextView total_actions;
        TextView recurring_limit;
        TextView slash;
        TextView rewards;
        TextView your_score;
        TextView earnMinutesDeepLinking;
        CheckBox checkBox;
    }
}
