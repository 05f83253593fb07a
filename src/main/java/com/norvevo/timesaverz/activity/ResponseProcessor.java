package com.norvevo.timesaverz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Receiver of the Amazon Pay response: after the payment page, the browser hands its response
 * (the redirect's data Uri and extras) to this activity. It has no screen: it hands the response
 * on to the paying cart screen, brought back to the front over the browser, and closes. How the
 * payment ended reaches the cart through the PWAINCallback it gave to PayWithAmazon.processPayment,
 * together with an instance of this class.
 */
public class ResponseProcessor extends Activity {

    private static final String TAG = ResponseProcessor.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handOn(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handOn(intent);
    }

    /**
     * Reopens the cart with the response's data and extras (the cart already on the stack is
     * reused, not created again) and closes this activity.
     */
    private void handOn(Intent response) {
        Intent cartIntent = new Intent(this, CartViewActivityNew.class);
        cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (response != null) {
            Log.d(TAG, "Amazon Pay response: " + response.getData());
            cartIntent.setData(response.getData());
            if (response.getExtras() != null) {
                cartIntent.putExtras(response.getExtras());
            }
        }
        startActivity(cartIntent);
        finish();
    }
}
