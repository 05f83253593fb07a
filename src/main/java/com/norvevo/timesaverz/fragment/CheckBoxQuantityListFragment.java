/*
 * Shows a list of CheckBoxQuantityItem rows, taken from the "displayItems" argument, each with a
 * caption, cost, quantity and plus and minus buttons. A tap changes the item's quantity in place
 * and moves the host activity's running total by one unit of the item's pay-now cost. The fragment
 * needs arguments to be set and must be hosted by CheckBoxQuantityActivity. The buttons keep each
 * quantity between 0 and 10. The cost column is hidden when the category template contains
 * "singlecheckout" or is missing.
 */
package com.norvevo.timesaverz.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.CheckBoxQuantityActivity;
import com.norvevo.timesaverz.model.CheckBoxQuantityItem;

import java.util.List;

public class CheckBoxQuantityListFragment extends Fragment {

    /**
     * The running total lives in the host activity, and the cast in onCreate throws if the
     * fragment is hosted elsewhere.
     */
    CheckBoxQuantityActivity checkBoxQuantityActivity;

    List<CheckBoxQuantityItem> checkBoxQuantityItems;

    /**
     * The empty default is replaced in onCreate, and it becomes null if the argument is missing,
     * which hides the cost column.
     */
    String categoryTemplate="";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkBoxQuantityActivity = (CheckBoxQuantityActivity) getActivity();
        // getArguments() must be non-null here, or this line throws NullPointerException.
        checkBoxQuantityItems = getArguments().getParcelableArrayList("displayItems");
        categoryTemplate = getArguments().getString("categoryTemplate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_checkbox_quantity_list, container, false);

        ListView listView = (ListView) view.findViewById(R.id.list_view_checkbox_quantity);
        // With no "displayItems" argument the ListView gets no adapter and stays empty.
        if (checkBoxQuantityItems != null) {

            listView.setAdapter(new ArrayAdapter<CheckBoxQuantityItem>(getContext(), R.layout.list_item_checkbox_quantity, checkBoxQuantityItems) {
                @Override
                @SuppressLint("SetTextI18n")
                public View getView(int position, View convertView, ViewGroup parent) {

                    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    ViewHolder viewHolder;
                    // A recycled row reuses the ViewHolder stored in its tag, which avoids
                    // repeated findViewById calls.
                    if (convertView == null) {
                        convertView = layoutInflater.inflate(R.layout.list_item_checkbox_quantity, parent, false);
                        viewHolder = new ViewHolder();
                        viewHolder.caption = (TextView) convertView.findViewById(R.id.caption);
                        viewHolder.cost = (TextView) convertView.findViewById(R.id.cost);
                        viewHolder.quantity = (TextView) convertView.findViewById(R.id.quantity);
                        viewHolder.increment = (ImageButton) convertView.findViewById(R.id.increment);
                        viewHolder.decrement = (ImageButton) convertView.findViewById(R.id.decrement);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    final CheckBoxQuantityItem checkBoxQuantityItem = getItem(position);
                    viewHolder.caption.setText(checkBoxQuantityItem.getSubCategoryItem().getSubcategoryName());

                    setCostAndVisibility(viewHolder, checkBoxQuantityItem);

                    viewHolder.quantity.setText(String.valueOf(checkBoxQuantityItem.getQuantity()));

                    setIncrementDecrementButtonVisibility(viewHolder, checkBoxQuantityItem);

                    // Listeners are set again on every bind, so a recycled row's buttons act on
                    // the item it currently shows.
                    final ViewHolder finalViewHolder = viewHolder;
                    viewHolder.increment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int quantity = checkBoxQuantityItem.getQuantity();
                            // There is no upper check here because the increment button is hidden
                            // once the quantity reaches 10.
                            checkBoxQuantityItem.setQuantity(++quantity);
                            setCostAndVisibility(finalViewHolder, checkBoxQuantityItem);
                            setIncrementDecrementButtonVisibility(finalViewHolder, checkBoxQuantityItem);

                            // The total moves by one unit cost. For example, a total of 200 and a
                            // unit cost of 50 give 250.
                            int cost = checkBoxQuantityActivity.getTotalCost();
                            checkBoxQuantityActivity.setTotalCost(cost + checkBoxQuantityItem.getSubCategoryVariableItem().getVariablePayNowCost());
                            checkBoxQuantityActivity.setTotalCostValue(checkBoxQuantityActivity.getTotalCost());
                            // Redrawing updates the quantity text, which these handlers do not set
                            // directly.
                            notifyDataSetChanged();
                        }
                    });

                    viewHolder.decrement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int quantity = checkBoxQuantityItem.getQuantity();
                            // The decrement button is hidden at 0, so the quantity cannot go
                            // negative through the UI.
                            checkBoxQuantityItem.setQuantity(--quantity);
                            setCostAndVisibility(finalViewHolder, checkBoxQuantityItem);
                            setIncrementDecrementButtonVisibility(finalViewHolder, checkBoxQuantityItem);

                            int cost = checkBoxQuantityActivity.getTotalCost();
                            // This takes away the same unit cost that increment adds, so a plus
                            // tap followed by a minus tap restores the total.
                            checkBoxQuantityActivity.setTotalCost(cost - checkBoxQuantityItem.getSubCategoryVariableItem().getVariablePayNowCost());
                            checkBoxQuantityActivity.setTotalCostValue(checkBoxQuantityActivity.getTotalCost());
                            notifyDataSetChanged();
                        }
                    });

                    return convertView;
                }

                // Increment shows while the quantity is below 10 and decrement while it is above
                // 0. INVISIBLE keeps the button's space, so the row layout does not shift.
                void setIncrementDecrementButtonVisibility(ViewHolder viewHolder, CheckBoxQuantityItem checkBoxQuantityItem) {
                    if (checkBoxQuantityItem.getQuantity() < 10) {
                        viewHolder.increment.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.increment.setVisibility(View.INVISIBLE);
                    }

                    if (checkBoxQuantityItem.getQuantity() > 0) {
                        viewHolder.decrement.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.decrement.setVisibility(View.INVISIBLE);
                    }
                }

                @SuppressLint("SetTextI18n")
                void setCostAndVisibility(ViewHolder viewHolder, CheckBoxQuantityItem checkBoxQuantityItem) {
                    // GONE removes the cost view from the layout entirely, unlike the INVISIBLE
                    // buttons.
                    if (categoryTemplate != null && !categoryTemplate.contains("singlecheckout")) {
                        viewHolder.cost.setVisibility(View.VISIBLE);
                        // The shown cost is the unit cost times the quantity. For example, 50 × 3
                        // gives "₹ 150", and a quantity of 0 gives "₹ 0" in gray.
                        viewHolder.cost.setText("₹ " + checkBoxQuantityItem.getSubCategoryVariableItem().getVariablePayNowCost() * checkBoxQuantityItem.getQuantity());
                        if (checkBoxQuantityItem.getQuantity() > 0) {
                            viewHolder.cost.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
                        } else {
                            viewHolder.cost.setTextColor(ContextCompat.getColor(getContext(), R.color.darker_gray));
                        }
                    } else {
                        viewHolder.cost.setVisibility(View.GONE);
                    }
                }

                class ViewHolder {
                    TextView caption;
                    TextView cost;
                    TextView quantity;
                    ImageButton increment;
                    ImageButton decrement;
                }
            });
        }

        return view;
    }
}
