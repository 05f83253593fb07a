/*
 * Shows a grid of cities from three parallel arrays, where the name, icon and ID of a city share
 * an index. The city whose ID equals selectedID is marked with a check. getCount and getItem read
 * the names array, so the icon and ID arrays must be at least as long as it.
 */
package com.norvevo.timesaverz.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevo.timesaverz.R;

public class CitySelectionAdapter extends ArrayAdapter {

    String[] cityName;
    int[] cityIcons;
    int[] cityIDs;
    Context context;
    int resource;
    int selectedID;

    /**
     * Only stores the value; rows pick it up the next time getView binds them, such as after
     * notifyDataSetChanged.
     */
    public void setSelectedID(int selectedID) {
        this.selectedID = selectedID;
    }


    public CitySelectionAdapter(@NonNull Context context, int resource, String[] cityName, int[] cityIcons, int[] cityIDs, int selectedID) {

        super(context, resource);
        this.context = context;
        this.cityName = cityName;
        this.cityIcons = cityIcons;
        this.cityIDs = cityIDs;
        this.resource = resource;
        this.selectedID = selectedID;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView
            , @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        if (convertView == null) {
            // Always inflates the fixed city-selection layout; the resource given to the
            // constructor is passed only to the superclass.
            convertView = inflater.inflate(R.layout.grid_item_city_selection, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.city_selected_check = (ImageView) convertView.findViewById(R.id.city_selected_check);
            viewHolder.city_selected = (ImageView) convertView.findViewById(R.id.city_selected);
            viewHolder.city = (TextView) convertView.findViewById(R.id.city_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.city_selected.setImageResource(cityIcons[position]);
        viewHolder.city.setText(cityName[position]);
        // Selection is matched by city ID, not by position: selectedID 7 checks whichever row has
        // cityIDs[i] == 7, and no row is checked if no ID matches.
        if (selectedID == cityIDs[position]) {
            viewHolder.city_selected_check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space the check occupies, so a cell's layout
            // does not change with selection.
            viewHolder.city_selected_check.setVisibility(View.INVISIBLE);
        }

        return (convertView);
    }

    @Override
    public int getCount() {
        return cityName.length;
    }

    @Override
    public Object getItem(int position) {
        return cityName[position];
    }

    private class ViewHolder {

        ImageView city_selected_check;
        ImageView city_selected;
        TextView city;
    }
}
