/*
 * Shows the signed-in user's profile for editing and sends changes to the server. onCreate takes a
 * ProfileDataItem from the arguments, and onCreateView records screen views, loads shared
 * preferences, binds the views, fills them and attaches listeners, in that order. Dates reach the
 * screen as yyyy-MM-dd and are shown as dd-MM-yyyy, then converted back before sending. Saving
 * runs extractData, which copies the form into instance fields, then saveData, which validates,
 * enqueues a Retrofit call and reads gender, dob and doa from those fields. On success the
 * callback updates the analytics profile and stores name, email and mobile in shared preferences.
 */
package com.norvevo.timesaverz.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.ProfileDataItem;
import com.norvevo.timesaverz.model.UpdateUserDataResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Must be created with arguments holding a parcelable under "profileData", because onCreate calls
 * getArguments() directly.
 */
public class ProfileFragment extends Fragment {

    private static final String TAG = "ProfileFragment";
    private EditText etUserMobileNo, etUserFullName, etEmailAddress;
    private TextView etDob, etDoa, saveBtn, viewDetailsBtn;

    /**
     * dateOfBirth and dateOfAnniversary hold the text of the date fields, while dob and doa hold
     * the yyyy-MM-dd form to send, or null when the field is empty; mobileNo comes from
     * preferences, not from the form.
     */
    private String mobileNo, userFullName, emailAddress, dateOfBirth, dateOfAnniversary, gender, doa, dob, userMobileNo;

    private RadioGroup radioGroup;
    private RadioButton radioSelected;
    private RadioButton rbMale, rbFemale;
    private int radioId;

    /**
     * Shared by onCreateDialog, which sets today with a zero-based month, and datePickerListener,
     * which overwrites them with the chosen date and a one-based month.
     */
    private int year;
    private int month;
    private int day;
    private static final int DATE_DIALOG_DOB = 1;
    private static final int DATE_DIALOG_DOA = 2;
    /**
     * Tells the single shared datePickerListener which field to write; onCreateDialog sets it just
     * before showing the picker.
     */
    int cur=0;
    private ProfileDataItem profileDataItem;

    String userID, BASE_URL;

    View view;
    Context context;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private static final String onFailedMessage = "Profile Update Failed! Please Try Again";


    WebHelper webHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read here so the item is ready when onCreateView fills the form.
        profileDataItem=(ProfileDataItem)getArguments().getParcelable("profileData");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile_new, container, false);

        Tracker t = ((TimeSaverzApplication) getActivity().getApplication()).getTracker(
                TimeSaverzApplication.TrackerName.APP_TRACKER);
        t.setScreenName("My Profile Page");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(),"My Profile Page",null);

        context = getActivity();
        sharedPreferences = context.getSharedPreferences(getActivity().getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Falls back to "" when no user ID is stored, and that value is sent unchanged in the save
        // request.
        userID = sharedPreferences.getString("userID", "");

        webHelper = new WebHelper(context);
        // Order matters: views must be bound before they are filled, and setListeners must run
        // after filling because it attaches a date picker only to date fields that are still
        // empty.
        bindViews();
        getDataFromProfileDataItem(profileDataItem);
        setListeners();

        return view;
    }

    /**
     * Copies the item into fields and views; "0000-00-00" means no date, so only a hint is shown
     * and the text stays empty. For example, a birth date of "1990-05-21" is shown as
     * "21-05-1990", and the field then gets no picker.
     */
    private void getDataFromProfileDataItem(ProfileDataItem profileDataItem){

        userMobileNo = profileDataItem.getUserMobileNumber();
        userFullName = profileDataItem.getUserFullName();
        emailAddress = profileDataItem.getUserEmailAddress();
        dateOfBirth = profileDataItem.getUserDOB();
        dateOfAnniversary = profileDataItem.getUserDOA();
        gender = profileDataItem.getUserGender();

        if(dateOfBirth !=null && !(dateOfBirth.isEmpty())){
            if(dateOfBirth.equalsIgnoreCase("0000-00-00")){
                etDob.setHint("Select birth date");
            } else {
                String formated_dateOfBirth =  formatDate(dateOfBirth);
                etDob.setText(formated_dateOfBirth);
            }
        }

        if(dateOfAnniversary !=null && !(dateOfAnniversary.isEmpty())){
            if(dateOfAnniversary.equalsIgnoreCase("0000-00-00")){
                etDoa.setHint("Select anniversary date");
            } else {
                String formated_dateOfAnniversary = formatDate(dateOfAnniversary);
                etDoa.setText(formated_dateOfAnniversary);
            }
        }

        if(gender !=null && !(gender.isEmpty())){
            // Only "female" or "male", in any case, checks a button; any other value leaves both
            // unchecked.
            if(gender.toLowerCase().equalsIgnoreCase("Female")){
                rbFemale.setChecked(true);
            }else if(gender.toLowerCase().equalsIgnoreCase("Male")){
                rbMale.setChecked(true);
            }
        }

        // "default", in any case, is treated as a placeholder and leaves the field empty.
        if(userFullName != null && !(userFullName.equalsIgnoreCase("default"))){
            etUserFullName.setText(userFullName);
        }

        if(userMobileNo != null && !(userMobileNo.equalsIgnoreCase("default"))){
            etUserMobileNo.setText(userMobileNo);
        }

        if(emailAddress !=null && !(emailAddress.equalsIgnoreCase("default"))){
            etEmailAddress.setText(emailAddress);
        }
    }
    @SuppressLint("SimpleDateFormat")
    private String formatDate(String date){
        Date d = null;
        try {
            d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
        String formateDate = sdf.format(d);
        return formateDate;
    }

    @SuppressLint("SimpleDateFormat")
    private String setFormatDate(String date) {
        Date d=null;
        try {
            d = new SimpleDateFormat("dd-MM-yyyy").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String formateDate = sdf.format(d);
        return formateDate;
    }

    private void bindViews() {
        saveBtn = (TextView) view.findViewById(R.id.save_button);
        etUserMobileNo = (EditText) view.findViewById(R.id.phone_number);
        etUserFullName = (EditText) view.findViewById(R.id.enter_full_name);
        etEmailAddress = (EditText) view.findViewById(R.id.enter_email_id);
        etDob = (TextView) view.findViewById(R.id.enter_dob);
        etDoa = (TextView) view.findViewById(R.id.enter_doa);
        radioGroup = (RadioGroup) view.findViewById(R.id.select_gender_radio);
        rbMale = (RadioButton) view.findViewById(R.id.male);
        rbFemale = (RadioButton) view.findViewById(R.id.female);
        viewDetailsBtn = (TextView) view.findViewById(R.id.view_details_btn);

    }

    /**
     * Copies the current form into the instance fields that saveData and
     * savingUserDataInSharedPref later read.
     */
    private void extractData() {

        userMobileNo = etUserMobileNo.getText().toString();
        userFullName = etUserFullName.getText().toString();
        emailAddress = etEmailAddress.getText().toString();

        dateOfBirth = etDob.getText().toString();
        // An empty date field gives a null dob or doa rather than a converted string.
        if(dateOfBirth!=null && !(dateOfBirth.isEmpty()))
            dob = setFormatDate(dateOfBirth);
        else
            dob = null;
        dateOfAnniversary = etDoa.getText().toString();
        if(dateOfAnniversary!=null && !(dateOfAnniversary.isEmpty()))
            doa = setFormatDate(dateOfAnniversary);
        else
            doa = null;

        mobileNo= sharedPreferences.getString("userMobileNumber","");

        // getCheckedRadioButtonId returns -1 when nothing is checked, so findViewById gives null
        // and gender keeps whatever value it already had, such as the one loaded from the profile.
        radioId = radioGroup.getCheckedRadioButtonId();
        radioSelected = (RadioButton) view.findViewById(radioId);

        if(radioSelected != null){
            gender = radioSelected.getText().toString();
        }

    }

    private void setListeners() {

        // A date already filled from the profile gets no listener, so it cannot be picked again on
        // this screen.
        if((etDob.getText().toString()).isEmpty()){
            etDob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCreateDialog(DATE_DIALOG_DOB);
                }
            });
        }

        if((etDoa.getText().toString()).isEmpty()){
            etDoa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCreateDialog(DATE_DIALOG_DOA);
                }
            });
        }


        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extractData();
                saveData();
            }
        });

        viewDetailsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    /**
     * Called from the date-field listeners rather than by the framework; it opens a picker that
     * starts at today's date. The two cases differ only in the value stored in cur, and the method
     * returns the shown dialog, or null for an unknown id.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        switch (id) {
            case DATE_DIALOG_DOB:
                cur=DATE_DIALOG_DOB;
                d = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, datePickerListener, year, month, day);
                // Makes the window behind the Holo dialog theme transparent.
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                d.show();
                break;
            case DATE_DIALOG_DOA:
                cur=DATE_DIALOG_DOA;
                d = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, datePickerListener, year, month, day);
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                d.show();
                break;
        }
        return d;
    }
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            // DatePicker months are zero-based; for example, picking 5 March 2020 gives
            // selectedMonth 2, which is written as "05-03-2020".
            month = selectedMonth+1;
            day = selectedDay;
            String smonth = String.format("%02d", month);
            String sday = String.format("%02d", day);

            // Any value of cur other than DATE_DIALOG_DOB writes to the anniversary field.
            if (cur==DATE_DIALOG_DOB) {
                // show the selected date as dd-MM-yyyy
                etDob.setText(new StringBuilder().append(sday).append("-")
                        .append(smonth).append("-").append(year));
            }else{
                etDoa.setText(new StringBuilder().append(sday).append("-")
                        .append(smonth).append("-").append(year));
            }
        }
    };


    /**
     * Requires a connection, then checks the trimmed inputs in order (mobile, name, email); the
     * first failure focuses its field, shows an error and sends nothing.
     */
    private void saveData() {
        if(webHelper.isConnected()) {

            final String userMobileNo = etUserMobileNo.getText().toString().trim();
            final String userFullName = etUserFullName.getText().toString().trim();
            final String emailAddress = etEmailAddress.getText().toString().trim();

            // Only the length is checked, so exactly 10 characters pass after trimming, whether or
            // not they are digits.
            if (userMobileNo.length() != 10) {
                etUserMobileNo.requestFocus();
                etUserMobileNo.setError("Please Provide Valid Mobile Number");

            } else if (userFullName.isEmpty()) {
                etUserFullName.requestFocus();
                etUserFullName.setError("Please Provide Your Full Name");

            } else if (emailAddress.equalsIgnoreCase("") || !emailAddress.contains("@") || !emailAddress.contains(".")) {
                etEmailAddress.requestFocus();
                etEmailAddress.setError("Please Provide Valid Email ID");

            } else {

                // Not cancelable, so it stays until a callback branch dismisses it, which happens
                // only while the fragment is added.
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Saving your info...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Mobile, email and name are the trimmed values from this method, while gender,
                // dob and doa come from the fields set by extractData.
                Call<UpdateUserDataResponse> call = TimeSaverzApplication.getV5ApiEndpointInterface().
                        saveProfileData(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),userID, userMobileNo, emailAddress, userFullName, gender, dob, doa);
                call.enqueue(new Callback<UpdateUserDataResponse>() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onResponse(Response<UpdateUserDataResponse> response, Retrofit retrofit) {
                        // The response can arrive after the fragment is detached; in that case no
                        // view, dialog or toast is touched.
                        if(isAdded()) {
                            if (response.body() != null) {
                                if (response.body().isStatus()) {

                                    // Replacing the picker listeners with no-op ones locks a date
                                    // once it has been saved; a field that was empty keeps its
                                    // picker.
                                    if(dob!=null) {
                                        etDob.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });
                                    }

                                    if(doa!=null) {
                                        etDoa.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });
                                    }

                                    // The analytics gender is "M", "F", or "" when gender is
                                    // missing or has any other value.
                                    String ctgender = "";
                                    if(gender!=null){
                                        if (gender.equalsIgnoreCase("Male")) {
                                            ctgender = "M";
                                        } else if (gender.equalsIgnoreCase("female")) {
                                            ctgender = "F";
                                        }
                                    }
                                    // userDob stays null when no birth date was sent or it cannot
                                    // be parsed; anniversary presence is sent only as "Y" or "".
                                    Date userDob = null;
                                    String userAnniversaryPresence = "";
                                    if (dob!=null && !dob.isEmpty()) {
                                        try {
                                            userDob = new SimpleDateFormat("yyyy-MM-dd").parse(dob);
                                        } catch (ParseException e) {
                                            Log.e(TAG, e.getMessage(), e);
                                        }
                                    }
                                    if(doa!=null && !doa.isEmpty()){
                                        userAnniversaryPresence = "Y";
                                    }
                                    TimeSaverzApplication.sendCleverTapProfileInfo(userFullName,userID,emailAddress,userMobileNo,ctgender,userAnniversaryPresence,userDob,"","","");

                                    progressDialog.dismiss();

                                    // Stores the fields set by extractData, which are the
                                    // untrimmed view text, not the trimmed values sent in the
                                    // request.
                                    savingUserDataInSharedPref();


                                    Toast.makeText(getContext(), "Profile Updated Successfully! :)", Toast.LENGTH_SHORT).show();
                                } else {

                                    // Shows the server's error message when one is present,
                                    // otherwise a generic retry message.
                                    if (response.body().getError() != null && response.body().getError().getMessage() != null) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getContext(), response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        progressDialog.dismiss();
                                        Toast.makeText(getContext(), "Please Try Again Later", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), "Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                    @Override
                    public void onFailure(Throwable t) {
                        // Like onResponse, this path requires the fragment to be added
                        // before it dismisses the dialog.
                        if(isAdded()) {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                            Log.e("TAG", "Failed: " + t.getMessage());
                        }
                    }
                });

            }

        }else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The userMobileNumber key is the one extractData reads into mobileNo; apply() writes
     * asynchronously.
     */
    public void savingUserDataInSharedPref(){
        editor.putString("userFullName",userFullName);
        editor.putString("userEmailAddress",emailAddress);
        editor.putString("userMobileNumber",userMobileNo);
        editor.apply();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (sharedPreferences != null) {
                Map<String, Object> screenVisitEvent = new HashMap<>();
                screenVisitEvent.put("Screen Name","My Profile");
                screenVisitEvent.put("User ID",sharedPreferences.getString("userID","0"));
                TimeSaverzApplication.sendCleverTapEvent("Visited Screen",screenVisitEvent);
            }
        }
    }


}
