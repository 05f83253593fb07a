/*
 * Lets the user pick a service city, either by tapping a grid of cities or by detecting the device
 * location. For detection, the fragment checks location settings, asks for the fine-location
 * permission if needed, takes one fused-location fix, and reverse-geocodes it into a locality,
 * pincode and joined address lines. The locality is checked locally against seven known cities, or
 * else by the server. Both the manual and the detected result end in storeArea, which copies area,
 * city ID, pincode and city name into an IntroDialogFragment parent. The fields cityID, cityAPI,
 * pincodeAPI, addressBuilder and autoDetectLocation are shared across these steps and their
 * callbacks.
 */
package com.norvevo.timesaverz.fragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.norvevo.timesaverz.adapter.CitySelectionAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.CityItemNew;
import com.norvevo.timesaverz.model.CityValidation;
import com.norvevo.timesaverz.model.Data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The location client is built in onCreate, connected in onStart and onResume, and disconnected in
 * onStop. A detection can only start while the client is connected.
 */
public class CitySelectionFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    // Location updates intervals in milliseconds
    private static final int UPDATE_INTERVAL = 10000; // 10 sec
    private static final int FASTEST_INTERVAL = 5000; // 5 sec
    private static final int DISPLACEMENT = 10; // 10 meters

    // Google client to interact with Google API
    GoogleApiClient mGoogleClientForLocation;

    /**
     * Null until createLocationRequest runs with a connected client; startLocationUpdates does
     * nothing useful while it is null.
     */
    LocationRequest mLocationRequest;

    /**
     * The address lines of the last geocode, joined; both validation paths store it as the area.
     */
    private StringBuilder addressBuilder;

    /**
     * Holds the geocoded locality first; a successful server validation overwrites it with the
     * server's city name.
     */
    private String cityAPI;

    /**
     * Set from the geocoded postal code and cleared by a manual grid pick; storeArea always passes
     * its current value to the parent.
     */
    private String pincodeAPI="";

    Data data;

    /**
     * Kept as a field only as the loop index of getCityID; its value has no meaning between calls.
     */
    private int cityIndex;

    /**
     * Filled by onCreateView with seven entries. Each new view appends seven more, but getCityID
     * stops at the first match, so duplicates give the same result.
     */
    ArrayList<CityItemNew> cityItemNews = new ArrayList<>();

    private static final String SCREEN_NAME = "City Selection Page";
    private static final String LOG_TAG = "CheckNetworkStatus";

    CitySelectionAdapter citySelectionAdapter;

    GridView gridView;

    FloatingActionButton detectLocation;

    /**
     * The city ID of the current detection: from getCityID, then replaced by the server's ID when
     * the server validates.
     */
    int cityID ;

    CityItemNew cityItemNew;

    /**
     * Result slot of getCityID, reset to -1 on each call.
     */
    int localCityID = -1;

    boolean grantedPermission;

    private static final String TAG = "CitySelectionFragment";

    public static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Becomes true once the "settings cannot be changed" dialog has been shown, so later
     * visibility changes stop re-running the settings check.
     */
    boolean doneOnce;

    /**
     * Set true on the first geocoded fix and never reset here. After that, manual grid picks also
     * make the parent continue.
     */
    boolean autoDetectLocation;

    Location currentLocation;

    /**
     * Static flag read and cleared in onResume. When it is true on resume, location updates start,
     * or the permission is requested first.
     */
    public static boolean locationEnabled;

    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * cityName, cityImages and cityIDs are parallel arrays indexed by grid position; the adapter
     * and the click handler both rely on that alignment.
     */
    String cityName[] = TimeSaverzApplication.cityNames;

    int cityImages[] = TimeSaverzApplication.cityImages;

    int cityIDs[] = TimeSaverzApplication.cityIDs;

    /**
     * Sends the screen-view hits and builds the location client. The client is not connected here;
     * onStart does that.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // To track the no.of times user visits the page.
        Tracker mTracker = TimeSaverzApplication.getApplication().
                getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), SCREEN_NAME, null);

        mGoogleClientForLocation = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    @Override
    public void onDestroy()
    {
        Log.v(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater
                .inflate(R.layout.fragment_city_selection, container, false);

        // Local name-to-ID table for getCityID. The IDs are not contiguous (1, 2, 3, 5, 6, 8, 11),
        // so an ID can't be derived from a list position.
        cityItemNew=new CityItemNew(1,"Mumbai");
        cityItemNews.add(cityItemNew);

        cityItemNew=new CityItemNew(2,"Pune");
        cityItemNews.add(cityItemNew);

        cityItemNew=new CityItemNew(3,"Bangalore");
        cityItemNews.add(cityItemNew);

        cityItemNew=new CityItemNew(5,"Hyderabad");
        cityItemNews.add(cityItemNew);

        cityItemNew=new CityItemNew(6,"Gurgaon");
        cityItemNews.add(cityItemNew);

        cityItemNew=new CityItemNew(8,"Delhi");
        cityItemNews.add(cityItemNew);

        cityItemNew=new CityItemNew(11,"Chennai");
        cityItemNews.add(cityItemNew);

        detectLocation = (FloatingActionButton) view.findViewById(R.id.detect_my_location_fab);

        gridView=(GridView) view.findViewById(R.id.cities);
        citySelectionAdapter = new CitySelectionAdapter(getContext(),R.layout.grid_item_city_selection,
                cityName,cityImages,cityIDs,0);
        gridView.setAdapter(citySelectionAdapter);

        // The clicked position indexes all three parallel arrays. For example, position 0 gives
        // cityIDs[0] and cityName[0].
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped city as selected in the adapter. notifyDataSetChanged below
                // redraws the grid to show it.
                citySelectionAdapter.setSelectedID(cityIDs[position]);

                // Capture Events on CleverTap
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("Location Interaction", "City Selection");
                eventValue.put("City ID Selected", cityIDs[position]);
                eventValue.put("City Selected", cityName[position]);
                eventValue.put("User ID", 0);
                TimeSaverzApplication.sendCleverTapEvent("City Selection", eventValue);

                // The area and pincode are empty for a manual pick. The parent continues only if
                // autoDetectLocation is already true.
                pincodeAPI = "";
                storeArea("",cityIDs[position],cityName[position]);
                citySelectionAdapter.notifyDataSetChanged();
            }
        });

        // createLocationRequest must run first: it builds mLocationRequest synchronously before
        // its settings check returns, and startLocationUpdates needs that object to be non-null.
        detectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                createLocationRequest();
                displayLocation();
            }
        });

        return view;
    }

    /**
     * Starts updates right away if fine location is already granted. Otherwise it asks, and
     * onRequestPermissionsResult resumes the flow.
     */
    private void displayLocation()
    {
            grantedPermission = checkPermission();
            if (grantedPermission)
            {
                startLocationUpdates();
            }
            else
                grantPermission(grantedPermission);
    }

    /**
     * Only one permission is requested, so only the first result is checked. A denial or an empty
     * result (a cancelled request) leaves the flow stopped without a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startLocationUpdates();
            }
        }
    }

    /**
     * Reverse-geocodes one fix into cityAPI, pincodeAPI and addressBuilder, then picks a
     * validation path. A match in the local table goes to validateCity; anything else goes to the
     * server.
     */
    private void getAddress(double lat, double lng)
    {
        try
        {
            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
            // Asks for at most one result. The lookup runs on the calling thread, which here is
            // the location listener's callback.
            List<Address> list=geocoder.getFromLocation(lat, lng, 1);
            // Reset before any check, so a failed or empty lookup leaves an empty builder, not the
            // previous address.
            addressBuilder = new StringBuilder();
            if(geocoder.isPresent())
            {
                if (list!=null && !list.isEmpty())
                {
                    Address address = list.get(0);
                    String placeName = address.getLocality();
                    pincodeAPI = address.getPostalCode();
                    cityAPI = placeName;
                    int maxAddress = address.getMaxAddressLineIndex();

                    // Lines are joined with single spaces. For example, max index 2 gives "L0 L1
                    // L2". At -1 (no lines), the loop does not run.
                    for(int i=0;i<=maxAddress;i++)
                    {
                        if(i!=0) addressBuilder.append(' ').append(address.getAddressLine(i));
                        else addressBuilder.append(address.getAddressLine(i));
                    }
                    // Example: locality "Pune" gives ID 2 and goes to validateCity. Locality
                    // "Noida" gives -1 and goes to the server with "Noida" and the geocoded
                    // pincode.
                    cityID = getCityID(placeName);
                    if (cityID != -1)
                    {
                        validateCity(placeName,addressBuilder.toString());
                    }
                    else validateCityFromServer();
                }
                else
                {
                    Toast.makeText(getContext(), "Couldn't get the location. Make sure location is enabled on the device", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(getContext(), "Couldn't get the location. Make sure location is enabled on the device", Toast.LENGTH_SHORT).show();
            }

        }

        catch (IOException e)
        {
            // A geocoder I/O failure is logged and the user is told the location could not be read.
            Log.e("tag", "" + e.getMessage(), e);
            Toast.makeText(getContext(), "Couldn't get the location. Make sure location is enabled on the device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server whether the detected city and pincode are serviceable.
     */
    private void validateCityFromServer()
    {
        Call<CityValidation> validateCity = TimeSaverzApplication.getV5ApiEndpointInterface().
                validateCityJSON(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                        cityAPI,pincodeAPI);

        validateCity.enqueue(new Callback<CityValidation>()
        {
            @Override
            public void onResponse(Response<CityValidation> response, Retrofit retrofit)
            {
                // A response that arrives after the fragment is detached or hidden is dropped, so
                // no Toast or parent update runs without a context.
                if(isAdded() && isVisible())
                {
                    if(response.body()!=null)
                    {
                        CityValidation cityValidation = response.body();
                        // Success needs both a true status and a data object. The server's ID and
                        // name then replace the geocoded ones before they are stored.
                        if(cityValidation.getStatus() == true && cityValidation.getData()!=null)
                        {
                            data = cityValidation.getData();
                            cityID = data.getCityID();
                            cityAPI = data.getCityName();

                            // Capture Events on CleverTap
                            Map<String, Object> eventValue1 = new HashMap<String, Object>();
                            eventValue1.put("Location Interaction", "Auto Detect Location");
                            eventValue1.put("City ID Selected", cityID);
                            eventValue1.put("City Selected", cityAPI);
                            eventValue1.put("User ID", 0);
                            TimeSaverzApplication.sendCleverTapEvent("City Selection", eventValue1);

                            // The area is the address lines joined in getAddress.
                            storeArea(addressBuilder.toString(),cityID,cityAPI);
                        }
                        else if(cityValidation.getError()!=null)
                        {
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("Pincode", pincodeAPI);
                            eventValue.put("City Selected", cityAPI);
                            eventValue.put("User ID", 0);
                            TimeSaverzApplication.sendCleverTapEvent("Area Not Serviceable", eventValue);

                            com.norvevo.timesaverz.model.Error error = cityValidation.getError();
                            if(error.getMessage()!=null)
                            {
                                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t)
            {
                // Any transport failure is reported to the user as a connection problem.
                if(isAdded() && isVisible())
                {
                    if(t!=null && t.getMessage()!=null)
                        Log.e(TAG, ""+t.getMessage());
                    Toast.makeText(getContext(), "Couldn't connect. Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Linear, case-insensitive search of the local table that returns the first match's ID, or -1.
     * For example, "pune" gives 2. A null city gives -1, because equalsIgnoreCase returns false
     * for null.
     */
    public int getCityID(String city)
    {
        localCityID = -1;
        for(cityIndex=0;cityIndex<cityItemNews.size();cityIndex++)
        {
            if(cityItemNews.get(cityIndex).getCityName().equalsIgnoreCase(city))
            {
                localCityID = cityItemNews.get(cityIndex).getCityID();
                break;
            }
        }
        return localCityID;
    }

    /**
     * Called only after getCityID matched, with the joined address lines as subLocality. The
     * checks use case-sensitive contains, so a locality like "PUNE" matches the table but falls
     * through to the "don't serve" Toast. The first matching branch wins.
     */
    private void validateCity(String placeName, String subLocality)
    {
        // Each serviced branch sends the same "Auto Detect Location" event with cityID and
        // cityAPI, then stores the address lines as the area.
        if(placeName.contains("Mumbai") ||
                placeName.contains("Thane") ||
                placeName.contains("Mira Bhayandar") )
        {
            // Capture Events on CleverTap
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("Location Interaction", "Auto Detect Location");
            eventValue.put("City ID Selected", cityID);
            eventValue.put("City Selected", cityAPI);
            eventValue.put("User ID", 0);
            TimeSaverzApplication.sendCleverTapEvent("City Selection", eventValue);
            storeArea(subLocality,cityID,cityAPI);
        }

        else if(placeName.contains("Delhi") || placeName.contains("New delhi") ||
                placeName.contains("Gurgaon"))
        {
            // Capture Events on CleverTap
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("Location Interaction", "Auto Detect Location");
            eventValue.put("City ID Selected", cityID);
            eventValue.put("City Selected", cityAPI);
            eventValue.put("User ID", 0);
            TimeSaverzApplication.sendCleverTapEvent("City Selection", eventValue);
            storeArea(subLocality,cityID,cityAPI);
        }

        else if(placeName.contains("Hyderabad"))
        {
            // Capture Events on CleverTap
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("Location Interaction", "Auto Detect Location");
            eventValue.put("City ID Selected",cityID);
            eventValue.put("City Selected", cityAPI);
            eventValue.put("User ID", 0);
            TimeSaverzApplication.sendCleverTapEvent("City Selection", eventValue);
            storeArea(subLocality,cityID,cityAPI);
        }
        else if(placeName.contains("Pune"))
        {
            // Capture Events on CleverTap
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("Location Interaction", "Auto Detect Location");
            eventValue.put("City ID Selected", cityID);
            eventValue.put("City Selected", cityAPI);
            eventValue.put("User ID", 0);
            TimeSaverzApplication.sendCleverTapEvent("City Selection", eventValue);
            storeArea(subLocality,cityID,cityAPI);
        }

        else if(placeName.contains("Bangalore") || placeName.contains("Bengaluru"))
        {
            // Capture Events on CleverTap
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("Location Interaction", "Auto Detect Location");
            eventValue.put("City ID Selected", cityID);
            eventValue.put("City Selected", cityAPI);
            eventValue.put("User ID", 0);
            TimeSaverzApplication.sendCleverTapEvent("City Selection", eventValue);
            storeArea(subLocality,cityID,cityAPI);
        }
        else if(placeName.contains("Chennai"))
        {
            // Capture Events on CleverTap
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("Location Interaction", "Auto Detect Location");
            eventValue.put("City ID Selected", cityID);
            eventValue.put("City Selected", cityAPI);
            eventValue.put("User ID", 0);
            TimeSaverzApplication.sendCleverTapEvent("City Selection", eventValue);
            storeArea(subLocality,cityID,cityAPI);
        }
        else
        {
            // Reached when the locality matched the table only ignoring case, or matched none of
            // the substrings above.
            Toast.makeText(getContext(), "We Don't Serve in your City "+placeName,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing unless the parent fragment is an IntroDialogFragment. The parent only continues
     * when autoDetectLocation is already true. For example, a first manual tap before any
     * detection stores Pune's data but doesn't continue.
     */
    private void storeArea(String area,int cityID, String cityName)
    {
        if(getParentFragment() instanceof IntroDialogFragment)
        {
            IntroDialogFragment introDialogFragment = (IntroDialogFragment) getParentFragment();

            introDialogFragment.setArea(area);
            introDialogFragment.setCityID(cityID);
            // Sends the last geocoded pincode; a manual pick has cleared it to "".
            introDialogFragment.setUserPincode(pincodeAPI);
            introDialogFragment.setCityName(cityName);

            if(autoDetectLocation)
                introDialogFragment.storeCityDataAndContinue();
        }
    }

    /**
     * Builds the request and asks the settings API, asynchronously, whether the device settings
     * can satisfy it. If the client is not connected, it shows a Toast instead (only while added).
     */
    private void createLocationRequest()
    {
        if (mGoogleClientForLocation != null && mGoogleClientForLocation.isConnected())
        {
            mLocationRequest = new LocationRequest();
            // Updates every 10 s, no faster than every 5 s, at high accuracy, and only after 10 m
            // of movement.
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setSmallestDisplacement(DISPLACEMENT);

            final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.
                    Builder().addLocationRequest(mLocationRequest);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.
                    checkLocationSettings(mGoogleClientForLocation, builder.build());
            // Only two outcomes are handled. A settings-satisfied status takes no action here, so
            // any update start comes from the caller or from onResume.
            result.setResultCallback(new ResultCallback<LocationSettingsResult>()
            {
                @Override
                public void onResult(@NonNull LocationSettingsResult result)
                {
                    final Status status = result.getStatus();

                    switch (status.getStatusCode())
                    {
                        // The system dialog is launched through the activity with
                        // REQUEST_CHECK_SETTINGS, so its result goes to the activity and not to
                        // this fragment.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            if(isAdded())
                            {
                                try
                                {
                                    Log.e("req","yes");
                                    status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException ignored) {}
                            }
                            break;

                        // Settings can't be changed from the app, so the user is told to enable
                        // location and doneOnce stops repeat checks. The break sits inside the if,
                        // but this is the last case, so the switch ends either way.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            if(isAdded())
                            {
                                doneOnce = true;
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                                builder1.setCancelable(false);
                                builder1.setTitle(getString(R.string.not_enabled_location));
                                builder1.setMessage(getString(R.string.enable_location_setting));
                                builder1.setPositiveButton(getString(R.string.ok_text),
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                dialog.cancel();
                                            }
                                        });

                                final AlertDialog dialog = builder1.create();
                                // The positive button only exists once the dialog is shown, so its
                                // color is set in the show listener and not before show().
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialogInterface)
                                    {
                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).
                                                setTextColor(ContextCompat.getColor(getContext(),R.color.primary_blue));
                                    }
                                });
                                dialog.show();
                                break;
                            }
                    }
                }
            });
        }
        else
        {
            if(isAdded())
                Toast.makeText(getContext(), "Couldn't get the location. Make sure location is enabled on the device",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs a connected client and a built request; otherwise it shows a Toast. A
     * SecurityException, thrown when the permission is missing at call time, is only logged.
     */
    private void startLocationUpdates()
    {
        if (mGoogleClientForLocation != null && mGoogleClientForLocation.isConnected() && mLocationRequest != null)
        {
            try
            {
                Toast.makeText(getContext(), "Trying to fetch your location...",Toast.LENGTH_SHORT).show();
                // Only the first fix is used: the listener removes itself when it arrives.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleClientForLocation, mLocationRequest,
                        new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location)
                            {
                                // Removing updates needs a connected client, hence the guard. The
                                // fix is still used below if the fragment is added.
                                if (mGoogleClientForLocation.isConnected())
                                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleClientForLocation, this);
                                if(isAdded())
                                {
                                    currentLocation = location;
                                    geoLocation();
                                }
                            }
                        });
            }
            catch (SecurityException error)
            {
                Log.e("Error" , error.getMessage());
            }
        }
        else
        {
            Toast.makeText(getContext(), "Couldn't get the location. Make sure location is enabled on the device",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Connecting starts nothing by itself; detection begins from the button, the visibility hint
     * or onResume.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {

    }

    /**
     * A suspended connection is reconnected right away.
     */
    @Override
    public void onConnectionSuspended(int i)
    {
        mGoogleClientForLocation.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result)
    {
        Log.e(LOG_TAG, "Connection failed with error code: " + result.getErrorCode());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (mGoogleClientForLocation != null)
        {
            mGoogleClientForLocation.connect();
        }
    }

    /**
     * Connects again if needed, because onStop disconnects and a detection needs a connected
     * client. A pending locationEnabled flag is consumed once per resume.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if(!mGoogleClientForLocation.isConnected())
        {
            mGoogleClientForLocation.connect();
        }

        if(locationEnabled)
        {
            locationEnabled = false;
            boolean permission = checkPermission();
            if(!permission)
            {
                grantPermission(permission);
            }
            else startLocationUpdates();
        }

    }

    @Override
    public void onStop()
    {
        if (mGoogleClientForLocation != null)
        {
            mGoogleClientForLocation.disconnect();
        }
        super.onStop();
    }

    /**
     * When the page becomes visible, the settings check runs again until doneOnce is set. If this
     * is called before onCreate, the client is null, and createLocationRequest shows no Toast
     * because the fragment is not yet added.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && !doneOnce)
        {
            createLocationRequest();
        }
    }

    /**
     * Marks the flow as auto-detected before the coordinate check, even if geocoding later fails.
     * A fix at exactly (0, 0) is treated as no location.
     */
    private void geoLocation()
    {
        if (currentLocation!= null)
        {
            double latitude = currentLocation.getLatitude();
            double longitude = currentLocation.getLongitude();
            autoDetectLocation = true;
            if (latitude != 0 || longitude != 0)
                getAddress(latitude, longitude);
            else
                Toast.makeText(getContext(), "Couldn't get the location. Make sure location is enabled on the device",Toast.LENGTH_SHORT).show();

        }
        else
        {
            Toast.makeText(getContext(), "Couldn't get the location. Make sure location is enabled on the device",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; it is the same permission that grantPermission
     * requests.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission()
    {
        return ActivityCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION )
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests fine location with PERMISSION_REQUEST_CODE, which onRequestPermissionsResult
     * matches. Both callers pass false.
     */
    private void grantPermission(boolean grantedPermission)
    {
        if(!grantedPermission)
            requestPermissions(new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_REQUEST_CODE);
        else
            Toast.makeText(getContext(), "Something Went Wrong!!",Toast.LENGTH_SHORT).show();
    }
}
