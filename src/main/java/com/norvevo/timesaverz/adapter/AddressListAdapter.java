/*
 * Lists saved addresses, ticks the one whose ID matches the "selectedAddressID" preference, and
 * gives each row an actions dialog for editing or deleting it. Editing starts
 * AddNewAddressActivity for a result, passing the row's address text, address ID and area ID.
 * Deleting calls the remote delete endpoint. On success it clears the stored selection if it
 * pointed at that address, drops the row, and opens the add-address screen when the list becomes
 * empty. The sharedPreferences field is first set in getView and then read by both dialog paths.
 * Both launches attach the cart item as "singleCheckout" only when categoryTemplate contains
 * "singlecheckout".
 */
package com.norvevo.timesaverz.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.AddNewAddressActivity;
import com.norvevo.timesaverz.activity.AddressSelectionActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.AddressItem;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.DeleteAddressResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Rows come from addressItems rather than ArrayAdapter's internal list, so getCount and getItem
 * are overridden to read it, and any change to that list must be followed by notifyDataSetChanged.
 */
public class AddressListAdapter extends ArrayAdapter<AddressItem> {

    Context context;
    int resource;
    final ListView list;
    /**
     * Held by reference, so removals in removeAddress also change the caller's list.
     */
    List<AddressItem> addressItems;
    AddressSelectionActivity addressSelectionActivity;
    /**
     * May be null; each use checks for null before calling contains.
     */
    String categoryTemplate;
    CartItem cartItem;
    /**
     * Assigned in getView, not in the constructor; showActionsDialog and removeAddress read it
     * only after a row has been bound.
     */
    SharedPreferences sharedPreferences;

    public AddressListAdapter(Context context, int resource, final ListView list, List<AddressItem> addressItems, AddressSelectionActivity addressSelectionActivity, String categoryTemplate, CartItem cartItem) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.list = list;
        this.addressItems = addressItems;
        this.addressSelectionActivity = addressSelectionActivity;
        this.categoryTemplate = categoryTemplate;
        this.cartItem = cartItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Views are inflated and looked up only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (row == null) {
            row = inflater.inflate(resource, parent, false);

            holder = new ViewHolder();
            holder.addressLine = (TextView) row.findViewById(R.id.address_title);
            holder.addressActions = (ImageView) row.findViewById(R.id.address_actions);
            holder.selectedCheck = (ImageView) row.findViewById(R.id.selected_check);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        holder.addressLine.setText(addressItems.get(position).getFormattedAddress());

        // With no stored selection the default 0 is compared, so no row is ticked unless an
        // address has ID 0. INVISIBLE rather than GONE keeps the row layout the same whether or
        // not it is ticked.
        if(addressItems.get(position).getAddressID() == sharedPreferences.getInt("selectedAddressID", 0))
            holder.selectedCheck.setVisibility(View.VISIBLE);
        else
            holder.selectedCheck.setVisibility(View.INVISIBLE);

        // Set on every bind because a recycled row would otherwise keep the listener for its
        // previous position.
        holder.addressActions.setOnClickListener(v -> showActionsDialog(position));

        return row;
    }

    @Override
    public int getCount() {
        return addressItems.size();
    }

    @Override
    public AddressItem getItem(int position) {
        return addressItems.get(position);
    }

    private class ViewHolder {

        TextView addressLine;
        ImageView addressActions, selectedCheck;
    }

    /**
     * Builds a title-less dialog from dialog_address_actions; each of its two buttons closes it
     * after starting the edit screen or the delete request.
     */
    private void showActionsDialog(final int position) {

        final Dialog actionsDialog = new Dialog(addressSelectionActivity);
        actionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        actionsDialog.setContentView(R.layout.dialog_address_actions);

        Button btnEdit = (Button) actionsDialog.findViewById(R.id.btn_edit);
        Button btnDelete = (Button) actionsDialog.findViewById(R.id.btn_delete);

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AddressItem addressItemAtPosition = addressItems.get(position);
                String addressText = addressItemAtPosition.getUserAddress();
                int addressID = addressItemAtPosition.getAddressID();
                int areaID = addressItemAtPosition.getUserAreaID();

                // The extras give the target screen the existing text, both IDs and modeEdit true;
                // cityName falls back to "Mumbai" when no city is stored.
                Intent addAddressIntent = new Intent(addressSelectionActivity, AddNewAddressActivity.class);
                addAddressIntent.putExtra("addressText", addressText);
                addAddressIntent.putExtra("addressID", addressID);
                addAddressIntent.putExtra("areaID", areaID);
                addAddressIntent.putExtra("cityName", sharedPreferences.getString("cityName", "Mumbai"));
                addAddressIntent.putExtra("modeEdit", true);
                addAddressIntent.putExtra("categoryTemplate", categoryTemplate);

                // For single-checkout templates the cart item travels with the intent, as in the
                // delete path.
                if(categoryTemplate!=null) {
                    if (categoryTemplate.contains("singlecheckout"))
                        addAddressIntent.putExtra("singleCheckout", (Parcelable) cartItem);
                }

                // Started for a result with request code 1, so the outcome returns to
                // addressSelectionActivity.
                addressSelectionActivity.startActivityForResult(addAddressIntent, 1);

                actionsDialog.dismiss();

            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion starts at once, with no confirmation step.
                removeAddress(position);
                actionsDialog.dismiss();
            }
        });

        actionsDialog.setCancelable(true);
        actionsDialog.show();

    }

    /**
     * Sends an analytics event, shows a blocking progress dialog, then deletes the address at
     * position through the remote API. The callback then updates preferences, the list and the UI.
     */
    private void removeAddress(final int position) {

        // The event is sent before the request, so it is recorded even when deletion fails.
        Map<String, Object> cleverTapEventProperties = new HashMap<>();
        cleverTapEventProperties.put("Action Taken", "Deleted Address");
        cleverTapEventProperties.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Address Page Actions", cleverTapEventProperties);

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Deleting Your Address...");
        // Not cancelable, so the user waits for the callback; every branch of both callbacks
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        int addressID = addressItems.get(position).getAddressID();

        // The call carries the basic-authorization credentials and the address ID read just above.
        Call<DeleteAddressResponse> deleteAddress = TimeSaverzApplication.getV5ApiEndpointInterface().deleteAddress(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), addressID);

        deleteAddress.enqueue(new Callback<DeleteAddressResponse>() {
            @Override
            public void onResponse(Response<DeleteAddressResponse> response, Retrofit retrofit) {

                // A null body, such as from an unsuccessful HTTP response, and a false status both
                // end in a toast with no change to the list.
                if (response.body() != null) {

                    if (response.body().isStatus()) {

                        // If the deleted address was the selected one, all four selection keys are
                        // reset to 0 or empty so nothing keeps pointing at it. This check must run
                        // before remove, which shifts later items into this position.
                        if (addressItems.get(position).getAddressID() == sharedPreferences.getInt("selectedAddressID", 0)) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("selectedAddressID", 0);
                            editor.putInt("selectedUserAreaID", 0);
                            editor.putString("selectedUserAddress", "");
                            editor.putString("selectedFormattedAddress", "");
                            editor.apply();
                        }

                        addressItems.remove(position);
                        notifyDataSetChanged();

                        progressDialog.dismiss();

                        // With no addresses left the user is sent straight to the add-address
                        // screen, this time with startActivity and no edit extras.
                        if (addressItems.isEmpty()) {

                            Intent addAddressIntent = new Intent(addressSelectionActivity, AddNewAddressActivity.class);
                            addAddressIntent.putExtra("cityName", sharedPreferences.getString("cityName", "Mumbai"));
                            addAddressIntent.putExtra("categoryTemplate", categoryTemplate);

                            if(categoryTemplate!=null) {
                                if (categoryTemplate.contains("singlecheckout"))
                                    addAddressIntent.putExtra("singleCheckout", (Parcelable) cartItem);
                            }

                            addressSelectionActivity.startActivity(addAddressIntent);
                        }

                    } else {

                        // The server's error message is shown when present; otherwise a generic
                        // one.
                        if (response.body().getError() != null && response.body().getError().getMessage() != null) {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }

                    }

                } else {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            }

            // Called when no response arrives; the message is logged when there is one, and the
            // user sees a generic toast.
            @Override
            public void onFailure(Throwable t) {
                progressDialog.dismiss();
                if (t != null && t.getMessage() != null) {
                    Log.e("Error", t.getMessage() + " ");
                }
                Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
