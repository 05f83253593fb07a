/*
 * Shows selectable items for a category, grouped by variable name behind a spinner, keeps a
 * running pay-now total, and returns the chosen items to the caller. onCreate reads the category
 * ID, template and earlier selections from the intent. It builds one CheckBoxSelectionItem per
 * subcategory variation, marks the ones matching the earlier selections and sorts every item into
 * checkBoxDropdownItemMap by variable name. The list shows checkBoxListItems, which the spinner
 * listener refills from the map, and item clicks toggle a selection and adjust totalCost. Done in
 * the options menu runs SetSelections, which returns the checked rows of the visible group as the
 * result.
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
import android.view.MenuInflater;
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

public class CheckBoxDropdownActivity extends AppCompatActivity {
	private static final String SCREEN_NAME = "Checkbox Dropdown Selection Page";
	private static final String TAG = CheckBoxDropdownActivity.class.getSimpleName();
	private static final String TOOLBAR_TITLE_TEXT = "Select Items";

	ProgressDialog progressDialog;
	/**
	 * Maps each distinct variable name to every item whose variation has that name. It is built
	 * once in onCreate and read by the spinner listener on every filter change.
	 */
	Map<String, ArrayList<CheckBoxSelectionItem>> checkBoxDropdownItemMap;
	/**
	 * Backing list of the list view's adapter. It is cleared and refilled in place, so the adapter
	 * holding this same reference shows the new group after notifyDataSetChanged.
	 */
	List<CheckBoxSelectionItem> checkBoxListItems;

	//	used for identifying whether the screen has been just inflated or at a later stage is being loaded
	boolean manuallySelected;
	/**
	 * Sum of getVariablePayNowCost over the selected items. Row clicks add or subtract, and a
	 * manual filter change resets it to zero.
	 */
	int totalCost;
	/**
	 * Replaced by the intent extra, which may be null. A null template, or one containing
	 * "singlecheckout", hides both the per-row cost and the total.
	 */
	String categoryTemplate = "";

	TextView totalCostValue;
	LinearLayout totalCostContainer;

	/**
	 * Order matters here: items are built and grouped before the adapters exist, and the listeners
	 * are attached only after both adapters are set.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkbox_dropdown_selection);

		totalCostValue = (TextView) findViewById(R.id.total_cost_value);
		totalCostContainer = (LinearLayout) findViewById(R.id.total_cost_container);

		TimeSaverzApplication application = (TimeSaverzApplication) getApplication();
		Tracker mTracker = application.getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName(SCREEN_NAME);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		firebaseAnalytics.setCurrentScreen(this, SCREEN_NAME, null);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (toolbar != null)
			toolbar.setTitle(TOOLBAR_TITLE_TEXT);

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (toolbar != null)
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});

		// A missing extra gives 0, which ends setup with an error dialog before any data is
		// loaded.
		int categoryID = getIntent().getIntExtra("categoryID", 0);
		categoryTemplate = getIntent().getStringExtra("categoryTemplate");
		// Items chosen on an earlier visit, passed back in under the same key this screen returns
		// them with.
		List<CheckBoxSelectionItem> selectedItems = getIntent().getParcelableArrayListExtra("selectedItems");

		if (categoryID == 0) {

			WebHelper webHelper = new WebHelper(CheckBoxDropdownActivity.this);
			webHelper.errorExitDialog("Error", "No category ID passed in intent", false);
			return;
		}

		final AppCompatSpinner filterNameSpinner = (AppCompatSpinner) findViewById(R.id.spinner_checkbox_dropdown);
		final ListView itemListView = (ListView) findViewById(R.id.list_view_checkbox_dropdown);

//		load the data into the 2 structures
		try {
			SubCategoryVariableDAO subCategoryVariableDAO = new SubCategoryVariableDAO(TimeSaverzApplication.getDatabase());

//			contains the list of subcategory variable items with distinctVariableName
			List<SubCategoryVariableItem> subCategoryVariableItems = subCategoryVariableDAO.getDistinctVariableNamesForCategory(categoryID, false);
			// With no variable names there is nothing to group by, so only the zero total is shown
			// and no adapters are set.
			if (subCategoryVariableItems == null || subCategoryVariableItems.isEmpty()) {
				setTotalCostValue(totalCost);
				return;
			}

			String itemName;

			List<String> spinnerItems = new ArrayList<>(subCategoryVariableItems.size());
			List<SubCategoryItem> subCategoryItems = new SubCategoryDAO(TimeSaverzApplication.getDatabase()).getSubCategoriesByCategoryIDAndCustomOrdering(categoryID);

			List<CheckBoxSelectionItem> allItems = new ArrayList<>();

			int i;
			for (i=0; i<subCategoryItems.size(); ++i) {
				// Each variation of each subcategory becomes its own row. A subcategory with no
				// variations calls errorLoadingItems, whose body is empty, and adds no rows.
				List<SubCategoryVariableItem> variations = subCategoryVariableDAO.getVariablesBySubCategoryIDAndCustomOrdering(subCategoryItems.get(i).getSubcategoryID(), false);
				if (variations == null || variations.isEmpty()) {
					errorLoadingItems();
				}
				else {
					for (SubCategoryVariableItem variation : variations) {
						CheckBoxSelectionItem checkBoxItem = new CheckBoxSelectionItem();

						checkBoxItem.setSubCategoryItem(subCategoryItems.get(i));
						if (variation != null) {
							checkBoxItem.setSubCategoryVariableItem(variation);
						}
						else {
							errorLoadingItems();
						}

						allItems.add(checkBoxItem);
					}
				}
			}


			checkBoxDropdownItemMap = new HashMap<String, ArrayList<CheckBoxSelectionItem>> (spinnerItems.size());
			// One empty bucket per distinct name, in DAO order, so spinner positions line up with
			// spinnerItems.
			for (i = 0; i < subCategoryVariableItems.size(); ++i) {
				itemName = subCategoryVariableItems.get(i).getVariableName();
				spinnerItems.add(itemName);
				checkBoxDropdownItemMap.put(itemName, new ArrayList<CheckBoxSelectionItem>());
			}

			if (selectedItems != null && !selectedItems.isEmpty()) {
				int itemIndexInList;
				for (i = 0; i < selectedItems.size(); i++) {
					// Matching uses CheckBoxSelectionItem.equals, because the passed items are
					// separate objects from the newly built ones. Passed items with no match are
					// ignored.
					itemIndexInList = allItems.indexOf(selectedItems.get(i));
					if (itemIndexInList != -1) {
						allItems.get(itemIndexInList).setSelected(true);
//						calculate the additional cost
						totalCost += allItems.get(itemIndexInList).getSubCategoryVariableItem().getVariablePayNowCost();

						// For example, matched items costing 100 and 250 give a starting totalCost
						// of 350.
						setTotalCostValue(totalCost);
					}
				}

				// The spinner is moved to the group of the first passed item. The change is
				// posted, so it runs after onCreate has set the spinner adapter below.
				int spItemPosition = spinnerItems.indexOf(selectedItems.get(0).getSubCategoryVariableItem().getVariableName());
				if (spItemPosition != -1 && filterNameSpinner != null) {
					final int finalSpItemPosition = spItemPosition;
					filterNameSpinner.post(new Runnable() {
						@Override
						public void run() {
							filterNameSpinner.setSelection(finalSpItemPosition, false);
						}
					});
				}
			}

//			group all items by their variable name
			for (i = 0; i < allItems.size(); ++i) {
				// The bucket lookup needs the variation's name to be one of the distinct names
				// loaded above.
				checkBoxDropdownItemMap.get(allItems.get(i).getSubCategoryVariableItem().getVariableName()).add(allItems.get(i));
			}

			if (filterNameSpinner == null || itemListView == null) {
				errorLoadingItems();
				setTotalCostValue(totalCost);
				return;
			}

			// Copied, so the later clear and addAll change this list and never the map's bucket.
			checkBoxListItems = new ArrayList<>(checkBoxDropdownItemMap.get(spinnerItems.get(0)));
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(CheckBoxDropdownActivity.this, R.layout.custom_spinner_view, spinnerItems);
			spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_drop_down_item);

			filterNameSpinner.setAdapter(spinnerAdapter);

			itemListView.setAdapter(new ArrayAdapter<CheckBoxSelectionItem>(this,
					R.layout.list_item_checkbox_dropdown,
					checkBoxListItems) {
				@SuppressLint("SetTextI18n")
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					final CheckBoxSelectionItem checkBoxItem;

					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					ViewHolder viewHolder = null;

					final View rowView;
					if (convertView == null) {
						rowView = inflater.inflate(R.layout.list_item_checkbox_dropdown, parent, false);
						viewHolder = new ViewHolder();
						viewHolder.caption = (TextView) rowView.findViewById(R.id.caption);
						viewHolder.cost = (TextView) rowView.findViewById(R.id.cost);
						viewHolder.selectionCheckBox = (CheckBox) rowView.findViewById(R.id.checkbox);

						rowView.setTag(viewHolder);
					}
					else {
						rowView = convertView;
						viewHolder = (ViewHolder) rowView.getTag();
					}

					checkBoxItem = getItem(position);

					viewHolder.caption.setText(checkBoxItem.getSubCategoryItem().getSubcategoryName());
					setCostAndVisibility(viewHolder, checkBoxItem);
					viewHolder.selectionCheckBox.setChecked(checkBoxItem.isSelected());

					return rowView;
				}

				// Follows the same template rule as setTotalCostValue. The cost is blue when the
				// item is selected and gray otherwise.
				@SuppressLint("SetTextI18n")
				void setCostAndVisibility(ViewHolder viewHolder, CheckBoxSelectionItem checkBoxItem) {
					if (categoryTemplate == null || categoryTemplate.contains("singlecheckout")) {
						viewHolder.cost.setVisibility(View.GONE);
					}
					else {
						viewHolder.cost.setVisibility(View.VISIBLE);
						viewHolder.cost.setText("₹ " + checkBoxItem.getSubCategoryVariableItem().getVariablePayNowCost());

						if (checkBoxItem.isSelected()) {
							viewHolder.cost.setTextColor(ContextCompat.getColor(CheckBoxDropdownActivity.this, R.color.primary_blue));
						}
						else {
							viewHolder.cost.setTextColor(ContextCompat.getColor(CheckBoxDropdownActivity.this, R.color.darker_gray));
						}
					}
				}

				class ViewHolder {
					TextView caption;
					TextView cost;
					CheckBox selectionCheckBox;
				}
			});

			filterNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The spinner holds the variable-name strings, so the selected item is itself
					// the map key.
					List<CheckBoxSelectionItem> items = checkBoxDropdownItemMap.get(filterNameSpinner.getItemAtPosition(position));

//					once the user changes the filter, clear the selections of the previous list
					if (manuallySelected) {
						// manuallySelected is false on the first callback, so selections restored
						// in onCreate survive the spinner's initial selection. Later changes
						// deselect the rows of the group being left and zero the total.
						for (int i = 0; i < checkBoxListItems.size(); i++) {
							checkBoxListItems.get(i).setSelected(false);
						}

//						totalCost is reset to 0 on filter change
						totalCost = 0;
						setTotalCostValue(totalCost);
					}

					// Refills the shared adapter list in place, because the adapter keeps this
					// list's reference.
					checkBoxListItems.clear();
					checkBoxListItems.addAll(items);
					((ArrayAdapter) itemListView.getAdapter()).notifyDataSetChanged();

					manuallySelected = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// For example, selecting a 200 item when the total is 150 gives 350, and
					// deselecting it again returns 150.
					if (itemListView.getAdapter().getItem(position) instanceof CheckBoxSelectionItem) {
						CheckBoxSelectionItem selectedItem = (CheckBoxSelectionItem) itemListView.getAdapter().getItem(position);
						selectedItem.setSelected(!selectedItem.isSelected());

						if (selectedItem.isSelected()) {
							totalCost += selectedItem.getSubCategoryVariableItem().getVariablePayNowCost();
							setTotalCostValue(totalCost);
						}
						else {
							totalCost -= selectedItem.getSubCategoryVariableItem().getVariablePayNowCost();
							setTotalCostValue(totalCost);
						}

						((ArrayAdapter) itemListView.getAdapter()).notifyDataSetChanged();
					}
				}
			});

			// With a single group there is nothing to switch to, so the spinner is hidden.
			if (spinnerItems.size() < 2) {
				filterNameSpinner.setVisibility(View.GONE);
			}
		} catch (SQLException sqle) {
			// On a database error the screen stays without adapters, and the total below is still
			// updated.
			Log.e(TAG, sqle.getMessage(), sqle);
		}

		setTotalCostValue(totalCost);
	}

	/**
	 * The caller passes the field value in. The rupee symbol comes from a string resource.
	 */
	private void setTotalCostValue(int totalCost) {
		if (categoryTemplate == null || categoryTemplate.contains("singlecheckout")) {
			totalCostContainer.setVisibility(View.GONE);
		}
		else {
			totalCostContainer.setVisibility(View.VISIBLE);
			totalCostValue.setText(getResources().getString(R.string.rupee_symbol) + " " + totalCost);
		}
	}

	/**
	 * Done is a TextView inside the menu item's action view, so its click listener is set directly
	 * on that view.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_done, menu);

		LinearLayout doneItemContainer = (LinearLayout) menu.findItem(R.id.done_item).getActionView();

		TextView doneTextView = (TextView) doneItemContainer.findViewById(R.id.btn_done);
		doneTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new SetSelections().execute();
			}
		});

		return true;
	}

	/**
	 * Called when a subcategory or variation fails to load. Its body is empty, so loading simply
	 * continues.
	 */
	public void errorLoadingItems() {

	}

	/**
	 * Gathers the selection on a worker thread and returns it from the main thread, with a
	 * blocking dialog shown in between.
	 */
	private class SetSelections extends AsyncTask<Void, Void, ArrayList<CheckBoxSelectionItem>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(CheckBoxDropdownActivity.this);

			progressDialog.setMessage("Please Wait...");
			progressDialog.setCancelable(false);

			progressDialog.show();
		}

		@Override
		protected ArrayList<CheckBoxSelectionItem> doInBackground(Void... arg) {
			ArrayList<CheckBoxSelectionItem> selectedItems = new ArrayList<>();

			// Only rows of the group now shown are collected. If the list was never built, the
			// result is empty.
			for (int i = 0; checkBoxListItems != null && i < checkBoxListItems.size(); i++) {
				CheckBoxSelectionItem selectedItem = checkBoxListItems.get(i);
				if (selectedItem.isSelected()) {
					selectedItems.add(selectedItem);
				}
			}

			return selectedItems;
		}

		@Override
		protected void onPostExecute(ArrayList<CheckBoxSelectionItem> selectedItems) {
			super.onPostExecute(selectedItems);

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			// An empty selection keeps the screen open with an alert. Otherwise the items go back
			// under "selectedItems", the same key onCreate reads, so the caller can pass them in
			// again.
			if (!selectedItems.isEmpty()) {
				setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", selectedItems));
				finish();
			}
			else {
				WebHelper webHelper = new WebHelper(CheckBoxDropdownActivity.this);
				webHelper.errorDialog("Alert!", "Please select at least 1 item", true);
			}
		}
	}
}
