/*
 * Shows one list row per fetched order, with the service name, job time, job ID, job status and a
 * service icon. getView inflates the row layout only when no recycled view is passed in. It caches
 * the child views in a ViewHolder stored as the view's tag, so later binds skip the lookups. The
 * icon comes from a bundled drawable when one is named after the item's icon ID; otherwise Picasso
 * downloads a PNG. getCount and getItem read the list given to the constructor rather than
 * ArrayAdapter's own storage.
 */
package com.norvevo.timesaverz.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.model.FetchOrderItem;

import java.util.List;

public class OrderSelectionListAdapter extends ArrayAdapter<FetchOrderItem> {
    Context context;
    int resource;
    /**
     * The caller's list is kept by reference, so rows reflect later changes to it once
     * notifyDataSetChanged is called.
     */
    List<FetchOrderItem> fetchOrderItems;
    Resources resources;

    private class ViewHolder {
        TextView serviceName, dateAndTime, orderID, orderStatus;
        ImageView serviceIcon, selectedCheck;
    }

    public OrderSelectionListAdapter(Context context, int resource, List<FetchOrderItem> fetchOrderItems) {
        // No list is handed to ArrayAdapter, so its internal storage stays empty; getCount and
        // getItem are overridden to read fetchOrderItems instead.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.resources = context.getResources();
        this.fetchOrderItems = fetchOrderItems;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        OrderSelectionListAdapter.ViewHolder holder;
        LayoutInflater layoutInflaterObject = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row view is built only when the ListView has none to recycle; a recycled view
        // already carries its ViewHolder in its tag.
        if (convertView == null) {
            convertView = layoutInflaterObject.inflate(resource, parent, false);
            holder = new OrderSelectionListAdapter.ViewHolder();
            holder.serviceName = (TextView) convertView.findViewById(R.id.my_jobs_category_title_first);
            holder.dateAndTime = (TextView) convertView.findViewById(R.id.date_time_selected);
            holder.orderID = (TextView) convertView.findViewById(R.id.order_id);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.job_status);
            holder.selectedCheck = (ImageView) convertView.findViewById(R.id.selected_check);
            holder.serviceIcon = (ImageView) convertView.findViewById(R.id.my_jobs_category_icon_first);
            convertView.setTag(holder);
        } else {
            holder = (OrderSelectionListAdapter.ViewHolder) convertView.getTag();
        }
        // getIdentifier returns 0 when this package has no drawable by that name; for example,
        // icon ID 7 looks up "category_icon_7".
        int imgResID = resources.getIdentifier("category_icon_" + fetchOrderItems.get(position).getIconID(), "drawable", context.getPackageName());
        if (imgResID != 0) {
            // A recycled ImageView may still have a Picasso download pending from an earlier row;
            // cancelling it stops that image from replacing the local drawable when it arrives.
            Picasso.with(context).cancelRequest(holder.serviceIcon);
            holder.serviceIcon.setImageResource(imgResID);
        } else {
            // The URL is files_base_link, then icons_identifier, "/", the icon ID and ".png";
            // fit() scales the image to the ImageView's measured size.
            Picasso.with(context).load(context.getResources().getString(R.string.files_base_link) + context.getResources().getString(R.string.icons_identifier) + "/" + fetchOrderItems.get(position).getIconID() + ".png").fit().into(holder.serviceIcon);
        }
        holder.serviceName.setText(fetchOrderItems.get(position).getServiceName());
        holder.dateAndTime.setText(fetchOrderItems.get(position).getJobTimeHours());
        holder.orderID.setText(String.valueOf(fetchOrderItems.get(position).getJobID()));
        holder.orderStatus.setText(fetchOrderItems.get(position).getJobStatus());
        return convertView;
    }

    @Override
    public int getCount() {
        return fetchOrderItems.size();
    }

    @Nullable
    @Override
    public FetchOrderItem getItem(int position) {
        return fetchOrderItems.get(position);
    }
}
