/*
 * Shows a support ticket conversation as a chat list. Admin replies and user messages share one
 * row layout that shows one side and hides the other. Each message's user type picks its view
 * type. User messages containing "image:" show a picture loaded by Picasso in place of a text
 * bubble, and tapping it asks the hosting SupportTicketChatActivity to open the image full screen.
 * The ViewHolder lives both in a field and in each row's tag. Its view references are looked up
 * again on every bind, because which message and timestamp views apply depends on the message
 * content.
 */
package com.norvevo.timesaverz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.SupportTicketChatActivity;
import com.norvevo.timesaverz.model.ConversationData;

import java.util.List;

public class SupportTicketChatAdapter extends BaseAdapter {

    Context context;
    int resource;
    List<ConversationData> conversationData;
    /**
     * View type values must lie between 0 and getViewTypeCount() minus 1, as ListView requires, so
     * these are 0 and 1.
     */
    final int ADMIN_MSG = 0, USER_MSG = 1;
    ViewHolder holder;

    private class ViewHolder {
        RelativeLayout adminMsgLayout;
        RelativeLayout userMsgLayout;
        RelativeLayout messageLayout;
        RelativeLayout imageLayout;
        TextView message;
        TextView timestamp;
        ImageView imageButton;
    }

    public SupportTicketChatAdapter(Context context, List<ConversationData> conversationData) {
        this.context = context;
        this.conversationData = conversationData;
    }

    @Override
    public ConversationData getItem(int position) {
        return conversationData.get(position);
    }

    @Override
    public int getCount() {
        return conversationData.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make ListView recycle admin rows only into admin rows and user rows only
        // into user rows.
        return 2;
    }

    /**
     * return User Type: (0) Admin (1) Registered User
     */
    @Override
    public int getItemViewType(int position) {
        // The comparison ignores case, so "Admin" and "ADMIN" also give ADMIN_MSG; every other
        // user type gives USER_MSG.
        if (getItem(position).getUserType().equalsIgnoreCase("admin")) {
            return ADMIN_MSG;
        } else {
            return USER_MSG;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item ID.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflaterObject = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = layoutInflaterObject.inflate(R.layout.chat_list_item, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both side layouts are looked up on each bind, because one row layout holds both sides
        // and the matching branch below toggles them.
        holder.adminMsgLayout = (RelativeLayout) convertView.findViewById(R.id.admin_msg_layout);
        holder.userMsgLayout = (RelativeLayout) convertView.findViewById(R.id.user_msg_layout);

        switch (getItemViewType(position)) {
            // default falls through into ADMIN_MSG, so any unexpected type value is drawn as an
            // admin message.
            default:
            case ADMIN_MSG:
                holder.adminMsgLayout.setVisibility(View.VISIBLE);
                holder.userMsgLayout.setVisibility(View.GONE);
                holder.message = (TextView) convertView.findViewById(R.id.message_admin);
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                break;
            case USER_MSG:
                holder.adminMsgLayout.setVisibility(View.GONE);
                holder.userMsgLayout.setVisibility(View.VISIBLE);
                holder.messageLayout = (RelativeLayout) convertView.findViewById(R.id.text_msg_layout);
                holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.image_layout);
                holder.message = (TextView) convertView.findViewById(R.id.message_user);
                // The marker is searched anywhere in the text; for example, the answer "image:
                // pic.png" shows the image layout and hides the text bubble.
                if (getItem(position).getTicketAnswer().contains("image:")) {
                    // Image and text bubbles have separate timestamp views, so the timestamp set
                    // below lands in the one that is visible.
                    holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp_image);
                    holder.imageButton = (ImageView) convertView.findViewById(R.id.image_support);
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    holder.messageLayout.setVisibility(View.GONE);
                } else {
                    holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp_message);
                    holder.imageLayout.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.VISIBLE);
                }
                break;
        }

        holder.timestamp.setText(getItem(position).getReplyTimestamp());
        // The text goes into the chosen message view even for image rows, whose text bubble is
        // hidden.
        holder.message.setText(getItem(position).getTicketAnswer());
        // To open image in full screen
        if (getItemViewType(position) == USER_MSG) {
            if (getItem(position).getTicketAnswer().contains("image:")) {
                // The limit of 2 splits only at the first colon, so later colons stay in the URL;
                // for example, "image: a:b" gives "image" and " a:b", and trimming yields "a:b".
                String[] data = getItem(position).getTicketAnswer().split(":", 2);
                if (data.length > 1) {
                    // The URL is final so the click listener below can capture it.
                    final String imageUrl = data[1].trim();
                    // An empty URL after the marker skips both the load and the click listener;
                    // the placeholder shows while the download runs.
                    if (holder.imageButton != null && !imageUrl.isEmpty()) {
                        Picasso.with(context)
                                .load(imageUrl)
                                .placeholder(R.drawable.support_image_placeholder)
                                .fit()
                                .into(holder.imageButton);
                        // On image button click show its full screen view
                        holder.imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Open a new fullscreen image activity
                                ((SupportTicketChatActivity) context).showFullscreenImageActivity(imageUrl);
                            }
                        });
                    }
                }
            }
        }
        return convertView;
    }
}
