/*
 * Binds a list of Media records to cells that each show one image loaded with Picasso. getView
 * reuses a recycled cell through a ViewHolder stored as its tag, then picks the image source from
 * the media type: the media URL for images, or the thumbnail URL plus a visible play overlay for
 * any other type. The count and items come from the list passed to the constructor, not from the
 * ArrayAdapter's own storage.
 */
package com.norvevo.timesaverz.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.model.Media;

import java.util.ArrayList;

public class MediaGalleryListAdapter  extends ArrayAdapter<Media> {

    Context context;
    int resource;
    ViewHolder viewHolder;
    ArrayList<Media> mediaArrayList;

    public MediaGalleryListAdapter(Context context , int viewResourceId, ArrayList<Media> mediaDatas) {
        // No items are handed to the superclass. getCount and getItem are overridden to read
        // mediaArrayList instead.
        super(context, viewResourceId);
        this.context = context;
        this.resource = viewResourceId;
        // The list is kept by reference, so later getView calls see any edits the caller makes to
        // the same ArrayList.
        this.mediaArrayList = mediaDatas;
    }

    @Override
    public int getCount() {
        return mediaArrayList.size();
    }

    @Nullable
    @Override
    public Media getItem(int position) {
        return mediaArrayList.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means no recycled cell is available. A new cell is inflated and its
        // child views are looked up once and cached in a ViewHolder tag, which a recycled cell
        // hands back.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.images = (ImageView) convertView.findViewById(R.id.image_first);
            viewHolder.overlay_play = (View) convertView.findViewById(R.id.overlay_play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any type other than "image", compared ignoring case, counts as playable. Both branches
        // set the overlay visibility because a recycled cell may carry the previous row's state.
        // If getMediaType returns null, this call throws a NullPointerException.
        if (mediaArrayList.get(position).getMediaType().equalsIgnoreCase("image")) {
            viewHolder.overlay_play.setVisibility(View.GONE);
            // fit() scales the loaded image to the ImageView's measured bounds.
            Picasso.with(context).load(mediaArrayList.get(position).getMediaURL()).fit().into(viewHolder.images);
        } else {
            viewHolder.overlay_play.setVisibility(View.VISIBLE);
            Picasso.with(context).load(mediaArrayList.get(position).getThumbnailURL()).fit().into(viewHolder.images);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView images;
        View overlay_play;
    }
}
