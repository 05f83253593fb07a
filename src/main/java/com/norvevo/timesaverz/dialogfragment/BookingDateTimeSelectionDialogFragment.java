/*
 * Lets the user pick a booking date and a time slot from two horizontal lists at the bottom of the
 * screen, then reports the choice through DateTimeSlotChangeInterface and closes. The constructor
 * fixes the starting date and slot. A date click refills the shared slot list in place and resets
 * the slot to the first one, while a slot click moves only the slot. Both adapters draw their
 * highlight from newDate and newSlot. Pressing save compares those with the starting values to set
 * dateChanged, sends a "Date Time Selection" event saying whether the default schedule was kept,
 * and dismisses.
 */
package com.norvevo.timesaverz.dialogfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.DateItem;
import com.norvevo.timesaverz.model.SlotItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookingDateTimeSelectionDialogFragment extends DialogFragment {

    private static final String TAG = "BookingDateTimeSelectionDialogFragment";
    /**
     * Every date offered, in display order; adapter positions from clicks index straight into it.
     */
    private List<DateItem> dateItems;
    /**
     * selectedDate and selectedSlot keep the values passed in. newDate and newSlot start equal to
     * them and follow the user's clicks until save compares the two pairs.
     */
    private DateItem selectedDate, newDate;
    /**
     * Working copy of the current date's slots, read by the time adapter. It stays the same list
     * object throughout and is refilled in place when the date changes, so the adapter never needs
     * a new list.
     */
    private List<SlotItem> slotItems;
    private SlotItem selectedSlot, newSlot;
    /**
     * View type returned for the last position in either list; only that row gets WRAP_CONTENT
     * layout params in onCreateViewHolder.
     */
    private static final int LAST_ITEM = 99;
    /**
     * Set in onCreateDialog and read only on save for "userID", which falls back to "0".
     */
    SharedPreferences sharedPreferences;
    private static final String SCREEN_NAME = "Booking Date Time Selection Page";
    private static final String EXCEPTION_NO_SELECTED_DATE_SLOT_MESSAGE = "You are not passing a selected date and/or time slot!";

    public interface DateTimeSlotChangeInterface{
        void onDateTimeChanged(DateItem date, SlotItem slot, boolean dateChanged);
    }

    /**
     * Receives the result on save; the no-argument constructor leaves it null.
     */
    private DateTimeSlotChangeInterface dateTimeSlotChangeInterface;

    public BookingDateTimeSelectionDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Copies selectedDate's slots into a new ArrayList, so clearing and refilling slotItems later
     * leaves the date's own list untouched. selectedDate must be non-null here because getSlots is
     * called on it at once.
     */
    @SuppressLint("ValidFragment")
    public BookingDateTimeSelectionDialogFragment(List<DateItem> dateItems, DateItem selectedDate, SlotItem selectedSlot, DateTimeSlotChangeInterface dateTimeSlotChangeInterface){
        this.dateItems = dateItems;
        this.slotItems = new ArrayList<>(selectedDate.getSlots());
        this.selectedDate = selectedDate;
        this.selectedSlot = selectedSlot;
        this.newDate = selectedDate;
        this.newSlot = selectedSlot;
        this.dateTimeSlotChangeInterface = dateTimeSlotChangeInterface;
    }

    /**
     * Besides setting up a full-width window at the bottom, each creation of the dialog reports a
     * screen view named SCREEN_NAME to both the analytics tracker and Firebase Analytics.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        // [START Analytics]
        // Get tracker.
        Tracker t = TimeSaverzApplication.getApplication().getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(SCREEN_NAME);
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Enabling current screen Firebase Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null /* class override */);
        // [END Analytics]
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.DialogSlideAnim);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_booking_date_time_selection, container, false);

        final RecyclerView dateRecyclerView = view.findViewById(R.id.recycler_view_date_layout);
        final RecyclerView timeRecyclerView = view.findViewById(R.id.recycler_view_time_layout);
        Button saveApplyBookingDateTime = view.findViewById(R.id.save_booking_date_time);

        // Null selections are logged and the dialog is dismissed. The view is then returned
        // without building either list.
        if(selectedDate == null || selectedSlot == null){
            try{
                throw new Exception(EXCEPTION_NO_SELECTED_DATE_SLOT_MESSAGE);
            } catch (Exception e){
                Log.e(TAG, e.getMessage(), e);
                this.dismiss();
                return view;
            }
        }

        dateRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateRecyclerView.setLayoutManager(linearLayoutManager);

        // Each click listener is attached once per created view and looks up the row position at
        // click time, because a recycled view can show a different date from the one it was
        // created for.
        dateRecyclerView.setAdapter(new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_booking_date, parent, false);

                if (viewType == LAST_ITEM) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    itemView.setLayoutParams(params);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int adapterPosition = dateRecyclerView.getChildAdapterPosition(itemView);
                        // NO_POSITION means the view is not tied to an adapter row at the moment,
                        // for example during removal, so the click is ignored.
                        if(adapterPosition == RecyclerView.NO_POSITION) return;
                        DateItem dateItem = dateItems.get(adapterPosition);
                        // Clicking the date already chosen does nothing, so the slot choice
                        // survives. A different date refills slotItems and resets newSlot to its
                        // first slot, which needs at least one slot per date. Both lists are then
                        // refreshed: the date list to move its highlight, and the time list to
                        // show the new slots.
                        if(!dateItem.equals(newDate)){
                            newDate = dateItem;
                            slotItems.clear();
                            slotItems.addAll(dateItem.getSlots());
                            newSlot = slotItems.get(0);
                            dateRecyclerView.getAdapter().notifyDataSetChanged();
                            timeRecyclerView.getAdapter().notifyDataSetChanged();
                        }

                    }
                });

                return new BookingDateViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                BookingDateViewHolder bookingDateViewHolder = (BookingDateViewHolder) holder;
                DateItem dateItem = dateItems.get(position);
                String bookingDate = dateItem.getFormattedDate();
                // The formatted date must split on "-" into exactly three parts, so "a-b-c" gives
                // "a", "b" and "c" for the top, center and bottom captions. Any other count leaves
                // this row's captions and background as they were and calls
                // errorLoadingBookingDates.
                String[] dateElement = bookingDate.split("-");
                if(dateElement.length == 3) {
                    bookingDateViewHolder.dateCaptionTop.setText(dateElement[0]);
                    bookingDateViewHolder.dateCaptionCenter.setText(dateElement[1]);
                    bookingDateViewHolder.dateCaptionBottom.setText(dateElement[2]);

                    // The highlight depends only on newDate, so rebinding every row after a click
                    // is what moves it.
                    if(newDate.equals(dateItem)){
                        bookingDateViewHolder.bookingDateLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.yellowBackground));
                    }else{
                        bookingDateViewHolder.bookingDateLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    }
                } else {
                    errorLoadingBookingDates();
                }
            }

            @Override
            public int getItemViewType(int position) {
                /*Here the last item pass as different type to apply the layoutParams dynamically*/
                if (position == dateItems.size() - 1) {
                    return LAST_ITEM;
                }
                return super.getItemViewType(position);
            }

            @Override
            public int getItemCount() {
                return dateItems.size();
            }

            class BookingDateViewHolder extends RecyclerView.ViewHolder{
                RelativeLayout bookingDateLayout;
                TextView dateCaptionTop;
                TextView dateCaptionCenter;
                TextView dateCaptionBottom;

                BookingDateViewHolder(View itemView){
                    super(itemView);
                    bookingDateLayout = itemView.findViewById(R.id.date_container);
                    dateCaptionTop = itemView.findViewById(R.id.date_caption_top);
                    dateCaptionCenter = itemView.findViewById(R.id.date_caption_center);
                    dateCaptionBottom = itemView.findViewById(R.id.date_caption_bottom);
                }
            }
        });

        // indexOf relies on DateItem.equals; a selected date not found in the list gets no scroll.
        if(selectedDate != null && dateItems.indexOf(selectedDate) != -1){
            dateRecyclerView.smoothScrollToPosition(dateItems.indexOf(selectedDate));
        }

        timeRecyclerView.setHasFixedSize(true);
        LinearLayoutManager timeLinearLayoutManager = new LinearLayoutManager(getContext());
        timeLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        timeRecyclerView.setLayoutManager(timeLinearLayoutManager);

        // Mirrors the date adapter but reads slotItems, so a date change shows here after
        // notifyDataSetChanged without a new adapter.
        timeRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_booking_time, parent, false);

                if (viewType == LAST_ITEM) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    itemView.setLayoutParams(params);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = timeRecyclerView.getChildAdapterPosition(itemView);
                        if(pos != RecyclerView.NO_POSITION) {
                            // Any slot click, even on the slot already chosen, sets newSlot and
                            // rebinds the whole list to move the highlight.
                            newSlot = slotItems.get(pos);
                            timeRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });

                return new BookingSlotViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                BookingSlotViewHolder bookingSlotViewHolder = (BookingSlotViewHolder) holder;
                SlotItem slotItem = slotItems.get(position);
                String bookingSlot = slotItem.getFormattedSlot();
                bookingSlotViewHolder.slotCaption.setText(bookingSlot);

                // As with dates, the highlight comes only from newSlot.
                if(newSlot.equals(slotItem)){
                    bookingSlotViewHolder.slotCaption.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.yellowBackground));
                }else{
                    bookingSlotViewHolder.slotCaption.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                }
            }

            @Override
            public int getItemViewType(int position) {
                /*Here the last item pass as different type to apply the layoutParams dynamically*/
                if (position == slotItems.size() - 1) {
                    return LAST_ITEM;
                }
                return super.getItemViewType(position);
            }

            @Override
            public int getItemCount() {
                return slotItems.size();
            }

            class BookingSlotViewHolder extends RecyclerView.ViewHolder{
                TextView slotCaption;

                BookingSlotViewHolder(View itemView) {
                    super(itemView);
                    slotCaption = itemView.findViewById(R.id.time_caption);
                }
            }
        });

        // Scrolls to the slot's index in selectedDate's slot list. That index equals its index in
        // slotItems, because slotItems starts as a copy of that list.
        if(selectedDate != null && dateItems.indexOf(selectedDate) != -1){
            timeRecyclerView.smoothScrollToPosition(selectedDate.getSlots().indexOf(selectedSlot));
        }

        saveApplyBookingDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dateChanged is true only when newDate differs from selectedDate by equals;
                // newDate and newSlot are passed in both cases.
                boolean dateChanged = false;

                if(!selectedDate.equals(newDate)){
                    dateChanged = true;
                    dateTimeSlotChangeInterface.onDateTimeChanged(newDate, newSlot, dateChanged);
                }else{
                    dateTimeSlotChangeInterface.onDateTimeChanged(newDate, newSlot, dateChanged);
                }

                // The event reports "No" when either the slot or the date differs from the
                // starting values, and "Yes" only when both match. Choosing another date and then
                // the original one again resets the slot to that date's first slot, so this counts
                // as "No" unless the starting slot was first.
                if(!selectedSlot.equals(newSlot)) {
                    Map<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("Default Schedule Selected", "No");
                    eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));

                    TimeSaverzApplication.sendCleverTapEvent("Date Time Selection", eventProperties);
                }else if(selectedSlot.equals(newSlot) && !selectedDate.equals(newDate)) {
                    Map<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("Default Schedule Selected", "No");
                    eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));

                    TimeSaverzApplication.sendCleverTapEvent("Date Time Selection", eventProperties);
                }else{
                    Map<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("Default Schedule Selected", "Yes");
                    eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));

                    TimeSaverzApplication.sendCleverTapEvent("Date Time Selection", eventProperties);
                }
                // Dismissal comes after the callback, so the receiver runs while the dialog is
                // still showing.
                dismiss();
            }
        });

        return view;
    }

    /**
     * Runs after the dialog exists, and edits the live attribute object to switch the animation
     * style to DialogAnimation and keep the width full.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
    }

    private void errorLoadingBookingDates(){

    }
}
