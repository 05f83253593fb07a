/*
 * Lets the user set quantities for the subcategory items of one category and returns the items
 * with a positive quantity to the caller. onCreate reads the category ID, template and earlier
 * selections from the intent, loads subcategories and their variables from the database, and
 * builds one list fragment per subcategory group, each backed by that group's list in
 * checkBoxQuantityItemMap. Earlier selections are matched back onto the loaded items to restore
 * quantities and the running total cost. The done button in the menu starts SetSelections, which
 * gathers the chosen items from the map and finishes with them as the "selectedItems" result.
 */
package com.norvevo.timesaverz.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.SubCategoryDAO;
import com.norvevo.timesaverz.dao.SubCategoryVariableDAO;
import com.norvevo.timesaverz.fragment.CheckBoxQuantityListFragment;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.CheckBoxQuantityItem;
import com.norvevo.timesaverz.model.SubCategoryItem;
import com.norvevo.timesaverz.model.SubCategoryVariableItem;
import com.norvevo.timesaverz.tab.PagerSlidingTabStrip;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheckBoxQuantityActivity extends AppCompatActivity {
    private static final String TAG = CheckBoxQuantityActivity.class.getSimpleName();


    static final private String TOOLBAR_TITLE_TEXT = "Select Items";

    private static final String SCREEN_NAME = "Checkbox Quantity Selection Screen";

    /**
     * Replaced in onCreate by the intent's "categoryTemplate" extra, which may be null when
     * absent; setTotalCostValue treats null like a single-checkout template.
     */
    String categoryTemplate = "";

    TextView totalCostValue;
    LinearLayout totalCostContainer;

    /**
     * Running total in whole currency units, built from each restored selection's pay-now cost
     * times its quantity; it starts at 0.
     */
    private int totalCost;

    public int getTotalCost() {
        return totalCost;
    }

    /**
     * Only stores the value; the visible total changes only through setTotalCostValue.
     */
    public void setTotalCost(int totalCost) {
        this.totalCost = totalCost;
    }

    /**
     * Maps each subcategory group name to the items shown on that group's tab. Fragments get these
     * same lists through their arguments, and SetSelections later reads the map to collect
     * quantities.
     */
    Map<String, ArrayList<CheckBoxQuantityItem>> checkBoxQuantityItemMap = new HashMap<>();
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkbox_quantity);

        totalCostValue = (TextView) findViewById(R.id.total_cost_value);
        totalCostContainer = (LinearLayout) findViewById(R.id.total_cost_container);

        // Obtain the shared Tracker instance from the application class.
        TimeSaverzApplication application = (TimeSaverzApplication) getApplication();

        Tracker tracker = application.getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        // set screen name
        tracker.setScreenName(SCREEN_NAME);

        // tell the Tracker to send a screenview.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Construct FirebaseAnalytics instance.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // track this with firebase
        firebaseAnalytics.setCurrentScreen(this, SCREEN_NAME , null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(TOOLBAR_TITLE_TEXT);
        }

        setSupportActionBar(toolbar);

        // START - Support action bar back navigation arrow show
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // END - Support action bar back navigation arrow show

        int categoryID = getIntent().getIntExtra("categoryID", 0);
        categoryTemplate = getIntent().getStringExtra("categoryTemplate");
        List<CheckBoxQuantityItem> selectedItems = getIntent().getParcelableArrayListExtra("selectedItems");

        // A missing extra reads as the default 0, so 0 means no category was supplied; nothing is
        // loaded and the total cost row is left untouched in that case.
        if (categoryID == 0) {
            new WebHelper(this).errorExitDialog("Error",
                    "No category ID passed in intent", false);
        } else {
            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.sliding_tabs);
            ViewPager viewPager = (ViewPager) findViewById(R.id.tabs_view_pager);

            try {

                List<SubCategoryItem> subCategoryItemList = new SubCategoryDAO(TimeSaverzApplication.getDatabase())
                        .getDistinctGroupNamesForCategory(categoryID);

                // With no groups, no adapter is set and the screen shows no pages, though the
                // total cost row is still updated below.
                if (subCategoryItemList != null && !subCategoryItemList.isEmpty()) {

                    final List<String> titles = new ArrayList<>(subCategoryItemList.size());

                    final List<Fragment> fragmentList = new ArrayList<>(titles.size());

                    // Loads every subcategory of the category; each becomes one
                    // CheckBoxQuantityItem, later sorted into its group's list.
                    List<SubCategoryItem> subCategoryItems = new SubCategoryDAO(TimeSaverzApplication.getDatabase())
                            .getSubCategoriesByCategoryIDAndCustomOrdering(categoryID);

                    List<CheckBoxQuantityItem> checkBoxQuantityItems = new ArrayList<>(subCategoryItems.size());

                    for (int i = 0; i < subCategoryItems.size(); i++) {

                        CheckBoxQuantityItem checkBoxQuantityItem = new CheckBoxQuantityItem();

                        checkBoxQuantityItem.setSubCategoryItem(subCategoryItems.get(i));

                        SubCategoryVariableItem subCategoryVariableItem = new SubCategoryVariableDAO(
                                TimeSaverzApplication.getDatabase()).getVariableBySubCategoryID(subCategoryItems.get(i).getSubcategoryID());

                        // The variable carries the pay-now cost used when restoring the total
                        // cost.
                        if (subCategoryVariableItem != null) {
                            checkBoxQuantityItem.setSubCategoryVariableItem(subCategoryVariableItem);
                        } else {
                            errorLoadingItems();
                        }

                        checkBoxQuantityItems.add(checkBoxQuantityItem);
                    }

                    checkBoxQuantityItemMap = new HashMap<>(titles.size());

                    for (int i = 0; i < subCategoryItemList.size(); i++) {

                        titles.add(subCategoryItemList.get(i).getSubcategoryGroupName());

                        // Each group starts with an empty list so the loop near the end of the try
                        // block can append items without checking for a missing key.
                        checkBoxQuantityItemMap.put(subCategoryItemList.get(i).getSubcategoryGroupName(), new ArrayList<CheckBoxQuantityItem>());

                        Bundle bundle = new Bundle();
                        // The group's list is handed over while still empty; items are appended to
                        // that same list object afterwards.
                        bundle.putParcelableArrayList("displayItems",
                                checkBoxQuantityItemMap.get(subCategoryItemList.get(i).getSubcategoryGroupName()));
                        bundle.putString("categoryTemplate", categoryTemplate);

                        CheckBoxQuantityListFragment checkBoxQuantityListFragment = new CheckBoxQuantityListFragment();
                        checkBoxQuantityListFragment.setArguments(bundle);

                        fragmentList.add(checkBoxQuantityListFragment);
                    }

                    // Selections come back from an earlier visit to this screen; restoring them
                    // keeps the user's quantities when reopening the picker.
                    if (selectedItems != null && !selectedItems.isEmpty()) {

                        for (int i = 0; i < selectedItems.size(); i++) {

                            // indexOf compares with the item type's equals, so a previously
                            // returned item finds its freshly loaded counterpart; unmatched
                            // selections are ignored.
                            int index = checkBoxQuantityItems.indexOf(selectedItems.get(i));

                            if (index != -1) {
                                checkBoxQuantityItems.get(index).setQuantity(selectedItems.get(i).getQuantity());
                                // Example: a pay-now cost of 250 with quantity 2 adds 500 to
                                // totalCost; the display is refreshed after each match.
                                totalCost += checkBoxQuantityItems.get(index).getSubCategoryVariableItem().getVariablePayNowCost()
                                        * selectedItems.get(i).getQuantity();
                                setTotalCostValue(totalCost);
                            }
                        }

                    }

                    for (int i = 0; i < checkBoxQuantityItems.size(); i++) {
                        // Each item's group name must be one of the keys created from the distinct
                        // group names above, since the list is fetched by that name.
                        checkBoxQuantityItemMap.get(checkBoxQuantityItems.get(i).getSubCategoryItem().getSubcategoryGroupName()).add(checkBoxQuantityItems.get(i));
                    }

                    if (viewPager != null && tabs != null) {

                        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

                            @Override
                            public Fragment getItem(int position) {
                                return fragmentList.get(position);
                            }

                            @Override
                            public int getCount() {
                                return fragmentList.size();
                            }

                            @Override
                            public CharSequence getPageTitle(int position) {
                                return titles.get(position);
                            }
                        };
                        viewPager.setAdapter(pagerAdapter);
                        tabs.setViewPager(viewPager);
                        // A single group shows as one page, so the tab strip is hidden when fewer
                        // than two titles exist.
                        if (titles.size() < 2) {
                            tabs.setVisibility(View.GONE);
                        }
                    } else {
                        errorLoadingItems();
                    }

                }

            } catch (SQLException e) {
                // A database failure is only logged; the screen stays open with whatever pages
                // were set up, usually none.
                Log.e(TAG, e.getMessage(), e);
            }

            // Runs even after a failed load so the cost row's visibility always follows the
            // template.
            setTotalCostValue(totalCost);

        }

    }

    public void setTotalCostValue(int totalCost) {

        // A null template or one containing "singlecheckout" hides the cost row; otherwise, for a
        // total of 750 it shows the rupee symbol followed by " 750".
        if (categoryTemplate == null || categoryTemplate.contains("singlecheckout")) {
            totalCostContainer.setVisibility(View.GONE);
        } else {
            totalCostContainer.setVisibility(View.VISIBLE);
            totalCostValue.setText(getResources().getString(R.string.rupee_symbol) + " " + totalCost);
        }

    }

    public void errorLoadingItems() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_done, menu);

        MenuItem doneMenuItem = menu.findItem(R.id.done_item);

        // The done item uses a custom action view, expected to be a LinearLayout holding the
        // btn_done text view that acts as the button.
        LinearLayout linearLayout = (LinearLayout) doneMenuItem.getActionView();

        TextView submitButtonTextView = (TextView) linearLayout.findViewById(R.id.btn_done);

        submitButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new SetSelections().execute();

            }
        });

        return true;

    }

    /**
     * Shows a non-cancelable progress dialog, scans checkBoxQuantityItemMap off the main thread
     * for items with a quantity above 0, then either returns them to the caller or alerts that
     * nothing was chosen.
     */
    private class SetSelections extends AsyncTask<Void, Void, ArrayList<CheckBoxQuantityItem>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CheckBoxQuantityActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected ArrayList<CheckBoxQuantityItem> doInBackground(Void... params) {

            // HashMap iteration order is not the tab order, so the result lists groups in no fixed
            // order.
            Iterator iterator = checkBoxQuantityItemMap.entrySet().iterator();

            ArrayList<CheckBoxQuantityItem> checkBoxQuantityItems = new ArrayList<>();

            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();

                ArrayList<CheckBoxQuantityItem> value = (ArrayList<CheckBoxQuantityItem>) pair.getValue();

                for (int i=0; i < value.size(); i++) {
                    if (value.get(i).getQuantity() > 0) {
                        checkBoxQuantityItems.add(value.get(i));
                    }
                }
            }

            return checkBoxQuantityItems;

        }

        @Override
        protected void onPostExecute(ArrayList<CheckBoxQuantityItem> checkBoxQuantityItems) {
            super.onPostExecute(checkBoxQuantityItems);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // An empty result keeps the activity open and asks for at least one item instead of
            // finishing.
            if (!checkBoxQuantityItems.isEmpty()) {
                setResult(RESULT_OK, new Intent().
                        putParcelableArrayListExtra("selectedItems", checkBoxQuantityItems));
                finish();
            } else {
                new WebHelper(CheckBoxQuantityActivity.this).errorDialog("Alert!", "Please select at least 1 item", true);
            }
        }
    }

}
