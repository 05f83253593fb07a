/*
 * Lists customisation options, each with a name and a price in rupees. The price is hidden when
 * the category template is null or contains "singlecheckout". getCount reads the supplied list
 * because the superclass is constructed without items. Rows are recycled through a ViewHolder
 * stored in the view's tag.
 */
package com.norvevo.timesaverz.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.model.CustomisationData;

import java.util.List;

public class CustomisationListAdapter extends ArrayAdapter {

    List<CustomisationData> customisationDataList;//List of Grid Items
    Context context;//Context object
    int resource;//Layout Resource
    /**
     * Read on every bind to decide price visibility for all rows alike.
     */
    String categoryTemplate = "";

    public CustomisationListAdapter(Context context, int resource, List<CustomisationData> customisationDataList, String categoryTemplate) {
        super(context, resource);

        this.context = context;
        this.resource = resource;
        this.customisationDataList = customisationDataList;
        this.categoryTemplate = categoryTemplate;
    }

    @Override
    public int getCount() {
        return customisationDataList.size();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView
            , @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        if (convertView == null) {
            // A fresh row is inflated and its two text views are cached in the tag; recycled rows
            // reuse the cached holder.
            convertView = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.customisationName = (TextView) convertView.findViewById(R.id.customisation_name);
            viewHolder.customisationPrice = (TextView) convertView.findViewById(R.id.customisation_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.customisationName.setText(customisationDataList.get(position).getCustomisationName());
        // A template of null or one containing "singlecheckout" hides the price. Any other
        // template, such as "multi", shows the rupee_symbol string followed by the item's price.
        // Visibility is set in both branches, so recycled rows keep no stale state.
        if (categoryTemplate != null && !categoryTemplate.contains("singlecheckout")) {
            viewHolder.customisationPrice.setVisibility(View.VISIBLE);
            viewHolder.customisationPrice.setText(context.getString(R.string.rupee_symbol) + customisationDataList.get(position).getCustomisationPrice());
        } else {
            viewHolder.customisationPrice.setVisibility(View.GONE);
        }
        return (convertView);
    }

    private class ViewHolder {
        TextView customisationName;
        TextView customisationPrice;
    }
}
