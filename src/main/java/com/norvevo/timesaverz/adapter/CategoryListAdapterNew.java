/*
 * Binds category rows from a caller-supplied list of CategoryItem, showing each item's name, an
 * icon and an optional "new" badge. getCount and getItem read that list directly, because the
 * superclass is constructed without items. getView reuses recycled rows through a ViewHolder kept
 * in the row's tag. It takes the icon from a bundled drawable when one exists and otherwise loads
 * it over the network with Picasso.
 */
package com.norvevo.timesaverz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.model.CategoryItem;

import java.util.List;

public class CategoryListAdapterNew extends ArrayAdapter<CategoryItem> {
    Context context;//Context object
    int resource;//Layout Resource
    /**
     * Held by reference from the constructor; getCount, getItem and getView all index into it by
     * position.
     */
    List<CategoryItem> categoryItems;//List of Grid Items
    Resources resources;

    public CategoryListAdapterNew(Context context, int resource, List<CategoryItem> categoryItems) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.categoryItems = categoryItems;
        resources = context.getResources();
    }

    @Override
    public CategoryItem getItem(int position) {
        return categoryItems.get(position);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView
            , @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // child views are looked up once and cached in the tag; recycled rows skip both steps.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(resource, parent, false);
            viewHolder.categoryName = (TextView) convertView.findViewById(R.id.supercategory_name);
            viewHolder.categoryIcon = (ImageView) convertView.findViewById(R.id.supercategory_icon);
            viewHolder.newBadge = (TextView) convertView.findViewById(R.id.badge_new);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.categoryName.setText(categoryItems.get(position).getCategoryName());

        // getIdentifier returns 0 when no drawable has the name; for example, an icon value of 12
        // looks for "category_icon_12".
        int resourceID = resources.getIdentifier("category_icon_" + categoryItems.get(position).getCategoryIcon(), "drawable", context.getPackageName());
        if (resourceID != 0) {
            // A recycled row may still have a pending remote load, and cancelling it stops that
            // image from later replacing the local drawable.
            Picasso.with(context).cancelRequest(viewHolder.categoryIcon);
            viewHolder.categoryIcon.setImageResource(resourceID);
        } else {
            // The fallback URL is the base link, the icons path, "/", the icon value and ".png",
            // for example ending in "/12.png"; fit() scales the image to the ImageView.
            Picasso.with(context).load(context.getResources().getString(R.string.files_base_link) + context.getResources().getString(R.string.icons_identifier) + "/" + categoryItems.get(position).getCategoryIcon() + ".png").fit().into(viewHolder.categoryIcon);
        }
        // Visibility is set in both branches, so a recycled row never keeps the badge of the item
        // it showed before.
        if (categoryItems.get(position).showNewFlag())
            viewHolder.newBadge.setVisibility(View.VISIBLE);
        else viewHolder.newBadge.setVisibility(View.GONE);
        return (convertView);
    }

    @Override
    public int getCount() {
        return categoryItems.size();
    }

    private class ViewHolder {
        TextView categoryName;
        ImageView categoryIcon;
        TextView newBadge;
    }
}
