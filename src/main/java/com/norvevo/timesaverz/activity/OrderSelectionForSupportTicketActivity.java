/*
 * Lists the orders passed in the "orderDetails" extra and returns the one the user taps to the
 * calling screen. The tapped order is put into a result intent under the same extra key, and the
 * activity finishes with RESULT_OK. The clicked flag on the items marks the current selection for
 * the adapter.
 */
package com.norvevo.timesaverz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.OrderSelectionListAdapter;
import com.norvevo.timesaverz.model.FetchOrderItem;

import java.util.List;

public class OrderSelectionForSupportTicketActivity extends AppCompatActivity{

    Toolbar toolbar;
    ListView orderSelectionList;
    List<FetchOrderItem> fetchOrderItems;
    OrderSelectionListAdapter orderSelectionListAdapter;
    FetchOrderItem fetchOrderItem;
    /**
     * Index of the last tapped order; it starts at 0, so the first tap clears the flag on the
     * first item.
     */
    int lastPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_selection_for_support_ticket);

        Intent intent = getIntent();
        // The list is also mutated below through setClicked; a missing extra leaves it null.
        fetchOrderItems = intent.getParcelableArrayListExtra("orderDetails");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Select an Order");
        }


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        orderSelectionList = (ListView) findViewById(R.id.order_list);

        orderSelectionListAdapter = new OrderSelectionListAdapter(this, R.layout.list_item_order_id_support_ticket, fetchOrderItems);
        orderSelectionList.setAdapter(orderSelectionListAdapter);
        orderSelectionListAdapter.notifyDataSetChanged();

        orderSelectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Moves the clicked flag from the previous item to this one, so at most one item
                // is marked as selected at a time.
                fetchOrderItem = orderSelectionListAdapter.getItem(position);
                fetchOrderItems.get(lastPosition).setClicked(false);
                fetchOrderItems.get(position).setClicked(true);
                lastPosition = position;
                // The intent is passed back through setResult and not started; the caller reads
                // the order from the "orderDetails" extra.
                Intent message = new Intent(OrderSelectionForSupportTicketActivity.this, NewTicketActivity.class);
                message.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                message.putExtra("orderDetails", fetchOrderItem);
                setResult(RESULT_OK, message);
                finish();
                orderSelectionListAdapter.notifyDataSetChanged();

            }
        });

    }
}
