/*
 * Lists areas as "name - pin code" and narrows them as the user types. originalItems is the
 * caller's full list, and filterableList is a private copy that getView, getCount and getItem
 * read. The filter scans originalItems, then publishResults replaces the contents of
 * filterableList with the matches and notifies the view. The full list is never changed, so
 * clearing the query brings every item back.
 */
package com.norvevo.timesaverz.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.model.PincodeDataItem;

import java.util.ArrayList;
import java.util.List;

public class PinCodeDataAdapter extends ArrayAdapter<PincodeDataItem> implements Filterable {

    Activity context;
    /**
     * originalItems is the caller's list itself; filterableList starts as a separate copy of it.
     */
    List<PincodeDataItem> originalItems, filterableList;
    int res;

    public PinCodeDataAdapter(Activity context, int resource, List<PincodeDataItem> areasData) {
        super(context, resource);
        this.res = resource;
        this.context = context;
        this.originalItems = areasData;
        // The copy lets publishResults clear and refill the visible list without touching the
        // caller's list.
        filterableList = new ArrayList<>(areasData);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LayoutInflater layoutInflaterObject = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (view == null)
            view = layoutInflaterObject.inflate(R.layout.list_item_pincode, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.textViewName);
        // Each row reads, for example, "Area - 123456", built from the visible filtered list at
        // this position.
        textView.setText(filterableList.get(position).getAreaName() + " - " + filterableList.get(position).getAreaPinCode());
        return view;
    }

    @Override
    public int getCount() {
        return filterableList.size();
    }

    @Override
    public PincodeDataItem getItem(int position) {
        return filterableList.get(position);
    }

    /**
     * Returns the filter that matches items by area name or pin code.
     */
    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Keeps items whose area name or pin code contains the entered text; empty text keeps all items.
     */
    Filter mFilter = new Filter() {
        String filteredString;

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The query is lowercased once here; area names are trimmed and lowercased before
            // comparison, so matching ignores case.
            this.filteredString = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            List<PincodeDataItem> OriginalList = originalItems;
            int count = OriginalList.size();
            final List<PincodeDataItem> resultsArrayList = new ArrayList<>(count);
            // An empty query keeps every item from the full list.
            if (filteredString.equalsIgnoreCase("") || filteredString.isEmpty()) {
                resultsArrayList.addAll(originalItems);
            } else {
                for (int i = 0; i < count; i++) {
                    PincodeDataItem pincodeDataItem = OriginalList.get(i);
                    // An item matches when its area name is non-null, not blank after trimming,
                    // and contains the query, or when its pin code's text contains the query; for
                    // example, query "600" keeps pin 560001 because "560001" contains "600".
                    if ((pincodeDataItem.getAreaName() != null && !pincodeDataItem.getAreaName().trim().isEmpty() && pincodeDataItem.getAreaName().trim().toLowerCase().contains(filteredString)) || (pincodeDataItem.getAreaPinCode() != null && String.valueOf(pincodeDataItem.getAreaPinCode()).contains(filteredString))) {
                        resultsArrayList.add(pincodeDataItem);
                    }
                }
            }
            filterResults.values = resultsArrayList;
            filterResults.count = resultsArrayList.size();
            return filterResults;
        }

        /**
         * Runs on UI Thread, used to update the adapter.
         */
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // performFiltering sets values on every path, so an empty match list still reaches
            // here and clears all rows.
            if (filterResults.values != null) {
                filterableList.clear();
                // The raw cast matches the List of PincodeDataItem that performFiltering stores in
                // values.
                filterableList.addAll((List) filterResults.values);
                notifyDataSetChanged();
            }
        }
    };
}
