/*
 * Shows a live search over a hosted Algolia index. As the user types in the action-bar SearchView,
 * the query, prefixed with the saved city name, runs through the list adapter's Filter. The
 * Filter's hits replace the shared searchItems array that backs the list. getView renders each
 * hit's highlighted name, subcategory and variable. A tap hands the hit's serviceURL to
 * ParseDeepLinkAsyncTask and starts a Firebase App Indexing view action, which onStop ends. The
 * menu must exist before any search runs, because searchView is only assigned in
 * onCreateOptionsMenu and is read by the filter.
 */
package com.norvevo.timesaverz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.appindexing.builders.Indexables;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.asynctask.ParseDeepLinkAsyncTask;
import com.norvevo.timesaverz.dao.SubCategoryVariableDAO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    SearchView searchView;
    ListView searchList;
    CardView noSearchFound;
    Cursor cursor;
    /**
     * Hits that back the list. getCount and getItem read this array instead of the ArrayAdapter's
     * own list, so each time it is replaced, notifyDataSetChanged must follow.
     */
    JSONArray searchItems;
    int resultCount;
    /**
     * The trimmed text the user typed, without the city prefix. It feeds the click analytics and
     * the App Indexing titles.
     */
    String searchTerm = "";
    SubCategoryVariableDAO subcategoryVariableDAO;
    SharedPreferences sharedPreferences;
    private static final String TAG = SearchActivity.class.getSimpleName();
    private static final String SCREEN_NAME = "Search Page";
    private static final String ERROR_SEARCH = "Sorry your search result cannot be fetched!";
    /**
     * The query passed by the launching intent under search_query. It is null when absent, and the
     * search box then starts empty.
     */
    String okGoogleSearchQuery="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        okGoogleSearchQuery=getIntent().getStringExtra("search_query");
        // Obtain the shared Tracker instance.
        TimeSaverzApplication application = (TimeSaverzApplication) getApplication();
        Tracker mTracker = application.getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(SCREEN_NAME);
        // Send screen Hit to Google Analytics.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, SCREEN_NAME, null);
        sharedPreferences = getSharedPreferences(getResources().
                getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        searchList= (ListView) findViewById(R.id.search_list);
        searchList.setVisibility(View.VISIBLE);
        noSearchFound= (CardView) findViewById(R.id.no_search_layout);

        //Create a new DAO to fetch results from database

        subcategoryVariableDAO=new SubCategoryVariableDAO(TimeSaverzApplication.getDatabase());

        //Get the search items from DAO

        cursor=subcategoryVariableDAO.getSearchItems("");
        if (cursor != null) cursor.close();
        // Uses the search-only key from resources. searchIndex is final so that the filter's
        // anonymous class can capture it.
        Client client = new Client(
                getString(R.string.algolia_application_id),
                getString(R.string.algolia_search_only_api_key)
        );
        final Index searchIndex = client.getIndex(getString(R.string.algolia_index_name));
        searchItems=new JSONArray();

        // The adapter is built with no backing list, so its count and rows come only from
        // searchItems.
        final ArrayAdapter<JSONObject> mAdapter = new ArrayAdapter<JSONObject>(this,
                R.layout.list_item_search) {

            @Override
            @NonNull
            public View getView(int position, View view, @NonNull ViewGroup parent) {
                ViewHolder holder;
                LayoutInflater inflater = (LayoutInflater)SearchActivity.this.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                // Child views are looked up only when a row is first inflated. Recycled rows reuse
                // the ViewHolder stored in the view's tag.
                if (view == null){
                    view = inflater.inflate(R.layout.list_item_search, parent, false);
                    holder = new ViewHolder();
                    holder.serviceName = (TextView) view.findViewById(R.id.tv_service_name);
                    holder.serviceSubtext = (TextView) view.findViewById(R.id.
                            tv_category_subcategory_variable);
                    holder.serviceImage = (ImageView) view.findViewById(R.id.iv_service_image);
                    view.setTag(holder);
                }
                else{
                    holder = (ViewHolder) view.getTag();
                }
                try {
                    // _highlightResult holds each attribute's value with matches wrapped in the
                    // bold tags set on the query, and Html.fromHtml renders them bold.
                    JSONObject result = getItem(position).getJSONObject("_highlightResult");
                    if(getItem(position).has("serviceIcon")&&getItem(position).getString("serviceIcon") != null && !getItem(position).getString("serviceIcon").isEmpty()){
                        Picasso.with(SearchActivity.this).load(getItem(position).
                                        getString("serviceIcon")).fit().
                                into(holder.serviceImage);
                    }
                    else {
                        // Cancels any pending icon load from the row this view showed before, so
                        // an older image cannot land here, then clears the image.
                        Picasso.with(SearchActivity.this).cancelRequest(holder.serviceImage);
                        holder.serviceImage.setImageDrawable(null);
                    }
                    String serviceName = null;
                    if(result.has("serviceName")){
                        serviceName = result.getJSONObject("serviceName").getString("value");
                    }
                    String subcategory = null;
                    if(result.has("serviceSubcategory")){
                        subcategory = result.getJSONObject("serviceSubcategory").
                                getString("value");
                    }
                    String variableName = null;
                    if(result.has("serviceVariable")){
                        variableName = result.getJSONObject("serviceVariable").
                                getString("value");
                    }
                    if(serviceName !=null)holder.serviceName.setText(Html.fromHtml(serviceName));
                    else holder.serviceName.setText("");
                    // Joins the trimmed subcategory and variable with a comma. Tap Repair and
                    // Kitchen give "Tap Repair, Kitchen", only Kitchen gives "Kitchen", and
                    // neither hides the subtext line.
                    String serviceSubString = "";
                    if(subcategory!=null&&!subcategory.trim().isEmpty()){
                        serviceSubString = subcategory.trim();
                    }
                    if(variableName!=null&&!variableName.trim().isEmpty()){
                        if(serviceSubString.isEmpty()){
                            serviceSubString = variableName.trim();
                        }
                        else{
                            serviceSubString = serviceSubString + ", " + variableName.trim();
                        }
                    }
                    if(!serviceSubString.isEmpty()){
                        holder.serviceSubtext.setText(Html.fromHtml(serviceSubString));
                        holder.serviceSubtext.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.serviceSubtext.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A JSON error on this row is logged, and the view is returned as bound so
                    // far.
                    Log.e(TAG," " + e.getMessage(), e);
                }

                return view;

            }

            @Override
            public int getCount() {
                return searchItems.length();
            }

            @Override
            @Nullable
            public JSONObject getItem(int position) {
                // When position has no element, an empty object comes back, so getView's lookup of
                // _highlightResult throws and is logged.
                JSONObject searchItem = new JSONObject();
                try {
                    searchItem =  (JSONObject)searchItems.get(position);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return searchItem;
            }

            @Override
            @NonNull
            public Filter getFilter() {
                return mFilter;
            }

            Filter mFilter = new Filter() {
                String filteredString;

                // Android runs this on the Filter's worker thread, so the blocking searchSync call
                // stays off the UI thread.
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    filteredString = constraint.toString().toLowerCase();
                    FilterResults filterResults = new FilterResults();
                    JSONArray results = new JSONArray();
                    try {
                        JSONObject searchResult =
                                searchIndex.searchSync(
                                        new Query(filteredString).setHighlightPreTag("<b>").
                                                setHighlightPostTag("</b>"));
                        results = searchResult.getJSONArray("hits");
                    } catch (AlgoliaException | JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }

                    // If Algolia or JSON parsing fails, the empty array is kept, which leads
                    // publishResults to show the no-results card.
                    filterResults.values = results;
                    filterResults.count = results.length();
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread. Results are dropped when the box now holds fewer than
                    // two non-blank characters, so a late reply cannot refill a list that
                    // onQueryTextChange has just cleared.
                    if (results.values != null && searchView.getQuery().toString().trim().length() > 1) {
                       searchItems = (JSONArray) results.values;
                       if(searchItems.length() == 0){
                           // An empty hit list is reported as an event with the city-prefixed term
                           // and the saved user ID, which defaults to 0.
                           Map<String, Object> buttonDetailsMap = new HashMap<>();
                           buttonDetailsMap.put("Search Term", constraint.toString());
                           buttonDetailsMap.put("User ID", sharedPreferences.getString("userID","0"));
                           TimeSaverzApplication.sendCleverTapEvent("Search Result Not Found", buttonDetailsMap);
                       }
                        notifyDataSetChanged();
                        if(searchItems.length() == 0){
                            searchList.setVisibility(View.GONE);
                            noSearchFound.setVisibility(View.VISIBLE);
                        }
                        else {
                            noSearchFound.setVisibility(View.GONE);
                            searchList.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };

            class ViewHolder{
                TextView serviceName;
                TextView serviceSubtext;
                ImageView serviceImage;
            }
        };
        searchList.setAdapter(mAdapter);
        // A tap logs the click, passes the hit's serviceURL as the ServiceURL extra to
        // ParseDeepLinkAsyncTask, and starts an indexing view action. A hit without serviceURL
        // throws, and the error toast is shown.
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Map<String, Object> buttonDetailsMap = new HashMap<>();
                    buttonDetailsMap.put("Search Term", searchTerm);
                    buttonDetailsMap.put("User ID", sharedPreferences.getString("userID","0"));
                    TimeSaverzApplication.sendCleverTapEvent("Search Term Clicked", buttonDetailsMap);

                    Intent intent = new Intent();
                    intent.putExtra("ServiceURL", ((JSONObject)searchList.getAdapter().
                            getItem(position)).getString("serviceURL"));
                    setIndexable(searchTerm);
                    new ParseDeepLinkAsyncTask(intent, false, SearchActivity.this).
                            execute();

                } catch (Exception e) {
                    Log.e(TAG,e.getMessage(), e);
                    Toast.makeText(SearchActivity.this, ERROR_SEARCH, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Publishes a simple indexable titled with the term and starts a view action with the same
     * title and link. onStop ends a view action rebuilt from searchTerm.
     */
    private void setIndexable(final String searchTerm) {
        Indexable unableToCleanAppsForFree = Indexables.newSimple("Search for " + searchTerm +
                        " in Helpora",
                "https://www.helpora.example/search");

        // Call the App Indexing API view method
        FirebaseAppIndex.getInstance().update(unableToCleanAppsForFree);
        FirebaseUserActions.getInstance().start(Actions.newView("Search for " + searchTerm +
                " in Helpora", "https://www.helpora.example/search"));
    }
    @Override
    protected void onStop() {
        super.onStop();

        // Call the App Indexing API view method
        FirebaseUserActions.getInstance().end(Actions.newView("Search for " + searchTerm +
                " in Helpora", "https://www.helpora.example/search"));
    }


    /**
     * Creates the SearchView and assigns the searchView field that publishResults reads. The item
     * is expanded and de-iconified so the input box is open as soon as the screen appears.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        item.expandActionView();
        searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getApplication().getString(R.string.search_hint));

        // Transition names exist only from Lollipop on, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            searchView.setTransitionName("search_toolbar");
        }
        searchView.setIconified(false);
        searchView.requestFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Searching starts at two trimmed characters. For example, "ac" with saved city
                // Pune filters "Pune ac", which performFiltering lowercases to "pune ac". Shorter
                // text empties the list and hides both the list and the no-results card.
                if(newText.trim().length()>1) {
                    searchTerm=newText.trim();
                    ((ArrayAdapter) searchList.getAdapter()).getFilter().filter
                            (sharedPreferences.getString("cityName","Mumbai") +
                                    " " + newText.trim());
                }
                else{
                    searchItems=new JSONArray();
                    ((ArrayAdapter) searchList.getAdapter()).notifyDataSetChanged();
                    searchList.setVisibility(View.GONE);
                    noSearchFound.setVisibility(View.GONE);
                }
                return false;
            }
        });
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Leave the screen when the search view is collapsed
                onBackPressed();
                // Returning false suppresses the collapse itself, so the box stays expanded while
                // the activity goes back.
                return false;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return false;
            }
        });
        // The preset query is applied in a post so that it runs once the SearchView is attached.
        // setQuery without submit fires onQueryTextChange, which starts the search.
        if(okGoogleSearchQuery!=null){
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.setQuery(okGoogleSearchQuery,false);
                }
            });
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
