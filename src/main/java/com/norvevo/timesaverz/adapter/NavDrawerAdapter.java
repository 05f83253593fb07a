/*
 * Drives the navigation drawer's expandable list. Each group is a title from the application-wide
 * navList, and only the "Referrals" and "About" groups have children. Positions are matched by
 * looking up each known title with navList.indexOf, so the drawer follows whatever titles the list
 * holds and their order; a missing title yields -1, which matches no position. getGroupView picks
 * an icon and badge per title, and for the two expandable groups shows an expand or collapse arrow
 * in the newLabel view. Child texts come from string resources for Referrals and from fixed
 * strings for About.
 */
package com.norvevo.timesaverz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;

import java.util.List;

public class NavDrawerAdapter extends BaseExpandableListAdapter {
    Context adapterContext;
    int groupRes, childRes;
    List<String> navList;

    /**
     * The list is taken by reference from the application object. Titles added or removed there
     * change the drawer the next time it is drawn or notified.
     */
    public NavDrawerAdapter(Context context, int groupResId, int childResId) {
        adapterContext = context;
        groupRes = groupResId;
        childRes = childResId;
        navList = TimeSaverzApplication.getApplication().navList;
    }

    @Override
    public int getGroupCount() {
        return navList.size();
    }

    /**
     * Referrals has 4 children and About has 5, matching the branches in getChild; every other
     * group has none and cannot expand. If navList repeats a title, indexOf matches only its first
     * position.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if(groupPosition == navList.indexOf("Referrals")){
            return 4;
        } else if (groupPosition == navList.indexOf("About")){
            return 5;
        } else{
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return navList.get(groupPosition);
    }

    /**
     * Returns an empty string for a group without children or a child position outside the handled
     * range.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        String str ="";
        if (groupPosition == navList.indexOf("Referrals")) {
            if (childPosition == 0) {
                // Children 0 to 3 map in order to the refer_a_friend, refer_an_agent, share_app
                // and rate_the_app string resources.
                str = adapterContext.getResources().getString(R.string.refer_a_friend);
            } else if (childPosition == 1) {
                str = adapterContext.getResources().getString(R.string.refer_an_agent);
            } else if (childPosition == 2) {
                str = adapterContext.getResources().getString(R.string.share_app);
            } else if (childPosition == 3) {
                str = adapterContext.getResources().getString(R.string.rate_the_app);
            }
        } else if (groupPosition == navList.indexOf("About")) {
            // Unlike the Referrals children, these five titles are literals rather than resources,
            // so they are not localised.
            if (childPosition == 0) {
                str = "About Us";
            } else if (childPosition == 1) {
                str = "FAQ";
            } else if (childPosition == 2) {
                str = "Trust & Safety";
            } else if (childPosition == 3) {
                str = "Privacy Policy";
            }
            else if (childPosition == 4) {
                str = "Terms of Use";
            }
        }

        return str;
    }

    /**
     * Ids are raw positions and hasStableIds returns false, so a group's id changes whenever
     * navList is reordered.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids repeat across groups, since each group's first child has id 0. They are unique
     * only within one group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A group row is inflated only when no recycled view is supplied. No holder is cached, so
        // the child views are looked up by id on every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) adapterContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(groupRes, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.drawer_text);
        textView.setText((String) getGroup(groupPosition));
        LinearLayout textItemLayout = (LinearLayout)convertView.findViewById(R.id.text_item_layout);
        ImageView newLabel = (ImageView)convertView.findViewById(R.id.new_label_icon);
        ImageView iconImage = (ImageView)convertView.findViewById(R.id.icon);
        TextView newBadge = (TextView)convertView.findViewById(R.id.new_badge);

        // Each branch sets every visibility it touches, because a row reused from another title
        // must not keep that title's badge or icon. Only Referrals and About show newLabel, where
        // it holds the arrow. A title matching no branch keeps whatever the reused row last
        // showed.
        if(groupPosition == navList.indexOf("#DostiWaliDiwali")){
            newLabel.setVisibility(View.GONE);
            newBadge.setVisibility(View.VISIBLE);
            textItemLayout.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.ic_diwali);
        } else if(groupPosition == navList.indexOf("Timesaverz for Business")){
            newLabel.setVisibility(View.GONE);
            newBadge.setVisibility(View.VISIBLE);
            textItemLayout.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.ic_b2b);
        }else if(groupPosition == navList.indexOf("Subscription Package")){
            newLabel.setVisibility(View.GONE);
            newBadge.setVisibility(View.GONE);
            textItemLayout.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.ic_subscription_package);
        }else if(groupPosition == navList.indexOf("Minutes")){
            newLabel.setVisibility(View.GONE);
            newBadge.setVisibility(View.GONE);
            textItemLayout.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.ic_minutes_new);
        }else if(groupPosition == navList.indexOf("Gift Cards")){
            newLabel.setVisibility(View.GONE);
            newBadge.setVisibility(View.GONE);
            textItemLayout.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.ic_gift_cards_new);
        }else if(groupPosition == navList.indexOf("Offers")){
            newLabel.setVisibility(View.GONE);
            newBadge.setVisibility(View.GONE);
            textItemLayout.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.ic_offers_new);
        }else if(groupPosition == navList.indexOf("Referrals")){
            // The arrow follows isExpanded: expand_less when open, expand_more when closed. The
            // count check passes for this group because getChildrenCount returns 4 for it.
            if (getChildrenCount(groupPosition) > 0) {
                if (isExpanded) {
                    newLabel.setImageResource(R.drawable.ic_expand_less_black);
                } else {
                    newLabel.setImageResource(R.drawable.ic_expand_more_black);
                }
                newLabel.setVisibility(View.VISIBLE);
            } else {
                newLabel.setVisibility(View.GONE);
            }
            newBadge.setVisibility(View.GONE);
            textItemLayout.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.ic_referral_new);
        }  else if(groupPosition == navList.indexOf("Help And Support")){
            newLabel.setVisibility(View.GONE);
            newBadge.setVisibility(View.GONE);
            textItemLayout.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.ic_support_center_new);
        } else if(groupPosition == navList.indexOf("About")){
            // Same arrow handling as Referrals; getChildrenCount returns 5 here.
            if (getChildrenCount(groupPosition) > 0) {
                if (isExpanded) {
                    newLabel.setImageResource(R.drawable.ic_expand_less_black);
                } else {
                    newLabel.setImageResource(R.drawable.ic_expand_more_black);
                }
                newLabel.setVisibility(View.VISIBLE);
            } else {
                newLabel.setVisibility(View.GONE);
            }
            newBadge.setVisibility(View.GONE);
            textItemLayout.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.ic_about_new);
        }

        return convertView;
    }

    /**
     * A child row shows only the text from getChild. It is inflated when no recycled view is
     * supplied, like the group rows.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) adapterContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(childRes, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.nav_inner_text);
        textView.setText((String) getChild(groupPosition, childPosition));

        return convertView;
    }

    /**
     * Every child reports as selectable, so clicks on any child row are delivered.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
