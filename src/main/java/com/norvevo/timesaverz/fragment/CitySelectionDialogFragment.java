/*
 * Lets the user pick a service city in a full-screen dialog, either by tapping a grid of cities or
 * by detecting the device location. A tap goes straight to storeArea. Detection takes a longer
 * path: the location button builds a request, permission is checked, the first fix is
 * reverse-geocoded by getAddress, and the place is then checked against a local city table or the
 * server before storeArea runs. storeArea saves the choice to shared preferences, clears the
 * master-data tables, restarts BookingActivity in a fresh task and dismisses the dialog. The
 * location client is connected in onStart and disconnected in onStop. getAddress fills the shared
 * fields pincodeAPI, cityAPI, areaBuilder and cityID, and the validation steps read them
 * afterwards.
 */
package com.norvevo.timesaverz.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.adapter.CitySelectionAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.CityItemNew;
import com.norvevo.timesaverz.model.CityValidation;
import com.norvevo.timesaverz.model.Data;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Acts as its own connection listener for the Play Services location client, so connection suspend
 * and failure events come back to the methods near the end of this class.
 */
public class CitySelectionDialogFragment extends DialogFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    private static final String TAG = CitySelectionFragment.class.getSimpleName();
    private static final String SCREEN_NAME = "City Selection Page";
    /**
     * Both fields are set in onCreateView. storeArea writes every saved choice through editor.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Holds the stored "cityID" preference, or 0 when none is saved, and the adapter uses it to
     * mark the current city.
     */
    int selectedID;
    /**
     * These three arrays are parallel: a grid position pos names, pictures and identifies the same
     * city through cityName[pos], cityImages[pos] and cityIDs[pos].
     */
    String cityName[] = TimeSaverzApplication.cityNames;
    int cityImages[] = TimeSaverzApplication.cityImages;
    int cityIDs[] = TimeSaverzApplication.cityIDs;
    GridView gridView;
    CitySelectionAdapter citySelectionAdapter;
    RelativeLayout containerLayout;
    boolean autoDetectLocation;
    FloatingActionButton detectLocation;
    /**
     * getAddress rebuilds this from the geocoded address lines. The server-validation callback
     * reads it later, after getAddress has returned.
     */
    private StringBuilder areaBuilder;
    GoogleApiClient mGoogleClientForLocation;
    LocationRequest mLocationRequest;
    //location update interval
    private static final int UPDATE_INTERVAL = 10000;
    //The fastest rate for active location updates.Updates will never be more frequent than this value.
    private static final int FASTEST_INTERVAL = 5000;
    //Displacement value
    private static final int DISPLACEMENT = 10;
    //Request code used when asking the user to resolve the location settings
    public static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Holds the last fix taken by the location listener, which geoLocation reads.
     */
    Location currentLocation;
    boolean grantedPermission;
    private static final int PERMISSION_REQUEST_CODE = 100;
    private int cityIndex;
    /**
     * Starts empty and is replaced by the geocoded postal code, which can be null. storeArea
     * writes it only when it is non-null.
     */
    private String pincodeAPI = "";
    private String cityAPI;
    /**
     * getAddress sets this from the local table, with -1 meaning no match. A successful server
     * validation then replaces it with the server's city ID.
     */
    int cityID;
    Data data;
    /**
     * onCreateView fills this with seven name/ID pairs and getCityID searches it. Each new view
     * appends the seven pairs again, but lookups stop at the first match, so results stay the
     * same.
     */
    ArrayList<CityItemNew> cityItemNews=new ArrayList<>();
    CityItemNew cityItemNew;
    /**
     * Set to -1 as the "not found" result that getCityID returns when no entry matches.
     */
    int localCityID=-1;
    /**
     * Static and shared by all instances. onResume acts on it only when it is true and clears it
     * at once, so each setting triggers one pass.
     */
    public static boolean locationEnabled;
    boolean doneOnce;
    private static final String LOG_TAG="CheckNetworkStatus";



    /**
     * Sends the screen view to both analytics trackers and builds the location client. The client
     * is only connected later, in onStart.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker tracker = TimeSaverzApplication.getApplication().getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(SCREEN_NAME);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        //Firebase Screen Tracker
        FirebaseAnalytics mFireBaseAnalytics=FirebaseAnalytics.getInstance(getActivity());
        mFireBaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null /* class override */);

        mGoogleClientForLocation=new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

    }

    @Override
    public void onDestroy() {
        Log.v(LOG_TAG,"onDestroy");
        super.onDestroy();
    }

    /**
     * Runs after onCreateDialog and writes full-size width and height with zero margins directly
     * into the window's attribute object, without calling setAttributes again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().getAttributes().horizontalMargin=0.0f;
        getDialog().getWindow().getAttributes().verticalMargin=0.0f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog gets its content, which is why it
        // is done here while the dialog is being created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    /**
     * Builds the city table, reads the saved city, wires the grid and the detect button, and logs
     * a screen visit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_city_selection, container, false);
        // Holds the name-to-ID table used by getCityID. The IDs are not contiguous: 4, 7, 9 and 10
        // are absent. For example, "pune" matches "Pune" case-insensitively and gives 2.
        cityItemNew=new CityItemNew(1,"Mumbai"); cityItemNews.add(cityItemNew);
        cityItemNew=new CityItemNew(2,"Pune"); cityItemNews.add(cityItemNew);
        cityItemNew=new CityItemNew(3,"Bangalore"); cityItemNews.add(cityItemNew);
        cityItemNew=new CityItemNew(5,"Hyderabad"); cityItemNews.add(cityItemNew);
        cityItemNew=new CityItemNew(6,"Gurgaon"); cityItemNews.add(cityItemNew);
        cityItemNew=new CityItemNew(8,"Delhi"); cityItemNews.add(cityItemNew);
        cityItemNew=new CityItemNew(11,"Chennai"); cityItemNews.add(cityItemNew);

        // The preferences file name comes from a string resource. Every key below is read from or
        // written to that same file.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.shared_preferences),
                Context.MODE_PRIVATE);
        editor = prefs.edit();
        selectedID = prefs.getInt("cityID", 0);
        containerLayout = (RelativeLayout)v.findViewById(R.id.welcome_slide_3_pincode);
        containerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        detectLocation=(FloatingActionButton) v.findViewById(R.id.detect_my_location_fab);

        gridView = (GridView) v.findViewById(R.id.cities);
        // The adapter receives the three parallel arrays and the saved ID, so a cell can be
        // highlighted when its ID equals selectedID.
        citySelectionAdapter = new CitySelectionAdapter(getContext(),
                R.layout.grid_item_city_selection, cityName, cityImages, cityIDs, selectedID);
        gridView.setAdapter(citySelectionAdapter);

        // Reports a screen visit with the stored user ID, or "0" when no user ID is saved.
        Map<String, Object> eventValues=new HashMap<>();
        eventValues.put("Screen Name","City Selection");
        eventValues.put("User ID",prefs.getString("userID","0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen",eventValues);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The tapped position is mapped to its city ID through the parallel cityIDs array
                // and becomes the adapter's highlighted city.
                citySelectionAdapter.setSelectedID(cityIDs[pos]);

                Map<String, Object> eventValues=new HashMap<>();
                eventValues.put("Location Interaction","City Selection");
                eventValues.put("City ID Selected",cityIDs[pos]);
                eventValues.put("City Selected",cityName[pos]);
                eventValues.put("User ID",prefs.getString("userID","0"));
                TimeSaverzApplication.sendCleverTapEvent("City Selection",eventValues);
                 // A manual pick stores an empty area and pincode, replacing any detected ones.
                 pincodeAPI = "";
                 storeArea("", cityIDs[pos], cityName[pos]);
                // storeArea has already started BookingActivity and dismissed the dialog by the
                // time this redraw is requested.
                citySelectionAdapter.notifyDataSetChanged();
            }
        });

        // The order matters here. createLocationRequest sets mLocationRequest at once when the
        // client is connected, and startLocationUpdates refuses to run while it is null. The
        // settings check started inside createLocationRequest reports back later, on its own
        // callback.
        detectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLocationRequest();
                displayLocation();
            }
        });

        return v;
    }

    /**
     * With permission, updates start at once. Without it, the system permission prompt is shown,
     * and the answer returns through onRequestPermissionsResult.
     */
    private void displayLocation() {
        grantedPermission=checkPermission();
        if(grantedPermission) {
            startLocationUpdates();
        }
        else {
            grantPermission(grantedPermission);
        }
    }

    /**
     * Only this fragment's own request code is handled. An empty result array, as from an
     * interrupted prompt, or a denial leads to no action and no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startLocationUpdates();
                }
                break;
        }
    }

    /**
     * Reverse-geocodes one address for the fix, fills the shared fields, and picks the validation
     * path. A city found in the local table is checked by validateCity; an unknown city goes to
     * the server.
     */
    private void getAddress(double latitude, double longitude) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(getContext(), Locale.getDefault());


        try {
            // Geocoding does network I/O and can throw IOException. The catch logs it and tells the
            // user the location could not be read.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // A fresh builder for each call keeps an earlier detection's address lines out of the
            // new area.
            areaBuilder = new StringBuilder();
            if (Geocoder.isPresent()) {

                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    // The locality can be null. getCityID then finds no match, because
                    // equalsIgnoreCase(null) is false, so validation falls to the server.
                    String city = address.getLocality();
                    pincodeAPI = address.getPostalCode();
                    cityAPI = city;
                    int addressLength;
                    addressLength = address.getMaxAddressLineIndex();
                    // Lines 0 to the highest address-line index are joined with single spaces,
                    // e.g. an index of 2 gives "line0 line1 line2"; an index of -1 (no lines)
                    // leaves the area empty.
                    for (int i = 0; i <= addressLength; i++) {
                        if (i != 0)
                            areaBuilder.append(' ').append(address.getAddressLine(i));
                        else
                            areaBuilder.append(address.getAddressLine(i));

                    }
                    // Worked example: a locality of "Pune" gives 2 and takes the local path.
                    // "Bengaluru" is not in the table, which spells it "Bangalore", so it gives -1
                    // and is sent to the server.
                    cityID = getCityID(city);
                    if(cityID != -1){
                        validateCity(city, areaBuilder.toString());
                    }else{
                        validateCityFromServer();
                    }





                } else {
                    Toast.makeText(getContext(), "Couldn't get the location. Make sure location is enabled on the device", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "Couldn't get the location. Make sure location is enabled on the device", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException ex) {

            String errorString = ex.getMessage();
            Log.e("tag", "" + errorString, ex);
            Toast.makeText(getContext(), "Couldn't get the location. Make sure location is enabled on the device", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks the server whether the geocoded city and pincode are served, using basic-auth
     * credentials from the application class. The call is queued asynchronously, and its callbacks
     * run after getAddress has returned.
     */
    private void validateCityFromServer() {

         TimeSaverzApplication
                .getV5ApiEndpointInterface()
                .validateCityJSON(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), cityAPI, pincodeAPI)
                .enqueue(new Callback<CityValidation>() {
                    @Override
                    public void onResponse(Response<CityValidation> response, Retrofit retrofit) {
                        // The reply can arrive after the dialog is gone. Both storeArea and the
                        // toasts need an attached fragment, so late replies are dropped.
                        if (isAdded() && isVisible()) {
                            if (response.body() != null) {
                                CityValidation cityValidationObject = response.body();
                                // On success the server's own city ID and name replace the
                                // geocoded ones before saving. A null body, or a false status with
                                // no error object, leaves everything unchanged and shows nothing.
                                if (cityValidationObject.getStatus() && cityValidationObject.getData() != null) {
                                    data = cityValidationObject.getData();
                                    cityID=data.getCityID();
                                    cityAPI=data.getCityName();

                                    Map<String, Object> eventValues=new HashMap<>();
                                    eventValues.put("Location Interaction","Auto Detect Location");
                                    eventValues.put("City ID Selected",cityID);
                                    eventValues.put("City Selected",cityAPI);
                                    eventValues.put("User ID",prefs.getString("userID","0"));
                                    TimeSaverzApplication.sendCleverTapEvent("City Selection",eventValues);
                                    storeArea(areaBuilder.toString(), cityID, cityAPI);

                                } else if (cityValidationObject.getError() != null) {

                                    Map<String, Object> eventValues=new HashMap<>();
                                    eventValues.put("Pincode",pincodeAPI);
                                    eventValues.put("City Selected",cityAPI);
                                    eventValues.put("User ID",prefs.getString("userID","0"));
                                    TimeSaverzApplication.sendCleverTapEvent("Area Not Serviceable",eventValues);

                                    com.norvevo.timesaverz.model.Error error = cityValidationObject.getError();
                                    if (error.getMessage() != null) {
                                        Toast.makeText(getContext(), error.getMessage() , Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }

            @Override
            public void onFailure(Throwable t) {
                // Any transport failure is reported as a connection problem. The cause only reaches
                // the log.
                if (isAdded() && isVisible()) {
                    if (t != null && t.getMessage() != null)
                        Log.e(TAG, "" + t.getMessage());
                    Toast.makeText(getContext(), "Couldn't connect. Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * Scans the table in order with an exact, case-insensitive name comparison and returns the
     * first match's ID, or -1. The fields cityIndex and localCityID are reused as the loop counter
     * and result.
     */
    public int getCityID(String location) {
        localCityID=-1;
        for ( cityIndex = 0; cityIndex <cityItemNews.size() ; cityIndex++) {
            if(cityItemNews.get(cityIndex).getCityName().equalsIgnoreCase(location))
            {localCityID=cityItemNews.get(cityIndex).getCityID(); break;}

        }
        return localCityID;
    }


    /**
     * Does a case-sensitive substring test on the locality, so "Navi Mumbai" passes through
     * "Mumbai" but "pune" fails. It saves the fields cityID and cityAPI, not the location
     * argument, and its areaBuilder parameter shadows the field of the same name.
     */
    private void validateCity(String location,String areaBuilder) {

            if (location.contains("Mumbai") || location.contains("Thane") || location.contains("Mira Bhayandar") || location.contains("Delhi") || location.contains("New delhi") || location.contains("Gurgaon") ||
                    location.contains("Hyderabad") || location.contains("Pune") || location.contains("Bangalore")||location.contains("Bengaluru")||location.contains("Chennai")) {

                Map<String, Object> eventValues=new HashMap<>();
                eventValues.put("Location Interaction","Auto Detect Location");
                eventValues.put("City ID Selected",cityID);
                eventValues.put("City Selected",cityAPI);
                eventValues.put("User ID",prefs.getString("userID","0"));
                TimeSaverzApplication.sendCleverTapEvent("City Selection",eventValues);
                storeArea(areaBuilder, cityID, cityAPI);
            } else {
                Toast.makeText(getContext(), "We Don't Serve in your City ", Toast.LENGTH_SHORT).show();
            }
        }

    /**
     * Saves the choice and then switches the app to it. The preferences are applied before the
     * table clear and the restart, so the new BookingActivity reads the new city.
     */
    private void storeArea(String formattedAddress, int cityID, String cityName) {

        //stores the selected area and city in user preferences
        if (formattedAddress != null)
            editor.putString("area", formattedAddress);
        // pincodeAPI is written on manual picks too, where the click handler clears it to "" first.
        if (pincodeAPI != null)
            editor.putString("userPincode", pincodeAPI);
        // A cityID of -1 keeps the stored city ID, and a null name keeps the stored name.
        if (cityID != -1)
            editor.putInt("cityID", cityID);
        if (cityName != null)
            editor.putString("cityName", cityName);

        // Resets the saved address selection to 0 and empty strings, so no address chosen under
        // the previous city survives the change.
        editor.putInt("selectedAddressID" , 0);
        editor.putInt("selectedUserAreaID" , 0);
        editor.putString("selectedUserAddress" , "");
        editor.putString("selectedFormattedAddress" , "");

        editor.apply();


        // Clear all master data tables before switching city
        try {
            // A SQLException is only logged, and the restart goes ahead even when the tables were
            // not cleared.
            TimeSaverzApplication.clearMasterDataTables();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), BookingActivity.class);
        // Clearing the task removes the current activities, so BookingActivity becomes the only
        // screen in the new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Written after the tables are cleared, in a second apply, just before the new activity
        // starts.
        editor.putBoolean("isMasterDataParsing",true).apply();

        getActivity().startActivity(intent);
        getDialog().dismiss();

    }

    /**
     * Needs a connected client. It builds a high-accuracy request (10000 ms interval, 5000 ms
     * fastest, 10 m minimum move) and asks the settings API whether the device meets it. The
     * answer arrives asynchronously.
     */
    private void createLocationRequest() {
        if (mGoogleClientForLocation!=null && mGoogleClientForLocation.isConnected()) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setSmallestDisplacement(DISPLACEMENT);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleClientForLocation, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    // Only the two failure codes are handled. Success and any other code leave the
                    // switch with no action, since displayLocation starts the updates separately.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            if (isAdded()) {
                                try {
                                    Log.e("req", "yes");
                                    // The resolution dialog is started on the host activity, so
                                    // its result reaches the activity with REQUEST_CHECK_SETTINGS,
                                    // not this fragment. A SendIntentException is ignored.
                                    status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException e) {
                                }
                            }
                            break;
                        // The settings cannot be changed from inside the app, so a dialog the user
                        // cannot cancel explains this, and OK simply closes it.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            if (isAdded()){
                                doneOnce=true;
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setCancelable(false);
                                builder.setTitle(getString(R.string.not_enabled_location));
                                builder.setMessage(getString(R.string.enable_location_setting));
                                builder.setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                final AlertDialog alertDialog=builder.create();
                                // The positive button can be looked up only once the dialog is
                                // showing, so its colour is set in the show listener.
                                alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow( DialogInterface dialogInterface ) {

                                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(),R.color.primary_blue));
                                    }
                                });

                                alertDialog.show();

                            }
                            break;



                    }

                }
            });
        }else
        {
            // When the client is not connected, mLocationRequest is not rebuilt, and the user sees
            // the location error only if the fragment is still attached.
            if(isAdded())
            Toast.makeText(getContext(), "Couldn't get the location. Make sure location is enabled on the device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs a connected client, a built request and granted permission. A revoked permission
     * raises SecurityException, which is only logged.
     */
    private void startLocationUpdates() {

        if (mGoogleClientForLocation!=null && mGoogleClientForLocation.isConnected() && mLocationRequest!=null) {
            try {
                Toast.makeText(getContext(),"Trying to fetch your location...",Toast.LENGTH_SHORT).show();
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleClientForLocation, mLocationRequest, new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                // Only the first fix is used; the listener removes itself on
                                // arrival, and geocoding runs only while added.
                                if (mGoogleClientForLocation.isConnected())
                                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleClientForLocation, this);
                                if (isAdded()) {
                                    currentLocation=location;
                                    geoLocation();
                                }
                            }
                        });}
            catch (SecurityException e)
            {
                if(e.getMessage()!=null)
                    Log.e("Error",e.getMessage()+" ");
            }
        }
        else{
            Toast.makeText(getContext(),"Couldn't get the location. Make sure location is enabled on the device",Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Connecting starts nothing by itself. Location work begins only from the detect button or the
     * locationEnabled check in onResume.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    /**
     * Reconnects at once, so a suspended client is brought back without any user action.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleClientForLocation.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(LOG_TAG,"Connection failed with error code: " + connectionResult.getErrorCode());
    }

    /**
     * Connects here and disconnects in onStop, which keeps the client connected only while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(mGoogleClientForLocation!=null)
            mGoogleClientForLocation.connect();
    }

    @Override
    public void onStop() {

        if (mGoogleClientForLocation!=null)
            mGoogleClientForLocation.disconnect();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The client always exists once onCreate has run. This call reconnects it if it was
        // dropped while paused.
        if (!mGoogleClientForLocation.isConnected())
            mGoogleClientForLocation.connect();

        // When the static flag is set, the same permission-then-updates path as displayLocation is
        // retried once, with no new settings check. It uses whatever mLocationRequest was last
        // built.
        if(locationEnabled)
        {
            locationEnabled=false;
            if(!checkPermission())
            {
                grantPermission(false);
            }else {
                startLocationUpdates();
            }
        }
    }

    /**
     * Turns the stored fix into coordinates and hands them to getAddress. A missing fix only shows
     * a message.
     */
    private void geoLocation() {
        double latitude, longitude;

        if(currentLocation!=null) {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
            autoDetectLocation=true;
            // A fix of exactly 0.0, 0.0 is treated as no fix and never geocoded, while a fix of
            // 0.0, 12.5 is still used.
            if(latitude==0 && longitude==0)
            {
                Toast.makeText(getContext(),"Couldn't get the location. Make sure location is enabled on the device",Toast.LENGTH_SHORT).show();
                return;
            }
            getAddress(latitude, longitude);
        }else{
            Toast.makeText(getContext(),"Couldn't get the location. Make sure location is enabled on the device",Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Checks fine location only. Coarse location alone counts as not granted.
     */
    @TargetApi(23)
    private boolean checkPermission() {
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED;


    }

    /**
     * Both callers here pass false, so the fragment's own requestPermissions is called and the
     * answer returns to onRequestPermissionsResult in this fragment. A true argument would show
     * only a generic message.
     */
    private void grantPermission(boolean gotPermission) {

        if(!gotPermission)
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_REQUEST_CODE);
        else
        {
            Toast.makeText(getContext(),"Something Went Wrong!!",Toast.LENGTH_SHORT).show();
        }
    }




}
