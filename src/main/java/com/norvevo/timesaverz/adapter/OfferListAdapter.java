/*
 * Lists coupon offers, one row per OfferItem, showing the title, code, minimum order amount,
 * expiry and the service the coupon applies to. The title comes from a custom title, else a
 * percent discount, else a rupee amount, and the service line is shown or hidden to fit that
 * choice. Tapping the copy ripple copies the coupon code to the clipboard, saves it in shared
 * preferences under COPIED_COUPON_CODE, asks OfferListActivity to show a snackbar and sends a
 * "Coupon Code Copied" event. Each bound row slides up or down depending on scroll direction,
 * tracked by lastPosition.
 */
package com.norvevo.timesaverz.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.OfferListActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.OfferItem;
import com.norvevo.timesaverz.util.RippleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferListAdapter extends ArrayAdapter<OfferItem> {

    Context context;
    int resource;
    List<OfferItem> offerItems;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Serves both as the clipboard label and as the shared-preferences key under which the last
     * copied code is stored.
     */
    public static final String COPIED_COUPON_CODE =  "copiedCouponCode";
    /**
     * -1 means no row has been drawn yet, so the first row slides up. With positions drawn as 3
     * then 2, row 2 slides down.
     */
    private int lastPosition = -1;

    public OfferListAdapter(Context context , int viewResourceId, List<OfferItem> offerItems) {
        // Items are kept in offerItems rather than in the superclass; getCount reads that list and
        // getItemId returns the position.
        super(context, viewResourceId);
        this.context = context;
        this.resource = viewResourceId;
        this.offerItems = offerItems;
    }

    @Override
    public void notifyDataSetChanged() {
        lastPosition = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_offer, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.offerTitle = (TextView) convertView.findViewById(R.id.offer_title);
            viewHolder.coupon_code_value = (TextView) convertView.findViewById(R.id.coupon_code_value);
            viewHolder.minimum_order_amount_value = (TextView) convertView.findViewById(R.id.minimum_order_amount_value);
            viewHolder.valid_till_value = (TextView) convertView.findViewById(R.id.valid_till_value);
            viewHolder.serviceName = (TextView) convertView.findViewById(R.id.service_name);
            viewHolder.copyCoupon = (RippleView)convertView.findViewById(R.id.copy_coupon_ripple);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.coupon_code_value.setText("Coupon Code : " + offerItems.get(position).getCouponName());
        viewHolder.minimum_order_amount_value.setText("Minimum Order Amount : " + context.getString(R.string.rupee_symbol) + String.valueOf(offerItems.get(position).getCouponMinimumAmountRule()));
        viewHolder.valid_till_value.setText("Valid till " + offerItems.get(position).getCouponExpiryDate());
        String couponCustomTitle = offerItems.get(position).getCouponCustomTitle();
        int couponPercent = offerItems.get(position).getCouponDiscountPercent();
        int couponAmount = offerItems.get(position).getCouponDiscountAmount();
        // A non-empty custom title wins and hides the service line. Otherwise a non-zero percent
        // gives, for example, "Get 20% OFF". Otherwise the amount is used, so 150 gives "Get Rs150
        // OFF", and an amount of 0 still lands here. A null custom title would throw.
        if(!couponCustomTitle.equalsIgnoreCase("")){
            viewHolder.serviceName.setVisibility(View.GONE);
            viewHolder.offerTitle.setText(couponCustomTitle);
        } else if (couponPercent != 0) {
            viewHolder.offerTitle.setText("Get " + String.valueOf(couponPercent) + "% OFF");
        } else {
            viewHolder.offerTitle.setText("Get Rs" + String.valueOf(couponAmount) + " OFF");
        }

        String couponServiceName = offerItems.get(position).getServiceName();
        // With a custom title the service line stays hidden. Without one, it shows the service
        // name, or "all services" when the name is null. An empty but non-null name shows as a
        // blank line.
        if(!couponCustomTitle.equalsIgnoreCase("") && couponServiceName != null){
            viewHolder.serviceName.setVisibility(View.GONE);
        }
        else if(couponServiceName != null)
        {
            viewHolder.serviceName.setVisibility(View.VISIBLE);
            viewHolder.serviceName.setText(couponServiceName);
        }
        else
        {
            // A custom-titled row with no service name also reaches this branch. Skipping it keeps
            // the service line hidden as set above.
            if(couponCustomTitle.equalsIgnoreCase("")) {
                viewHolder.serviceName.setVisibility(View.VISIBLE);
                viewHolder.serviceName.setText("all services");
            }
        }

        // A new listener replaces the old one on every bind, so a recycled row's ripple always
        // acts on its current position.
        viewHolder.copyCoupon.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Preferences and the editor are fetched on each tap and stored in the fields. The
                // context must be an OfferListActivity for the snackbar cast below to succeed.
                sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
                editor = sharedPreferences.edit();
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(COPIED_COUPON_CODE, offerItems.get(position).getCouponName());
                clipboard.setPrimaryClip(clip);
                ((OfferListActivity)context).showSnackbar();
                editor.putString(COPIED_COUPON_CODE, offerItems.get(position).getCouponName());
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply();
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("Coupon Name", offerItems.get(position).getCouponName());
                eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));

                TimeSaverzApplication.sendCleverTapEvent("Coupon Code Copied", eventProperties);
            }
        });

        // Every bind animates the row, including freshly inflated ones; the direction comes from
        // comparing position with lastPosition.
        Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.slide_up : R.anim.slide_down);
        convertView.startAnimation(animation);
        lastPosition = position;

        return convertView;
    }

    @Override
    public int getCount() {
        return offerItems.size();
    }

    /**
     * The id is the list position, so ids shift whenever offerItems is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;

    }
    private class ViewHolder {
        TextView offerTitle;
        TextView coupon_code_value;
        TextView minimum_order_amount_value;
        TextView valid_till_value;
        TextView offerDescription;
        TextView serviceName;
        RippleView copyCoupon;
    }

}
