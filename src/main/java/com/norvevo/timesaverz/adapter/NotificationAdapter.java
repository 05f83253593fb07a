/*
 * Extends SimpleAdapter so that rows bound from maps slide in as the list scrolls. A recycled row
 * drawn at a higher position than the last one slides up; otherwise it slides down. lastPosition
 * holds the most recent animated position and is reset to -1 whenever the data changes.
 */
package com.norvevo.timesaverz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SimpleAdapter;

import com.norvevo.timesaverz.R;

import java.util.List;
import java.util.Map;

public class NotificationAdapter extends SimpleAdapter{

    Context context;
    int lastPosition;

    public NotificationAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);

        this.context = context;
        lastPosition = -1;
    }

    @Override
    public void notifyDataSetChanged() {
        // After a reset, the next animated row is above -1, so it slides up.
        lastPosition = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only recycled rows are animated. A first-time row with a null convertView is inflated by
        // SimpleAdapter without animation and does not update lastPosition.
        if (convertView != null) {
            Animation animation = AnimationUtils.loadAnimation(context,
                    (position > lastPosition) ? R.anim.slide_up : R.anim.slide_down);
            convertView.startAnimation(animation);
            lastPosition = position;
        }

        return super.getView(position, convertView, parent);
    }
}
