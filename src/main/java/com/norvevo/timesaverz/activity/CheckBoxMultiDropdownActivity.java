/*
 * Lets the user pick items for one category through two linked spinners and a checkbox list, keeps
 * a running total of the picked items' pay-now costs, and returns the picked items to the caller.
 * onCreate reads the category from the database and builds two maps: variable group to variable
 * names, and variable name to selection items. The spinner listeners then refill the shared lists
 * that back the secondary spinner and the checkbox list. A selection passed in under
 * "selectedItems" is restored using the preSelected and keepSelection flags. The Done button runs
 * an AsyncTask that gathers the checked items from the list on screen and returns them under the
 * same key.
 */
package com.norvevo.timesaverz.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.SubCategoryDAO;
import com.norvevo.timesaverz.dao.SubCategoryVariableDAO;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.CheckBoxSelectionItem;
import com.norvevo.timesaverz.model.SubCategoryItem;
import com.norvevo.timesaverz.model.SubCategoryVariableItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckBoxMultiDropdownActivity extends AppCompatActivity {

    private static final String TAG = CheckBoxMultiDropdownActivity.class.getSimpleName();
    /**
     * Sum of getVariablePayNowCost() over the selected items. It is raised or lowered on each
     * toggle and reset to 0 when the secondary spinner clears the selection.
     */
    int totalCost;
    TextView totalCostValue;
    LinearLayout totalCostContainer;
    String categoryTemplate = "";
    /**
     * Backing list of the checkbox ListView adapter. It is cleared and refilled in place, never
     * replaced, so the adapter keeps showing this same object.
     */
    List<CheckBoxSelectionItem> checkBoxListItems = new ArrayList<>();
    /**
     * Variable group name to the names of the variables in that group, in the order the DAO
     * returned them; it feeds the secondary spinner.
     */
    Map<String, List<String>> primaryDropdownVariablesMap;
    /**
     * Variable name to every selection item that uses that variable; the checkbox list shows one
     * of these lists at a time.
     */
    Map<String, ArrayList<CheckBoxSelectionItem>> checkBoxDropdownItemMap;
    /**
     * Contents of the secondary spinner, rebuilt from primaryDropdownVariablesMap each time a
     * group is chosen.
     */
    List<String> secondaryDropdownItems;
    /**
     * preSelected makes the next group change move the secondary spinner to the restored variable
     * instead of the first one. keepSelection is a one-shot flag: the next secondary selection
     * event keeps the current checks and total instead of clearing them, then resets the flag.
     */
    boolean preSelected, keepSelection;
    /**
     * Shared by SetSelections, which creates it in onPreExecute and dismisses it in onPostExecute.
     */
    ProgressDialog progressDialog;
    private static final String TOOLBAR_TITLE_TEXT = "Select Items";
    private static final String SCREEN_NAME = "Check Box Multi Dropdown Page";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checkbox_multi_dropdown_selection);
        totalCostValue = (TextView) findViewById(R.id.total_cost_value);
        totalCostContainer = (LinearLayout) findViewById(R.id.total_cost_container);
        // Reports the same screen name to both the Google Analytics tracker and Firebase
        // Analytics.
        Tracker t = ((TimeSaverzApplication) getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        t.setScreenName(SCREEN_NAME);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, SCREEN_NAME, null);
        // app bar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle(TOOLBAR_TITLE_TEXT);
        }
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (mToolbar != null) {
            // Makes the toolbar's up arrow act like the back key; no setResult is called on that
            // path, so the caller gets the default cancelled result.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }


        // getting category id
        final int categoryID = getIntent().getIntExtra("categoryID", 0);
        // May be null; a null template is treated like one containing "singlecheckout", and all
        // cost views are hidden.
        categoryTemplate = getIntent().getStringExtra("categoryTemplate");

        // Same extra key that SetSelections writes on return, so a caller can pass a previous
        // result back in to restore it.
        final List<CheckBoxSelectionItem> previousItemsSelected = getIntent().getParcelableArrayListExtra("selectedItems");

        // 0 is the getIntExtra default, so a missing extra lands here too; returning leaves every
        // spinner and list without an adapter.
        if (categoryID == 0) {
            // no category ID passed in intent
            new WebHelper(this).errorExitDialog("Error", "No category ID passed in intent", false);
            return;
        }

        // initialize views
        final AppCompatSpinner primaryDropdown = (AppCompatSpinner) findViewById(R.id.spinner_checkbox_dropdown_primary);
        final AppCompatSpinner secondaryDropdown = (AppCompatSpinner) findViewById(R.id.spinner_checkbox_dropdown_secondary);
        final ListView itemListView = (ListView) findViewById(R.id.list_view_checkbox_dropdown);

        // getting list of variable groups and variables as per sub category ID
        try {
            final List<SubCategoryVariableItem> variableGroups = (new SubCategoryVariableDAO(TimeSaverzApplication.getDatabase())).getDistinctVariableGroupNamesForCategory(categoryID);
            final List<SubCategoryVariableItem> variablesForCategory = (new SubCategoryVariableDAO(TimeSaverzApplication.getDatabase())).getDistinctVariableNamesForCategory(categoryID, true);

            // Stopping here installs no adapters or listeners, but setTotalCostValue still sets
            // the visibility of the total container.
            if ((variableGroups == null || variableGroups.isEmpty()) || (variablesForCategory == null || variablesForCategory.isEmpty())) {
                // no selection items under this category
                setTotalCostValue(totalCost);
                return;
            }

            List<String> groupNames = new ArrayList<>(variableGroups.size());
            List<String> variableNames = new ArrayList<>(variablesForCategory.size());
            // getting all sub category items and variables
            final List<SubCategoryItem> subCategoryItems = (new SubCategoryDAO(TimeSaverzApplication.getDatabase())).getSubCategoriesByCategoryIDAndCustomOrdering(categoryID);
            List<CheckBoxSelectionItem> allSelectionItems = new ArrayList<>(subCategoryItems.size());

            // Builds one selection item for each pair of a sub category and one of its variables.
            // For example, two sub categories with three variables each give six items.
            for (int i = 0; i < subCategoryItems.size(); i++) {
                final List<SubCategoryVariableItem> tempVariableItems = (new SubCategoryVariableDAO(TimeSaverzApplication.getDatabase())).getVariablesBySubCategoryIDAndCustomOrdering(subCategoryItems.get(i).getSubcategoryID(), true);

                if (tempVariableItems == null || tempVariableItems.isEmpty()) {
                    errorLoadingItems();
                    continue;
                }

                for (SubCategoryVariableItem variableItem : tempVariableItems) {
                    CheckBoxSelectionItem selectionItem = new CheckBoxSelectionItem();
                    selectionItem.setSubCategoryItem(subCategoryItems.get(i));

                    // A null variable entry still produces an item, just without a variable item
                    // attached.
                    if (variableItem != null) {
                        selectionItem.setSubCategoryVariableItem(variableItem);
                    } else {
                        errorLoadingItems();
                    }

                    allSelectionItems.add(selectionItem);
                }
            }

            // mapping variable groups to variable names and variable names to selection items
            primaryDropdownVariablesMap = new HashMap<>(groupNames.size());
            checkBoxDropdownItemMap = new HashMap<>(variableNames.size());

            for (int i = 0; i < variableGroups.size(); i++) {
                groupNames.add(variableGroups.get(i).getVariableGroupName());
                primaryDropdownVariablesMap.put(variableGroups.get(i).getVariableGroupName(), new ArrayList<String>());
            }

            // Each variable's group name must be one of the names added above. Otherwise get
            // returns null and the add throws a NullPointerException.
            for (int i = 0; i < variablesForCategory.size(); i++) {
                variableNames.add(variablesForCategory.get(i).getVariableName());
                primaryDropdownVariablesMap.get(variablesForCategory.get(i).getVariableGroupName()).add(variablesForCategory.get(i).getVariableName());
                checkBoxDropdownItemMap.put(variablesForCategory.get(i).getVariableName(), new ArrayList<CheckBoxSelectionItem>());
            }

            final int selectedVariableGroupNamePosition;
            final int finalSelectedVariablePosition;

            // Previous selection
            if (previousItemsSelected == null || previousItemsSelected.isEmpty()) {
                selectedVariableGroupNamePosition = 0;
                finalSelectedVariablePosition = 0;
            } else {
                // setting previously selected items as isSelected
                for (int i = 0; i < previousItemsSelected.size(); i++) {

                    // Matching relies on CheckBoxSelectionItem's equals, and previous items with
                    // no match are skipped. For example, two matches costing 200 and 150 leave
                    // totalCost at 350.
                    int index = allSelectionItems.indexOf(previousItemsSelected.get(i));
                    if (index != -1) {
                        allSelectionItems.get(index).setSelected(true);
                        totalCost = totalCost + allSelectionItems.get(index).getSubCategoryVariableItem().getVariablePayNowCost();
                        setTotalCostValue(totalCost);
                    }
                }

                // setting previous selection
                // getting variable group position
                SubCategoryVariableItem tempSelectionItem = previousItemsSelected.get(0).getSubCategoryVariableItem();
                selectedVariableGroupNamePosition = groupNames.indexOf(tempSelectionItem.getVariableGroupName());

                // getting variable position
                int selectedVariablePosition = primaryDropdownVariablesMap.get(tempSelectionItem.getVariableGroupName()).indexOf(tempSelectionItem.getVariableName());
                finalSelectedVariablePosition = selectedVariablePosition;

                if (selectedVariableGroupNamePosition != -1 && primaryDropdown != null) {
                    // Posting delays setSelection until after onCreate returns, when the adapter
                    // set further down is in place. The false argument asks the spinner to move
                    // without animating.
                    primaryDropdown.post(new Runnable() {
                        @Override
                        public void run() {
                            primaryDropdown.setSelection(selectedVariableGroupNamePosition, false);
                        }
                    });
                }

                // Set only when the variable was found in its group, so an unknown variable falls
                // back to the normal first-variable path.
                if (selectedVariablePosition != -1 && secondaryDropdown != null) {
                    preSelected = true;
                    keepSelection = true;
                }
            }

            // adding all selection items to its variable group

            for (int i = 0; i < allSelectionItems.size(); i++) {
                checkBoxDropdownItemMap.get(allSelectionItems.get(i).getSubCategoryVariableItem().getVariableName()).add(allSelectionItems.get(i));
            }

            if (primaryDropdown == null || secondaryDropdown == null || itemListView == null) {
                errorLoadingItems();
                setTotalCostValue(totalCost);
                return;
            }

            // Both lists are copies, so the clear() calls in the listeners never empty the lists
            // stored in the maps. This needs at least one group whose first entry has at least one
            // variable, or get(0) throws.
            secondaryDropdownItems = new ArrayList<>(primaryDropdownVariablesMap.get(groupNames.get(0)));
            checkBoxListItems = new ArrayList<>(checkBoxDropdownItemMap.get(secondaryDropdownItems.get(0)));

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_view, groupNames);

            adapter.setDropDownViewResource(R.layout.custom_spinner_drop_down_item);
            primaryDropdown.setAdapter(adapter);

            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.custom_spinner_view, secondaryDropdownItems);
            adapter1.setDropDownViewResource(R.layout.custom_spinner_drop_down_item);
            secondaryDropdown.setAdapter(adapter1);

            // ArrayAdapter keeps the list it is given, so later clear/addAll calls on
            // checkBoxListItems followed by notifyDataSetChanged change what the list shows.
            itemListView.setAdapter(new ArrayAdapter<CheckBoxSelectionItem>(this, R.layout.list_item_checkbox_dropdown, checkBoxListItems) {
                @SuppressLint("SetTextI18n")
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    ViewHolder view;
                    // A recycled row already carries its ViewHolder as a tag, which avoids
                    // repeated findViewById calls; a new row is inflated and tagged once.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_item_checkbox_dropdown, parent, false);

                        // create view holder
                        view = new ViewHolder();

                        view.caption = (TextView) convertView.findViewById(R.id.caption);
                        view.cost = (TextView) convertView.findViewById(R.id.cost);
                        view.selectionCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                        // set view holder
                        convertView.setTag(view);
                    } else {
                        view = (ViewHolder) convertView.getTag();
                    }

                    CheckBoxSelectionItem selectionItem = getItem(position);

                    view.caption.setText(selectionItem.getSubCategoryItem().getSubcategoryName());

                    // The caption is always set; cost visibility and colour are decided per row
                    // from the category template and the item's state.
                    setCostAndVisibility(view, selectionItem);

                    // The checkbox only mirrors isSelected. Taps are handled by the list's item
                    // click listener, which flips the flag and refreshes.
                    view.selectionCheckBox.setChecked(selectionItem.isSelected());
                    return convertView;
                }

                class ViewHolder {
                    TextView caption;
                    TextView cost;
                    CheckBox selectionCheckBox;
                }

                @SuppressLint("SetTextI18n")
                void setCostAndVisibility(ViewHolder view, CheckBoxSelectionItem checkBoxSelectionItem) {

                    // Same template rule as setTotalCostValue, so per-item costs and the total are
                    // shown or hidden together.
                    if (categoryTemplate == null || categoryTemplate.contains("singlecheckout")) {

                        // hide cost textview
                        view.cost.setVisibility(View.GONE);
                    } else {

                        // show cost textview
                        view.cost.setVisibility(View.VISIBLE);

                        // set its text
                        view.cost.setText("\u20b9 " + checkBoxSelectionItem.getSubCategoryVariableItem().getVariablePayNowCost());

                        // Selected items show their cost in the primary blue colour and unselected
                        // ones in gray, so the colour follows each toggle after the refresh.
                        if (checkBoxSelectionItem.isSelected()) {
                            view.cost.setTextColor(ContextCompat.getColor(CheckBoxMultiDropdownActivity.this, R.color.primary_blue));
                        } else {
                            view.cost.setTextColor(ContextCompat.getColor(CheckBoxMultiDropdownActivity.this, R.color.darker_gray));
                        }
                    }
                }
            });


            primaryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // Looks up the variable names of the chosen group and swaps them into
                // secondaryDropdownItems in place. It then gives the secondary spinner a new
                // adapter over that list.
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long rowId) {
                    List<String> selectedItem = primaryDropdownVariablesMap.get(primaryDropdown.getItemAtPosition(position));
                    secondaryDropdownItems.clear();
                    secondaryDropdownItems.addAll(selectedItem);

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(CheckBoxMultiDropdownActivity.this, R.layout.custom_spinner_view, secondaryDropdownItems);
                    adapter.setDropDownViewResource(R.layout.custom_spinner_drop_down_item);
                    secondaryDropdown.setAdapter(adapter);

                    ((ArrayAdapter) itemListView.getAdapter()).notifyDataSetChanged();
                    // Called with the refreshed list; this keeps the secondary spinner enabled and
                    // clickable.
                    setSecondarySpinnerAction(secondaryDropdown, secondaryDropdownItems);

                    // First group change after a restore: raises keepSelection again right before
                    // jumping to the saved variable, so that jump keeps the restored checks and
                    // total. preSelected is then cleared, so later group changes go to the else
                    // branch.
                    if (preSelected) {
                        secondaryDropdown.post(new Runnable() {
                            @Override
                            public void run() {
                                keepSelection = true;
                                secondaryDropdown.setSelection(finalSelectedVariablePosition, false);
                                preSelected = false;
                            }
                        });
                    } else {
                        // Normal group change: moves the secondary spinner to its first variable.
                        secondaryDropdown.post(new Runnable() {
                            @Override
                            public void run() {
                                secondaryDropdown.setSelection(0, false);
                            }
                        });
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

            secondaryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long rowId) {
                    // Looks up the selection items for the chosen variable name in
                    // checkBoxDropdownItemMap.
                    final List<CheckBoxSelectionItem> tempCheckBoxListItems = checkBoxDropdownItemMap.get(secondaryDropdown.getItemAtPosition(position));

                    // Unchecks only the items currently listed, which belong to the variable being
                    // left, and resets the total to 0. In effect only one variable's items count
                    // at a time. When keepSelection is set, the flag is used up and nothing is
                    // cleared.
                    if (!keepSelection) {
                        // clearing selection on changing dropdown
                        for (int i = 0; i < checkBoxListItems.size(); i++) {
                            checkBoxListItems.get(i).setSelected(false);
                        }

                        // setting total cost to 0 on changing dropdown
                        totalCost = 0;
                        setTotalCostValue(totalCost);
                    } else {
                        keepSelection = false;
                    }

                    // Refilled in place because the list adapter and SetSelections both read this
                    // exact list object.
                    checkBoxListItems.clear();
                    checkBoxListItems.addAll(tempCheckBoxListItems);

                    ((ArrayAdapter) itemListView.getAdapter()).notifyDataSetChanged();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

            itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Guards the cast below; rows that are not selection items are ignored.
                    if (!(itemListView.getAdapter().getItem(position) instanceof CheckBoxSelectionItem)) {
                        // not a selectable item
                        return;
                    }

                    // toggle selection
                    CheckBoxSelectionItem selectedItem = (CheckBoxSelectionItem) itemListView.getAdapter().getItem(position);
                    // Flips the flag and adjusts the total by the item's pay-now cost. For
                    // example, a total of 350 and an item costing 100 give 450, and a second tap
                    // brings it back to 350.
                    selectedItem.setSelected(!selectedItem.isSelected());

                    if (selectedItem.isSelected()) {

                        // item selection is on so adding to total cost
                        totalCost = totalCost + selectedItem.getSubCategoryVariableItem().getVariablePayNowCost();
                        setTotalCostValue(totalCost);
                    } else {
                        // item selection is off so subtracting from total cost
                        totalCost = totalCost - selectedItem.getSubCategoryVariableItem().getVariablePayNowCost();
                        setTotalCostValue(totalCost);
                    }
                    ((ArrayAdapter) itemListView.getAdapter()).notifyDataSetChanged();
                }
            });

            // With a single group there is nothing to choose, so the primary spinner is hidden and
            // that group's variables are used.
            if (groupNames.size() < 2) {
                primaryDropdown.setVisibility(View.GONE);
            }

            setSecondarySpinnerAction(secondaryDropdown, secondaryDropdownItems);
        } catch (SQLException e) {
            // error in DB
            Log.e(TAG, e.getMessage(), e);
        }

        // Also reached after an SQLException, which is only logged, so the total container still
        // gets its visibility set.
        setTotalCostValue(totalCost);

    }

    /**
     * Hides the whole total container when the template is null or contains "singlecheckout".
     * Otherwise it shows the rupee_symbol string, a space and the cost; for example, 350 gives
     * that symbol followed by " 350".
     */
    private void setTotalCostValue(int cost) {
        if (categoryTemplate == null || categoryTemplate.contains("singlecheckout")) {

            // hide cost textview
            totalCostContainer.setVisibility(View.GONE);

        } else {

            // show cost textview
            totalCostContainer.setVisibility(View.VISIBLE);

            // set its text
            totalCostValue.setText(getResources().getString(R.string.rupee_symbol) + " " + cost);
        }
    }

    /**
     * Both branches enable the spinner and make it clickable, so it stays usable whether it lists
     * one variable or several.
     */
    void setSecondarySpinnerAction(AppCompatSpinner secondaryDropdown, List<String> secondaryDropdownItems) {
        if (secondaryDropdownItems.size() > 1) {
            secondaryDropdown.setEnabled(true);
            secondaryDropdown.setClickable(true);
        } else {
            secondaryDropdown.setEnabled(true);
            secondaryDropdown.setClickable(true);
        }
    }

    public void errorLoadingItems() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);

        MenuItem myMenuItem = menu.findItem(R.id.done_item);

        // The done menu item's action view must be a LinearLayout holding a TextView with id
        // btn_done; the click goes to that TextView rather than through onOptionsItemSelected.
        TextView daoneButton = (TextView) ((LinearLayout) myMenuItem.getActionView()).findViewById(R.id.btn_done);

        daoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SetSelections().execute();
            }
        });

        return true;
    }

    /**
     * Collects the checked items from the list on screen and either returns them to the caller or
     * asks the user to pick at least one.
     */
    private class SetSelections extends AsyncTask<Void, Void, ArrayList<CheckBoxSelectionItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(CheckBoxMultiDropdownActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected ArrayList<CheckBoxSelectionItem> doInBackground(Void... params) {
            // Scans only checkBoxListItems, so only checked items of the variable on screen are
            // returned; checks left on items of other variables are not.
            ArrayList<CheckBoxSelectionItem> selectedList = new ArrayList<>();
            for (int i = 0; i < checkBoxListItems.size(); i++) {
                CheckBoxSelectionItem selectionItem = checkBoxListItems.get(i);
                if (selectionItem.isSelected()) {
                    selectedList.add(selectionItem);
                }
            }
            return selectedList;
        }

        @Override
        protected void onPostExecute(ArrayList<CheckBoxSelectionItem> result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Returns the picked items under "selectedItems" with RESULT_OK and closes the screen.
            // An empty pick keeps the screen open and shows an alert instead.
            if (!result.isEmpty()) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", result));
                finish();
            } else
                new WebHelper(CheckBoxMultiDropdownActivity.this).errorDialog("Alert!", "Please select at least 1 item", true);
        }
    }
}
