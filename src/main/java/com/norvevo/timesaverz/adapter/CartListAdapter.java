/*
 * Shows the cart items held by CartViewActivityNew, each with a category icon, names, date and
 * time, and cost, and lets the user remove one after confirming. Removal logs analytics, deletes
 * the item's customisation data and cart row from the local database, and removes it from the
 * activity's original list. It then asks the activity to refresh the list and cost, resetting the
 * coupon and minutes UI as needed. Each bind looks up the item's category template in the database
 * to decide which name lines to show.
 */
package com.norvevo.timesaverz.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.CartViewActivityNew;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.CartItemDAO;
import com.norvevo.timesaverz.dao.CustomisationDataDAO;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.CategoryItem;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data comes from cartItems; getCount is overridden to read it because the ArrayAdapter store is
 * left empty.
 */
public class CartListAdapter extends ArrayAdapter<CartItem> {
    private static final String TAG = "CartListAdapter";
    /**
     * Not changed here; removal goes through the activity's original list and
     * refreshCartListAndCost.
     */
    List<CartItem> cartItems;
    CartViewActivityNew activity;
    SharedPreferences sharedPreferences;
    Resources resources;

    /**
     * Resources and shared preferences are read once here and reused on every bind.
     */
    public CartListAdapter(CartViewActivityNew cartViewActivityNew, int resource,
                           final List<CartItem> cartItems) {
        super(cartViewActivityNew, resource);
        activity = cartViewActivityNew;
        this.cartItems = cartItems;
        resources = activity.getResources();
        sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (row == null) {
            // Always inflates list_item_cart; the resource argument goes only to the superclass.
            row = inflater.inflate(R.layout.list_item_cart, parent, false);

            holder = new ViewHolder();
            holder.categoryIcon = (ImageView) row.findViewById(R.id.cart_category_icon);
            holder.serviceName = (TextView) row.findViewById(R.id.cart_service_title);
            holder.subCategoryName = (TextView) row.findViewById(R.id.cart_sub_category_title);
            holder.variableName = (TextView) row.findViewById(R.id.cart_variable_title);
            holder.dateTime = (TextView) row.findViewById(R.id.date_time);
            holder.amount = (TextView) row.findViewById(R.id.cost);
            holder.removeFromCart = (ImageView) row.findViewById(R.id.remove_from_cart);
            holder.serviceTax = (TextView) row.findViewById(R.id.service_tax);
            holder.serviceTaxLabel = (TextView) row.findViewById(R.id.service_tax_label);
            holder.divider = row.findViewById(R.id.cart_list_divider);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        sharedPreferences.getFloat("serviceTaxPercent", 0f);
        // Both service-tax views are hidden on every bind.
        holder.serviceTax.setVisibility(View.GONE);
        holder.serviceTaxLabel.setVisibility(View.GONE);

        // Only a positive total shows an amount, placed after the rupee_symbol string and a space;
        // a total of 0 or less shows "FREE".
        if (cartItems.get(position).getTotalCost() > 0) {
            holder.amount.setText(activity.getString(R.string.rupee_symbol) + " " + (cartItems.get(position).getTotalCost() - (int)0));
        } else {
            holder.amount.setText("FREE");
        }

        // getIdentifier returns 0 when no bundled drawable is named category_icon_ plus the icon
        // name, for example category_icon_cleaning; the remote image is used in that case.
        int iconResourceID = resources.getIdentifier("category_icon_" + cartItems.get(position).getCategoryIcon(), "drawable", activity.getPackageName());
        if (iconResourceID != 0) {
            // Cancels any Picasso load still pending for this recycled view, which could otherwise
            // finish later and replace the local icon.
            Picasso.with(activity).cancelRequest(holder.categoryIcon);
            holder.categoryIcon.setImageResource(iconResourceID);
        } else {
            // The URL is files_base_link, then icons_identifier, a slash, the icon name and
            // ".png", scaled to fit the view.
            Picasso.with(activity)
                    .load(activity.getResources().getString(R.string.files_base_link) + activity.getResources().getString(R.string.icons_identifier) + "/" + cartItems.get(position).getCategoryIcon() + ".png")
                    .fit()
                    .into(holder.categoryIcon);
        }

        holder.serviceName.setText(cartItems.get(position).getCategoryName() + " " + cartItems.get(position).getSupercategoryName());

        // Stays empty when the lookup throws or finds no category, and an empty template matches
        // none of the checkbox templates below.
        String categoryTemplate = "";

        try {
            // One database read per bound row; a SQLException is only logged.
            ModelDAO categoryItemModelDAO = new ModelDAO(TimeSaverzApplication.getDatabase());
            CategoryItem categoryItem = (CategoryItem) categoryItemModelDAO.getModelById(cartItems.get(position).getCategoryID(), CategoryItem.class);
            if (categoryItem != null) {
                categoryTemplate = categoryItem.getCategoryTemplate();
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // The sub-category line is hidden when the trimmed name is "dummy" in any case or is
        // blank, or when the template is checkbox-quantity, checkbox-dropdown or
        // checkbox-multi-dropdown.
        if (cartItems.get(position).getSubCategoryName().trim().equalsIgnoreCase("dummy") || cartItems.get(position).getSubCategoryName().trim().isEmpty() || categoryTemplate.equalsIgnoreCase("checkbox-quantity") || categoryTemplate.equalsIgnoreCase("checkbox-dropdown") || categoryTemplate.equalsIgnoreCase("checkbox-multi-dropdown")) {
            holder.subCategoryName.setVisibility(View.GONE);
        } else {
            holder.subCategoryName.setVisibility(View.VISIBLE);
            holder.subCategoryName.setText(cartItems.get(position).getSubCategoryName());
        }
        // Same rule for the variable line, except that checkbox-multi-dropdown still shows it.
        if (cartItems.get(position).getVariableName().trim().equalsIgnoreCase("dummy") || cartItems.get(position).getVariableName().trim().isEmpty() || categoryTemplate.equalsIgnoreCase("checkbox-quantity") || categoryTemplate.equalsIgnoreCase("checkbox-dropdown")) {
            holder.variableName.setVisibility(View.GONE);
        } else {
            holder.variableName.setVisibility(View.VISIBLE);
            holder.variableName.setText(cartItems.get(position).getVariableName());
        }
        holder.dateTime.setText(cartItems.get(position).getHumanizedDateWithTime());

        // Re-attached on each bind so the listener uses this row's position, not one from before
        // recycling.
        holder.removeFromCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation; "No" cancels the dialog and nothing changes.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);
                builder.setTitle("");
                builder.setMessage("Do you want to remove the service from the cart?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        // The analytics event is sent first, before any database change, so it is
                        // recorded even when removal fails.
                        Map<String, Object> cleverTapEventProperties = new HashMap<>();
                        cleverTapEventProperties.put("Supercategory Name", cartItems.get(position).getSupercategoryName());
                        cleverTapEventProperties.put("Category Name", cartItems.get(position).getCategoryName());
                        cleverTapEventProperties.put("User ID", sharedPreferences.getString("userID", "0"));
                        TimeSaverzApplication.sendCleverTapEvent("Removed From Cart", cleverTapEventProperties);

                        // Tracking errors are caught and logged so they cannot stop the removal
                        // below.
                        try {

                            TimeSaverzApplication.sendGoogleAnalyticsProductActionHit("Cart Page", new Product().setId(String.valueOf(cartItems.get(position).getVariableID())).setName(cartItems.get(position).getServiceName()).setPrice(cartItems.get(position).getTotalCost()).setQuantity(cartItems.get(position).getJobQuantity()), new ProductAction("remove"));

                            Bundle bundle = new Bundle();
                            bundle.putLong(FirebaseAnalytics.Param.QUANTITY, cartItems.get(position).getJobQuantity());
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItems.get(position).getServiceName());
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, cartItems.get(position).getCategoryName());
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(cartItems.get(position).getVariableID()));
                            // VALUE takes the actual cost, while PRICE and the Google Analytics
                            // product price take the total cost.
                            bundle.putDouble(FirebaseAnalytics.Param.VALUE, cartItems.get(position).getActualCost());
                            bundle.putDouble(FirebaseAnalytics.Param.PRICE, cartItems.get(position).getTotalCost());
                            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");

                            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, bundle);

                        } catch (Exception e) {
                            Log.e(TAG, " " + e.getMessage(), e);
                        }

                        // Customisation data goes first, then the cart row, then the in-memory
                        // entry. A SQLException in either database step skips the rest and shows
                        // an error instead.
                        try {

                            CustomisationDataDAO customisationDataDAO = new CustomisationDataDAO(TimeSaverzApplication.getDatabase());
                            customisationDataDAO.removeCustomisationDataByCartItem(cartItems.get(position));

                            CartItemDAO cartItemDAO = new CartItemDAO(TimeSaverzApplication.getDatabase());
                            cartItemDAO.removeCartItemByID(cartItems.get(position).getId());

                            // List.remove(Object) drops the first element equal to this item.
                            activity.getOriginalCartItems().remove(cartItems.get(position));

                            // The list and cost are refreshed in every case. The minutes UI is
                            // reset when minutes were applied, and the coupon-removal UI runs when
                            // a coupon was applied; both happen when both were applied.
                            if (activity.isCouponApplied() && activity.isMinutesApplied()) {
                                activity.refreshCartListAndCost();
                                activity.resetMinutesUI();
                                activity.couponRemovedUIChanges();
                            } else if (activity.isCouponApplied()) {
                                activity.refreshCartListAndCost();
                                activity.couponRemovedUIChanges();
                            } else if (activity.isMinutesApplied()) {
                                activity.refreshCartListAndCost();
                                activity.resetMinutesUI();
                            } else {
                                activity.refreshCartListAndCost();
                            }

                            dialog.dismiss();

                        } catch (SQLException e) {
                            // The confirmation is closed first, then a separate error dialog is
                            // shown.
                            dialog.dismiss();
                            AlertDialog.Builder errorMessageBuilder = new AlertDialog.Builder(activity);
                            errorMessageBuilder.setCancelable(true);
                            errorMessageBuilder.setTitle("Sorry");
                            errorMessageBuilder.setMessage("Could not remove item from cart!");
                            errorMessageBuilder.create().show();

                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        // Hides the divider under the last row only: with 5 items, position 4 gives 4 + 1 == 5.
        // INVISIBLE keeps its space in the layout.
        if(position + 1 == getCount())
            holder.divider.setVisibility(View.INVISIBLE);
        else
            holder.divider.setVisibility(View.VISIBLE);

        return row;
    }

    @Override
    public int getCount() {
        return cartItems.size();
    }

    private class ViewHolder {

        ImageView categoryIcon;
        TextView serviceName;
        TextView subCategoryName;
        TextView variableName;
        ImageView removeFromCart;

        TextView dateTime;
        TextView amount;
        TextView serviceTax;
        TextView serviceTaxLabel;

        View divider;

    }
}
