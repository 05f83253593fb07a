/*
 * Renders a vertical timeline of earned minutes, one row per MinutesTimelineItem, showing the
 * time, event name, minute count and an icon fetched by Picasso. Rows reuse recycled views through
 * a ViewHolder tag. The connector lines above and below each icon are hidden on the first and last
 * rows, so the timeline starts and ends at an icon. The row count comes from the list given to the
 * constructor rather than from ArrayAdapter's storage.
 */
package com.norvevo.timesaverz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.model.MinutesTimelineItem;

import java.util.ArrayList;

public class MinutesTimelineAdapter extends ArrayAdapter<MinutesTimelineItem> {

    Context context;
    int resource;
    ArrayList<MinutesTimelineItem> minutesTimelineItem;

    public MinutesTimelineAdapter(Context context , int viewResourceId, ArrayList<MinutesTimelineItem> packageItems) {
        // Items are not handed to the superclass; getCount reads minutesTimelineItem directly.
        super(context, viewResourceId);
        this.context = context;
        this.resource = viewResourceId;
        this.minutesTimelineItem = packageItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.pointsValue = (TextView) convertView.findViewById(R.id.points_value);
            viewHolder.earnedText = (TextView) convertView.findViewById(R.id.earned_text);
            viewHolder.timeLineImage = (ImageView) convertView.findViewById(R.id.profile_image);
            viewHolder.topLine = convertView.findViewById(R.id.topLine);
            viewHolder.bottomLine = convertView.findViewById(R.id.bottomLine);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The first row hides its top connector. INVISIBLE rather than GONE keeps the line's
        // space, so row layouts stay aligned. Both branches set visibility because a recycled row
        // may have been first or last before.
        if (position == 0) {
            viewHolder.topLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.topLine.setVisibility(View.VISIBLE);
        }

        // With one item, position 0 is also the last, so both lines are hidden and only the icon
        // shows. With 3 items, only row 2 hides its bottom line.
        if (position == (minutesTimelineItem.size() - 1)) {
            viewHolder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        }

        // trim drops surrounding whitespace from the earned-at text. A null value would throw
        // here.
        viewHolder.time.setText(minutesTimelineItem.get(position).getEarnedAt().trim());
        viewHolder.earnedText.setText(minutesTimelineItem.get(position).getEventName());
        // String.valueOf makes setText receive text; passing a bare int would make TextView treat
        // it as a string resource id.
        viewHolder.pointsValue.setText(String.valueOf(minutesTimelineItem.get(position).getMinutes()));
        Picasso.with(context).load(minutesTimelineItem.get(position).getIcon()).fit().into(viewHolder.timeLineImage);
        return convertView;
    }

    @Override
    public int getCount() {
        return minutesTimelineItem.size();
    }

    private class ViewHolder {
        TextView time;
        TextView earnedText;
        ImageView timeLineImage;
        TextView pointsValue;
        View topLine, bottomLine;

    }
}
