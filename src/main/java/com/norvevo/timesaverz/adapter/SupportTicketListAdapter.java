/*
 * Lists support tickets with a title, a raised timestamp, a category line and an answer status. It
 * uses the recycle-and-tag ViewHolder pattern, reading rows from the list passed to the
 * constructor. The status text gets one color when it equals "Open", ignoring case, and another
 * color for every other status.
 */
package com.norvevo.timesaverz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.model.TicketsData;

import java.util.ArrayList;
import java.util.List;

public class SupportTicketListAdapter extends ArrayAdapter<String> {

    Context context;
    int resource;
    List<TicketsData> ticketsData = new ArrayList<>();

    public SupportTicketListAdapter(Context context, int resource, List<TicketsData> ticketsData) {
        // No list is given to ArrayAdapter; getCount is overridden to use ticketsData.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.ticketsData = ticketsData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater layoutInflaterObject = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Child views are looked up only for a newly inflated row; recycled rows take the holder
        // from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflaterObject.inflate(resource, parent, false);
            holder.support_ticket_title = (TextView) convertView.findViewById(R.id.support_ticket_title);
            holder.support_ticket_timestamp = (TextView) convertView.findViewById(R.id.support_ticket_timestamp);
            holder.support_ticket_category = (TextView) convertView.findViewById(R.id.support_ticket_category);
            holder.support_ticket_status = (TextView) convertView.findViewById(R.id.support_ticket_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.support_ticket_title.setText(ticketsData.get(position).getTicketQuestionTitle());
        holder.support_ticket_timestamp.setText(ticketsData.get(position).getTicketRaisedTimestamp());
        // The category line is the category_text string, a space, then the category name, for
        // example "<category_text> Billing".
        holder.support_ticket_category.setText(context.getString(R.string.category_text) + " " + ticketsData.get(position).getTicketCategoryName());


        // Both branches set the color because a recycled row keeps the color of the ticket it last
        // showed; any status other than "Open" gets the second color.
        if (ticketsData.get(position).getTicketAnswerStatus().equalsIgnoreCase("Open")) {
            holder.support_ticket_status.setTextColor(Color.parseColor("#008080"));
            holder.support_ticket_status.setText(ticketsData.get(position).getTicketAnswerStatus());
        } else {
            holder.support_ticket_status.setTextColor(Color.parseColor("#c9c9c9"));
            holder.support_ticket_status.setText(ticketsData.get(position).getTicketAnswerStatus());
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return ticketsData.size();
    }

    private class ViewHolder {
        TextView support_ticket_title;
        TextView support_ticket_timestamp;
        TextView support_ticket_category;
        TextView support_ticket_status;
    }
}
