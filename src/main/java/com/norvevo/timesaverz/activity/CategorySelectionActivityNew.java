/*
 * Displays the categories under one supercategory, with that supercategory's stats and banner,
 * using the ID, name and hex color passed as intent extras. onCreate records the screen view with
 * Google Analytics and Firebase, reads the extras and sets up the collapsing toolbar. It then runs
 * an AsyncTask: loadData reads the categories and the supercategory from the local database into
 * fields on a worker thread, and setDataViews binds them on the UI thread and starts a showcase
 * walkthrough. If the supercategory could not be read, an error dialog offers a reload, which
 * clears the master data tables and restarts BookingActivity as a fresh task. Picking a category
 * sends two events and opens ServiceBookingActivity.
 */
package com.norvevo.timesaverz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.CategoryListAdapterNew;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.CategoryDAO;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.CategoryItem;
import com.norvevo.timesaverz.model.SuperCategoryItem;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Shows the list of Categories that fall under a chosen Supercategory. Touching
 * an item leads to a {@link ServiceBookingActivity} for that category.
 */
public class CategorySelectionActivityNew extends AppCompatActivity {

    public static final String TAG = "CategorySelectionActivityNew";

    /**
     * Used as the screen name for both the Google Analytics tracker and Firebase, so both report
     * the same page.
     */
    private static final String SCREEN_NAME = "Category Selection Page";

    /**
     * Comes from the "supercategoryID" extra and falls back to 0 when the extra is absent; both
     * database lookups use it.
     */
    int supercategoryID;
    String supercategoryName;

    ListView categoryList;
    Toolbar toolbar;
    TextView supercategory_name;
    TextView ratings;
    TextView customers;
    TextView tat;
    TextView agents;
    ImageView category_background;

    View customersView;
    View tatView;
    View agentsView;

    /**
     * tempColor is the raw extra without a leading '#' and is null when no color was passed. color
     * always has '#' prepended, so it reads "#null" in that case, which is why every use of color
     * is guarded by a tempColor null check.
     */
    String tempColor;
    String color;

    /**
     * Written by loadData on the worker thread and read by setDataViews on the UI thread; a null
     * supercategoryItem is what setDataViews treats as a failed load.
     */
    List<CategoryItem> categoryItems;
    SuperCategoryItem supercategoryItem;
    CategoryListAdapterNew categoryListAdapter;

    CategoryDAO categoryDAO;
    ModelDAO modelDAO;

    /**
     * Only used here to read "userID" for event parameters, with "0" as the default when no user
     * is stored.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_list_new);

        //GA
        Tracker t = ((TimeSaverzApplication) getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        t.setScreenName(SCREEN_NAME);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, SCREEN_NAME, null /* class override */);

        categoryDAO = new CategoryDAO(TimeSaverzApplication.getDatabase());
        modelDAO = new ModelDAO(TimeSaverzApplication.getDatabase());

        supercategoryID = getIntent().getIntExtra("supercategoryID", 0);
        supercategoryName = getIntent().getStringExtra("supercategoryName");
        tempColor = getIntent().getStringExtra("color");
        // For example, an extra of "FF5722" gives "#FF5722", the form Color.parseColor accepts.
        color = "#" + tempColor;

        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        Map<String, Object> params_cleverTap = new HashMap<>();
        params_cleverTap.put("Screen Name", "Category Listing");
        params_cleverTap.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", params_cleverTap);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        supercategory_name = (TextView) findViewById(R.id.supercategory_name);
        ratings = (TextView) findViewById(R.id.supercategory_rating);
        customers = (TextView) findViewById(R.id.customers);
        tat = (TextView) findViewById(R.id.tat);
        agents = (TextView) findViewById(R.id.agents);
        category_background = (ImageView) findViewById(R.id.category_background);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        if (appBarLayout != null) {

            customersView = appBarLayout.findViewById(R.id.customer_layout);
            tatView = appBarLayout.findViewById(R.id.tat_layout);
            agentsView = appBarLayout.findViewById(R.id.agents_layout);

            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                // Cached on the first callback, because the app bar's total scroll range is only
                // known once it has been laid out.
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // verticalOffset is 0 when fully expanded and grows negative while collapsing.
                    // With a range of 400 and a toolbar 56 high, an offset of -350 leaves 50 < 56,
                    // so the bar counts as collapsed: the title and a solid color appear.
                    // Otherwise the title is cleared and the toolbar goes transparent so the
                    // header shows through.
                    if (scrollRange + verticalOffset < toolbar.getHeight()) {
                        collapsingToolbarLayout.setTitle(supercategoryName);

                        if (tempColor != null)
                            toolbar.setBackgroundColor(Color.parseColor(color));
                        else
                            toolbar.setBackgroundColor(ContextCompat.getColor(CategorySelectionActivityNew.this, R.color.primary_blue));
                    } else {
                        collapsingToolbarLayout.setTitle("");
                        toolbar.setBackgroundColor(ContextCompat.getColor(CategorySelectionActivityNew.this, android.R.color.transparent));
                    }
                }
            });

        }

        // Left empty so only the collapsing layout's title, set by the offset listener, is ever
        // shown.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow simply acts as the back button rather than navigating to a declared parent.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        categoryList = (ListView) findViewById(R.id.category_list);

        // doInBackground runs the database reads off the UI thread. onPostExecute runs afterwards
        // on the UI thread, so setDataViews always sees the fields loadData filled in.
        AsyncTask task = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                loadData();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                setDataViews();

                // These three views are only looked up when the app bar exists, so the walkthrough
                // is skipped without it.
                if (customersView != null && tatView != null && agentsView != null) {

                    ShowcaseConfig config = new ShowcaseConfig();
                    config.setDelay(500); // half second between each showcase view

                    // The sequence is keyed by the "categoryDetailsShowcase" ID and shows its
                    // items in the order they are added: customers, turnaround time, then agents.
                    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(CategorySelectionActivityNew.this, "categoryDetailsShowcase");
                    sequence.setConfig(config);

                    sequence.addSequenceItem(
                            new MaterialShowcaseView.Builder(CategorySelectionActivityNew.this)
                                    .setTarget(customersView)
                                    .renderOverNavigationBar()
                                    .setDismissOnTargetTouch(true)
                                    .setTargetTouchable(true)
                                    .withRectangleShape()
                                    .setDismissText("OK")
                                    .setContentText("The number of customers served yet.")
                                    .build()
                    );

                    sequence.addSequenceItem(
                            new MaterialShowcaseView.Builder(CategorySelectionActivityNew.this)
                                    .setTarget(tatView)
                                    .renderOverNavigationBar()
                                    .setDismissOnTargetTouch(true)
                                    .setTargetTouchable(true)
                                    .withRectangleShape()
                                    .setDismissText("OK")
                                    .setContentText("We will have someone at your doorstep in these many hours.")
                                    .build()
                    );

                    sequence.addSequenceItem(
                            new MaterialShowcaseView.Builder(CategorySelectionActivityNew.this)
                                    .setTarget(agentsView)
                                    .renderOverNavigationBar()
                                    .setDismissOnTargetTouch(true)
                                    .setTargetTouchable(true)
                                    .withRectangleShape()
                                    .setDismissText("OK")
                                    .setContentText("The number of verified professionals onboard with us for your city.")
                                    .build()
                    );

                    sequence.start();

                }

            }
        };

        task.execute();

    }

    /**
     * Runs on the worker thread. The adapter is built here but only attached to the list later, in
     * setDataViews. If a query throws, the remaining fields keep their earlier values, null on a
     * first run. A failure at the supercategory read therefore leaves supercategoryItem null,
     * which sends setDataViews into its error branch.
     */
    private void loadData() {
        try {
            categoryItems = categoryDAO.getCategoriesBySupercategoryIDAndCustomOrdering(supercategoryID);
            categoryListAdapter = new CategoryListAdapterNew(this, R.layout.list_item_supercategory_new, categoryItems);
            supercategoryItem = (SuperCategoryItem) modelDAO.getModelById(supercategoryID, SuperCategoryItem.class);
        } catch (SQLException e) {
            errorLoadingData();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Must run on the UI thread after loadData. On success it fills the header, picks a banner,
     * attaches the adapter and click handler and sizes the list. Otherwise it shows a reload
     * dialog.
     */
    private void setDataViews() {
        if (supercategoryItem != null) {

            supercategory_name.setText(supercategoryItem.getSuperCategoryName());
            ratings.setText(String.valueOf(supercategoryItem.getRating()));
            customers.setText(String.valueOf(supercategoryItem.getCustomers()));
            tat.setText(String.valueOf(supercategoryItem.getTat()));
            agents.setText(String.valueOf(supercategoryItem.getAgents()));

            // Tints the status_badge drawable with the supercategory color via MULTIPLY and uses
            // it as the rating background. Without a color extra, the rating keeps its layout
            // background.
            if (tempColor != null) {

                Drawable background = ContextCompat.getDrawable(this, R.drawable.status_badge);
                background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY));

                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    ratings.setBackground(background);
                } else {
                    ratings.setBackgroundDrawable(background);
                }

            }

            Resources res = getResources();

            // getIdentifier returns 0 when no bundled drawable has that name, for example
            // "banner_id_7" for ID 7. In that case the banner is fetched instead from a URL built
            // from two string resources plus "/7.png".
            int resId = res.getIdentifier("banner_id_" + supercategoryItem.getSuperCategoryID(), "drawable", getPackageName());
            if (resId != 0) {
                category_background.setImageResource(resId);
            } else {
                String imageURL = res.getString(R.string.files_base_link) + res.getString(R.string.supercategory_banner_image_identifier)
                        + "/" + supercategoryItem.getSuperCategoryID() + ".png";
                // The profilebanner placeholder shows until the download finishes, and fit()
                // scales the image to the ImageView's size.
                Picasso.with(this).load(imageURL).placeholder(R.drawable.profilebanner).fit().noFade().into(category_background);

            }

            categoryList.setAdapter(categoryListAdapter);

            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    CategoryItem categoryItem = (CategoryItem) categoryList.getAdapter().getItem(position);
                    // Category name, a space, then supercategory name: category "Deep" under
                    // supercategory "Cleaning" gives "Deep Cleaning". This string is passed to the
                    // booking screen and used as an event parameter.
                    String serviceName = categoryItem.getCategoryName() + " " + supercategoryItem.getSuperCategoryName();

                    Intent intent = new Intent(CategorySelectionActivityNew.this, ServiceBookingActivity.class);

                    intent.putExtra("categoryID", categoryItem.getCategoryID());
                    intent.putExtra("serviceName", serviceName);

                    // Two separate events are sent for one tap, "Visited Service Page" and
                    // "Category Selected", both before the next activity starts.
                    Map<String, Object> params = new HashMap<>();

                    params.put("Service Name", serviceName);
                    params.put("Category Name", categoryItem.getCategoryName());
                    params.put("Supercategory Name", supercategoryItem.getSuperCategoryName());
                    params.put("User ID", sharedPreferences.getString("userID", "0"));

                    TimeSaverzApplication.sendCleverTapEvent("Visited Service Page", params);

                    Map<String, Object> params_cleverTap = new HashMap<>();
                    params_cleverTap.put("Category Name", categoryItem.getCategoryName());
                    params_cleverTap.put("Supercategory Name", supercategoryItem.getSuperCategoryName());
                    params_cleverTap.put("User ID", sharedPreferences.getString("userID", "0"));

                    TimeSaverzApplication.sendCleverTapEvent("Category Selected", params_cleverTap);

                    startActivity(intent);
                }
            });

            // Called only after setAdapter, because the measurement reads rows from the list's
            // current adapter.
            setListViewHeightBasedOnChildren(categoryList);

        } else {

            // isDestroyed exists only from API 17, so newer devices also check it while older ones
            // check only isFinishing. Either way, the dialog is only shown while the activity can
            // still host a window, and both branches show the same dialog.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed()) && !isFinishing()) {

                WebHelper webHelper = new WebHelper(this);
                webHelper.errorReloadDataDialog("Sorry", "Could not load categories", true, new WebHelper.DialogActionsInterface() {
                    @Override
                    public void onExit() {
                        reloadData();
                    }
                });

            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && !isFinishing()) {

                WebHelper webHelper = new WebHelper(this);
                webHelper.errorReloadDataDialog("Sorry", "Could not load categories", true, new WebHelper.DialogActionsInterface() {
                    @Override
                    public void onExit() {
                        reloadData();
                    }
                });

            }

        }
    }


    /**
     * Sets the height of the ListView to the total height of all its items.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Each row is built with getView(i, null, listView) and measured with unspecified specs.
        // The sum is stored as a fixed layout height, so the list takes its full height instead of
        // scrolling on its own. For example, 3 rows of 60px with a 2px divider give 180 + 2 × 2 =
        // 184.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider fewer than there are rows, hence count - 1.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cart menu is inflated first, because setupCartMenu works on the menu that was just
        // inflated.
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        TimeSaverzApplication.getApplication().setupCartMenu(menu, this, true, false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Refreshes the cart badge every time the menu is prepared. A database error is only
            // logged, and the menu is still shown.
            TimeSaverzApplication.getApplication().setCartItemBadge(menu);
        } catch (SQLException sqE) {
            Log.e(TAG, sqE.getMessage(), sqE);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Invalidating the menu makes onPrepareOptionsMenu run again, so the badge reflects cart
        // changes made on other screens.
        supportInvalidateOptionsMenu();
    }

    /**
     * Called from the error dialog's exit callback. Clearing the tables is attempted first, and a
     * failure there is only logged before the restart. NEW_TASK together with CLEAR_TASK removes
     * every activity in the task, including this one, before BookingActivity starts.
     */
    private void reloadData() {
        try {
            TimeSaverzApplication.clearMasterDataTables();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        Intent intent = new Intent();
        intent.setClass(this, BookingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void errorLoadingData() {

    }
}
