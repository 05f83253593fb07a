package com.norvevo.timesaverz.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevo.timesaverz.R;

public class PaymentOptionDetailFragment extends Fragment {

    String descriptionText, paymentType;
    double payableAmount;
    int onlineDiscountPercent;
    String onlineDiscountText;
    TextView offerText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        descriptionText = getArguments().getString("paymentDescriptionText", "");
        paymentType = getArguments().getString("paymentType", "");
        // The amount is read with getInt, so callers must store an int under "paymentAmount". A
        // value of another type reads as the default 0. getArguments() must not be null here.
        payableAmount = getArguments().getInt("paymentAmount", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_option_detail, container, false);
        // Prepare UI layout
        TextView descriptionTextView = (TextView)view.findViewById(R.id.text_payment_description);
        LinearLayout offerLayout = (LinearLayout)view.findViewById(R.id.offer_layout);
        offerText = (TextView)view.findViewById(R.id.offer_text);
        // Get Description from bundle and show it
        descriptionTextView.setText(descriptionText);
        // Show Offer text if available
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        onlineDiscountPercent = sharedPreferences.getInt("onlinePaymentDiscountPercent", 0);
        onlineDiscountText = sharedPreferences.getString("onlinePaymentDiscountText", "");
        // The offer is shown only for online payment with a positive stored percent and a
        // non-empty template.
        if(paymentType.equals("paymentTypeOnline") && onlineDiscountPercent>0 && !onlineDiscountText.isEmpty()){
            setOfferText(payableAmount);
            offerLayout.setVisibility(View.VISIBLE);
        }
        else{
            // Hide the offer view
            offerLayout.setVisibility(View.GONE);
        }
        return view;
    }

    public void setOfferText(double payableAmount){
        this.payableAmount = payableAmount;
        // onCreate reads the amount from the arguments each time the pager creates the page, so
        // they keep it too, and such a page shows it from onCreateView.
        getArguments().putInt("paymentAmount", (int) payableAmount);
        if (offerText == null) return;
        long discountAmount = 0;
        if(onlineDiscountPercent<=100){ // This means that the discount is a percentage
            // The discount itself: 1000 at 10% gives round(1000 * 10 / 100) = 100. A percent above
            // 100 leaves it at 0.
            discountAmount = Math.round(payableAmount * onlineDiscountPercent / 100);
        }
        // "***" in the stored template is the placeholder for the computed amount.
        String paymentOptionOfferText = onlineDiscountText.replace("***", String.valueOf(discountAmount));
        offerText.setText(paymentOptionOfferText);
        // Storing the result means onCreateView shows this text if the view is recreated.
        descriptionText = paymentOptionOfferText;
    }

    public void setOfferText(String paymentDescriptionText){
        if(offerText!=null){
            offerText.setText(paymentDescriptionText);
            descriptionText = paymentDescriptionText;
        }
    }
}
