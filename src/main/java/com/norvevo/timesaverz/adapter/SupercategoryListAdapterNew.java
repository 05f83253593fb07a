/*
 * Binds supercategory rows with a name, an icon and an optional "new" badge. It uses the same
 * recycle-and-tag ViewHolder pattern as the other list adapters. The icon is a bundled drawable
 * when one is named after the item's icon value; otherwise it is downloaded with Picasso. The row
 * count comes from the list passed to the constructor.
 */
package com.norvevo.timesaverz.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.model.SuperCategoryItem;
import com.norvevo.timesaverz.util.BrandonGrotesqueTextView;

import java.util.List;

public class SupercategoryListAdapterNew extends ArrayAdapter<String> {
    Context context;
    int resource;
    List<SuperCategoryItem> superCategoryItems;
    Resources resources;

    public SupercategoryListAdapterNew(Context context, int resource, List<SuperCategoryItem> superCategoryItems) {
        // No list is passed to ArrayAdapter; getCount is overridden to use superCategoryItems.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.superCategoryItems = superCategoryItems;
        this.resources = context.getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater layoutInflaterObject = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Child views are looked up only when a new row is inflated; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflaterObject.inflate(resource, parent, false);
            holder.supercategoryName = (BrandonGrotesqueTextView) convertView.findViewById(R.id.supercategory_name);
            holder.supercategoryIcon = (ImageView) convertView.findViewById(R.id.supercategory_icon);
            holder.newBadge = (TextView) convertView.findViewById(R.id.badge_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.supercategoryName.setText(superCategoryItems.get(position).getSuperCategoryName());
        // For example, icon value "3" looks up the drawable "supercategory_icon_3"; a result of 0
        // means this package has no such drawable.
        int imgResID = resources.getIdentifier("supercategory_icon_" + superCategoryItems.get(position).getSupercategoryIcon(), "drawable", context.getPackageName());
        if (imgResID != 0) {
            // Cancels any download still pending for this recycled ImageView, so it cannot
            // overwrite the local drawable later.
            Picasso.with(context).cancelRequest(holder.supercategoryIcon);
            holder.supercategoryIcon.setImageResource(imgResID);
        } else {
            // The remote path is files_base_link, then icons_identifier, "/", the icon value and
            // ".png", scaled to fit the view.
            Picasso.with(context).load(context.getResources().getString(R.string.files_base_link) + context.getResources().getString(R.string.icons_identifier) + "/" + superCategoryItems.get(position).getSupercategoryIcon() + ".png")
                    .fit().into(holder.supercategoryIcon);
        }
        // Both branches set visibility because a recycled row keeps the badge state of the row it
        // last showed; GONE also frees the badge's space.
        if(superCategoryItems.get(position).showNewFlag()){
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return superCategoryItems.size();
    }

    private class ViewHolder {
        BrandonGrotesqueTextView supercategoryName;
        ImageView supercategoryIcon;
        TextView newBadge;
    }
}
