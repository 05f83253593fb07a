/*
 * Supplies support ticket category names to a widget that uses both a closed view and a dropdown
 * list, with the same layout for each. Every call inflates a fresh view and writes the category
 * name into the layout's android.R.id.text1 TextView, so the given layout must contain that ID.
 * Rows and items come from the list passed to the constructor.
 */
package com.norvevo.timesaverz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvevo.timesaverz.model.SupportTicketCategoriesItem;

import java.util.ArrayList;
import java.util.List;

public class SupportTicketCategoryAdapter extends ArrayAdapter<SupportTicketCategoriesItem> {

    Context context;
    int resource;
    /**
     * This field holds only the TextView bound most recently; each getView or getDropDownView call
     * overwrites it.
     */
    TextView categoryList;
    List<SupportTicketCategoriesItem> categoriesItems = new ArrayList<>();

    public SupportTicketCategoryAdapter(Context context, int resource, List<SupportTicketCategoriesItem> categoriesItems) {
        // No list is given to ArrayAdapter; getCount and getItem are overridden to use
        // categoriesItems.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.categoriesItems = categoriesItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflaterObject = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is replaced by a new inflation on every call, so no row view is reused.
        convertView = layoutInflaterObject.inflate(resource, parent, false);
        categoryList = (TextView) convertView.findViewById(android.R.id.text1);
        categoryList.setText(categoriesItems.get(position).getTicketCategoryName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflaterObject = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dropdown rows use the same layout resource and text binding as the closed view.
        convertView = layoutInflaterObject.inflate(resource, parent, false);
        categoryList = (TextView) convertView.findViewById(android.R.id.text1);
        categoryList.setText(categoriesItems.get(position).getTicketCategoryName());
        return convertView;
    }

    @Override
    public int getCount() {
        return categoriesItems.size();
    }

    @Override
    public SupportTicketCategoriesItem getItem(int position) {
        // Returns the full category object from the supplied list, so selection handlers can read
        // more than the displayed name.
        return categoriesItems.get(position);
    }
}
